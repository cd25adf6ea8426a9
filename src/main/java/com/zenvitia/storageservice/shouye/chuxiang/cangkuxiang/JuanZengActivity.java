/*
 * Shows a donation order confirmation screen for stored boxes and pays for it through Alipay.
 * onCreate loads the box id from the intent and the cached charity and coupon choices from
 * preferences, registers successReceiver and sends a query. The server reply, delivered to
 * OnMessageResponse, fills in the total and discount and clears the cached charity keys. The
 * submit button posts the same ids to the add endpoint. That reply's order data goes to payV2,
 * which signs the order, runs PayTask on a worker thread and hands the result to mHandler for a
 * toast.
 */
package com.zenvitia.storageservice.shouye.chuxiang.cangkuxiang;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.zenvitia.storageservice.BaseActivity;
import com.zenvitia.storageservice.R;
import com.zenvitia.storageservice.shouye.gouxiang.GuWu_ChuWuJuanActivity;
import com.zenvitia.storageservice.shouye.zhifubao.OrderInfoUtil2_0;
import com.zenvitia.storageservice.shouye.zhifubao.PayResult;
import com.zenvitia.storageservice.utils.Constant;
import com.zenvitia.storageservice.utils.PushData;
import com.lidroid.xutils.BusinessResponse;
import com.lidroid.xutils.http.RequestParams;
import com.umeng.analytics.MobclickAgent;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves both as the click listener for its views and as the BusinessResponse callback that
 * PushData calls with each server reply, telling the replies apart by endpoint URL.
 */
@SuppressLint("UseSparseArrays")
public class JuanZengActivity extends BaseActivity implements
		View.OnClickListener, BusinessResponse {
	/**
	 * 捐赠订单确认页面
	 */
	// 顶部
	private LinearLayout fanhuijain_layout;
	private TextView biaoti_text;
	// 捐赠地址
	private LinearLayout dizhixuanze;
	private ImageView gongyi_tupian;// 图片
	private TextView queren_shoujihao;// 标题

	private TextView zongji;// 总计
	// 支付方式
	private ImageView jicun_zhifubao, jicun_weixin;
	private LinearLayout juanzeng_weixin_layout;

	// 储物券
	private LinearLayout chuwujuan_layout_jicun;
	private TextView chuwujuan_jicun;// 抵用
	// 提交并付款
	private LinearLayout tijiaobingzhifu;

	private SharedPreferences mySharedPreferences;

	/**
	 * Broadcast action this screen listens for; any broadcast with this action makes
	 * successReceiver reread the selection and query again.
	 */
	private String flag = "QueRenDingDanActivity";

	// 捐赠ID
	private String commonId;
	private String title;
	private String pic;
	/**
	 * Sent with both requests; it starts from the 'chuwujuan' preferences and is replaced by the
	 * coupon id a successful query returns.
	 */
	private String couponId;
	// 存储箱ID
	private String boxId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.juanzeng);
		Umeng("juanzeng_id");

		// Registered before the first query so broadcasts are received for the screen's whole
		// lifetime; onDestroy unregisters it, so the two calls must stay paired.
		IntentFilter filter = new IntentFilter(flag);
		this.registerReceiver(successReceiver, filter);
		// 顶部
		fanhuijain_layout = (LinearLayout) findViewById(R.id.fanhuijain_layout);
		fanhuijain_layout.setOnClickListener(this);
		biaoti_text = (TextView) findViewById(R.id.biaoti_text);
		biaoti_text.setText("捐赠订单确认");

		// 捐赠地址
		dizhixuanze = (LinearLayout) findViewById(R.id.dizhixuanze);
		dizhixuanze.setOnClickListener(this);
		gongyi_tupian = (ImageView) findViewById(R.id.gongyi_tupian);// 图片
		queren_shoujihao = (TextView) findViewById(R.id.queren_shoujihao);// 标题

		zongji = (TextView) findViewById(R.id.zongji);// 总计

		// 支付方式
		jicun_zhifubao = (ImageView) findViewById(R.id.jicun_zhifubao);
		jicun_zhifubao.setOnClickListener(this);
		jicun_weixin = (ImageView) findViewById(R.id.jicun_weixin);
		jicun_weixin.setOnClickListener(this);
		juanzeng_weixin_layout = (LinearLayout) findViewById(R.id.juanzeng_weixin_layout);
		// The WeChat row is hidden, and the two payment icons only swap drawables, so payment
		// always goes through payV2's Alipay path.
		juanzeng_weixin_layout.setVisibility(View.GONE);

		// 储物券
		chuwujuan_layout_jicun = (LinearLayout) findViewById(R.id.chuwujuan_layout_jicun);
		chuwujuan_layout_jicun.setOnClickListener(this);
		chuwujuan_jicun = (TextView) findViewById(R.id.chuwujuan_jicun);// 抵用

		// 提交并付款
		tijiaobingzhifu = (LinearLayout) findViewById(R.id.tijiaobingzhifu);
		tijiaobingzhifu.setOnClickListener(this);

		// The box id comes from the launching intent, while the charity id, title and picture come
		// from the 'juanzeng' preferences and default to empty strings when nothing was saved.
		boxId = getIntent().getStringExtra("boxId");
		mySharedPreferences = getSharedPreferences("juanzeng", MODE_PRIVATE);
		commonId = mySharedPreferences.getString("commonId", "");
		title = mySharedPreferences.getString("title", "");
		pic = mySharedPreferences.getString("pic", "");
		queren_shoujihao.setText(title);
		imageLoader.displayImage(pic, gongyi_tupian);

		mySharedPreferences = getSharedPreferences("user", MODE_PRIVATE);

		mySharedPreferences = getSharedPreferences("chuwujuan", MODE_PRIVATE);
		couponId = mySharedPreferences.getString("couponlistId", "");

		// Runs once at creation with whatever ids were loaded; the reply supplies the total, the
		// coupon discount and the confirmed charity data.
		juanzengchaxun();// 查询接口

	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("JuanZengActivity"); // 统计页面
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("JuanZengActivity");
		MobclickAgent.onPause(this);
	}

	/**
	 * Rereads the cached selection. commonId falls back to its current value because a successful
	 * query removes that key; title and pic fall back to empty, and a successful query reply fills
	 * them in again.
	 */
	private BroadcastReceiver successReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {

			mySharedPreferences = getSharedPreferences("juanzeng", MODE_PRIVATE);
			commonId = mySharedPreferences.getString("commonId", commonId);
			title = mySharedPreferences.getString("title", "");
			pic = mySharedPreferences.getString("pic", "");
			queren_shoujihao.setText(title);
			imageLoader.displayImage(pic, gongyi_tupian);

			mySharedPreferences = getSharedPreferences("chuwujuan", MODE_PRIVATE);
			couponId = mySharedPreferences.getString("couponlistId", "");
			Log.e("couponId", couponId);

			juanzengchaxun();// 查询接口
		};
	};

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
			// Started without asking for a result, so any new choice reaches this screen only
			// through the preferences that successReceiver or onCreate read.
			case R.id.dizhixuanze://选择捐赠地址
				intent = new Intent(this, XuanZeGongYiActivity.class);
				startActivity(intent);
				break;
			case R.id.jicun_zhifubao:
				jicun_zhifubao.setBackgroundResource(R.drawable.ic_boxphoto_chekced);
				jicun_weixin.setBackgroundResource(R.drawable.ic_boxphoto_unchekced);
				break;
			case R.id.jicun_weixin:
				jicun_zhifubao.setBackgroundResource(R.drawable.ic_boxphoto_unchekced);
				jicun_weixin.setBackgroundResource(R.drawable.ic_boxphoto_chekced);
				break;
			case R.id.chuwujuan_layout_jicun://选择储物券
				intent = new Intent(this, GuWu_ChuWuJuanActivity.class);
				startActivity(intent);
				break;
			case R.id.tijiaobingzhifu://提交并支付
				juanzengqueren();
				break;
			case R.id.fanhuijain_layout:
				this.finish();
				break;

			default:
				break;
		}

	}

	/**
	 * Posts the user id from the 'user' preferences with the current charity, box and coupon ids;
	 * the reply arrives asynchronously in OnMessageResponse under Constant.SEARCHCOMMONBOX.
	 */
	public void juanzengchaxun() {
		PushData mPushData = PushData.getInstance();
		RequestParams params = new RequestParams();
		params.addBodyParameter("userlistId",
				getSharedPreferences("user", MODE_PRIVATE).getString("userId", ""));
		params.addBodyParameter("commonId", commonId);
		params.addBodyParameter("boxIds", boxId);
		params.addBodyParameter("couponid", couponId);
		mPushData.httpClientSendWithToken(params, Constant.SEARCHCOMMONBOX,
				JuanZengActivity.this);
	}

	/**
	 * Same parameters as the query, sent to the add endpoint; its reply carries the user id,
	 * amount and order number that payV2 needs.
	 */
	public void juanzengqueren() {
		PushData mPushData = PushData.getInstance();
		RequestParams params = new RequestParams();
		params.addBodyParameter("userlistId",
				getSharedPreferences("user", MODE_PRIVATE).getString("userId", ""));
		params.addBodyParameter("commonId", commonId);
		params.addBodyParameter("boxIds", boxId);
		params.addBodyParameter("couponid", couponId);
		mPushData.httpClientSendWithToken(params, Constant.ADDCOMMONBOX,
				JuanZengActivity.this);
	}

	@Override
	public void OnMessageResponse(String url, JSONObject jo) throws JSONException {
		// A null reply is treated as a network failure, and no endpoint branch runs.
		if (jo == null) {
			Toast.makeText(this, "连接网络失败，请检查网络", Toast.LENGTH_SHORT).show();
		} else if (url.equals(Constant.SEARCHCOMMONBOX)) {
			Log.e("捐赠查询", jo.toString());
			// Only code "1" is acted on; other codes are ignored, and a missing key throws
			// JSONException out to the caller.
			if (jo.getString("code").equals("1")) {
				JSONObject data = jo.getJSONObject("data");
				String totalmoney = data.getString("totalmoney");
				couponId = data.getString("couponid");
				String couponMoney = data.getString("couponmoney");
				commonId = data.getString("commonid");
				title = data.getString("commontitle");
				pic = data.getString("commonpic");
				chuwujuan_jicun.setText("-￥" + couponMoney + "");
				zongji.setText("总计：￥" + totalmoney);
				queren_shoujihao.setText(title);
				imageLoader.displayImage(pic, gongyi_tupian);

				// The cached charity keys are removed once the fields hold the server's values, so
				// later reads see only a newly saved selection.
				SharedPreferences mySharedPreferences = getSharedPreferences(
						"juanzeng", MODE_PRIVATE);// 键值对的形式保存
				SharedPreferences.Editor editor = mySharedPreferences.edit();// 实例化存入
				editor.remove("commonId");
				editor.remove("title");
				editor.remove("pic");
				editor.commit();// 提交存入

			}
		} else if (url.equals(Constant.ADDCOMMONBOX)) {
			Log.e("捐赠确认", jo.toString());
			if (jo.getString("code").equals("1")) {
				JSONObject data = jo.getJSONObject("data");
				String userid = data.getString("userid");
				String totalmoney = data.getString("totalmoney");
				String ordercode = data.getString("orderNum");
				// The server-supplied user id, amount and order number become the Alipay order
				// parameters.
				payV2(userid,totalmoney,ordercode);

			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		this.unregisterReceiver(successReceiver);
	}
	// 应用ID
	public static final String APPID = "YOUR_ALIPAY_APP_ID";
	// 商户私钥
	public static final String RSA_PRIVATE = "YOUR_RSA_PRIVATE_KEY";

	/**
	 * Tags the pay result that the payment thread posts to mHandler.
	 */
	private static final int SDK_PAY_FLAG = 1;

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case SDK_PAY_FLAG:
					PayResult payResult = new PayResult((Map<String, String>) msg.obj);
					/**
					 * 对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的通知。
					 */
					payResult.getResult();// 同步返回需要验证的信息
					String resultStatus = payResult.getResultStatus();
					// 判断resultStatus 为9000则代表支付成功
					if (TextUtils.equals(resultStatus, "9000")) {
						// 该笔订单是否真实支付成功，需要依赖服务端的异步通知。
						Toast.makeText(JuanZengActivity.this, "支付成功",Toast.LENGTH_SHORT).show();
					} else {
						// 该笔订单真实的支付结果，需要依赖服务端的异步通知。
						Toast.makeText(JuanZengActivity.this, "支付失败",Toast.LENGTH_SHORT).show();
					}
					break;
				default:
					break;
			}
		};
	};

	public void payV2(String userid,String totalmoney,String ordercode) {

		// If either value is empty, payment stops and a dialog is shown whose button closes the
		// screen.
		if (TextUtils.isEmpty(APPID) || TextUtils.isEmpty(RSA_PRIVATE)) {
			new AlertDialog.Builder(JuanZengActivity.this)
					.setTitle("警告")
					.setMessage("需要配置APPID | RSA_PRIVATE")
					.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialoginterface,
										int i) {
									finish();
								}
							}).show();
			return;
		}
		/**
		 * 加签过程在客户端完成；privateKey等数据不应放在客户端，
		 * 加签过程应放在服务端完成，防止商户私密数据泄露。
		 */
		Map<String, String> params = OrderInfoUtil2_0.buildOrderParamMap(APPID, userid, totalmoney, ordercode);
		String orderParam = OrderInfoUtil2_0.buildOrderParam(params);

		String sign = OrderInfoUtil2_0.getSign(params, RSA_PRIVATE);
		// The order string is the encoded parameters joined with '&' to the signature that getSign
		// returns.
		final String orderInfo = orderParam + "&" + sign;

		Runnable payRunnable = new Runnable() {

			@Override
			public void run() {
				// PayTask.payV2 blocks until the payment flow ends, which is why it runs on its
				// own thread; passing true asks the SDK to show its loading indicator.
				PayTask alipay = new PayTask(JuanZengActivity.this);
				Map<String, String> result = alipay.payV2(orderInfo, true);
				Log.i("msp", result.toString());

				// The result map is passed back as the message object, and handleMessage wraps it
				// in PayResult to read the status.
				Message msg = new Message();
				msg.what = SDK_PAY_FLAG;
				msg.obj = result;
				mHandler.sendMessage(msg);
			}
		};

		// 必须异步调用
		Thread payThread = new Thread(payRunnable);
		payThread.start();
	}

}
