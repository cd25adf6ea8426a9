/*
 * Base screen for order details. A subclass supplies the detail endpoint (jiekou) and the layout
 * (buju), and onCreate looks up the order by the boxorderId extra, using the "name" extra as
 * title. The detail answer fills status, number, time, one text row per bought box, optional
 * contact fields, coupon, delivery fee, payment mode and total. Layouts with a tijiaobingzhifu
 * view can pay again: SEARCHAGAIN returns the order data and ZhiFuBao.payV2 starts payment. Any
 * answer whose code is not "1" only shows its msg.
 */
package com.zenvitia.storageservice.shouye.dingdan;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvitia.storageservice.BaseActivity;
import com.zenvitia.storageservice.R;
import com.zenvitia.storageservice.shouye.zhifubao.ZhiFuBao;
import com.zenvitia.storageservice.utils.Constant;
import com.zenvitia.storageservice.utils.PushData;
import com.lidroid.xutils.BusinessResponse;
import com.lidroid.xutils.http.RequestParams;


import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 订单详情（寄存、续费、取回，以及未支付的各类订单）：收到 boxorderId 和标题 name，用该类订单的详情接口查询；
 * 未支付订单的页面有"提交并支付"（tijiaobingzhifu），再次支付走支付宝。
 */
@SuppressLint("UseSparseArrays")
public abstract class BaseDingDanXiangQingActivity extends BaseActivity implements
		View.OnClickListener, BusinessResponse {
	private LinearLayout fanhuijain_layout, gouxaingdingdanliebiao, tijiaobingzhifu;
	private TextView biaoti_text, gouxiangzhuangtai, dingdanhao, xiadanshijian, queren_xingming,
			queren_shoujihao, queren_xiangxidizhi, chuwujuan_jicun, kuaijifei, zhifufangshi, zongji;
	private String boxorderId;

	/** 该类订单的详情接口 */
	protected abstract String jiekou();

	/** 未支付：gouxiangdingdan_weizhifu；已支付：该类订单的布局 */
	protected abstract int buju();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// buju() runs during onCreate, before any findViewById, so the subclass layout decides
		// which optional views exist and jiekou and buju must not rely on subclass state set up
		// later.
		setContentView(buju());
		Umeng("dingdanxiangqing_id");
		boxorderId = getIntent().getStringExtra("boxorderId");
		fanhuijain_layout = (LinearLayout) findViewById(R.id.fanhuijain_layout);
		fanhuijain_layout.setOnClickListener(this);
		biaoti_text = (TextView) findViewById(R.id.biaoti_text);
		biaoti_text.setText(getIntent().getStringExtra("name"));
		gouxiangzhuangtai = (TextView) findViewById(R.id.gouxiangzhuangtai);
		dingdanhao = (TextView) findViewById(R.id.dingdanhao);
		xiadanshijian = (TextView) findViewById(R.id.xiadanshijian);
		gouxaingdingdanliebiao = (LinearLayout) findViewById(R.id.gouxaingdingdanliebiao);
		// 续费订单没有地址
		queren_xingming = (TextView) findViewById(R.id.queren_xingming);
		queren_shoujihao = (TextView) findViewById(R.id.queren_shoujihao);
		queren_xiangxidizhi = (TextView) findViewById(R.id.queren_xiangxidizhi);
		chuwujuan_jicun = (TextView) findViewById(R.id.chuwujuan_jicun);
		kuaijifei = (TextView) findViewById(R.id.kuaijifei);
		zhifufangshi = (TextView) findViewById(R.id.zhifufangshi);
		zongji = (TextView) findViewById(R.id.zongji);
		// 只有未支付的页面有
		tijiaobingzhifu = (LinearLayout) findViewById(R.id.tijiaobingzhifu);
		// Null in layouts without the button, so the listener is set only when the view exists.
		if (tijiaobingzhifu != null) {
			tijiaobingzhifu.setOnClickListener(this);
		}
		chaxun();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.fanhuijain_layout:
			finish();
			break;
		case R.id.tijiaobingzhifu:
			zaicizhifu();
			break;
		default:
			break;
		}
	}

	public void chaxun() {
		RequestParams params = new RequestParams();
		params.addBodyParameter("userlistId", mySharedPreferences.getString("userId", ""));
		params.addBodyParameter("boxorderId", boxorderId);
		// OnMessageResponse calls jiekou() again to recognise this answer, so it must return the
		// same string on each call.
		PushData.getInstance().httpClientSendWithToken(params, jiekou(), this);
	}

	// 再次支付
	public void zaicizhifu() {
		RequestParams params = new RequestParams();
		params.addBodyParameter("userlistId", mySharedPreferences.getString("userId", ""));
		params.addBodyParameter("boxorderId", boxorderId);
		PushData.getInstance().httpClientSendWithToken(params, Constant.SEARCHAGAIN, this);
	}

	@Override
	public void OnMessageResponse(String url, JSONObject jo) throws JSONException {
		if (jo == null) {
			Toast.makeText(this, "连接网络失败，请检查网络", Toast.LENGTH_SHORT).show();
		} else if (!jo.getString("code").equals("1")) {
			showMessage(jo.getString("msg"));
		} else if (url.equals(Constant.SEARCHAGAIN)) {
			Log.e("再次支付", jo.toString());
			JSONObject data = jo.getJSONObject("data");
			ZhiFuBao.payV2(this, data.getString("userid"), data.getString("totalmoney"),
					data.getString("orderNum"), null);
		} else if (url.equals(jiekou())) {
			Log.e("订单详情", jo.toString());
			JSONObject data = jo.getJSONObject("data");
			// Any state other than "0" is shown as paid.
			gouxiangzhuangtai.setText(data.getString("state").equals("0") ? "状态：未付款" : "状态：已付款");
			dingdanhao.setText("订单号：" + data.getString("code"));
			xiadanshijian.setText("下单时间：" + data.getString("dealTime"));
			// Cleared first so that a repeated query does not add the box rows twice.
			gouxaingdingdanliebiao.removeAllViews();
			JSONArray boxlist = data.getJSONArray("buyBoxList");
			// Each box becomes a plain TextView; for example boxPrice "20" and buyNum "2" give
			// "name  ￥20 × 2".
			for (int i = 0; i < boxlist.length(); i++) {
				JSONObject box = boxlist.getJSONObject(i);
				TextView hang = new TextView(this);
				hang.setText(box.getString("boxName") + "  ￥" + box.getString("boxPrice") + " × "
						+ box.getString("buyNum"));
				gouxaingdingdanliebiao.addView(hang);
			}
			// Only queren_xingming is tested; a layout that has it must also have the phone and
			// address views.
			if (queren_xingming != null) {
				queren_xingming.setText(data.getString("linkman"));
				queren_shoujihao.setText(data.getString("linktel"));
				queren_xiangxidizhi.setText(data.getString("linkaddress"));
			}
			chuwujuan_jicun.setText("储物劵：-￥" + data.getString("couponmoney"));
			kuaijifei.setText("快递费：￥" + data.getString("sendFee"));
			zhifufangshi.setText("支付方式：" + data.getString("buymode"));
			zongji.setText("总计：￥" + data.getString("totalmoney"));
		}
	}
}
