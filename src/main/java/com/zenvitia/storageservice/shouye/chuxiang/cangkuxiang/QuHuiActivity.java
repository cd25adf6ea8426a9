/*
 * Prices and submits the return of one warehouse box to an address, using the layout shared with
 * the donation order and hiding the parts that do not apply. Address and coupon IDs are first read
 * from the "dizhi" and "chuwujuan" preferences, and both pickers are started without a result;
 * their broadcast on the shared action makes the receiver reload both IDs and re-query. Each
 * successful query reply overwrites both IDs with the server's values and fills the address and
 * totals; a successful submit reply goes straight to ZhiFuBao.payV2.
 */
package com.zenvitia.storageservice.shouye.chuxiang.cangkuxiang;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvitia.storageservice.BaseActivity;
import com.zenvitia.storageservice.R;
import com.zenvitia.storageservice.shouye.gouxiang.GuWu_ChuWuJuanActivity;
import com.zenvitia.storageservice.shouye.gouxiang.XuanZeDiZhiActivity;
import com.zenvitia.storageservice.shouye.zhifubao.ZhiFuBao;
import com.zenvitia.storageservice.utils.Constant;
import com.zenvitia.storageservice.utils.PushData;
import com.lidroid.xutils.BusinessResponse;
import com.lidroid.xutils.http.RequestParams;


import org.json.JSONException;
import org.json.JSONObject;

/***
 * 取回订单确认：把仓库里的箱子寄回所选地址（与捐赠订单共用 juanzeng 布局）
 */
public class QuHuiActivity extends BaseActivity implements
		View.OnClickListener, BusinessResponse {
	private LinearLayout fanhuijain_layout, dizhixuanze, chuwujuan_layout_jicun,
			kuaijifei_layout, tijiaobingzhifu;
	private TextView biaoti_text, queren_xingming, queren_shoujihao,
			queren_xiangxidizhi, chuwujuan_jicun, kuaijifei, zongji;
	private ImageView jicun_zhifubao, jicun_weixin;

	// 地址选择和储物券选择都发这个广播
	private String flag = "QueRenDingDanActivity";
	/**
	 * Both addressId and couponId may be empty when no preference is stored; they are sent as they
	 * are.
	 */
	private String boxId, addressId, couponId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.juanzeng);
		Umeng("quhui_id");
		// Registered for the whole activity life, since the broadcast comes while a picker is on
		// top; onDestroy unregisters it.
		registerReceiver(successReceiver, new IntentFilter(flag));
		fanhuijain_layout = (LinearLayout) findViewById(R.id.fanhuijain_layout);
		fanhuijain_layout.setOnClickListener(this);
		biaoti_text = (TextView) findViewById(R.id.biaoti_text);
		biaoti_text.setText("取回订单确认");
		// 收货地址
		dizhixuanze = (LinearLayout) findViewById(R.id.dizhixuanze);
		dizhixuanze.setOnClickListener(this);
		// The charity image belongs to the donation use of this layout, so it is hidden.
		findViewById(R.id.gongyi_tupian).setVisibility(View.GONE);
		queren_xingming = (TextView) findViewById(R.id.queren_xingming);
		queren_shoujihao = (TextView) findViewById(R.id.queren_shoujihao);
		queren_xiangxidizhi = (TextView) findViewById(R.id.queren_xiangxidizhi);
		// 储物券
		chuwujuan_layout_jicun = (LinearLayout) findViewById(R.id.chuwujuan_layout_jicun);
		chuwujuan_layout_jicun.setOnClickListener(this);
		chuwujuan_jicun = (TextView) findViewById(R.id.chuwujuan_jicun);
		// 快递费
		kuaijifei_layout = (LinearLayout) findViewById(R.id.kuaijifei_layout);
		// The shipping fee row is made visible for returns.
		kuaijifei_layout.setVisibility(View.VISIBLE);
		kuaijifei = (TextView) findViewById(R.id.kuaijifei);
		zongji = (TextView) findViewById(R.id.zongji);
		// 支付方式
		jicun_zhifubao = (ImageView) findViewById(R.id.jicun_zhifubao);
		jicun_zhifubao.setOnClickListener(this);
		jicun_weixin = (ImageView) findViewById(R.id.jicun_weixin);
		jicun_weixin.setOnClickListener(this);
		findViewById(R.id.juanzeng_weixin_layout).setVisibility(View.GONE);
		// 提交并付款
		tijiaobingzhifu = (LinearLayout) findViewById(R.id.tijiaobingzhifu);
		tijiaobingzhifu.setOnClickListener(this);

		// The box ID comes in under "boxId" and is sent to the server as boxIds.
		boxId = getIntent().getStringExtra("boxId");
		addressId = getSharedPreferences("dizhi", MODE_PRIVATE).getString("addressId", "");
		couponId = getSharedPreferences("chuwujuan", MODE_PRIVATE).getString("couponlistId", "");
		// The first query runs with whatever address and coupon IDs were last saved.
		quhuichaxun();
	}

	private BroadcastReceiver successReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Reloads both IDs on any broadcast, so a change from either picker re-prices with the
			// other's saved value too.
			addressId = getSharedPreferences("dizhi", MODE_PRIVATE).getString("addressId", "");
			couponId = getSharedPreferences("chuwujuan", MODE_PRIVATE).getString("couponlistId", "");
			quhuichaxun();
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.dizhixuanze:// 选择收货地址
			// Started without a result; the choice comes back only through the broadcast.
			startActivity(new Intent(this, XuanZeDiZhiActivity.class));
			break;
		case R.id.chuwujuan_layout_jicun:// 选择储物券
			startActivity(new Intent(this, GuWu_ChuWuJuanActivity.class));
			break;
		case R.id.jicun_zhifubao:
			// Only the check images change; submission always goes through ZhiFuBao.payV2.
			jicun_zhifubao.setBackgroundResource(R.drawable.ic_boxphoto_chekced);
			jicun_weixin.setBackgroundResource(R.drawable.ic_boxphoto_unchekced);
			break;
		case R.id.jicun_weixin:
			jicun_zhifubao.setBackgroundResource(R.drawable.ic_boxphoto_unchekced);
			jicun_weixin.setBackgroundResource(R.drawable.ic_boxphoto_chekced);
			break;
		case R.id.tijiaobingzhifu:// 提交并支付
			// Submits at once with the current IDs.
			quhuiqueren();
			break;
		case R.id.fanhuijain_layout:
			this.finish();
			break;
		default:
			break;
		}
	}

	private RequestParams params() {
		RequestParams params = new RequestParams();
		params.addBodyParameter("userlistId", mySharedPreferences.getString("userId", ""));
		// The server key is plural, boxIds, though one ID is sent.
		params.addBodyParameter("boxIds", boxId);
		params.addBodyParameter("addressId", addressId);
		params.addBodyParameter("couponid", couponId);
		return params;
	}

	public void quhuichaxun() {
		PushData.getInstance().httpClientSendWithToken(params(), Constant.SEARCHBACKBOXLIST, this);
	}

	public void quhuiqueren() {
		PushData.getInstance().httpClientSendWithToken(params(), Constant.TAKEBACKBOXLIST, this);
	}

	@Override
	public void OnMessageResponse(String url, JSONObject jo) throws JSONException {
		if (jo == null) {
			Toast.makeText(this, "连接网络失败，请检查网络", Toast.LENGTH_SHORT).show();
		} else if (url.equals(Constant.SEARCHBACKBOXLIST)) {
			Log.e("取回查询", jo.toString());
			// A query reply whose code is not "1" leaves the screen and IDs unchanged and shows
			// nothing.
			if (jo.getString("code").equals("1")) {
				JSONObject data = jo.getJSONObject("data");
				// The server's address and coupon IDs replace the local ones, so the next submit
				// uses what this reply priced.
				addressId = data.getString("addressId");
				couponId = data.getString("couponid");
				queren_xingming.setText(data.getString("userName"));
				queren_shoujihao.setText(data.getString("mobilPhone"));
				queren_xiangxidizhi.setText(data.getString("address"));
				chuwujuan_jicun.setText("-￥" + data.getString("couponmoney"));
				kuaijifei.setText("￥" + data.getString("sendFee"));
				zongji.setText("总计：￥" + data.getString("totalmoney"));
			}
		} else if (url.equals(Constant.TAKEBACKBOXLIST)) {
			Log.e("取回确认", jo.toString());
			if (jo.getString("code").equals("1")) {
				JSONObject data = jo.getJSONObject("data");
				// Pay with the user ID, total and order number from the order reply.
				ZhiFuBao.payV2(this, data.getString("userid"), data.getString("totalmoney"),
						data.getString("orderNum"), null);
			} else {
				showMessage(jo.getString("msg"));
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onCreate.
		this.unregisterReceiver(successReceiver);
	}
}
