/*
 * Screen for paying a charity order. onCreate inflates the layout, and then initUI looks up the
 * back row, the Alipay and WeChat Pay rows with their checkboxes, and the address row, making this
 * activity their click listener. onClick finishes on back, and for the payment rows it sets the
 * two checkboxes so the tapped method is checked and the other is cleared.
 */
package com.zenvitia.storageservice.gongyi;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.zenvitia.storageservice.BaseActivity;
import com.zenvitia.storageservice.R;

public class ComputeActivity extends BaseActivity implements View.OnClickListener{
	private LinearLayout ll_back;
	private LinearLayout ll_alipay,ll_wechat;//支付宝，微信
	private CheckBox cb_alipay,cb_wechat;//支付宝，微信
	private LinearLayout ll_address;//提交订单
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_compute_welfare);
		initUI();
		initData();
	}

	private void initUI() {
		ll_back=(LinearLayout) findViewById(R.id.ll_back);
		ll_back.setOnClickListener(this);
		ll_alipay=(LinearLayout) findViewById(R.id.ll_alipay);
		ll_alipay.setOnClickListener(this);
		cb_alipay=(CheckBox) findViewById(R.id.cb_alipay);
		ll_wechat=(LinearLayout) findViewById(R.id.ll_wechat);
		ll_wechat.setOnClickListener(this);
		cb_wechat=(CheckBox) findViewById(R.id.cb_wechat);
		ll_address=(LinearLayout) findViewById(R.id.ll_address);
		ll_address.setOnClickListener(this);
	}

	private void initData() {
		
	}
	@Override
	public void onClick(View v) {
	switch (v.getId()) {
	case R.id.ll_back:
		finish();
		break;
	// After a tap on either row exactly one box is checked, so the two act like a radio pair.
	case R.id.ll_alipay:
		cb_alipay.setChecked(true);
		cb_wechat.setChecked(false);
		break;
	case R.id.ll_wechat:
		cb_alipay.setChecked(false);
		cb_wechat.setChecked(true);
		break;
	default:
		break;
	}
	}

}
