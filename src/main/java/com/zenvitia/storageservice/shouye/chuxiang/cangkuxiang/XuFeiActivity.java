/*
 * Lets the user renew a storage box: it shows the box with the chosen duration and coupon, asks
 * the server for the price, and on submit creates the renewal order and starts payment through
 * ZhiFuBao.payV2. The price query and the submit both send the four fields built by params(), so a
 * change to boxId, yueshu or couponId goes into the next request. The duration comes back through
 * onActivityResult from CangKu_YueZuJinActivity. A coupon choice arrives as a broadcast on the
 * action held in flag, after which the coupon id is re-read from the "chuwujuan" preferences.
 * OnMessageResponse tells the two answers apart by URL.
 */
package com.zenvitia.storageservice.shouye.chuxiang.cangkuxiang;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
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
import com.zenvitia.storageservice.shouye.zhifubao.ZhiFuBao;
import com.zenvitia.storageservice.utils.Constant;
import com.zenvitia.storageservice.utils.PushData;
import com.lidroid.xutils.BusinessResponse;
import com.lidroid.xutils.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

/***
 * 仓库箱续费：选择续费时长和储物券，查询价格，提交并支付
 */
public class XuFeiActivity extends BaseActivity implements
		View.OnClickListener, BusinessResponse {
	private LinearLayout fanhuijain_layout, xufei_list, xufei_chuwujuan, xufei_tijiaobingzhifu;
	private TextView biaoti_text, xufei_chuwujuan_text, xufei_heji, xufei_zongji;
	private ImageView xufei_zhifubao, xufei_weixin, jicun_tupian;
	private TextView jicunmingcheng, jicunxianghao, jicun_yueshuxianshi;

	// CangKu_ChuWuJuanActivity 选好储物券后发这个广播
	private String flag = "XuFeiActivity";
	// yueshu 是续费天数，默认一个月
	private String boxId, areaid = "", couponId, yueshu = "30";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.xufei);
		Umeng("xufei_id");
		// The receiver stays registered until onDestroy, so a coupon chosen on the other screen
		// triggers a new price query here; the unregister there must stay paired with this call.
		registerReceiver(successReceiver, new IntentFilter(flag));
		fanhuijain_layout = (LinearLayout) findViewById(R.id.fanhuijain_layout);
		fanhuijain_layout.setOnClickListener(this);
		biaoti_text = (TextView) findViewById(R.id.biaoti_text);
		biaoti_text.setText("续费订单确认");
		// 箱子和续费时长，点击选择时长
		xufei_list = (LinearLayout) findViewById(R.id.xufei_list);
		xufei_list.setOnClickListener(this);
		// The row is inflated without attaching (false) and then added once by hand; passing the
		// parent still gives it the parent's layout params.
		View row = getLayoutInflater().inflate(R.layout.jicun_content, xufei_list, false);
		xufei_list.addView(row);
		jicun_tupian = (ImageView) row.findViewById(R.id.jicun_tupian);
		jicunmingcheng = (TextView) row.findViewById(R.id.jicunmingcheng);
		jicunxianghao = (TextView) row.findViewById(R.id.jicunxianghao);
		jicun_yueshuxianshi = (TextView) row.findViewById(R.id.jicun_yueshuxianshi);
		xufei_chuwujuan = (LinearLayout) findViewById(R.id.xufei_chuwujuan);
		xufei_chuwujuan.setOnClickListener(this);
		xufei_chuwujuan_text = (TextView) findViewById(R.id.xufei_chuwujuan_text);
		xufei_heji = (TextView) findViewById(R.id.xufei_heji);
		xufei_zongji = (TextView) findViewById(R.id.xufei_zongji);
		xufei_zhifubao = (ImageView) findViewById(R.id.xufei_zhifubao);
		xufei_zhifubao.setOnClickListener(this);
		xufei_weixin = (ImageView) findViewById(R.id.xufei_weixin);
		xufei_weixin.setOnClickListener(this);
		// The xufei_weixin_layout row is hidden, so only the xufei_zhifubao option is visible,
		// though both images keep their click listeners.
		findViewById(R.id.xufei_weixin_layout).setVisibility(View.GONE);
		xufei_tijiaobingzhifu = (LinearLayout) findViewById(R.id.xufei_tijiaobingzhifu);
		xufei_tijiaobingzhifu.setOnClickListener(this);

		// boxId comes from the caller's extra. couponId starts from the last coupon saved in the
		// "chuwujuan" preferences ("" if none), and the first price query goes out with yueshu
		// still at "30".
		boxId = getIntent().getStringExtra("boxId");
		couponId = getSharedPreferences("chuwujuan", MODE_PRIVATE).getString("couponlistId", "");
		xufeichaxun();
	}

	private BroadcastReceiver successReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The chooser only signals by broadcast; the coupon id itself is read from the
			// preferences it wrote, and the price is then queried again with it.
			couponId = getSharedPreferences("chuwujuan", MODE_PRIVATE).getString("couponlistId", "");
			xufeichaxun();
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// 月租金页面以 resultCode 1 返回天数；未选时为 ""
		if (resultCode == RESULT_FIRST_USER && intent != null && !TextUtils.isEmpty(intent.getStringExtra("yueshu"))) {
			yueshu = intent.getStringExtra("yueshu");
			xufeichaxun();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.xufei_list:// 选择续费时长
			Intent intent = new Intent(this, CangKu_YueZuJinActivity.class);
			intent.putExtra("boxId", boxId);
			// areaid is "" until the first BOXDETAIL answer has arrived and set it.
			intent.putExtra("areaid", areaid);
			startActivityForResult(intent, 0);
			break;
		case R.id.xufei_chuwujuan:// 选择储物券
			// Not started for result: the chosen coupon comes back through successReceiver
			// instead.
			startActivity(new Intent(this, CangKu_ChuWuJuanActivity.class));
			break;
		case R.id.xufei_zhifubao:
			// Only the two backgrounds swap; no field records which payment option is marked.
			xufei_zhifubao.setBackgroundResource(R.drawable.ic_boxphoto_chekced);
			xufei_weixin.setBackgroundResource(R.drawable.ic_boxphoto_unchekced);
			break;
		case R.id.xufei_weixin:
			xufei_zhifubao.setBackgroundResource(R.drawable.ic_boxphoto_unchekced);
			xufei_weixin.setBackgroundResource(R.drawable.ic_boxphoto_chekced);
			break;
		case R.id.xufei_tijiaobingzhifu:// 提交并支付
			xufeiqueren();
			break;
		case R.id.fanhuijain_layout:
			this.finish();
			break;
		default:
			break;
		}
	}

	/**
	 * Builds the body shared by the price query and the submit: user id from mySharedPreferences
	 * ("" if absent), boxId, yueshu in days and couponid. The fields are read at call time, so the
	 * latest duration and coupon go into each request.
	 */
	private RequestParams params() {
		RequestParams params = new RequestParams();
		params.addBodyParameter("userlistId", mySharedPreferences.getString("userId", ""));
		params.addBodyParameter("boxId", boxId);
		params.addBodyParameter("yueshu", yueshu);
		params.addBodyParameter("couponid", couponId);
		return params;
	}

	public void xufeichaxun() {
		PushData.getInstance().httpClientSendWithToken(params(), Constant.BOXDETAIL, this);
	}

	public void xufeiqueren() {
		// Submits with the same fields as the last price query; the answer is handled in the
		// PAYAGAIN branch of OnMessageResponse.
		PushData.getInstance().httpClientSendWithToken(params(), Constant.PAYAGAIN, this);
	}

	@Override
	public void OnMessageResponse(String url, JSONObject jo) throws JSONException {
		if (jo == null) {
			Toast.makeText(this, "连接网络失败，请检查网络", Toast.LENGTH_SHORT).show();
		} else if (url.equals(Constant.BOXDETAIL)) {
			Log.e("续费查询", jo.toString());
			// A code other than "1" for the price query leaves the screen as it was, with no
			// message.
			if (jo.getString("code").equals("1")) {
				JSONObject job = jo.getJSONObject("data");
				// Kept for the duration chooser, which receives it as "areaid".
				areaid = job.getString("areaid");
				// The server's couponid replaces the local one, so the next submit carries the
				// coupon the server applied rather than only the one read from preferences.
				couponId = job.getString("couponid");
				jicunmingcheng.setText(job.getString("boxName"));
				jicunxianghao.setText("箱号：" + job.getString("barCode"));
				imageLoader.displayImage(job.getString("img1"), jicun_tupian);
				// The duration shown is the server's "yueshu", in days.
				jicun_yueshuxianshi.setText("续费时长：" + job.getString("yueshu") + "天");
				xufei_chuwujuan_text.setText("-￥" + job.getString("couponmoney"));
				xufei_heji.setText("合计：￥" + job.getString("heji"));
				xufei_zongji.setText("总计：￥" + job.getString("totalmoney"));
			}
		} else if (url.equals(Constant.PAYAGAIN)) {
			Log.e("续费确认", jo.toString());
			if (jo.getString("code").equals("1")) {
				JSONObject job = jo.getJSONObject("data");
				// Order number, amount and user id all come from the server's answer; payment
				// starts with them and null as the last argument.
				ZhiFuBao.payV2(this, job.getString("userid"), job.getString("totalmoney"),
						job.getString("orderNum"), null);
			} else {
				showMessage(jo.getString("msg"));
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		this.unregisterReceiver(successReceiver);
	}
}
