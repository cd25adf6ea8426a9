/*
 * Order detail screen that binds its views and tracks the payment choice between Alipay and
 * WeChat. initUI finds the views and starts with Alipay checked. onClick keeps the two checkboxes
 * mutually exclusive, and the back row finishes the activity.
 */
package com.zenvitia.storageservice.auction;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenvitia.storageservice.BaseActivity;
import com.zenvitia.storageservice.R;
import com.zenvitia.storageservice.view.MyListView;
import com.lidroid.xutils.BusinessResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class AuctionOrderDetailsActivity extends BaseActivity implements
		View.OnClickListener, BusinessResponse {

	private LinearLayout ll_back, ll_address, ll_alipay, ll_wechat, ll_bottom,
			ll_fee;
	private MyListView lv_goods;

	private TextView tv_address, tv_name, tv_phone;

	private CheckBox cb_alipay, cb_wechat;
	private TextView tv_express_charge, tv_amount;
	private TextView btn_submit;

	private ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_auction_order_details);
		initUI();
	}

	private void initUI() {
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage("加载中...");
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);

		ll_back = (LinearLayout) findViewById(R.id.ll_back);
		ll_back.setOnClickListener(this);

		lv_goods = (MyListView) findViewById(R.id.lv_goods);

		ll_address = (LinearLayout) findViewById(R.id.ll_address);
		ll_address.setOnClickListener(this);
		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_phone = (TextView) findViewById(R.id.tv_phone);
		tv_address = (TextView) findViewById(R.id.tv_address);

		ll_alipay = (LinearLayout) findViewById(R.id.ll_alipay);
		ll_alipay.setOnClickListener(this);
		cb_alipay = (CheckBox) findViewById(R.id.cb_alipay);
		// Alipay is the default, so one box is checked from the start.
		cb_alipay.setChecked(true);
		ll_wechat = (LinearLayout) findViewById(R.id.ll_wechat);
		ll_wechat.setOnClickListener(this);
		cb_wechat = (CheckBox) findViewById(R.id.cb_wechat);

		tv_express_charge = (TextView) findViewById(R.id.tv_express_charge);
		tv_amount = (TextView) findViewById(R.id.tv_amount);
		btn_submit = (TextView) findViewById(R.id.btn_submit);
		btn_submit.setOnClickListener(this);
	}

	@Override
	public void OnMessageResponse(String url, JSONObject jo)
			throws JSONException {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_back:
			finish();
			break;
		// Tapping either row sets both boxes, which keeps one box checked whatever the previous
		// state was.
		case R.id.ll_alipay:
			cb_alipay.setChecked(true);
			cb_wechat.setChecked(false);
			break;
		case R.id.ll_wechat:
			cb_alipay.setChecked(false);
			cb_wechat.setChecked(true);
			break;
		}
	}
}
