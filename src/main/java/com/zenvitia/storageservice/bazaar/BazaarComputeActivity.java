/*
 * Shows a settlement preview for the intent's "ids" and the chosen address, and on submit creates
 * the order and pays it. The flow is onCreate, initUI, initData, then OnMessageResponse, which
 * stores order and calls refreshViewWithData. A picker result reruns initData with the new
 * addressId. The deal response starts payV2, whose Runnable broadcasts flag and finishes.
 * Subclasses swap layout, umeng, preview and deal in instance initializers and may override
 * initUI, initData, submit or refreshViewWithData.
 */
package com.zenvitia.storageservice.bazaar;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenvitia.storageservice.BaseActivity;
import com.zenvitia.storageservice.R;
import com.zenvitia.storageservice.adapter.AuctionItemAdapter;
import com.zenvitia.storageservice.bean.AuctionOrderBean;
import com.zenvitia.storageservice.shouye.gouxiang.XuanZeDiZhiActivity;
import com.zenvitia.storageservice.shouye.zhifubao.ZhiFuBao;
import com.zenvitia.storageservice.utils.Constant;
import com.zenvitia.storageservice.utils.PushData;
import com.zenvitia.storageservice.view.MyListView;
import com.google.gson.Gson;
import com.lidroid.xutils.BusinessResponse;
import com.lidroid.xutils.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 拾元结算: the chosen cart lines ("ids"), the address, the fee and the total that the server
 * computes; submitting creates the order and pays it with Alipay. AuctionComputeActivity settles
 * the pending auction items the same way, and QuanBuShiYuanDingDan shows an order with these views.
 */
public class BazaarComputeActivity extends BaseActivity implements
		View.OnClickListener, BusinessResponse {

	/**
	 * These are defaults that subclass initializers overwrite before onCreate reads them.
	 */
	protected int layout = R.layout.activity_bazaar_compute;
	protected String umeng = "quanbushiyuanjiesuan_id";
	// 结算预览 and 生成订单
	protected String preview = Constant.LISTBUYITEMORDER;
	protected String deal = Constant.DEALBUYITEMORDER;

	protected LinearLayout ll_back, ll_address;
	private MyListView lv_goods;
	private TextView tv_name, tv_phone, tv_address, tv_express_charge, tv_amount;
	protected TextView btn_submit;
	protected ProgressDialog progressDialog;
	/**
	 * This is null until a successful preview arrives.
	 */
	protected AuctionOrderBean order;
	/**
	 * This is sent as "" until the address picker returns RESULT_OK.
	 */
	private String addressId = "";

	/** Action of the broadcast the order lists reload on. */
	protected String flag = "GouXiangDingDanActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(layout);
		Umeng(umeng);
		initUI();
		// The spinner is dismissed by OnMessageResponse on every response.
		progressDialog.show();
		initData();
	}

	protected void initUI() {
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage("加载中...");
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);

		ll_back = (LinearLayout) findViewById(R.id.ll_back);
		ll_back.setOnClickListener(this);
		ll_address = (LinearLayout) findViewById(R.id.ll_address);
		ll_address.setOnClickListener(this);
		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_phone = (TextView) findViewById(R.id.tv_phone);
		tv_address = (TextView) findViewById(R.id.tv_address);
		lv_goods = (MyListView) findViewById(R.id.lv_goods);
		tv_express_charge = (TextView) findViewById(R.id.tv_express_charge);
		tv_amount = (TextView) findViewById(R.id.tv_amount);
		btn_submit = (TextView) findViewById(R.id.btn_submit);
		btn_submit.setOnClickListener(this);
	}

	protected void initData() {
		RequestParams params = new RequestParams();
		params.addBodyParameter("userlistId", mySharedPreferences.getString("userId", ""));
		// The ids are passed through from the intent unchanged for both preview and deal.
		params.addBodyParameter("ids", getIntent().getStringExtra("ids"));
		params.addBodyParameter("addressId", addressId);
		PushData.getInstance().httpClientSendWithToken(params, preview, this);
	}

	protected void submit() {
		progressDialog.show();
		RequestParams params = new RequestParams();
		params.addBodyParameter("userlistId", mySharedPreferences.getString("userId", ""));
		params.addBodyParameter("ids", getIntent().getStringExtra("ids"));
		// This uses the address from the latest preview, not the addressId field.
		params.addBodyParameter("addressId", order.getAddrId());
		PushData.getInstance().httpClientSendWithToken(params, deal, this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_back:
			finish();
			break;
		case R.id.ll_address:
			startActivityForResult(new Intent(this, XuanZeDiZhiActivity.class), 0);
			break;
		case R.id.btn_submit:
			// Taps before the preview arrives are ignored.
			if (order != null) {
				submit();
			}
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The picker keeps the chosen address in prefs "dizhi"
		if (resultCode == RESULT_OK) {
			// A cancelled picker keeps the current address. A missing key gives "".
			addressId = getSharedPreferences("dizhi", MODE_PRIVATE).getString("addressId", "");
			progressDialog.show();
			initData();
		}
	}

	@Override
	public void OnMessageResponse(String url, JSONObject jo) throws JSONException {
		// The spinner is dismissed on every response, including failures.
		progressDialog.dismiss();
		if (jo == null) {
			showMessage("连接网络失败，请检查网络");
		} else if (jo.getInt("code") != 1) {
			showMessage(jo.getString("msg"));
		} else if (url.equals(deal)) {
			// The order is made (unpaid); now pay it
			JSONObject data = jo.getJSONObject("data");
			// This pays the total and order code that the server returned for the new order.
			payV2(data.getString("totalmoney"), data.getString("orderCode"));
		} else {
			Log.v("order", jo.toString());
			// Every other successful url is treated as order data, including the endpoints that
			// subclasses use.
			order = new Gson().fromJson(jo.getString("data"), AuctionOrderBean.class);
			refreshViewWithData();
		}
	}

	protected void refreshViewWithData() {
		tv_name.setText("收货人：" + order.getRealName());
		tv_phone.setText(order.getMobilPhone());
		// An addrId that is null or empty shows the prompt instead of an address.
		tv_address.setText(TextUtils.isEmpty(order.getAddrId()) ? "请选择收货地址" : order.getAddress());
		lv_goods.setAdapter(new AuctionItemAdapter(order.getBuyitemList(), imageLoader));
		tv_express_charge.setText("￥" + order.getSendFee());
		tv_amount.setText("合计：￥" + order.getTotalmoney());
	}

	protected void payV2(String totalmoney, String ordercode) {
		// An empty userId is passed when none is saved. The Runnable broadcasts flag so the order
		// lists reload, then closes this screen.
		ZhiFuBao.payV2(this, mySharedPreferences.getString("userId", ""), totalmoney, ordercode, new Runnable() {
			@Override
			public void run() {
				sendBroadcast(new Intent(flag));
				finish();
			}
		});
	}
}
