/*
 * Shows one bazaar item's details and lets the user add it to or remove it from the cart, or share
 * it to WeChat. Each resume shows a spinner and posts the item id and stored user id to the
 * item-detail endpoint. OnMessageResponse then parses the reply into detailBean, and
 * refreshViewWithData fills the views from it. join() picks the add or remove endpoint from
 * detailBean's isAdd flag, and on success calls initData again so the button follows the server.
 * Cart and join actions send users with an empty stored userId to login instead. If loading fails,
 * handler closes the page a second later.
 */
package com.zenvitia.storageservice.bazaar;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenvitia.storageservice.BaseActivity;
import com.zenvitia.storageservice.LoginActivity;
import com.zenvitia.storageservice.R;
import com.zenvitia.storageservice.bean.BazaarDetailsBean;
import com.zenvitia.storageservice.utils.Constant;
import com.zenvitia.storageservice.utils.PushData;
import com.zenvitia.storageservice.weixin.Util;
import com.google.gson.Gson;
import com.lidroid.xutils.BusinessResponse;
import com.lidroid.xutils.http.RequestParams;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONException;
import org.json.JSONObject;

public class BazaarDetailsActivity extends BaseActivity implements
		View.OnClickListener,BusinessResponse {

	private LinearLayout ll_back,ll_right;
	private ProgressDialog progressDialog;
	private TextView tv_title,tv_price,tv_city,tv_weight,tv_return,tv_des,tv_status;
	/**
	 * Stays null until the first successful detail response; join() and the failure branch of
	 * OnMessageResponse both check it to tell whether anything has loaded yet.
	 */
	private BazaarDetailsBean detailBean;
	private ImageView img_banner;
	private Button btn_join,btn_submit,fenxiang;
	/**
	 * Item id from the launching intent; it is sent with every request and appended to both share
	 * links.
	 */
	private String buyitemlistId;
	private SharedPreferences mySharedPreferences;
	private TextView tv_wx,tv_wx_circle;
	private LinearLayout fenxiang_wode;
	private IWXAPI api;
	/**
	 * Handles only message 0, which finishes the activity; it is posted with a 1000 ms delay right
	 * after an error message is shown.
	 */
	private Handler handler = new Handler() {
		@SuppressLint("HandlerLeak")
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:// 一段时间后关闭该页面
				finish();
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bazaar_details);

		Umeng("quanbushiyuanxiangqing_id");
		// Creates and registers the WeChat API once per activity instance; weixin() and
		// pengyouquan() both send through this object.
		api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");
		api.registerApp("YOUR_WX_APP_ID");
		initUI();
		// Set here because initData only runs from onResume, which follows onCreate, so
		// buyitemlistId and mySharedPreferences are ready before the first request.
		buyitemlistId=getIntent().getStringExtra("buyitemlistId");
		mySharedPreferences=getSharedPreferences("user", MODE_PRIVATE);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("BazaarDetailsActivity");
		MobclickAgent.onPause(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("BazaarDetailsActivity");
		MobclickAgent.onResume(this);
		// Details reload on every resume, so coming back from the cart or login screen refreshes
		// isAdd; OnMessageResponse dismisses the dialog.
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
		
		img_banner=(ImageView) findViewById(R.id.img_banner);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_price = (TextView) findViewById(R.id.tv_price);
		tv_status=(TextView) findViewById(R.id.tv_status);
		tv_city = (TextView) findViewById(R.id.tv_city);
		tv_weight = (TextView) findViewById(R.id.tv_weight);
		tv_return = (TextView) findViewById(R.id.tv_return);
		tv_des = (TextView) findViewById(R.id.tv_des);
		btn_join=(Button) findViewById(R.id.btn_join);
		btn_submit=(Button) findViewById(R.id.btn_submit);
		btn_join.setOnClickListener(this);
		btn_submit.setOnClickListener(this);
		fenxiang=(Button) findViewById(R.id.fenxiang);
		fenxiang.setOnClickListener(this);
		fenxiang_wode = (LinearLayout) findViewById(R.id.fenxiang_wode);
		// The share panel starts hidden; fenxiang shows it and each share entry hides it again
		// before sending.
		fenxiang_wode.setVisibility(View.GONE);
		tv_wx = (TextView) findViewById(R.id.tv_wx);
		tv_wx.setOnClickListener(this);
		tv_wx_circle = (TextView) findViewById(R.id.tv_wx_circle);
		tv_wx_circle.setOnClickListener(this);
	}

	private void initData() {
		PushData pushData=PushData.getInstance();
		RequestParams params = new RequestParams();
		params.addBodyParameter("buyitemlistId", buyitemlistId);
		// A missing userId falls back to the empty string, the same value onClick treats as not
		// logged in.
		params.addBodyParameter("userlistId", mySharedPreferences.getString("userId", ""));
		pushData.httpClientSendWithToken(params, Constant.BUYITEMDETAIL, this);
	}
	
	// 加入或移出购物车
	public void join(){
		// Nothing can be toggled before details load, because the endpoint choice below reads
		// isAdd.
		if(detailBean == null)
			return;
		progressDialog.show();
		PushData pushData=PushData.getInstance();
		RequestParams params = new RequestParams();
		params.addBodyParameter("buyitemlistId", buyitemlistId);
		params.addBodyParameter("userlistId", mySharedPreferences.getString("userId", ""));
		// isAdd 0 means the item is not in the cart, so the add endpoint is used; any other value,
		// e.g. 1, uses DELBUYITEMCARNOW.
		pushData.httpClientSendWithToken(params, 
				detailBean.getIsAdd() == 0 ? Constant.ADDBUYITEMCAR : Constant.DELBUYITEMCARNOW, 
				new BusinessResponse() {
			
			@Override
			public void OnMessageResponse(String url, JSONObject jo) throws JSONException {
				if(jo == null){
					progressDialog.dismiss();
					showMessage("连接网络失败，请检查网络");
				}else{
					// On success the dialog stays up while initData reloads; the activity's
					// OnMessageResponse then dismisses it and redraws the button. The server msg
					// is shown in both cases.
					if(jo.getInt("code") == 1){
						initData();
						
					}else{
						progressDialog.dismiss();
					}
					showMessage(jo.getString("msg"));
				}
			}
		});
	}

	@Override
	public void OnMessageResponse(String url, JSONObject jo) throws JSONException {
		// Handles detail loads only; join() uses its own callback.
		progressDialog.dismiss();
		if(jo == null){
			showMessage("连接网络失败，请检查网络");
			// A network failure closes the page only when nothing has loaded yet; after a failed
			// refresh the earlier details stay on screen.
			if(detailBean==null){
				handler.sendEmptyMessageDelayed(0, 1000);
			}
		}else{
			Log.e("Storage", "result = "+jo.toString());
			if(jo.getInt("code")==1){
				// Replaces the previous bean, so each reload shows the latest cart state.
				detailBean=new Gson().fromJson(jo.optString("data"), BazaarDetailsBean.class);
				refreshViewWithData();
			}else{
				showMessage(jo.getString("msg"));
				// Any code other than 1 closes the page after a second, even if details were
				// already shown.
				handler.sendEmptyMessageDelayed(0, 1000);
			}
		}
	}

	private void refreshViewWithData() {
		imageLoader.displayImage(detailBean.getImg(), img_banner);
		tv_title.setText(detailBean.getItemName());
		tv_price.setText(detailBean.getPrice());
		tv_city.setText("发货地："+detailBean.getCity());
		tv_weight.setText("重量："+detailBean.getWeight());
		tv_return.setText("退换货：不支持");
		tv_status.setText("状态："+detailBean.getStatus());
		// The remark is parsed as HTML, so tags in the server text render as formatting in tv_des.
		CharSequence charSequence=Html.fromHtml("描述:"+detailBean.getRemark());
		tv_des.setText(charSequence);
		// isAdd 1 gives the dark remove style; any other value gives the red add style.
		if(detailBean.getIsAdd()==1){
			btn_join.setText("移除购物车");
			btn_join.setBackgroundColor(Color.parseColor("#363636"));
		}else{
			btn_join.setText("加入购物车");
			btn_join.setBackgroundColor(Color.parseColor("#E54539"));
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_back:
			finish();
			break;
		// The header button and the submit button follow the same rule: an empty stored userId
		// opens login, otherwise the cart.
		case R.id.ll_right:
			if(mySharedPreferences.getString("userId", "").equals("")){
				startActivity(new Intent(this,LoginActivity.class));
			}else{
				startActivity(new Intent(this,BazaarCartActivity.class));
			}
			break;
		case R.id.btn_submit:
			if(mySharedPreferences.getString("userId", "").equals("")){
				startActivity(new Intent(this,LoginActivity.class));
			}else{
				startActivity(new Intent(this,BazaarCartActivity.class));
			}
			break;
		case R.id.fenxiang:
			fenxiang_wode.setVisibility(View.VISIBLE);
			break;
		// The login check comes first, so cart toggles are only sent when a userId is stored.
		case R.id.btn_join:
			if(mySharedPreferences.getString("userId", "").equals("")){
				startActivity(new Intent(this,LoginActivity.class));
			}else{
				join();
			}
			
			
			break;
		case R.id.tv_wx:// 微信分享
			fenxiang_wode.setVisibility(View.GONE);
			weixin();
			break;
		case R.id.tv_wx_circle:// 微信朋友圈
			fenxiang_wode.setVisibility(View.GONE);
			pengyouquan();
			break;
		default:
			break;
		}
	}
	
	/**
	 * 微信好友分享
	 */
	public void weixin() {
		WXWebpageObject webpage = new WXWebpageObject();
		// The link carries buyitemlistId as its goodsid query value; the same text is reused as
		// the description.
		webpage.webpageUrl = "http://shop.example/wxshow/product.aspx?goodsid="
				+ buyitemlistId;
		WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.title = "示例商城";
		msg.description = "http://shop.example/wxshow/product.aspx?goodsid="
				+ buyitemlistId;
		Bitmap thumb = BitmapFactory.decodeResource(getResources(),
				R.drawable.icon_lanucher);
		msg.thumbData = Util.bmpToByteArray(thumb, true);

		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = buildTransaction("webpage");
		req.message = msg;
		// WXSceneSession sends to a single chat; pengyouquan builds the same message and differs
		// only in using WXSceneTimeline.
		req.scene = SendMessageToWX.Req.WXSceneSession;
		api.sendReq(req);
	}

	/**
	 * 微信朋友圈
	 */
	public void pengyouquan() {
		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = "http://shop.example/wxshow/product.aspx?goodsid="
				+ buyitemlistId;
		WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.title = "示例商城";
		msg.description = "http://shop.example/wxshow/product.aspx?goodsid="
				+ buyitemlistId;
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
	 * Appends the current millisecond time to the type, e.g. "webpage" at time 123456 gives
	 * "webpage123456". Two requests made in the same millisecond would get the same id.
	 */
	private String buildTransaction(final String type) {
		return (type == null) ? String.valueOf(System.currentTimeMillis())
				: type + System.currentTimeMillis();
	}
	
}
