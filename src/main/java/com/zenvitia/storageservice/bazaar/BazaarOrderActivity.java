/*
 * Lists the user's bazaar orders and opens an order screen when a row is tapped. onCreate
 * registers successReceiver for the flag action, shows the spinner and posts userId with type "2"
 * to the order-list endpoint. OnMessageResponse parses the data array into orders and sets a new
 * adapter. A broadcast with the flag action empties the list and reloads it, and a failed load
 * closes the page after one second.
 */
package com.zenvitia.storageservice.bazaar;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.zenvitia.storageservice.BaseActivity;
import com.zenvitia.storageservice.R;
import com.zenvitia.storageservice.adapter.BazaarOrderAdapter;
import com.zenvitia.storageservice.auction.QuanBuShiYuanDingDan;
import com.zenvitia.storageservice.bean.OrderItemBean;
import com.zenvitia.storageservice.utils.Constant;
import com.zenvitia.storageservice.utils.PushData;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.BusinessResponse;
import com.lidroid.xutils.http.RequestParams;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("HandlerLeak")
public class BazaarOrderActivity extends BaseActivity implements
		BusinessResponse {
	private ProgressDialog progressDialog;
	private ListView lv_order;
	private LinearLayout ll_back;
	private SharedPreferences mySharedPreferences;
	private List<OrderItemBean> orders;
	private BazaarOrderAdapter orderAdapter;
	/**
	 * 刷新订单列表的广播标识
	 */
	private String flag="GouXiangDingDanActivity";// Intent标识
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bazaar_order);
		Umeng("quanbushiyuandingdan_id");
		IntentFilter filter=new IntentFilter(flag);
		// Registered before the first load and unregistered in onDestroy, so reload broadcasts are
		// received even while the activity is paused.
		registerReceiver(successReceiver, filter);
		mySharedPreferences = getSharedPreferences("user", MODE_PRIVATE);
		initUI();
		progressDialog.show();
		// The list loads once here and afterwards only on broadcast, not on resume.
		initData();
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("BazaarOrderActivity");
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("BazaarOrderActivity");
		MobclickAgent.onPause(this);
	}

	private void initUI() {
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage("加载中...");
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		ll_back = (LinearLayout) findViewById(R.id.ll_back);
		lv_order = (ListView) findViewById(R.id.lv_order);
		lv_order.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Rows exist only after the adapter is built from orders, so position indexes into
				// this list.
				String paiorderId = orders.get(position).getPaiorderId();
				Log.e("paiorderId", paiorderId);
				int status = orders.get(position).getStatus();
				// Only the status extra differs: 0 maps to "0", and any other status, e.g. 2, maps
				// to "1". type and optType are "2" in both branches.
				if (status == 0) {
					Intent intent = new Intent(BazaarOrderActivity.this,
							QuanBuShiYuanDingDan.class);
					intent.putExtra("paiorderId", paiorderId);
					intent.putExtra("type", "2");
					intent.putExtra("status", "0");
					intent.putExtra("optType", "2");
					startActivity(intent);
				} else {
					Intent intent = new Intent(BazaarOrderActivity.this,
							QuanBuShiYuanDingDan.class);
					intent.putExtra("paiorderId", paiorderId);
					intent.putExtra("type", "2");
					intent.putExtra("status", "1");
					intent.putExtra("optType", "2");
					startActivity(intent);
				}
			}
		});

		ll_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void initData() {
		PushData pushData = PushData.getInstance();
		RequestParams params = new RequestParams();
		params.addBodyParameter("userlistId",
				mySharedPreferences.getString("userId", ""));
		// The same "2" is passed as type and optType when an order is opened.
		params.addBodyParameter("type", "2");
		pushData.httpClientSendWithToken(params,
				Constant.LOOKBUYITEMORDERLIST, this);
	}

	@Override
	public void OnMessageResponse(String url, JSONObject jo)
			throws JSONException {
		progressDialog.dismiss();
		if (jo == null) {
			showMessage("连接网络失败，请检查网络");
			// A network failure closes the page after a second, even if a list is already shown.
			handler.sendEmptyMessageDelayed(0, 1000);
		} else {
			if (jo.getInt("code") == 1) {
				Log.e("查询", jo.toString());
				String data = jo.getString("data");
				// The anonymous TypeToken keeps the generic type, so Gson builds OrderItemBean
				// elements rather than maps.
				orders = new Gson().fromJson(data,
						new TypeToken<ArrayList<OrderItemBean>>() {

						}.getType());
				// Each successful load builds a fresh adapter over the newly parsed list.
				orderAdapter = new BazaarOrderAdapter(orders);
				lv_order.setAdapter(orderAdapter);
			} else {
				showMessage(jo.getString("msg"));
				handler.sendEmptyMessageDelayed(0, 1000);
			}
		}

	}

	/**
	 * Message 0 finishes the activity; it is posted with a 1000 ms delay after an error message is
	 * shown.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:// 一段时间后关闭该页面
				finish();
				break;
			default:
				break;
			}
		}
	};
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with registerReceiver in onCreate; without it the receiver would stay registered
		// after the activity is gone.
		unregisterReceiver(successReceiver);
	}

	/**
	 * 收到广播后重新加载订单列表
	 */
	private BroadcastReceiver successReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// orders is null before the first successful load, so clearing is skipped then;
			// otherwise the list is cleared and the adapter notified before the reload, which runs
			// without the spinner.
			if (orders != null) {
				orders.clear();
				orderAdapter.notifyDataSetChanged();
			}
			initData();
		};
	};
}
