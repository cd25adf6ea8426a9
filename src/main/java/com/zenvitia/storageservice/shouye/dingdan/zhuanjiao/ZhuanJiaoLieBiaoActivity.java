/*
 * Shows two lists of space-transfer orders in one screen: those waiting for the current user to
 * accept, and those the user has sent. The field panduan records which tab is open; it decides
 * which request fills the shared data list and which dialog a row tap opens. All server replies
 * come back through OnMessageResponse, matched by request URL. An accept or refuse that succeeds
 * sends a broadcast with the flag action, and successReceiver in this same activity then clears
 * the list and reloads the open tab.
 */
package com.zenvitia.storageservice.shouye.dingdan.zhuanjiao;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvitia.storageservice.BaseActivity;
import com.zenvitia.storageservice.R;
import com.zenvitia.storageservice.adapter.ZhuanJiaoAdapter;
import com.zenvitia.storageservice.utils.Constant;
import com.zenvitia.storageservice.utils.PushData;
import com.lidroid.xutils.BusinessResponse;
import com.lidroid.xutils.http.RequestParams;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 空间转移
 *
 */
@SuppressLint("UseSparseArrays")
public class ZhuanJiaoLieBiaoActivity extends BaseActivity implements View.OnClickListener, BusinessResponse {

	// 顶部
	private LinearLayout fanhuijain_layout;
	private TextView biaoti_text;

	// 转交列表
	private LinearLayout dengdaiwojieshoudeliebiao;
	private TextView daijieshou;
	private LinearLayout wodezhuanjiaoliebiao;
	private TextView yizhuanchu;
	private ListView zhuanjiao_list;
	private ZhuanJiaoAdapter adapter;
	/**
	 * Backs the list view and is shared by every adapter made here; tab switches and the refresh
	 * broadcast clear it, and list replies append to it.
	 */
	private List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();

	private SharedPreferences mySharedPreferences;
	/**
	 * Action string used both to register successReceiver and to send the refresh broadcast after
	 * a successful accept or refuse.
	 */
	private String flag = "cn.tianqiziben.p2p.dibu_PersonalCenter";
	/**
	 * "1" means the waiting-for-me tab and "2" the my-transfers tab; any other value makes row
	 * taps and refreshes do nothing.
	 */
	private String panduan = "1";
	private Map<String, Object> map;

	/**
	 * Sent by tongyijieshou and jujuejieshou; a row tap sets it from that row just before a dialog
	 * opens, and list parsing also writes it.
	 */
	private String orderId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zhuanjiaoliebiao);
		Umeng("zhuanjiaodingdan_id");

		// Registered before any request goes out, so a broadcast sent after a reply always finds
		// the receiver; onDestroy removes it.
		IntentFilter filter = new IntentFilter(flag);
		registerReceiver(successReceiver, filter);

		fanhuijain_layout = (LinearLayout) findViewById(R.id.fanhuijain_layout);
		fanhuijain_layout.setOnClickListener(this);
		biaoti_text = (TextView) findViewById(R.id.biaoti_text);
		biaoti_text.setText("转交列表");

		dengdaiwojieshoudeliebiao = (LinearLayout) findViewById(R.id.dengdaiwojieshoudeliebiao);
		dengdaiwojieshoudeliebiao.setOnClickListener(this);
		daijieshou = (TextView) findViewById(R.id.daijieshou);
		wodezhuanjiaoliebiao = (LinearLayout) findViewById(R.id.wodezhuanjiaoliebiao);
		wodezhuanjiaoliebiao.setOnClickListener(this);
		yizhuanchu = (TextView) findViewById(R.id.yizhuanchu);

		zhuanjiao_list = (ListView) findViewById(R.id.zhuanjiao_list);
		adapter = new ZhuanJiaoAdapter(ZhuanJiaoLieBiaoActivity.this, data);
		zhuanjiao_list.setAdapter(adapter);
		zhuanjiao_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				adapter.notifyDataSetChanged();
				// Example: on tab "2" with three rows, tapping the second takes data.get(1), reads
				// its orderId and opens shanchutankuang.
				map = data.get(position);
				orderId = (String) map.get("orderId");
				Log.e("orderId", orderId);
				if (panduan.equals("1")) {
					tongyijieshoutankuang();
				} else if (panduan.equals("2")) {
					shanchutankuang();
				}
			}
		});

		// Must be set before dengdaijieshou below, which reads userId from these preferences; a
		// missing userId is sent as an empty string.
		mySharedPreferences = getSharedPreferences("user", MODE_PRIVATE);

		// The open tab's label gets the grey 0xffc1c1c1 and the other white; onClick swaps the
		// pair in the same way.
		daijieshou.setTextColor(0xffc1c1c1);
		yizhuanchu.setTextColor(0xffffffff);
		dengdaijieshou();

	}

	@Override
	public void onResume() {
		super.onResume();
		// Page and duration tracking are opened here and closed in onPause, so each visible period
		// is counted once.
		MobclickAgent.onPageStart("ZhuanJiaoLieBiaoActivity"); // 统计页面
		MobclickAgent.onResume(this); // 统计时长
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("ZhuanJiaoLieBiaoActivity");
		MobclickAgent.onPause(this);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.fanhuijain_layout:
			finish();
			break;
		case R.id.dengdaiwojieshoudeliebiao:// 等待我接受的列表
			daijieshou.setTextColor(0xffc1c1c1);
			yizhuanchu.setTextColor(0xffffffff);
			panduan = "1";
			// Clearing and notifying before the fetch keeps the old tab's rows off screen while
			// the new request is in flight.
			data.clear();
			adapter.notifyDataSetChanged();
			dengdaijieshou();
			break;
		case R.id.wodezhuanjiaoliebiao:// 我申请的转交定单列表
			daijieshou.setTextColor(0xffffffff);
			yizhuanchu.setTextColor(0xffc1c1c1);
			panduan = "2";
			data.clear();
			adapter.notifyDataSetChanged();
			isopeny();
			break;
		default:
			break;
		}

	}

	// 我的申请转移订单列表
	public void isopeny() {
		PushData pushData = PushData.getInstance();
		RequestParams params = new RequestParams();
		params.addBodyParameter("userlistId", mySharedPreferences.getString("userId", ""));
		pushData.httpClientSendWithToken(params, Constant.LISTMOVEBOXORDER, this);
				
		
	}

	// 等待我接受的列表
	public void dengdaijieshou() {
		PushData pushData = PushData.getInstance();
		RequestParams params = new RequestParams();
		params.addBodyParameter("userlistId",mySharedPreferences.getString("userId", ""));
		
		pushData.httpClientSendWithToken(params, Constant.WAITMOVEBOXORDER, this);
				
		
	}

	// 同意接受操作
	public void tongyijieshou() {
		PushData pushData = PushData.getInstance();
		RequestParams params = new RequestParams();
		params.addBodyParameter("userlistId",mySharedPreferences.getString("userId", ""));
		params.addBodyParameter("orderId",orderId);
		
		pushData.httpClientSendWithToken(params, Constant.ALLOWMOVEBOXORDER, this);
						
	}

	// 拒绝接受操作
	public void jujuejieshou() {
		PushData pushData = PushData.getInstance();
		RequestParams params = new RequestParams();
		params.addBodyParameter("userlistId",mySharedPreferences.getString("userId", ""));
		params.addBodyParameter("orderId",orderId);
		
		pushData.httpClientSendWithToken(params, Constant.BACKMOVEBOXORDER, this);
		
		
	}

	/**
	 * A missing key in a reply makes getString throw JSONException, which goes back to the caller
	 * with the list unchanged.
	 */
	@Override
	public void OnMessageResponse(String url, JSONObject jo) throws JSONException {
		// A null reply stands for a failed connection; it is checked first so the URL branches
		// below can read jo without a null check.
		if (jo == null) {
			Toast.makeText(ZhuanJiaoLieBiaoActivity.this, "连接网络失败，请检查网络", Toast.LENGTH_SHORT).show();
		} else if (url.equals(Constant.LISTMOVEBOXORDER)) {
			Log.e("我的申请转移定单列表", jo.toString());
			// Only code "1" fills the list, and only while its tab is shown; any other code, or a
			// late reply after a switch to the other tab, leaves it as it was.
			if (jo.getString("code").equals("1") && panduan.equals("2")) {
				JSONArray job = jo.getJSONArray("data");
				for (int i = 0; i < job.length(); i++) {
					JSONObject jsonObject = job.getJSONObject(i);
					orderId = jsonObject.getString("orderId");
					String orderNum = jsonObject.getString("orderNum");
					String operName = jsonObject.getString("operName");
					String receiveName = jsonObject.getString("receiveName");
					String creatime = jsonObject.getString("creatime");
					String name = jsonObject.getString("name");
					String state = jsonObject.getString("state");

					map = new HashMap<String, Object>();
					map.put("orderId", orderId);
					map.put("orderNum", orderNum);
					map.put("operName", operName);
					map.put("receiveName", receiveName);
					map.put("creatime", creatime);
					map.put("name", name);
					map.put("state", state);
					data.add(map);
				}
				// A new adapter over the same list is set each time, and the field is updated so
				// later notifyDataSetChanged calls reach the adapter the view is using.
				adapter = new ZhuanJiaoAdapter(this, data);
				zhuanjiao_list.setAdapter(adapter);
			}

		} else if (url.equals(Constant.WAITMOVEBOXORDER)) {
			Log.e("等待我接收的转移定单列表", jo.toString());

			// Example: a code "1" reply with two entries while panduan is "1" adds two maps to
			// data, and the list shows two rows.
			if (jo.getString("code").equals("1") && panduan.equals("1")) {
				JSONArray job = jo.getJSONArray("data");
				for (int i = 0; i < job.length(); i++) {
					JSONObject jsonObject = job.getJSONObject(i);
					orderId = jsonObject.getString("orderId");
					String orderNum = jsonObject.getString("orderNum");
					String operName = jsonObject.getString("operName");
					String receiveName = jsonObject.getString("receiveName");
					String creatime = jsonObject.getString("creatime");
					String name = jsonObject.getString("name");
					String state = jsonObject.getString("state");

					map = new HashMap<String, Object>();
					map.put("orderId", orderId);
					map.put("orderNum", orderNum);
					map.put("operName", operName);
					map.put("receiveName", receiveName);
					map.put("creatime", creatime);
					map.put("name", name);
					map.put("state", state);
					data.add(map);
				}

				adapter = new ZhuanJiaoAdapter(this, data);
				zhuanjiao_list.setAdapter(adapter);
			}

		} else if (url.equals(Constant.ALLOWMOVEBOXORDER)) {
			Log.e("同意接收空间转移", jo.toString());
			// Only code "1" triggers the reload; any other code is just logged and the list stays
			// as it was.
			if (jo.getString("code").equals("1")) {
				Intent intent = new Intent();
				intent.setAction(flag);
				sendBroadcast(intent);
			}
		} else if (url.equals(Constant.BACKMOVEBOXORDER)) {
			Log.e("拒绝/撤消空间转移", jo.toString());
			if (jo.getString("code").equals("1")) {
				Intent intent = new Intent();
				intent.setAction(flag);
				sendBroadcast(intent);
			}
		}

	}

	/**
	 * 接收广播数据 跟新数据
	 * 
	 */
	private BroadcastReceiver successReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Clears first so the reload below starts from an empty list and does not add the same
			// orders again.
			data.clear();
			adapter.notifyDataSetChanged();
			if (panduan.equals("1")) {
				dengdaijieshou();
			} else if (panduan.equals("2")) {
				isopeny();
			}
		}

	};

	/**
	 * Keeps the layout's own texts; only the confirm button acts, sending jujuejieshou for the
	 * tapped order.
	 */
	public void shanchutankuang() {
		final AlertDialog alertDialog = new AlertDialog.Builder(
				ZhuanJiaoLieBiaoActivity.this).create();
		alertDialog.show();
		Window window = alertDialog.getWindow();
		window.setContentView(R.layout.yunxiangce_tankuang);
		TextView quxiao = (TextView) window.findViewById(R.id.yuding_btn_quxiao);
		TextView queren = (TextView) window.findViewById(R.id.yuding_btn_queren);
		quxiao.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
			}
		});
		queren.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
				jujuejieshou();
			}
		});

	}

	/**
	 * Reuses the same dialog layout but relabels it: the view with the cancel id now means agree
	 * and calls tongyijieshou, and the confirm id means refuse and calls jujuejieshou.
	 */
	public void tongyijieshoutankuang() {
		final AlertDialog alertDialog = new AlertDialog.Builder(
				ZhuanJiaoLieBiaoActivity.this).create();
		alertDialog.show();
		Window window = alertDialog.getWindow();
		window.setContentView(R.layout.yunxiangce_tankuang);
		TextView shifoubangding = (TextView) window.findViewById(R.id.shifoubangding);
		shifoubangding.setText("是否同意转交");
		TextView quxiao = (TextView) window.findViewById(R.id.yuding_btn_quxiao);
		quxiao.setText("同意转交");
		TextView queren = (TextView) window.findViewById(R.id.yuding_btn_queren);
		queren.setText("拒绝转交");
		quxiao.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
				tongyijieshou();
			}
		});
		queren.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
				jujuejieshou();
			}
		});

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Matches the registration in onCreate; without it the receiver would stay registered
		// after the activity is gone.
		unregisterReceiver(successReceiver);
	}

}
