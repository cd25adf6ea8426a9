/*
 * Lists the current user's auction orders and opens one in the order detail screen on tap.
 * onCreate registers successReceiver, builds the views, shows the dialog and calls initData.
 * OnMessageResponse then parses the list and binds a fresh adapter. A broadcast on the action held
 * in flag empties the shown list and requests it again, and onDestroy unregisters the receiver.
 * onResume and onPause report page starts and ends to Umeng analytics.
 */
package com.zenvitia.storageservice.auction;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.zenvitia.storageservice.BaseActivity;
import com.zenvitia.storageservice.R;
import com.zenvitia.storageservice.adapter.BazaarOrderAdapter;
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

public class AuctionOrderActivity extends BaseActivity implements
		BusinessResponse {

	private LinearLayout ll_back;
	private ListView lv_order;
	private BazaarOrderAdapter orderAdapter;
	/**
	 * Replaced with a new list on every successful reply. It is null until the first one, which is
	 * why the receiver checks it before clearing.
	 */
	private List<OrderItemBean> orders;

	private ProgressDialog progressDialog;

	/**
	 * Broadcast action this screen listens for in order to reload its orders.
	 */
	private String flag = "GouXiangDingDanActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_auction_order);
		Umeng("fenfenpaidingdan_id");

		IntentFilter filter = new IntentFilter(flag);
		registerReceiver(successReceiver, filter);

		initUI();
		progressDialog.show();
		initData();
	}

	/**
	 * Clearing first leaves the list empty while the new request is in flight. No dialog is shown
	 * for this reload.
	 */
	private BroadcastReceiver successReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (orders != null) {
				orders.clear();
				orderAdapter.notifyDataSetChanged();
			}
			initData();
		}
	};

	// 友盟统计
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("AuctionOrderActivity");
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("AuctionOrderActivity");
		MobclickAgent.onPause(this);
	}

	private void initUI() {
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage("加载中...");
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);

		ll_back = (LinearLayout) findViewById(R.id.ll_back);
		ll_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		lv_order = (ListView) findViewById(R.id.lv_order);
		lv_order.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					final int position, long id) {
				// position indexes orders, the same list that is bound to the current adapter.
				final String paiorderId = orders.get(position).getPaiorderId();
				Log.e("paiorderId", paiorderId);
				final int status = orders.get(position).getStatus();
				// A status of 0 passes "0" as the status extra, and every other status passes "1".
				// The remaining extras are the same in both branches.
				if (status == 0) {
					Intent intent = new Intent(AuctionOrderActivity.this,
							QuanBuShiYuanDingDan.class);
					intent.putExtra("paiorderId", paiorderId);
					intent.putExtra("type", "1");
					intent.putExtra("status", "0");
					intent.putExtra("optType", "1");
					startActivity(intent);
				} else {
					Intent intent = new Intent(AuctionOrderActivity.this,
							QuanBuShiYuanDingDan.class);
					intent.putExtra("paiorderId", paiorderId);
					intent.putExtra("type", "1");
					intent.putExtra("status", "1");
					intent.putExtra("optType", "1");
					startActivity(intent);
				}
			}
		});
	}

	private void initData() {
		PushData pushData = PushData.getInstance();
		RequestParams params = new RequestParams();
		params.addBodyParameter("userlistId",
				mySharedPreferences.getString("userId", ""));
		// Sends type "1", the same value the item click passes on to the detail screen.
		params.addBodyParameter("type", "1");
		pushData.httpClientSendWithToken(params,
				Constant.LOOKBUYITEMORDERLIST, this);
	}

	/**
	 * Every reply closes the dialog. On success both the list and the adapter are rebuilt, so the
	 * earlier adapter is dropped rather than updated.
	 */
	@Override
	public void OnMessageResponse(String url, JSONObject jo)
			throws JSONException {
		progressDialog.dismiss();
		if (jo == null) {
			showMessage("连接网络失败，请检查网络");
		} else if (jo.getInt("code") != 1) {
			showMessage(jo.getString("msg"));
		} else {
			String data = jo.getString("data");
			Log.e("data", data);
			orders = new Gson().fromJson(data,
					new TypeToken<ArrayList<OrderItemBean>>() {
					}.getType());
			orderAdapter = new BazaarOrderAdapter(orders);
			lv_order.setAdapter(orderAdapter);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onCreate so the receiver does not outlive the activity.
		unregisterReceiver(successReceiver);
	}
}
