/*
 * Shows the details of one paid box order identified by the "boxorderId" extra. onCreate hides the
 * pay button, binds the text views, reads the stored user id and then calls jicunchaxun, which
 * posts the order query; OnMessageResponse fills the contact, fee, order and box views from the
 * reply. A broadcast with the registered action repeats the query, so the shown values are
 * replaced rather than added to.
 */
package com.zenvitia.storageservice.shouye.dingdan.gouxiang;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvitia.storageservice.R;
import com.zenvitia.storageservice.utils.Constant;
import com.zenvitia.storageservice.utils.PushData;
import com.lidroid.xutils.BusinessResponse;
import com.lidroid.xutils.http.RequestParams;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen is locked to portrait without a title bar and has only one control, the back area that
 * closes it.
 */
@SuppressLint("UseSparseArrays")
public class GouXiangDingDanXiangQing1Activity extends Activity implements
		View.OnClickListener, BusinessResponse {

	private LinearLayout fanhuijain_layout;
	private TextView biaoti_text;
	private SharedPreferences mySharedPreferences;
	private LinearLayout tijiaobingzhifu;

	private TextView gouxiangzhuangtai;
	// 配送公司
	private TextView gouxiangpaisong;
	// 箱子名称
	private TextView gouxiangmingcheng;
	// 数量
	private TextView gouxiangshuiang;
	// 价格
	private TextView gouxiangjiage;
    //总价
	private TextView gouxiangzongjia;
	// 姓名
	private TextView queren_xingming;
	// 手机号
	private TextView queren_shoujihao;
	//详细地址
	private TextView queren_xiangxidizhi;
	// 保存物品
	private TextView chuwujuan_jicun;
	// 物品配送
	private TextView kuaijifei;
	// 支付金额
	private TextView zongji;
	//订单号
	private TextView dingdanhao;
	// 下单时间
	private TextView xiadanshijian;
	// 支付方式
	private TextView zhifufangshi;
	// 标识
	private String boxorderId;
	private String name;
	private String userId;
	// 广播接收者名字
	private String flag = "QueRenDingDanActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 竖屏、无标题
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.gouxiangdingdan_yizhifu);
		Intent in = getIntent();
		// Identifies the order to query; it is sent unchanged to the server in jicunchaxun.
		boxorderId = in.getStringExtra("boxorderId");
		name = in.getStringExtra("name");
		// 注册广播
		IntentFilter filter = new IntentFilter(flag);
		// Any broadcast with the action "QueRenDingDanActivity" triggers a fresh query while this
		// screen exists.
		registerReceiver(successReceiver, filter);
		fanhuijain_layout = (LinearLayout) findViewById(R.id.fanhuijain_layout);
		fanhuijain_layout.setOnClickListener(this);
		biaoti_text = (TextView) findViewById(R.id.biaoti_text);
		biaoti_text.setText(name);

		gouxiangzhuangtai = (TextView) findViewById(R.id.gouxiangzhuangtai);
		gouxiangpaisong = (TextView) findViewById(R.id.gouxiangpaisong);
		gouxiangmingcheng = (TextView) findViewById(R.id.gouxiangmingcheng);
		gouxiangshuiang = (TextView) findViewById(R.id.gouxiangshuiang);
		gouxiangjiage = (TextView) findViewById(R.id.gouxiangjiage);

		queren_xingming = (TextView) findViewById(R.id.queren_xingming);
		queren_shoujihao = (TextView) findViewById(R.id.queren_shoujihao);
		queren_xiangxidizhi = (TextView) findViewById(R.id.queren_xiangxidizhi);

		chuwujuan_jicun = (TextView) findViewById(R.id.chuwujuan_jicun);
		kuaijifei = (TextView) findViewById(R.id.kuaijifei);
		zongji = (TextView) findViewById(R.id.zongji);
		gouxiangzongjia = (TextView) findViewById(R.id.gouxiangzongjia);

		dingdanhao =(TextView) findViewById(R.id.dingdanhao);
		xiadanshijian = (TextView) findViewById(R.id.xiadanshijian);
		zhifufangshi = (TextView) findViewById(R.id.zhifufangshi);

		tijiaobingzhifu = (LinearLayout) findViewById(R.id.tijiaobingzhifu);
		// 已支付的订单不再提交支付（未支付的在 GouXiangDingDanXiangQingActivity 再次支付）
		tijiaobingzhifu.setVisibility(View.GONE);
		mySharedPreferences = getSharedPreferences("user",
				Activity.MODE_PRIVATE);
		// Read before jicunchaxun runs because the request needs it; an empty string is sent if no
		// id was stored.
		userId = mySharedPreferences.getString("userId", "");
		jicunchaxun();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.fanhuijain_layout:
			this.finish();
			break;
		}
	}

	/**
	 * Posts the user id and order id to LOOKBUYBOXORDER with the token; the reply comes back
	 * through OnMessageResponse on this activity.
	 */
	public void jicunchaxun() {
		PushData pushData = PushData.getInstance();
		RequestParams params = new RequestParams();
		params.addBodyParameter("userlistId", userId);
		params.addBodyParameter("boxorderId", boxorderId);
		pushData.httpClientSendWithToken(params, Constant.LOOKBUYBOXORDER,
				this);
	}

	@Override
	public void OnMessageResponse(String url, JSONObject jo) throws JSONException {
		// No reply object means the request failed; only a toast is shown and the views keep their
		// previous text.
		if (jo == null) {
			Toast.makeText(this, "连接网络失败，请检查网络", Toast.LENGTH_SHORT).show();
		} else {
			if (url.equals(Constant.LOOKBUYBOXORDER)) {
				Log.e("购箱查询", jo.toString());
				String code = jo.getString("code");
				// Only code "1" updates the views; any other code changes nothing and shows
				// nothing.
				if (code.equals("1")) {
					JSONObject datas = jo.getJSONObject("data");

					// 总金额
					String totalmoney = datas.getString("totalmoney");

					// 配送费用
					String sendFee = datas.getString("sendFee");
					
					// 下单时间
					String dealTime = datas.getString("dealTime");
					// 支付方式
					String buymode = datas.getString("buymode");
					// 配送公司
					String logiscompany = datas.getString("logiscompany");
					// 详细地址
					String linkaddress = datas.getString("linkaddress");
					// 姓名
					String linkman = datas.getString("linkman");
					// 手机号
					String linktel = datas.getString("linktel");
					// 订单号
					String codes = datas.getString("code");
					queren_xingming.setText(linkman);
					queren_shoujihao.setText(linktel);
					queren_xiangxidizhi.setText(linkaddress);
					// The coupon amount is shown as a deduction, e.g. couponmoney "5" is shown as
					// "-￥5".
					chuwujuan_jicun.setText("-￥" + datas.getString("couponmoney"));
					
					kuaijifei.setText("￥" + sendFee);
					zongji.setText("￥" + totalmoney);
					dingdanhao.setText("订单号：" + codes);
					xiadanshijian.setText("下单时间：" + dealTime);
					zhifufangshi.setText("支付方式：" + buymode);

					// Gets the bare logiscompany value, while gouxiangpaisong below gets the same
					// value with a label.
					gouxiangzhuangtai.setText(logiscompany);

					gouxiangpaisong.setText("配送公司：" + logiscompany);
					gouxiangzongjia.setText("总价：￥" + totalmoney);
					// Each entry writes into the same three views, so only the last box entry
					// stays visible, and an empty list leaves them as the layout set them.
					JSONArray boxlist = datas.getJSONArray("buyBoxList");
					for(int i=0;i<boxlist.length();i++){
						JSONObject jot = boxlist.getJSONObject(i);
						// 数量
						String buyNum = jot.getString("buyNum");
						// 箱子名称
						String boxName = jot.getString("boxName");
						// 费用
						String boxPrice = jot.getString("boxPrice");
						gouxiangmingcheng.setText(boxName);
						gouxiangshuiang.setText(buyNum);
						gouxiangjiage.setText(boxPrice);
					}
					
				}
			}
		}
	}

	/**
	 * 广播接收者
	 */
	private BroadcastReceiver successReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Repeats the same query for the same order, and the reply overwrites every view.
			jicunchaxun();
		}
	};

	@Override
	public void onDestroy() {
		// 销毁时执行
		super.onDestroy(); // 调用父类销毁方法
		// Pairs with the registration in onCreate so the receiver does not stay registered after
		// this screen is destroyed.
		unregisterReceiver(successReceiver); // 销毁广播接收器
	}
}
