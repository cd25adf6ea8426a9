/*
 * Lists the user's storage boxes, lets rows be checked and sends the checked box ids to follow-up
 * screens. On view creation it posts the stored user id to the box-list endpoint, and each
 * successful reply is turned into row beans behind a CangKuXiangAdapter. Row taps and the
 * select-all image change the beans' flags and keep num, the checked count, in step. The renew,
 * retrieve, donate, share and transfer buttons each start an activity with the checked ids joined
 * by commas. Analytics events mark page start, resume and pause.
 */
package com.zenvitia.storageservice.shouye.chuxiang.cangkuxiang;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvitia.storageservice.R;
import com.zenvitia.storageservice.adapter.CangKuXiangAdapter;
import com.zenvitia.storageservice.bean.XuanZhongBean_CangKu;
import com.zenvitia.storageservice.utils.Constant;
import com.zenvitia.storageservice.utils.PushData;
import com.lidroid.xutils.BusinessResponse;
import com.lidroid.xutils.http.RequestParams;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("InflateParams")
public class CangKuXiangFragment extends Fragment implements View.OnClickListener,
		BusinessResponse {
	private ImageView cangku_xuanzhongtu;
	private TextView cangku_quanxuan;
	private LinearLayout cangkuxiang_quhui, cangkuxiang_juanzeng,
			cangkuxiang_gongxiang, cangkuxiang_zhuanjiao,xufei_cangkuxiang;
	private SharedPreferences mySharedPreferences;
	/**
	 * boxId: the ids of the checked rows joined by "," ("" when none), set when an action button
	 * is pressed; that button sends it. Loading and tapping also leave a row's id here, unread.
	 */
	private String userId, boxName, boxId;

	private ListView cangkuxiang_list;
	/**
	 * Created only after a successful list reply, over the same list object, so changing a bean's
	 * flag shows after notifyDataSetChanged.
	 */
	private CangKuXiangAdapter adapter;
	/**
	 * Shared with the adapter; each bean's getBo() flag is the row's checked state.
	 */
	private List<XuanZhongBean_CangKu> list;
	/**
	 * Number of checked rows, shown in cangku_quanxuan and compared with list.size() to decide
	 * between select-all and select-none.
	 */
	private int num = 0;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.cangkuxiang, null);
		MobclickAgent.setDebugMode(true);
		MobclickAgent.openActivityDurationTrack(false);// 设置是否开启统计activity的时间
		MobclickAgent.setScenarioType(getActivity(),
				MobclickAgent.EScenarioType.E_UM_NORMAL);
		MobclickAgent.onEvent(getActivity(), "cangkuxiang_id");
		// A fresh list on each view creation, so the reply from cangkuxiang() fills an empty list.
		list = new ArrayList<XuanZhongBean_CangKu>();
		cangku_xuanzhongtu = (ImageView) v
				.findViewById(R.id.cangku_xuanzhongtu);
		cangku_xuanzhongtu.setOnClickListener(this);
		cangku_quanxuan = (TextView) v.findViewById(R.id.cangku_quanxuan);
		xufei_cangkuxiang=(LinearLayout) v.findViewById(R.id.xufei_cangkuxiang);//续费
		xufei_cangkuxiang.setOnClickListener(this);
		cangkuxiang_quhui = (LinearLayout) v
				.findViewById(R.id.cangkuxiang_quhui);//取回
		cangkuxiang_quhui.setOnClickListener(this);
		cangkuxiang_juanzeng = (LinearLayout) v
				.findViewById(R.id.cangkuxiang_juanzeng);//捐赠
		cangkuxiang_juanzeng.setOnClickListener(this);
		cangkuxiang_gongxiang = (LinearLayout) v
				.findViewById(R.id.cangkuxiang_gongxiang);//共享
		cangkuxiang_gongxiang.setOnClickListener(this);
		cangkuxiang_zhuanjiao = (LinearLayout) v
				.findViewById(R.id.cangkuxiang_zhuanjiao);//转交
		cangkuxiang_zhuanjiao.setOnClickListener(this);
		cangkuxiang_list = (ListView) v.findViewById(R.id.cangkuxiang_list);
		cangkuxiang_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v,
					int position, long id) {
				// The holder is the tag the adapter put on the row view; its radio is toggled for
				// immediate feedback.
				CangKuXiangAdapter.ViewHolder viewHolder = (CangKuXiangAdapter.ViewHolder) v.getTag();
				// 改变CheckBox的状态
				viewHolder.radio.toggle();
				// 将CheckBox的选中状况记录下来
				boxId = list.get(position).getBoxId();
				// The stored flag decides the new state: the last setBo in each branch inverts it
				// and moves num by one. For example, tapping an unchecked row with num 2 gives num
				// 3; tapping it again gives num 2.
				if (list.get(position).getBo()) {
					list.get(position).setBo(viewHolder.radio.isChecked());
					list.get(position).setBo(false);
					num--;
				} else {
					list.get(position).setBo(viewHolder.radio.isChecked());
					list.get(position).setBo(true);
					num++;
				}

				// 用来刷新CheckBox选中状况
				adapter.notifyDataSetChanged();
				cangku_quanxuan.setText(num + "");
			}
		});

		// 获取sharedPreferences存储数据
		mySharedPreferences = getActivity().getSharedPreferences("user",
				Activity.MODE_PRIVATE);
		userId = mySharedPreferences.getString("userId", "");

		// The request is sent every time the view is created; rows appear only when the reply
		// arrives.
		cangkuxiang();
		return v;
	}

	@Override
	 public void onResume() {
	 super.onResume();
	 MobclickAgent.onPageStart("CangKuXiangFragment"); // 统计页面
	 MobclickAgent.onResume(getActivity());
	 }
	 
	 /**
	  * Ends the page timing begun in onResume.
	  */
	 public void onPause() {
	 super.onPause(); 
	 MobclickAgent.onPageEnd("CangKuXiangFragment");
	 MobclickAgent.onPause(getActivity());
	 }

	@Override
	public void onClick(View v) {
		Intent intent = null;
		// boxId is rebuilt from the flags on every click. With rows A, B and C where A and C are
		// checked, it becomes "A,C"; with none checked it is "".
		boxId = "";
		for (int i = 0; i < list.size(); i++) {
			if (list.get(i).getBo()) {
				boxId += (boxId.equals("") ? "" : ",") + list.get(i).getBoxId();
			}
		}
		switch (v.getId()) {
		case R.id.cangku_xuanzhongtu:// 选中图
			// This checks every row, or unchecks them all when all were checked, then recounts
			// from zero. The header image shows the new state. With no rows, the count text is
			// not touched.
			boolean quanxuan = num < list.size();
			num = 0;
			for (int i = 0; i < list.size(); i++) {
				if (!quanxuan) {
					cangku_xuanzhongtu
							.setImageResource(R.drawable.ic_cb_unchecked);
					list.get(i).setBo(false);
				} else {
					cangku_xuanzhongtu
							.setImageResource(R.drawable.ic_cb_checked);
					list.get(i).setBo(true);
				}
				adapter.notifyDataSetChanged();
				if (list.get(i).getBo()) {
					num++;
				}
				cangku_quanxuan.setText(num + "");
			}
			break;
		case R.id.xufei_cangkuxiang:// 续费
			// Each action passes boxId as built above, even when it is "".
			intent=new Intent(getActivity(), XuFeiActivity.class);
			intent.putExtra("boxId", boxId);
			startActivity(intent);
			break;
		case R.id.cangkuxiang_quhui:// 取回
			intent=new Intent(getActivity(), QuHuiActivity.class);
			intent.putExtra("boxId", boxId);
			startActivity(intent);
			break;
		case R.id.cangkuxiang_juanzeng:// 捐赠
			intent=new Intent(getActivity(), JuanZengActivity.class);
			intent.putExtra("boxId", boxId);
			startActivity(intent);
			break;
		case R.id.cangkuxiang_gongxiang:// 共享
			// Share and transfer pass the same ids under the key "spaceId";
			// CangKuGongXiangActivity sends that value as "boxId".
			intent=new Intent(getActivity(), CangKuGongXiangActivity.class);
			intent.putExtra("spaceId", boxId);
			startActivity(intent);
			break;
		case R.id.cangkuxiang_zhuanjiao:// 转交
			intent=new Intent(getActivity(), CangKuZhuanJiaoActivity.class);
			intent.putExtra("spaceId", boxId);
			startActivity(intent);
			break;

		default:
			break;
		}

	}

	/**
	 * Posts the user id with the token to Constant.STOREBOXITEMLIST; the reply comes back to
	 * OnMessageResponse.
	 */
	public void cangkuxiang() {
		PushData pushData = PushData.getInstance();
		RequestParams params = new RequestParams();
		params.addBodyParameter("userlistId", userId);// 用户id
		pushData.httpClientSendWithToken(params,
				Constant.STOREBOXITEMLIST, this);
	}

	@Override
	public void OnMessageResponse(String url, JSONObject jo)
			throws JSONException {
		if (jo == null) {
			Toast.makeText(getActivity(), "连接网络失败，请检查网络",
					Toast.LENGTH_SHORT).show();
		} else {
			if (url.equals(Constant.STOREBOXITEMLIST)) {
				Log.e("仓库储物箱列表", jo.toString());
				// Only code "1" builds rows. A missing field in any item throws JSONException from
				// getString and stops the loop there.
				if (jo.getString("code").equals("1")) {
					JSONArray data = jo.getJSONArray("data");
					for (int i = 0; i < data.length(); i++) {
						JSONObject json = data.getJSONObject(i);
						boxId = json.getString("boxId");
						boxName = json.getString("boxName");
						String bindTime = json.getString("storeTime");
						String boxNum = json.getString("boxNum");
						String status = json.getString("status");
						String barCode = json.getString("barCode");
						String img1 = json.getString("img1");
						String img2 = json.getString("img2");
						String img3 = json.getString("img3");
						String img4 = json.getString("img4");
						// Each row starts unchecked, so num stays consistent with a freshly loaded
						// list.
						list.add(new XuanZhongBean_CangKu(boxId, boxName,
								bindTime, boxNum, status, barCode, img1, img2,
								img3, img4, false));
					}
					// A new adapter is set on each successful reply, which resets the ListView.
					adapter = new CangKuXiangAdapter(
							getActivity(), list);
					cangkuxiang_list.setAdapter(adapter);
				}
			}
		}
	}

}
