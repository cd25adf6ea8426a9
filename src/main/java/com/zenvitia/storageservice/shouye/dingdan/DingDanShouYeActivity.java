/*
 * Shows the order hub: a back button and nine tappable rows, each of which opens an order list
 * screen. Five rows open the same GouXiangDingDanActivity and tell it which orders to list through
 * a "type" extra from "1" to "5" plus a "name" label. The other four rows start their own screens
 * with no extras. Umeng analytics are set up in onCreate, and page timing is reported by hand in
 * onResume and onPause.
 */
package com.zenvitia.storageservice.shouye.dingdan;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenvitia.storageservice.R;
import com.zenvitia.storageservice.auction.AuctionOrderActivity;
import com.zenvitia.storageservice.bazaar.BazaarOrderActivity;
import com.zenvitia.storageservice.shouye.dingdan.gongxiang.GongXiangLieBiaoActivity;
import com.zenvitia.storageservice.shouye.dingdan.gouxiang.GouXiangDingDanActivity;
import com.zenvitia.storageservice.shouye.dingdan.zhuanjiao.ZhuanJiaoLieBiaoActivity;
import com.umeng.analytics.MobclickAgent;

@SuppressLint("UseSparseArrays")
public class DingDanShouYeActivity extends Activity implements View.OnClickListener {
	/**
	 * Ten clickable layouts; each one is registered with this activity as its click listener in
	 * onCreate, and onClick dispatches on the view id.
	 */
	private LinearLayout fanhuijain_layout, dingdan_jicun, dingdan_xufei,
            dingdan_quhui, dingdan_gouxiang, dingdan_yimai, dingdan_yimais,
            dingdan_gongxiang, dingdan_fenfenbai, dingdan_zhuanjiao;
	private TextView biaoti_text;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Portrait orientation is fixed and the title bar removed before setContentView, since
		// Android rejects requestWindowFeature once content has been set.
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dingdanshouye);
		// Umeng debug logging is switched on every time this screen is created.
		MobclickAgent.setDebugMode(true);
		// Automatic activity duration tracking is turned off, so Umeng page timing for this screen
		// comes only from the onPageStart/onPageEnd pair in onResume and onPause.
		MobclickAgent.openActivityDurationTrack(false);
		MobclickAgent.setScenarioType(this, MobclickAgent.EScenarioType.E_UM_NORMAL);
		// Counts one "dingdan_id" event each time the screen is created, not each time it resumes.
		MobclickAgent.onEvent(this, "dingdan_id");
		fanhuijain_layout = (LinearLayout) this.findViewById(R.id.fanhuijain_layout);
		fanhuijain_layout.setOnClickListener(this);
		biaoti_text = (TextView) this.findViewById(R.id.biaoti_text);
		biaoti_text.setText("订单");
		dingdan_gouxiang = (LinearLayout) this.findViewById(R.id.dingdan_gouxiang);
		dingdan_gouxiang.setOnClickListener(this);
		dingdan_jicun = (LinearLayout) this.findViewById(R.id.dingdan_jicun);
		dingdan_jicun.setOnClickListener(this);
		dingdan_xufei = (LinearLayout) this.findViewById(R.id.dingdan_xufei);
		dingdan_xufei.setOnClickListener(this);
		dingdan_quhui = (LinearLayout) this.findViewById(R.id.dingdan_quhui);
		dingdan_quhui.setOnClickListener(this);
		dingdan_yimai = (LinearLayout) this.findViewById(R.id.dingdan_yimai);
		dingdan_yimai.setOnClickListener(this);
		dingdan_yimais = (LinearLayout) this.findViewById(R.id.dingdan_yimais);
		dingdan_yimais.setOnClickListener(this);
		dingdan_fenfenbai = (LinearLayout) this.findViewById(R.id.dingdan_fenfenbai);
		dingdan_fenfenbai.setOnClickListener(this);
		dingdan_gongxiang = (LinearLayout) this.findViewById(R.id.dingdan_gongxiang);
		dingdan_gongxiang.setOnClickListener(this);
		dingdan_zhuanjiao = (LinearLayout) this.findViewById(R.id.dingdan_zhuanjiao);
		dingdan_zhuanjiao.setOnClickListener(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("DingDanShouYeActivity"); // 保证 onPageEnd 在onPause
															// 之前调用,因为 onPause
															// 中会保存信息
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("DingDanShouYeActivity");
		MobclickAgent.onPause(this);
	}

	@Override
	public void onClick(View v) {
		// Each navigation case builds a new intent; the back case never uses it.
		Intent intent;
		switch (v.getId()) {
		// The five GouXiangDingDanActivity cases differ only in their extras, for example the
		// renewal row sends type "3" with the name 续费订单. The values are strings, so a reader has
		// to fetch them with getStringExtra.
		case R.id.dingdan_gouxiang:
			intent = new Intent(DingDanShouYeActivity.this,
                    GouXiangDingDanActivity.class);
			intent.putExtra("type", "1");
			intent.putExtra("name", "购箱订单");
			startActivity(intent);
			break;
		case R.id.dingdan_jicun:
			intent = new Intent(DingDanShouYeActivity.this,
                    GouXiangDingDanActivity.class);
			intent.putExtra("type", "2");
			intent.putExtra("name", "寄存订单");
			startActivity(intent);
			break;
		case R.id.dingdan_xufei:
			intent = new Intent(DingDanShouYeActivity.this,
                    GouXiangDingDanActivity.class);
			intent.putExtra("type", "3");
			intent.putExtra("name", "续费订单");
			startActivity(intent);
			break;
		case R.id.dingdan_quhui:
			intent = new Intent(DingDanShouYeActivity.this,
                    GouXiangDingDanActivity.class);
			intent.putExtra("type", "4");
			intent.putExtra("name", "取回订单");
			startActivity(intent);
			break;
		case R.id.dingdan_yimai:
			intent = new Intent(DingDanShouYeActivity.this,
                    GouXiangDingDanActivity.class);
			intent.putExtra("type", "5");
			intent.putExtra("name", "捐赠订单");
			startActivity(intent);
			break;

		// Bazaar, auction, share and transfer orders each have their own screen and are started
		// with no extras.
		case R.id.dingdan_yimais:
			intent = new Intent(DingDanShouYeActivity.this,
                    BazaarOrderActivity.class);
			startActivity(intent);
			break;
		case R.id.dingdan_fenfenbai:
			intent = new Intent(DingDanShouYeActivity.this,
                    AuctionOrderActivity.class);
			startActivity(intent);
			break;
		case R.id.dingdan_gongxiang:
			intent = new Intent(DingDanShouYeActivity.this,
                    GongXiangLieBiaoActivity.class);
			startActivity(intent);
			break;

		case R.id.dingdan_zhuanjiao:
			intent = new Intent(DingDanShouYeActivity.this,
                    ZhuanJiaoLieBiaoActivity.class);
			startActivity(intent);
			break;
		// Back only finishes the activity; no result is set for the caller.
		case R.id.fanhuijain_layout:
			finish();
			break;
		}
	}

}
