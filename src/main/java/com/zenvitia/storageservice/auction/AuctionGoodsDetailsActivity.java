/*
 * Shows one auction item, fetched by the id passed in the starting intent, and lets a logged-in
 * user join or leave its auction or share its page to WeChat. onCreate builds the views, then
 * initData posts the id together with the stored user id. The reply arrives in OnMessageResponse,
 * which parses detailBean and hands it to refreshViewWithData. detailBean is the shared state:
 * join, weixin and pengyouquan all return early until it is set. A successful join or cancel calls
 * initData again, so the price and button label are rebuilt from a fresh reply rather than patched
 * locally.
 */
package com.zenvitia.storageservice.auction;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenvitia.storageservice.BaseActivity;
import com.zenvitia.storageservice.LoginActivity;
import com.zenvitia.storageservice.R;
import com.zenvitia.storageservice.bean.AuctionGoodsDetailsBean;
import com.zenvitia.storageservice.utils.Constant;
import com.zenvitia.storageservice.utils.PushData;
import com.zenvitia.storageservice.utils.TimeUtils;
import com.zenvitia.storageservice.weixin.Util;
import com.google.gson.Gson;
import com.lidroid.xutils.BusinessResponse;
import com.lidroid.xutils.http.RequestParams;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.math.BigDecimal;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("HandlerLeak")
public class AuctionGoodsDetailsActivity extends BaseActivity implements
		View.OnClickListener, BusinessResponse {

	private LinearLayout ll_back, ll_right;
	private ImageView img_banner;
	private TextView tv_title, tv_price, tv_startprice, tv_downprice,
			tv_joined, tv_city, tv_time_on, tv_time_off, tv_weight, tv_return,
			tv_des;
	private Button btn_join;

	/**
	 * Item id read from the intent extra "paiitemlistId" in onCreate. It must be set before
	 * initData runs, because it is the key of the detail request.
	 */
	private String paiitemlistId;
	private ProgressDialog progressDialog;
	/**
	 * Null until the first successful detail reply, and replaced by each later one. The
	 * network-failure path in OnMessageResponse checks it to decide whether to close the screen.
	 */
	private AuctionGoodsDetailsBean detailBean;

	private Button fenxiang;
	/**
	 * Share panel holding the two WeChat targets. It is hidden at start, shown by the share
	 * button, and hidden again once a target is picked.
	 */
	private LinearLayout fenxiang_wode;

	private TextView tv_wx, tv_wx_circle;
	private IWXAPI api;

	/**
	 * Message 1 closes the screen. OnMessageResponse posts it with a one-second delay so the error
	 * toast is visible before the activity finishes.
	 */
	private Handler handler = new Handler() {
		@SuppressLint("HandlerLeak")
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				finish();
				break;
			}
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_auction_goods_details);
		api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");
		api.registerApp("YOUR_WX_APP_ID");
		initUI();

		paiitemlistId = getIntent().getStringExtra("paiitemlistId");
		// The dialog stays up until OnMessageResponse dismisses it, whether the request succeeds
		// or fails.
		progressDialog.show();
		initData();
	}

	private void initUI() {
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage("加载中...");
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);

		ll_back = (LinearLayout) findViewById(R.id.ll_back);
		ll_back.setOnClickListener(this);

		ll_right = (LinearLayout) findViewById(R.id.ll_right);
		ll_right.setOnClickListener(this);

		img_banner = (ImageView) findViewById(R.id.img_banner);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_price = (TextView) findViewById(R.id.tv_price);
		tv_startprice = (TextView) findViewById(R.id.tv_startprice);
		tv_downprice = (TextView) findViewById(R.id.tv_downprice);
		tv_joined = (TextView) findViewById(R.id.tv_joined);
		tv_city = (TextView) findViewById(R.id.tv_city);
		tv_time_on = (TextView) findViewById(R.id.tv_time_on);
		tv_time_off = (TextView) findViewById(R.id.tv_time_off);
		tv_weight = (TextView) findViewById(R.id.tv_weight);
		tv_return = (TextView) findViewById(R.id.tv_return);
		tv_des = (TextView) findViewById(R.id.tv_des);

		btn_join = (Button) findViewById(R.id.btn_join);
		btn_join.setOnClickListener(this);

		btn_join.setOnClickListener(this);

		this.fenxiang = (Button) findViewById(R.id.fenxiang);
		fenxiang.setOnClickListener(this);
		this.fenxiang_wode = (LinearLayout) findViewById(R.id.fenxiang_wode);
		fenxiang_wode.setVisibility(View.GONE);

		this.tv_wx = (TextView) findViewById(R.id.tv_wx);
		tv_wx.setOnClickListener(this);
		this.tv_wx_circle = (TextView) findViewById(R.id.tv_wx_circle);
		tv_wx_circle.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_back:
			finish();
			break;
		case R.id.ll_right:
			// Opens the user's auction list when logged in, otherwise the login screen.
			if (!isLogin()) {
				startActivity(new Intent(AuctionGoodsDetailsActivity.this,
						LoginActivity.class));
			} else {
				startActivity(new Intent(AuctionGoodsDetailsActivity.this,
						MyAuctionActivity.class));
			}
			break;
		case R.id.fenxiang:
			fenxiang_wode.setVisibility(View.VISIBLE);
			break;
		case R.id.btn_join:
			// Joining needs a login. Without one, the login screen opens and no request is sent.
			if (!isLogin()) {
				startActivity(new Intent(AuctionGoodsDetailsActivity.this,
						LoginActivity.class));
			} else {
				join();
			}
			break;
		// The panel is hidden before sharing, so it also closes when weixin returns early because
		// no detail has loaded.
		case R.id.tv_wx:
			fenxiang_wode.setVisibility(View.GONE);
			weixin();
			break;
		case R.id.tv_wx_circle:
			fenxiang_wode.setVisibility(View.GONE);
			pengyouquan();
			break;
		}
	}

	/**
	 * Requests the item detail, and the reply goes to this activity's OnMessageResponse. It is
	 * also called after a successful join or cancel to reload the joined state and the participant
	 * count.
	 */
	private void initData() {
		PushData pushData = PushData.getInstance();
		RequestParams params = new RequestParams();
		params.addBodyParameter("paiitemlistId", paiitemlistId);
		params.addBodyParameter("userlistId",
				mySharedPreferences.getString("userId", ""));

		pushData.httpClientSendWithToken(params, Constant.PAIITEMDETAIL, this);
	}

	// 参加或取消参拍
	public void join() {
		// Does nothing until a detail has loaded. An isadd of 0 calls the join endpoint and any
		// other value calls the cancel endpoint.
		if (detailBean == null)
			return;
		// The dialog shown here is dismissed by this callback only on failure. On success it stays
		// up through the reload that initData starts, and OnMessageResponse dismisses it.
		progressDialog.show();
		PushData pushData = PushData.getInstance();
		RequestParams params = new RequestParams();
		params.addBodyParameter("paiitemlistId", detailBean.getPaiitemlistId());
		params.addBodyParameter("userlistId",
				mySharedPreferences.getString("userId", ""));
		pushData.httpClientSendWithToken(params,
				detailBean.getIsadd() == 0 ? Constant.JOINPAIITEM
						: Constant.CANCELJOINPAIITEM, new BusinessResponse() {
					@Override
					public void OnMessageResponse(String url, JSONObject jo)
							throws JSONException {
						if (jo == null) {
							progressDialog.dismiss();
							showMessage("连接网络失败，请检查网络");
						} else {
							if (jo.getInt("code") == 1) {
								initData();
							} else {
								progressDialog.dismiss();
							}
							// The server message is shown for every non-null reply, after success
							// as well as after failure.
							showMessage(jo.getString("msg"));
						}
					}
				});
	}

	/**
	 * Handles the detail reply. A network failure closes the screen only if nothing has loaded
	 * yet, so a failed reload keeps the old data on screen. A server error code closes the screen
	 * in either case.
	 */
	@Override
	public void OnMessageResponse(String url, JSONObject jo)
			throws JSONException {
		progressDialog.dismiss();
		if (jo == null) {
			showMessage("连接网络失败，请检查网络");
			if (detailBean == null) {
				// 发个空消息
				handler.sendEmptyMessageDelayed(1, 1000);
			}
		} else {
			Log.v("Storage", "result = " + jo.toString());
			if (jo.getInt("code") == 1) {
				// The data field is parsed as a JSON string into the bean, and every view is
				// redrawn from it.
				detailBean = new Gson().fromJson(jo.optString("data"),
						AuctionGoodsDetailsBean.class);
				refreshViewWithData();
			} else {
				showMessage(jo.getString("msg"));
				handler.sendEmptyMessageDelayed(1, 1000);
			}
		}
	}

	/**
	 * Fills every view from detailBean. It assumes detailBean is non-null and that the start, down
	 * and lowest price fields hold numeric text.
	 */
	private void refreshViewWithData() {
		imageLoader.displayImage(detailBean.getImg(), img_banner);
		tv_title.setText(detailBean.getItemName());
		tv_startprice.setText(detailBean.getStartprice());
		
		BigDecimal startPrice = new BigDecimal(detailBean.getStartprice());
		BigDecimal downPrice = new BigDecimal(detailBean.getDownprice());
		// Whole minutes since starttime, truncated toward zero. It is 0 while starttime is still
		// in the future, which shows the start price.
		long timeDiff = Math.max(0, (System.currentTimeMillis() - TimeUtils.getTime(detailBean.getStarttime(),"yyyy-MM-dd HH:mm:ss")) / 1000 / 60);
		// The current price falls by downprice for each whole minute since the start and is
		// clamped at lowestprice. Example: start 100, downprice 2 and 15 minutes elapsed give 100
		// − 2 × 15 = 70; with a lowestprice of 80, the check below shows 80 instead.
		double currentPrice = startPrice.subtract(downPrice.multiply(new BigDecimal(timeDiff + ""))).doubleValue();
		if (currentPrice < Double.valueOf(detailBean.getLowestprice())) {
			currentPrice = Double.valueOf(detailBean.getLowestprice());
		}
		tv_price.setText(currentPrice+"");
		tv_downprice.setText("分钟降价：￥" + detailBean.getDownprice());
		tv_joined.setText("参与人数：" + detailBean.getJoinusernum());
		tv_city.setText("发货地：" + detailBean.getCity());
		tv_time_on.setText("上架时间：" + detailBean.getStarttime());
		tv_time_off.setText("下架时间：" + detailBean.getEndtime());
		tv_weight.setText("重量：" + detailBean.getWeight());
		tv_return.setText("退换货："
				+ (detailBean.getReturnsupport() == 0 ? "不支持" : "支持"));
		// The remark is rendered as HTML, so markup sent by the server formats the description.
		Spanned spanned = Html.fromHtml("描述:" + detailBean.getRemark());
		tv_des.setText(spanned);

		// An isadd of 1 shows the joined label on a grey background. Any other value shows the
		// join label on red.
		if (detailBean.getIsadd() == 1) {
			btn_join.setText("已参与");
			btn_join.setBackgroundColor(getResources().getColor(
					R.color.black_light));
		} else {
			btn_join.setText("参与拍");
			btn_join.setBackgroundColor(Color.parseColor("#E54539"));
		}
	}

	/**
	 * Shares the item page to a WeChat chat. Does nothing until detailBean is loaded.
	 */
	public void weixin() {
		if (detailBean == null)
			return;
		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = "http://storage-app.example/wxshow/product.aspx?goodsid="
				+ detailBean.getPaiitemlistId();
		WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.title = "储物宝";
		msg.description = "http://storage-app.example/wxshow/product.aspx?goodsid="
				+ detailBean.getPaiitemlistId();

		Bitmap thumb = BitmapFactory.decodeResource(getResources(),
				R.drawable.icon_lanucher);

		msg.thumbData = Util.bmpToByteArray(thumb, true);

		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// The transaction tag is the type plus the current millisecond count, so repeated shares
		// get distinct tags.
		req.transaction = buildTransaction("webpage");
		req.message = msg;
		// WXSceneSession sends the page to a chat.
		req.scene = SendMessageToWX.Req.WXSceneSession;
		api.sendReq(req);
	}

	/**
	 * Builds the same message as weixin, but posts it to the WeChat Moments timeline instead of a
	 * chat.
	 */
	public void pengyouquan() {
		if (detailBean == null)
			return;
		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = "http://storage-app.example/wxshow/product.aspx?goodsid="
				+ detailBean.getPaiitemlistId();
		WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.title = "储物宝";
		msg.description = "http://storage-app.example/wxshow/product.aspx?goodsid="
				+ detailBean.getPaiitemlistId();

		Bitmap thumb = BitmapFactory.decodeResource(getResources(),
				R.drawable.icon_lanucher);

		msg.thumbData = Util.bmpToByteArray(thumb, true);

		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = buildTransaction("webpage");
		req.message = msg;
		req.scene = SendMessageToWX.Req.WXSceneTimeline;
		api.sendReq(req);
	}

	/**
	 * Returns only the millisecond count when type is null. Otherwise it returns type followed by
	 * the count, for example "webpage" then the digits.
	 */
	private String buildTransaction(final String type) {
		return (type == null) ? String.valueOf(System.currentTimeMillis())
				: type + System.currentTimeMillis();
	}

}
