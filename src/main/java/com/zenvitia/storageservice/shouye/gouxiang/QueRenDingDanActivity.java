/*
 * Prices and places the order for the boxes in the cart, then starts payment. On create, and again
 * whenever a broadcast with the action in flag arrives, xuanze reads the address and coupon ids
 * from the "dizhi" and "chuwujuan" preferences and chaxun sends them to SEARCHBUYBOXORDER. That
 * reply fills the address, one text row per box, the coupon, the delivery fee and the total, and
 * it replaces both ids with the server's values. Tapping submit sends the same three parameters to
 * CONFIRMBUYBOXORDER. On success, the reply's user id, total and order number go to
 * ZhiFuBao.payV2. Both replies come back to OnMessageResponse and are told apart by URL.
 */
package com.zenvitia.storageservice.shouye.gouxiang;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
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
import com.umeng.analytics.MobclickAgent;


import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 购箱订单确认：购物车里的箱子、收货地址（XuanZeDiZhiActivity 写入 "dizhi"）、储物劵
 * （GuWu_ChuWuJuanActivity 写入 "chuwujuan"）、快递费和服务器算出的总计；提交后生成订单并用支付宝支付。
 */
@SuppressLint("UseSparseArrays")
public class QueRenDingDanActivity extends BaseActivity implements
		View.OnClickListener, BusinessResponse {
	private LinearLayout fanhuijain_layout;
	private TextView biaoti_text;
	// 收货地址
	private LinearLayout queren_layout;
	private TextView queren_xingming, queren_shoujihao, queren_xiangxidizhi;
	// 购物车里的箱子
	private LinearLayout gouxaingdingdanliebiao;
	// 储物劵
	private LinearLayout chuwujuan_layout;
	private TextView chuwujuan_jicun;
	private TextView kuaijifei, zongji;
	// 提交并支付
	private LinearLayout tijiaobingzhifu;
	/**
	 * Each id is an empty string when nothing is stored. Each is first read from preferences and
	 * then overwritten by the query reply, so queren sends the ids the shown order was priced
	 * with.
	 */
	private String addressId, couponId;
	// 选地址、选储物劵后收到的广播
	private String flag = "QueRenDingDanActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gouxiangdingdanquerern);
		Umeng("querendingdan_id");
		// The receiver is a field initializer, so it already exists here. It is registered before
		// xuanze fires the first query, and onDestroy unregisters it.
		registerReceiver(successReceiver, new IntentFilter(flag));
		fanhuijain_layout = (LinearLayout) findViewById(R.id.fanhuijain_layout);
		fanhuijain_layout.setOnClickListener(this);
		biaoti_text = (TextView) findViewById(R.id.biaoti_text);
		biaoti_text.setText("确认订单");
		queren_layout = (LinearLayout) findViewById(R.id.queren_layout);
		queren_layout.setOnClickListener(this);
		queren_xingming = (TextView) findViewById(R.id.queren_xingming);
		queren_shoujihao = (TextView) findViewById(R.id.queren_shoujihao);
		queren_xiangxidizhi = (TextView) findViewById(R.id.queren_xiangxidizhi);
		gouxaingdingdanliebiao = (LinearLayout) findViewById(R.id.gouxaingdingdanliebiao);
		chuwujuan_layout = (LinearLayout) findViewById(R.id.chuwujuan_layout);
		chuwujuan_layout.setOnClickListener(this);
		chuwujuan_jicun = (TextView) findViewById(R.id.chuwujuan_jicun);
		kuaijifei = (TextView) findViewById(R.id.kuaijifei);
		zongji = (TextView) findViewById(R.id.zongji);
		tijiaobingzhifu = (LinearLayout) findViewById(R.id.tijiaobingzhifu);
		tijiaobingzhifu.setOnClickListener(this);
		xuanze();
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("QueRenDingDanActivity");
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("QueRenDingDanActivity");
		MobclickAgent.onPause(this);
	}

	// 选好的地址和储物劵，再请服务器算一遍
	private void xuanze() {
		// An empty string is sent as it is when no address or coupon has been chosen.
		addressId = getSharedPreferences("dizhi", Context.MODE_PRIVATE).getString("addressId", "");
		couponId = getSharedPreferences("chuwujuan", Context.MODE_PRIVATE).getString("couponlistId", "");
		chaxun();
	}

	private BroadcastReceiver successReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			xuanze();
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.fanhuijain_layout:
			finish();
			break;
		case R.id.queren_layout:// 选择收货地址
			startActivity(new Intent(this, XuanZeDiZhiActivity.class));
			break;
		case R.id.chuwujuan_layout:// 选择储物劵
			startActivity(new Intent(this, GuWu_ChuWuJuanActivity.class));
			break;
		case R.id.tijiaobingzhifu:// 提交并支付
			queren();
			break;
		default:
			break;
		}
	}

	// 查询：购物车、地址、储物劵算出的订单
	public void chaxun() {
		RequestParams params = new RequestParams();
		params.addBodyParameter("userlistId", mySharedPreferences.getString("userId", ""));
		params.addBodyParameter("addressId", addressId);
		params.addBodyParameter("couponid", couponId);
		// The answer arrives in OnMessageResponse with this URL. queren posts to the same handler,
		// which matches on the URL.
		PushData.getInstance().httpClientSendWithToken(params, Constant.SEARCHBUYBOXORDER, this);
	}

	// 确认购物车（包含地址、优惠券），生成订单
	public void queren() {
		RequestParams params = new RequestParams();
		params.addBodyParameter("userlistId", mySharedPreferences.getString("userId", ""));
		params.addBodyParameter("addressId", addressId);
		params.addBodyParameter("couponid", couponId);
		PushData.getInstance().httpClientSendWithToken(params, Constant.CONFIRMBUYBOXORDER, this);
	}

	@Override
	public void OnMessageResponse(String url, JSONObject jo) throws JSONException {
		// The checks run in order. A null reply means no connection. Any code other than the
		// string "1" shows the server's msg for either request. Only after that is the URL
		// examined.
		if (jo == null) {
			Toast.makeText(this, "连接网络失败，请检查网络", Toast.LENGTH_SHORT).show();
		} else if (!jo.getString("code").equals("1")) {
			showMessage(jo.getString("msg"));
		} else if (url.equals(Constant.SEARCHBUYBOXORDER)) {
			Log.e("购箱订单查询", jo.toString());
			JSONObject data = jo.getJSONObject("data");
			// If the preferences held no coupon but the server picked one, for example, couponId
			// now holds the server's id, and submitting sends that id.
			addressId = data.getString("addressId");
			couponId = data.getString("couponid");
			queren_xingming.setText(data.getString("linkman"));
			queren_shoujihao.setText(data.getString("linktel"));
			queren_xiangxidizhi.setText(data.getString("linkaddress"));
			// Old rows are cleared first, so a new query after each broadcast does not stack
			// duplicate box rows.
			gouxaingdingdanliebiao.removeAllViews();
			JSONArray boxlist = data.getJSONArray("buyBoxList");
			for (int i = 0; i < boxlist.length(); i++) {
				JSONObject box = boxlist.getJSONObject(i);
				TextView hang = new TextView(this);
				// A box with boxName "M", boxPrice "20" and buyNum "2" shows as "M  ￥20 × 2".
				hang.setText(box.getString("boxName") + "  ￥" + box.getString("boxPrice") + " × "
						+ box.getString("buyNum"));
				gouxaingdingdanliebiao.addView(hang);
			}
			// All amounts are shown as the server's strings. The screen does no arithmetic, so the
			// total is whatever totalmoney says.
			chuwujuan_jicun.setText("-￥" + data.getString("couponmoney"));
			kuaijifei.setText("￥" + data.getString("sendFee"));
			zongji.setText("总计：￥" + data.getString("totalmoney"));
		} else if (url.equals(Constant.CONFIRMBUYBOXORDER)) {
			Log.e("购箱订单确认", jo.toString());
			JSONObject data = jo.getJSONObject("data");
			// 储物劵已用在这个订单上
			getSharedPreferences("chuwujuan", Context.MODE_PRIVATE).edit().remove("couponlistId").commit();
			sendBroadcast(new Intent("GouWuCheActivity"));
			sendBroadcast(new Intent("GouXiangDingDanActivity"));
			// afterPay is null, so after the paid or failed toast nothing else runs and this
			// screen stays open.
			ZhiFuBao.payV2(this, data.getString("userid"), data.getString("totalmoney"),
					data.getString("orderNum"), null);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterReceiver(successReceiver);
	}
}
