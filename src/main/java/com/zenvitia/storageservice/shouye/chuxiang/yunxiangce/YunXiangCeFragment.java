/*
 * Shows the user's cloud albums in a checkable list and lets the user add, delete, share or
 * transfer them. Each row's checked state lives in its XuanZhongBean, and num keeps a running
 * count of checked rows that the header label shows. The list, add and delete requests go through
 * PushData with this fragment as the BusinessResponse, so every reply lands in OnMessageResponse,
 * told apart by URL. A successful add or delete broadcasts the action in flag. The receiver
 * registered in onCreateView then clears the list and reloads it, and onDestroy unregisters that
 * receiver.
 */
package com.zenvitia.storageservice.shouye.chuxiang.yunxiangce;

import android.app.Activity;
import android.app.AlertDialog;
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
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvitia.storageservice.R;
import com.zenvitia.storageservice.adapter.YunXiangCeAdapter;
import com.zenvitia.storageservice.adapter.YunXiangCeAdapter.ViewHolder;
import com.zenvitia.storageservice.bean.XuanZhongBean;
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

/**
 * 云相册
 */
public class YunXiangCeFragment extends Fragment implements OnClickListener, BusinessResponse {
	/**
	 * Backing data for the adapter. The same list object is handed to every adapter built here, so
	 * changes to it show after notifyDataSetChanged.
	 */
	private List<XuanZhongBean> list;
	private ImageView xuanzhong_zhuangtai;
	private TextView xuanzhong_shuliang;
	private LinearLayout tianjia, gongxiang_yunxiangce, zhuanjiao_yunxiangce, quxiao_layout, queren_layout;
	private ListView yunxiangce_list;
	private YunXiangCeAdapter adapter;
	private EditText yuding_xingming;
	/**
	 * Intent action used both to broadcast after an add or delete and to filter successReceiver,
	 * so the two uses must stay equal.
	 */
	private String flag = "YunXiangCeFragment";
	/**
	 * spaceId is the album that share, transfer and delete act on. A long click sets it to the
	 * album to delete; a button tap sets it to the first checked album, null with none checked
	 * (row clicks and list loads write it too).
	 */
	private String spaceId, spaceName,yuding_xingmings, userId;// spaceId 云相册用于删除 spaceName 云相册名
	private SharedPreferences mySharedPreferences;
	/**
	 * Count of rows whose bean is checked. Row clicks and select-all keep it in step, and it
	 * resets to 0 on reload.
	 */
	private int num = 0;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.yunxiangce, null);
		// umeng自定义事件
		MobclickAgent.setDebugMode(true);
		// Automatic activity duration tracking is off, so this fragment is counted as a page
		// through onPageStart and onPageEnd in onResume and onPause.
		MobclickAgent.openActivityDurationTrack(false);
		MobclickAgent.setScenarioType(getActivity(), MobclickAgent.EScenarioType.E_UM_NORMAL);
		MobclickAgent.onEvent(getActivity(), "yunxiangce_id");

		// 广播接收者
		IntentFilter filter = new IntentFilter(flag);
		// Registered here and unregistered in onDestroy. It reloads the list after an add or
		// delete succeeds.
		getActivity().registerReceiver(successReceiver, filter);

		list = new ArrayList<>();
		xuanzhong_zhuangtai = (ImageView) v.findViewById(R.id.xuanzhong_zhuangtai);
		xuanzhong_zhuangtai.setOnClickListener(this);
		xuanzhong_shuliang = (TextView) v.findViewById(R.id.xuanzhong_shuliang);
		tianjia = (LinearLayout) v.findViewById(R.id.tianjia);
		tianjia.setOnClickListener(this);
		gongxiang_yunxiangce = (LinearLayout) v.findViewById(R.id.gongxiang_yunxiangce);
		gongxiang_yunxiangce.setOnClickListener(this);
		zhuanjiao_yunxiangce = (LinearLayout) v.findViewById(R.id.zhuanjiao_yunxiangce);
		zhuanjiao_yunxiangce.setOnClickListener(this);

		// listView条目的点击事件
		yunxiangce_list = (ListView) v.findViewById(R.id.yunxiangce_list);
		// Starts empty; rows arrive later in OnMessageResponse.
		adapter = new YunXiangCeAdapter(getActivity(), list);
		yunxiangce_list.setAdapter(adapter);
		yunxiangce_list.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View v, int position, long id) {
				ViewHolder viewHolder = (ViewHolder) v.getTag();
				// 改变CheckBox的状态
				viewHolder.radio.toggle();
				// 将CheckBox的选中状况记录下来
				spaceId = list.get(position).getSpaceId();
				// The bean's flag, not the CheckBox, decides the new state and the count change. A
				// checked row becomes unchecked and num drops by one; an unchecked row becomes
				// checked and num rises by one.
				if (list.get(position).getBo()) {
					list.get(position).setBo(viewHolder.radio.isChecked());
					list.get(position).setBo(false);
					num--;
				} else {
					list.get(position).setBo(viewHolder.radio.isChecked());
					list.get(position).setBo(true);
					num++;
				}
				// 通知适配器绑定数据并显示
				adapter.notifyDataSetChanged();
				xuanzhong_shuliang.setText(num + "");
			}
		});

		// listView条目的长点击事件
		yunxiangce_list.setOnItemLongClickListener(new OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long idx) {
				// Records the album to delete before the dialog opens, and confirming sends this
				// spaceId. Returning true consumes the long press, so the row click does not also
				// toggle the row.
				spaceId = list.get(position).getSpaceId();
				shanchutankuang();
				return true;
			}
		});

		mySharedPreferences = getActivity().getSharedPreferences("user", Activity.MODE_PRIVATE);
		// Falls back to an empty string when no userId is stored, and that value is posted as
		// userlistId.
		userId = mySharedPreferences.getString("userId", "");
		yunxiangce();
		return v;
	}

	// 友盟统计当前页面
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("YunXiangCeFragment");
		MobclickAgent.onResume(getActivity());
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("YunXiangCeFragment");
		MobclickAgent.onPause(getActivity());
	}

	@Override
	public void onClick(View v) {
		// Walking from last to first, each checked row overwrites spaceId, so the lowest-index
		// checked row wins. With rows 1 and 3 checked, spaceId ends as row 1's id.
		spaceId = null;
		for (int i = list.size() - 1; i >= 0; i--) {
			if (list.get(i).getBo()) {
				spaceId = list.get(i).getSpaceId();
			}
		}
		switch (v.getId()) {
		case R.id.xuanzhong_zhuangtai:// 点击全选
			// The count is rebuilt from zero. Every item is checked, or unchecked when all are
			// checked already.
			boolean quanxuan = num < list.size();
			// With three rows and one checked, num 1 is below 3, so all three are checked and num
			// counts back up to 3. A second tap finds 3 not below 3 and clears them, leaving 0.
			// With an empty list the loop does not run, so the icon and label stay as they were.
			num = 0;
			for (int i = 0; i < list.size(); i++) {
				if (!quanxuan) {
					xuanzhong_zhuangtai.setImageResource(R.drawable.ic_cb_unchecked);
					list.get(i).setBo(false);
				} else {
					xuanzhong_zhuangtai.setImageResource(R.drawable.ic_cb_checked);
					list.get(i).setBo(true);
				}
				adapter.notifyDataSetChanged();
				if (list.get(i).getBo()) {
					num++;
				}
				xuanzhong_shuliang.setText(num + "");
			}
			break;
		case R.id.tianjia:// 添加
			tianjiatankuang();
			break;
		case R.id.gongxiang_yunxiangce:// 共享
			Intent intent = new Intent(getActivity(), GongXiangActivity.class);
			// Sends the first checked album, null with none checked.
			intent.putExtra("spaceId", spaceId);
			startActivity(intent);
			break;
		case R.id.zhuanjiao_yunxiangce:
			Intent zhuanjiaoIntent = new Intent(getActivity(), ZhuanJiaoActivity.class);
			// Same selection rule as sharing: the first checked album, or null.
			zhuanjiaoIntent.putExtra("spaceId", spaceId);
			startActivity(zhuanjiaoIntent);
			break;
		default:
			break;
		}
	}

	// 云相册列表
	public void yunxiangce() {
		// Posts the user id to the list URL. The reply comes back to OnMessageResponse under
		// Constant.LISTSPACE, which appends rows, so a reload must clear the list first.
		PushData pushData = PushData.getInstance();
		RequestParams params = new RequestParams();
		params.addBodyParameter("userlistId", userId);
		pushData.httpClientSendWithToken(params, Constant.LISTSPACE, this);
	}

	// 新增云相册
	public void xinzengyunxiangce() {
		PushData pushData = PushData.getInstance();
		RequestParams params = new RequestParams();
		params.addBodyParameter("userlistId", userId);
		// The name is whatever the add dialog stored last, empty text included.
		params.addBodyParameter("spaceName", yuding_xingmings);
		pushData.httpClientSendWithToken(params, Constant.ADDSPACE, this);
	}

	// 删除云相册
	public void shanchuyunxiangce() {
		PushData pushData = PushData.getInstance();
		RequestParams params = new RequestParams();
		// Uses spaceId as it stands at confirm time, set by the long click that opened the dialog.
		params.addBodyParameter("spaceId", spaceId);
		pushData.httpClientSendWithToken(params, Constant.DELSPACE, this);
	}

	@Override
	public void OnMessageResponse(String url, JSONObject jo) throws JSONException {
		// A null response means the request failed.
		if (jo == null) {
			// Toast here and not in each branch, because no URL check is reached when the reply is
			// null.
			Toast.makeText(getActivity(), "连接网络失败，请检查网络", Toast.LENGTH_SHORT).show();
		} else if (url.equals(Constant.LISTSPACE)) {
			Log.e("云相册列表", jo.toString());
			// Only code "1" counts as success; any other code leaves the list as it is. getString
			// throws JSONException when a key is missing, and that exception propagates out of
			// this method.
			if (jo.getString("code").equals("1")) {
				JSONArray jsonArray = jo.getJSONArray("data");
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject jsonObject = jsonArray.getJSONObject(i);
					spaceId = jsonObject.getString("spaceId");
					spaceName = jsonObject.getString("spaceName");
					String creatime = jsonObject.getString("creatime");
					String spaceNum = jsonObject.getString("spaceNum");
					String fenState = jsonObject.getString("fenState");
					String listNote = jsonObject.getString("listNote");
					String img1 = jsonObject.getString("img1");
					String img2 = jsonObject.getString("img2");
					String img3 = jsonObject.getString("img3");
					String img4 = jsonObject.getString("img4");
					// New rows start unchecked. spaceId and spaceName are overwritten per row, so
					// after the loop they hold the last entry's values.
					list.add(new XuanZhongBean(spaceId, spaceName, creatime, spaceNum, fenState, listNote, img1, img2, img3, img4, false));
				}
				// The new adapter wraps the same list object, now filled.
				adapter = new YunXiangCeAdapter(getActivity(), list);
				yunxiangce_list.setAdapter(adapter);
			}
		} else if (url.equals(Constant.ADDSPACE)) {
			Log.e("新增云相册", jo.toString());
			if (jo.getString("code").equals("1")) {
				Intent intent = new Intent();
				intent.setAction(flag);
				// Success is not acted on here. The broadcast goes to successReceiver, which
				// reloads the list.
				getActivity().sendBroadcast(intent);
			}
		} else if (url.equals(Constant.DELSPACE)) {
			Log.e("删除云相册", jo.toString());
			if (jo.getString("code").equals("1")) {
				Intent intent = new Intent();
				intent.setAction(flag);
				getActivity().sendBroadcast(intent);
			}
		}
	}

	// 广播接收者，新增或删除成功后刷新列表
	private BroadcastReceiver successReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Clearing before the reload keeps appended rows from duplicating. num goes back to 0
			// because every reloaded row is unchecked.
			list.clear();
			adapter.notifyDataSetChanged();
			num = 0;
			xuanzhong_shuliang.setText(num + "");
			yunxiangce();
		}
	};

	// 添加弹框
	public void tianjiatankuang() {
		final AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
		alertDialog.show();
		// Clearing this flag lets the EditText in the custom layout bring up the soft keyboard.
		alertDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		Window window = alertDialog.getWindow();
		// Set after show(), because show() builds the dialog's own content, which would otherwise
		// replace this layout.
		window.setContentView(R.layout.yuding_layout);
		yuding_xingming = (EditText) window.findViewById(R.id.yuding_xingming);
		quxiao_layout = (LinearLayout) window.findViewById(R.id.quxiao_layout);
		queren_layout = (LinearLayout) window.findViewById(R.id.queren_layout);
		quxiao_layout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
			}
		});

		queren_layout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
				// The text is stored in the field before the request is built, because
				// xinzengyunxiangce reads the name from there.
				yuding_xingmings = yuding_xingming.getText().toString();
				xinzengyunxiangce();
			}
		});
	}

	// 删除弹框
	public void shanchutankuang() {
		final AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
		alertDialog.show();
		Window window = alertDialog.getWindow();
		window.setContentView(R.layout.yunxiangce_tankuang);
		TextView quxiao = (TextView) window.findViewById(R.id.yuding_btn_quxiao);
		TextView queren = (TextView) window.findViewById(R.id.yuding_btn_queren);
		quxiao.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
			}
		});
		queren.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
				// Deletes the album recorded by the long click; the list refreshes only once the
				// server reply comes back with success.
				shanchuyunxiangce();
			}
		});
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onCreateView.
		getActivity().unregisterReceiver(successReceiver);
	}
}
