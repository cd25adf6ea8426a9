/*
 * Shows the user's boxes from the server in a checkable list, keeps a count of checked rows, and
 * opens the share, JiCun and transfer screens for a chosen box. onCreateView registers a broadcast
 * receiver, wires the views, reads userId and calls bendixiang. The reply reaches
 * OnMessageResponse, which appends rows to list and sets a new adapter. Row taps, select-all and
 * the receiver all change the shared list flags and num. Each button tap first picks boxId from
 * the checked rows. A broadcast with the fragment's action clears the list and reloads it.
 * onDestroy unregisters the receiver.
 */
package com.zenvitia.storageservice.shouye.chuxiang.bendixiang;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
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
import com.zenvitia.storageservice.adapter.BenDiXiangCeAdapter;
import com.zenvitia.storageservice.bean.XuanZhongBean_BenDi;
import com.zenvitia.storageservice.shouye.chuxiang.cangkuxiang.CangKuZhuanJiaoActivity;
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

/***
 * 
 * 本地箱列表
 *
 */
@SuppressLint({ "UseSparseArrays", "InflateParams" })
public class BenDiXiangFragment extends Fragment implements View.OnClickListener,BusinessResponse {
	private ListView bendixiang_list;
	private BenDiXiangCeAdapter adapter;
	// 共享
	private LinearLayout bendixiang_yunxiangce;
	// 计存
	private LinearLayout jicun_yunxiangce;
	// 选中数量
	private TextView bendi_quanxuan;
	// 选中状态
	private ImageView bendi_xuanzhong_zhuangtai;
	// Number of checked rows, shown in bendi_quanxuan; row taps change it by one, select-all
	// rebuilds it, and a refresh sets it to 0.
	private int num = 0;

	// 储物箱列表
	private List<XuanZhongBean_BenDi> list;
	// 转交
	private LinearLayout bendixiang_zhuanjiao;
	// Also used as the broadcast action, so any broadcast with this action string triggers a
	// reload.
	private String flag = "BenDiXiangFragment";
	// The buttons pass boxId as "spaceId": each tap first sets it to the first checked row's id,
	// null with none checked (loading and row clicks write it too).
	private String boxId,boxName,img1,barCode;
	private SharedPreferences mySharedPreferences;
	private String userId;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.bendixiang, null);
		MobclickAgent.setDebugMode(true);
		MobclickAgent.openActivityDurationTrack(false);
		MobclickAgent.setScenarioType(getActivity(),MobclickAgent.EScenarioType.E_UM_NORMAL);
		MobclickAgent.onEvent(getActivity(), "bendixiang_id");
		// Registered on the host activity here and unregistered in onDestroy, so the two calls
		// must stay paired.
		IntentFilter filter = new IntentFilter(flag);
		getActivity().registerReceiver(successReceiver, filter);
		list = new ArrayList<XuanZhongBean_BenDi>();

		// 全选选中状态
		bendi_xuanzhong_zhuangtai = (ImageView) v
				.findViewById(R.id.bendi_xuanzhong_zhuangtai);
		bendi_xuanzhong_zhuangtai.setOnClickListener(this);
		// 数量
		bendi_quanxuan = (TextView) v.findViewById(R.id.bendi_quanxuan);
		// 共享
		bendixiang_yunxiangce = (LinearLayout) v
				.findViewById(R.id.bendixiang_yunxiangce);
		bendixiang_yunxiangce.setOnClickListener(this);
		// 计存
		jicun_yunxiangce = (LinearLayout) v.findViewById(R.id.jicun_yunxiangce);
		jicun_yunxiangce.setOnClickListener(this);
		// 列表
		bendixiang_list = (ListView) v.findViewById(R.id.bendixiang_list);
		// 转交
		bendixiang_zhuanjiao = (LinearLayout) v
				.findViewById(R.id.bendixiang_zhuanjiao);
		bendixiang_zhuanjiao.setOnClickListener(this);
		// listView点击事件
		bendixiang_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v,
					int position, long id) {
				// The row view's tag is cast to the adapter's ViewHolder, which holds the radio.
				BenDiXiangCeAdapter.ViewHolder holder = (BenDiXiangCeAdapter.ViewHolder)v.getTag();
				holder.radio.toggle();
				boxId = list.get(position).getBoxId();
				// The new state is the opposite of the bean's old flag, whatever the radio now
				// shows; a checked row becomes false and num drops by one.
				if (list.get(position).getBo()) {
					list.get(position).setBo(holder.radio.isChecked());
					list.get(position).setBo(false);
					num--;
				} else {
					list.get(position).setBo(holder.radio.isChecked());
					list.get(position).setBo(true);
					num++;
				}
				// Redraws the rows from the bean flags.
				adapter.notifyDataSetChanged();
				bendi_quanxuan.setText(new StringBuilder(String.valueOf(num))
						.toString());
			}
		});
		// 获取userId
		mySharedPreferences = getActivity().getSharedPreferences("user",
				Activity.MODE_PRIVATE);
		userId = mySharedPreferences.getString("userId", "");
		// 请求接口
		bendixiang();
		return v;
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("BenDiXiangFragment"); // 统计页面
		MobclickAgent.onResume(getActivity());
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("BenDiXiangFragment"); // 保证 onPageEnd 在 onPause 之前调用
		MobclickAgent.onPause(getActivity());
	}

	@Override
	public void onClick(View v) {
		// Scanning from the end means the lowest checked index is assigned last; with rows 1 and 3
		// checked, boxId becomes row 1's id.
		boxId = null;
		for (int i = list.size() - 1; i >= 0; i--) {
			if (list.get(i).getBo()) {
				boxId = list.get(i).getBoxId();
			}
		}
		switch (v.getId()) {
		// 全选
		case R.id.bendi_xuanzhong_zhuangtai:
			// Checks every row, or unchecks every row when all are checked already. The count is
			// rebuilt from zero. With an empty list the text is not updated.
			boolean quanxuan = num < list.size();
			num = 0;
			for (int i = 0; i < list.size(); i++) {
				if (!quanxuan) {
					// 更换图片
					bendi_xuanzhong_zhuangtai
							.setImageResource(R.drawable.ic_cb_unchecked);
					list.get(i).setBo(false);
				} else {
					bendi_xuanzhong_zhuangtai
							.setImageResource(R.drawable.ic_cb_checked);
					list.get(i).setBo(true);
				}
				// The adapter is notified and the count text set on every pass, so after the loop
				// the text matches the final num.
				adapter.notifyDataSetChanged();
				if (list.get(i).getBo()) {
					num++;
				}
				bendi_quanxuan
						.setText(new StringBuilder(String.valueOf(num))
								.toString());
			}
			break;
		case R.id.jicun_yunxiangce:
			// 计存
			Intent jiCunIntent = new Intent(getActivity(), JiCunActivity.class);
			// boxId may be null here when no row is checked.
			jiCunIntent.putExtra("spaceId", boxId);
			getActivity().startActivity(jiCunIntent);
			break;
		// 共享
		case R.id.bendixiang_yunxiangce:
			Intent intent = new Intent(getActivity(),
					BenDiGongXiangActivity.class);
			intent.putExtra("spaceId", boxId);
			startActivity(intent);
			break;
		// 转交
		case R.id.bendixiang_zhuanjiao:
			Intent zhuanJiaoIntent = new Intent(getActivity(),
					CangKuZhuanJiaoActivity.class);
			zhuanJiaoIntent.putExtra("spaceId", boxId);
			startActivity(zhuanJiaoIntent);
			break;
		default:
			break;
		}

	}
	
	// 收到通知后刷新列表
		private BroadcastReceiver successReceiver = new BroadcastReceiver(){

			@Override
			public void onReceive(Context context, Intent intent) {
				// Cleared first because OnMessageResponse appends to the list rather than
				// replacing it.
				list.clear();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
				// Resets the count and its label, since the reloaded rows all start unchecked.
				num = 0;
				bendi_quanxuan.setText(new StringBuilder(String.valueOf(num))
						.toString());
				bendixiang();
			}

		};

	// 获取list
	  public void bendixiang() {
		// Posts only userlistId; the reply comes back through OnMessageResponse with
		// Constant.BOXITEMLIST.
		PushData pushData = PushData.getInstance();
		RequestParams params = new RequestParams();
		params.addBodyParameter("userlistId",userId);
		pushData.httpClientSendWithToken(params, Constant.BOXITEMLIST,
				BenDiXiangFragment.this);
	}

	@Override
	public void OnMessageResponse(String url, JSONObject jo)
			throws JSONException {
		if (jo == null) {
			Toast.makeText(getActivity(), "连接网络失败，请检查网络", Toast.LENGTH_SHORT).show();
			return;
		}
		if(url.equals(Constant.BOXITEMLIST)){
			Log.e("本地储物箱列表", jo.toString());
			// With any code other than "1" the list is left as it was and nothing is shown.
			if(jo.getString("code").equals("1")){
				JSONArray job = jo.getJSONArray("data");
				for(int i = 0 ; i < job.length() ; i++){
					JSONObject jot = job.getJSONObject(i);
					boxId = jot.getString("boxId");
					boxName = jot.getString("boxName");
					 String bindTime = jot.getString("bindTime");
					 String boxNum = jot.getString("boxNum");
					 String status = jot.getString("status");
					 barCode = jot.getString("barCode");
					 img1 = jot.getString("img1");
					 String img2 = jot.getString("img2");
					 String img3 = jot.getString("img3");
					 String img4 = jot.getString("img4");
					// Each new row starts unchecked, which matches num being 0 after a refresh.
					list.add(new XuanZhongBean_BenDi(boxId, boxName, bindTime, boxNum, status, barCode, img1, img2, img3, img4,false));
				}
				// A fresh adapter is built on every successful reply and bound to the list view.
				adapter = new BenDiXiangCeAdapter(getActivity(), list);
				bendixiang_list.setAdapter(adapter);
			}
		} 
	}
 
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onCreateView and uses the same host activity.
		getActivity().unregisterReceiver(successReceiver);
	}

}
