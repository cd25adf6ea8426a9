/*
 * Reuses the settlement screen to show an existing order. initData asks for the order by
 * paiorderId and type instead of a preview. submit pays an unpaid order through payV2 and
 * otherwise confirms receipt. Responses other than a confirmation go to the parent handler, which
 * fills the order and calls refreshViewWithData, and this class extends that to show the order
 * code.
 */
package com.zenvitia.storageservice.auction;

import android.content.Intent;
import android.widget.TextView;

import com.zenvitia.storageservice.R;
import com.zenvitia.storageservice.bazaar.BazaarComputeActivity;
import com.zenvitia.storageservice.utils.Constant;
import com.zenvitia.storageservice.utils.PushData;
import com.lidroid.xutils.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 订单详情 of a bazaar (type "2") or auction (type "1") order, opened with "paiorderId", "type"
 * and "status": an unpaid order ("0") can be paid, a paid one confirmed as received.
 */
public class QuanBuShiYuanDingDan extends BazaarComputeActivity {
	private TextView tv_order_sn;

	{
		// The instance initializer runs during construction, before onCreate, so the parent's
		// setContentView(layout) and Umeng(umeng) use these values.
		layout = R.layout.quanbushiyuandingdan;
		umeng = "quanbushiyuandingdanxiangqing_id";
	}

	@Override
	protected void initUI() {
		super.initUI();
		// The order's address is fixed
		ll_address.setOnClickListener(null);
		// This looks up the extra view only after super.initUI has set up the shared ones.
		tv_order_sn = (TextView) findViewById(R.id.tv_order_sn);
		// The label is fixed once from the intent's status and is not changed by responses.
		btn_submit.setText(isUnpaid() ? "去支付" : "确认收货");
	}

	private boolean isUnpaid() {
		// Only the exact status "0" is unpaid. A missing or any other status leads to confirming
		// receipt.
		return "0".equals(getIntent().getStringExtra("status"));
	}

	@Override
	protected void initData() {
		RequestParams params = new RequestParams();
		params.addBodyParameter("userlistId", mySharedPreferences.getString("userId", ""));
		params.addBodyParameter("paiorderId", getIntent().getStringExtra("paiorderId"));
		params.addBodyParameter("type", getIntent().getStringExtra("type"));
		// The parent parses this response into order, just as it parses a preview.
		PushData.getInstance().httpClientSendWithToken(params, Constant.BUYITEMLIST, this);
	}

	@Override
	protected void submit() {
		if (isUnpaid()) {
			// order is non-null here because the parent's onClick calls submit only after order is
			// loaded.
			payV2(order.getTotalmoney(), order.getOrderCode());
		} else {
			progressDialog.show();
			RequestParams params = new RequestParams();
			params.addBodyParameter("userlistId", mySharedPreferences.getString("userId", ""));
			params.addBodyParameter("paiorderId", getIntent().getStringExtra("paiorderId"));
			PushData.getInstance().httpClientSendWithToken(params, Constant.CONFIRMGET, this);
		}
	}

	@Override
	public void OnMessageResponse(String url, JSONObject jo) throws JSONException {
		// A null response goes to the parent, which dismisses the spinner and shows the network
		// error.
		if (jo != null && url.equals(Constant.CONFIRMGET)) {
			progressDialog.dismiss();
			showMessage(jo.getString("msg"));
			if (jo.getInt("code") == 1) {
				// On a successful confirmation, the order lists are told to reload, and the screen
				// stays open otherwise.
				sendBroadcast(new Intent(flag));
				finish();
			}
		} else {
			super.OnMessageResponse(url, jo);
		}
	}

	@Override
	protected void refreshViewWithData() {
		super.refreshViewWithData();
		tv_order_sn.setText("订单编号：" + order.getOrderCode());
	}
}
