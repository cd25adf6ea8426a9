/*
 * Prices and submits an order to move one local box into warehouse storage. Every change the user
 * makes, lease days from YueZuJinActivity, pickup address from XuanZeDiZhiActivity or coupon from
 * BenDi_ChuWuJuanActivity, updates a field and re-runs the price query, and the reply fills the
 * screen. Days and address come back through onActivityResult, while the coupon arrives as a
 * broadcast plus SharedPreferences because that picker is started without a result. Submitting
 * needs an address; the created order's amount and number go straight to ZhiFuBao.payV2.
 */
package com.zenvitia.storageservice.shouye.chuxiang.bendixiang;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvitia.storageservice.BaseActivity;
import com.zenvitia.storageservice.R;
import com.zenvitia.storageservice.shouye.gouxiang.XuanZeDiZhiActivity;
import com.zenvitia.storageservice.shouye.zhifubao.ZhiFuBao;
import com.zenvitia.storageservice.utils.Constant;
import com.zenvitia.storageservice.utils.PushData;
import com.lidroid.xutils.BusinessResponse;
import com.lidroid.xutils.http.RequestParams;
import com.umeng.analytics.MobclickAgent;


import org.json.JSONException;
import org.json.JSONObject;

/**
 * 寄存订单确认：把本地箱寄存到仓库（租期、取箱地址、储物劵、总价，提交并支付）
 */
@SuppressLint("UseSparseArrays")
public class JiCunActivity extends BaseActivity implements
		View.OnClickListener, BusinessResponse {
	// 顶部
	private LinearLayout fanhuijain_layout;
	private TextView biaoti_text;
	// 寄存的箱子（点击选择租期）
	private LinearLayout jicun_list;
	private ImageView jicun_tupian;
	private TextView jicunmingcheng, jicunxianghao, jicun_yueshuxianshi;
	// 取箱地址
	private LinearLayout dizhixuanze;
	private TextView queren_xingming, queren_shoujihao, queren_xiangxidizhi;
	// 储物券
	private LinearLayout chuwujuan_layout_jicun;
	private TextView chuwujuan_jicun;// 抵用
	private TextView kuaijifei;// 上门取箱费
	private TextView zongji;// 总计
	// 支付方式
	private ImageView jicun_zhifubao, jicun_weixin;
	private LinearLayout jicun_weixin_layout;
	// 提交并付款
	private LinearLayout tijiaobingzhifu;

	/**
	 * Broadcast action this screen listens for; the coupon picker must send this exact string for
	 * a re-query to happen.
	 */
	private String flag = "JiCunActivity";
	/**
	 * Request codes that let onActivityResult tell the lease picker's answer from the address
	 * picker's.
	 */
	private static final int YUEZUJIN = 1;
	private static final int DIZHI = 2;

	// 存储箱ID
	private String boxId;
	// 租期（天）
	private String yueshu = "30";
	/**
	 * Empty means no pickup address yet, which blocks submission in onClick.
	 */
	private String addressId = "";
	/**
	 * Starts empty and is replaced by the broadcast or by the couponid in each price reply, so
	 * submission sends whichever came last.
	 */
	private String couponId = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.jicun);
		Umeng("jicun_id");

		IntentFilter filter = new IntentFilter(flag);
		// Registered for the activity's whole life, not just while resumed, because the broadcast
		// arrives while the coupon picker is on top; onDestroy unregisters it.
		this.registerReceiver(successReceiver, filter);
		// 顶部
		fanhuijain_layout = (LinearLayout) findViewById(R.id.fanhuijain_layout);
		fanhuijain_layout.setOnClickListener(this);
		biaoti_text = (TextView) findViewById(R.id.biaoti_text);
		biaoti_text.setText("寄存订单确认");

		// 寄存的箱子
		jicun_list = (LinearLayout) findViewById(R.id.jicun_list);
		jicun_list.setOnClickListener(this);
		// The box row takes its layout params from the list as parent but is attached by the
		// explicit addView that follows.
		View row = getLayoutInflater().inflate(R.layout.jicun_content, jicun_list, false);
		jicun_list.addView(row);
		jicun_tupian = (ImageView) row.findViewById(R.id.jicun_tupian);
		jicunmingcheng = (TextView) row.findViewById(R.id.jicunmingcheng);
		jicunxianghao = (TextView) row.findViewById(R.id.jicunxianghao);
		jicun_yueshuxianshi = (TextView) row.findViewById(R.id.jicun_yueshuxianshi);

		// 取箱地址
		dizhixuanze = (LinearLayout) findViewById(R.id.dizhixuanze);
		dizhixuanze.setOnClickListener(this);
		queren_xingming = (TextView) findViewById(R.id.queren_xingming);
		queren_shoujihao = (TextView) findViewById(R.id.queren_shoujihao);
		queren_xiangxidizhi = (TextView) findViewById(R.id.queren_xiangxidizhi);

		// 储物券
		chuwujuan_layout_jicun = (LinearLayout) findViewById(R.id.chuwujuan_layout_jicun);
		chuwujuan_layout_jicun.setOnClickListener(this);
		chuwujuan_jicun = (TextView) findViewById(R.id.chuwujuan_jicun);
		kuaijifei = (TextView) findViewById(R.id.kuaijifei);
		zongji = (TextView) findViewById(R.id.zongji);

		// 支付方式
		jicun_zhifubao = (ImageView) findViewById(R.id.jicun_zhifubao);
		jicun_zhifubao.setOnClickListener(this);
		jicun_weixin = (ImageView) findViewById(R.id.jicun_weixin);
		jicun_weixin.setOnClickListener(this);
		jicun_weixin_layout = (LinearLayout) findViewById(R.id.jicun_weixin_layout);
		jicun_weixin_layout.setVisibility(View.GONE);

		// 提交并付款
		tijiaobingzhifu = (LinearLayout) findViewById(R.id.tijiaobingzhifu);
		tijiaobingzhifu.setOnClickListener(this);

		// The box ID arrives under the extra key "spaceId", so callers must use that key.
		boxId = getIntent().getStringExtra("spaceId");
		// First query runs with 30 days, no address and no coupon.
		jicunchaxun();// 查询接口
	}

	@Override
	public void onResume() {
		super.onResume();
		// Page start here and page end in onPause must pair for the analytics page timing.
		MobclickAgent.onPageStart("JiCunActivity"); // 统计页面
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("JiCunActivity");
		MobclickAgent.onPause(this);
	}

	// 选好储物券（BenDi_ChuWuJuanActivity）后重新查询
	private BroadcastReceiver successReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The intent carries nothing used here; the chosen coupon is read from the "chuwujuan"
			// preferences, which the picker must have written before broadcasting.
			couponId = getSharedPreferences("chuwujuan", MODE_PRIVATE).getString("couponlistId", "");
			jicunchaxun();
		}
	};

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
			case R.id.jicun_list:// 选择租期
				intent = new Intent(this, YueZuJinActivity.class);
				// The lease picker gets the box and current address; its answer returns through
				// onActivityResult under YUEZUJIN.
				intent.putExtra("boxId", boxId);
				intent.putExtra("addressId", addressId);
				startActivityForResult(intent, YUEZUJIN);
				break;
			case R.id.dizhixuanze:// 选择取箱地址
				intent = new Intent(this, XuanZeDiZhiActivity.class);
				startActivityForResult(intent, DIZHI);
				break;
			case R.id.jicun_zhifubao:
				// Only the check images change; no field records the payment choice, and
				// submission always calls ZhiFuBao.payV2.
				jicun_zhifubao.setBackgroundResource(R.drawable.ic_boxphoto_chekced);
				jicun_weixin.setBackgroundResource(R.drawable.ic_boxphoto_unchekced);
				break;
			case R.id.jicun_weixin:
				jicun_zhifubao.setBackgroundResource(R.drawable.ic_boxphoto_unchekced);
				jicun_weixin.setBackgroundResource(R.drawable.ic_boxphoto_chekced);
				break;
			case R.id.chuwujuan_layout_jicun:// 选择储物券
				intent = new Intent(this, BenDi_ChuWuJuanActivity.class);
				// Started without a request code, so the coupon comes back only through the
				// broadcast receiver.
				startActivity(intent);
				break;
			case R.id.tijiaobingzhifu:// 提交并支付
				// Submission is refused until the address picker has returned successfully at
				// least once.
				if (addressId.equals("")) {
					showMessage("请选择取箱地址");
				} else {
					jicunqueren();
				}
				break;
			case R.id.fanhuijain_layout:
				this.finish();
				break;
			default:
				break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The lease picker reports success with RESULT_FIRST_USER, not RESULT_OK; an empty or
		// missing yueshu leaves the current days untouched.
		if (requestCode == YUEZUJIN && resultCode == RESULT_FIRST_USER && data != null
				&& !TextUtils.isEmpty(data.getStringExtra("yueshu"))) {
			yueshu = data.getStringExtra("yueshu");
			jicunchaxun();
		} else if (requestCode == DIZHI && resultCode == RESULT_OK) {
			// XuanZeDiZhiActivity 把选中的地址存在 "dizhi"
			SharedPreferences dizhi = getSharedPreferences("dizhi", MODE_PRIVATE);
			// Reads the address from preferences rather than from data; the detail line shows only
			// the stored province.
			addressId = dizhi.getString("addressId", "");
			queren_xingming.setText(dizhi.getString("userName", ""));
			queren_shoujihao.setText(dizhi.getString("mobilPhone", ""));
			queren_xiangxidizhi.setText(dizhi.getString("province", ""));
			jicunchaxun();
		}
	}

	/**
	 * Shared by query and submit, so an order goes out with exactly the days, address and coupon
	 * the latest query priced, unless one changed since.
	 */
	private RequestParams canshu() {
		RequestParams params = new RequestParams();
		params.addBodyParameter("userlistId", mySharedPreferences.getString("userId", ""));
		params.addBodyParameter("boxId", boxId);
		params.addBodyParameter("days", yueshu);
		params.addBodyParameter("addressId", addressId);
		params.addBodyParameter("couponid", couponId);
		return params;
	}

	// 寄存价格查询
	public void jicunchaxun() {
		PushData.getInstance().httpClientSendWithToken(canshu(), Constant.SEARCHSTOREBOX, this);
	}

	// 生成寄存订单
	public void jicunqueren() {
		PushData.getInstance().httpClientSendWithToken(canshu(), Constant.ADDSTOREBOX, this);
	}

	@Override
	public void OnMessageResponse(String url, JSONObject jo) throws JSONException {
		if (jo == null) {
			Toast.makeText(this, "连接网络失败，请检查网络", Toast.LENGTH_SHORT).show();
		} else if (!jo.getString("code").equals("1")) {
			showMessage(jo.getString("msg"));
		} else if (url.equals(Constant.SEARCHSTOREBOX)) {
			Log.e("寄存查询", jo.toString());
			JSONObject data = jo.getJSONObject("data");
			jicunmingcheng.setText(data.getString("boxName"));
			jicunxianghao.setText("箱号：" + data.getString("barCode"));
			imageLoader.displayImage(data.getString("img1"), jicun_tupian);
			jicun_yueshuxianshi.setText("租期：" + data.getString("days") + "天");
			// The server's couponid replaces the local one, so a coupon the server applies is also
			// sent on submit.
			couponId = data.getString("couponid");
			chuwujuan_jicun.setText("-￥" + data.getString("couponmoney"));
			kuaijifei.setText("￥" + data.getString("kuaijifei"));
			zongji.setText("总计：￥" + data.getString("totalmoney"));
		} else if (url.equals(Constant.ADDSTOREBOX)) {
			Log.e("寄存确认", jo.toString());
			JSONObject data = jo.getJSONObject("data");
			// Payment uses the user ID, total and order number from the order reply, not values
			// shown on screen.
			ZhiFuBao.payV2(this, data.getString("userid"), data.getString("totalmoney"),
					data.getString("orderNum"), null);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onCreate, so the receiver does not outlive the activity.
		this.unregisterReceiver(successReceiver);
	}
}
