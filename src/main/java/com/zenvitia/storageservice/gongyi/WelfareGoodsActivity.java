/*
 * Shows one charity activity in detail and lets the user make it their default or share it on
 * WeChat. onCreate sets up analytics, registers a receiver for its own "WelfareGoodsActivity"
 * action and creates the WeChat API. It then reads commonId from the intent and userId from
 * preferences, and only after that requests the detail. OnMessageResponse fills in the title,
 * banner, HTML body and default button from the detail. After a successful set-default reply it
 * broadcasts its own action, so the receiver reloads the detail and the button switches to its
 * already-default state. Leaving by the back row or the back key broadcasts "set_as_default" so
 * GongYiFragment reloads its list, and then the activity finishes.
 */
package com.zenvitia.storageservice.gongyi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenvitia.storageservice.BaseActivity;
import com.zenvitia.storageservice.R;
import com.zenvitia.storageservice.utils.Constant;
import com.zenvitia.storageservice.utils.PushData;
import com.zenvitia.storageservice.weixin.Util;
import com.lidroid.xutils.BusinessResponse;
import com.lidroid.xutils.http.RequestParams;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**公益页面商品的详情内容
 */
public class WelfareGoodsActivity extends BaseActivity implements	View.OnClickListener, BusinessResponse {
	private LinearLayout ll_back;
	private LinearLayout  fenxiang_wode;//微信分享
	private TextView tv_title;// 标题
	private ImageView ss_banner;
	private Button btn_submit;
	private Button sheweimoren_welfare;//设为默认
	private WebView webview;// 商品详情的展示界面
	private String commonId;// 查询商品的id
	private String userId;
	/**
	 * Action this activity both sends after a successful set-default and listens for, so that it
	 * reloads its own detail.
	 */
	private String flag = "WelfareGoodsActivity";
	/**
	 * Action sent on leaving. GongYiFragment listens for it to reload the list.
	 */
	private String flag1 = "set_as_default";
	private BroadcastReceiver successReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			gongyihuodongxiangqing();
		}
	};
	private IWXAPI api;
	private TextView tv_wx;//微信好友
	private TextView tv_wx_circle;//微信朋友圈
	private String title;
	private String isdefault;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_goods_details);
		//友盟统计
		MobclickAgent.setDebugMode(true);
		// Turns off automatic activity tracking, so the onPageStart and onPageEnd calls in
		// onResume and onPause do the page counting.
		MobclickAgent.openActivityDurationTrack(false); 
		MobclickAgent.setScenarioType(this,MobclickAgent.EScenarioType.E_UM_NORMAL);
		MobclickAgent.onEvent(this, "gongyihuodongxiangqing_id");
		//广播 刷新数据 
		IntentFilter filter = new IntentFilter(flag);
		// Unregistered in onDestroy. The two calls must stay paired.
		registerReceiver(successReceiver, filter);
		//微信分享
		api = WXAPIFactory.createWXAPI(this, "WX_APP_ID_PLACEHOLDER");
		api.registerApp("WX_APP_ID_PLACEHOLDER");
		
		
		initUI();
		// Both values must be set before gongyihuodongxiangqing runs, because they go into its
		// request body.
		commonId = getIntent().getStringExtra("commonId");
		userId=mySharedPreferences.getString("userId", "");
		gongyihuodongxiangqing();
		
	}
	
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("WelfareGoodsActivity"); // 统计页面
		MobclickAgent.onResume(this); // 统计时长
	}
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("WelfareGoodsActivity"); // 保证 onPageEnd 在onPause 之前调用,因为 onPause 中会保存信息
		MobclickAgent.onPause(this);
	}

	private void initUI() {
		ss_banner=(ImageView) findViewById(R.id.ss_banner);
		ll_back = (LinearLayout) findViewById(R.id.ll_back);
		tv_title= (TextView) findViewById(R.id.tv_title);
		btn_submit=(Button) findViewById(R.id.btn_submit);
		// Gets no listener here. A detail reply gives it one only when isdefault is "0".
		sheweimoren_welfare=(Button) findViewById(R.id.sheweimoren_welfare);
		ll_back.setOnClickListener(this);
		btn_submit.setOnClickListener(this);
		webview = (WebView) findViewById(R.id.webview);
		WebSettings webSettings = webview.getSettings();
		webSettings.setBuiltInZoomControls(true); // 展示出放大缩小控件	
		webSettings.setDefaultTextEncodingName("UTF-8");	
		webview.requestFocus();
		webview.setWebViewClient(new MyWebViewClient());
		/**微信分享*/
		fenxiang_wode=(LinearLayout) findViewById(R.id.fenxiang_wode);//分享
		// The share panel starts hidden. btn_submit shows it, and picking either share target
		// hides it again.
		fenxiang_wode.setVisibility(View.GONE);
		tv_wx=(TextView) findViewById(R.id.tv_wx);//微信好友
		tv_wx.setOnClickListener(this);
		tv_wx_circle=(TextView) findViewById(R.id.tv_wx_circle);//朋友圈
		tv_wx_circle.setOnClickListener(this);
		
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_back:
			Intent intent = new Intent();
			// Tells the list fragment to reload before this screen closes. onKeyDown does the same
			// for the hardware back key.
			intent.setAction(flag1);
			sendBroadcast(intent);

			finish();
			break;
		case R.id.btn_submit:
			fenxiang_wode.setVisibility(View.VISIBLE);
			break;
		// Reachable only while the last detail said isdefault is "0", since otherwise the button
		// has no listener.
		case R.id.sheweimoren_welfare://设为默认
			Set_as_default_welfare();
			break;
		case R.id.tv_wx:
			fenxiang_wode.setVisibility(View.GONE);
			weixin();
			break;
		case R.id.tv_wx_circle:
			fenxiang_wode.setVisibility(View.GONE);
			pengyouquan();
			break;
		default:
			break;
		}
	}
	public void gongyihuodongxiangqing() {
		PushData pushData = PushData.getInstance();
		RequestParams params = new RequestParams();
		params.addBodyParameter("userlistId", userId);
		params.addBodyParameter("commonId", commonId);

		// The reply returns to OnMessageResponse, matched by the COMMONDETAIL URL.
		pushData.httpClientSendWithToken(params, Constant.COMMONDETAIL, this);
	}
	public void Set_as_default_welfare() {
		PushData pushData = PushData.getInstance();
		RequestParams params = new RequestParams();
		params.addBodyParameter("userlistId", userId);
		params.addBodyParameter("commonId", commonId);
		// On a reply with code "1" the handler broadcasts flag. That reloads the detail, and the
		// reload updates the button.
		pushData.httpClientSendWithToken(params, Constant.CHOOSECOMMON, this);
	}
	@Override
	public void OnMessageResponse(String url, JSONObject jo) throws JSONException {
		if (jo == null) {
			showMessage("连接网络失败，请检查网络");
		} else {
			if (url.equals(Constant.COMMONDETAIL)) {
				Log.e("公益活动商品详情", jo.toString());
				// Every array element writes to the same views and fields, so with several
				// elements the last one wins. commonId itself is also overwritten from the reply,
				// and later shares and set-default requests use that value.
				JSONArray data = jo.getJSONArray("data");
				for(int i=0;i<data.length();i++){
					JSONObject job=data.getJSONObject(i);
					 commonId=job.getString("commonId");
					 title=job.getString("title");
					 String pic=job.getString("pic");
					 isdefault=job.getString("isdefault");
					 String cnt=job.getString("cnt");
					 tv_title.setText(title);
						imageLoader.displayImage(pic, ss_banner);
						// The server's cnt HTML is wrapped in a page that declares UTF-8 to match
						// the encoding given to loadDataWithBaseURL. The style rule gives every
						// div a fixed 200px grey box.
						String tou="<html> <head><meta http-equiv=\"content-type\" content=\"text/html;charset=utf-8\"> <style type=\"text/css\">div{width:200px;height:200px; background-color:#DDDDDD;}</style> </head> <body>";
						String wei="</body></html>";
						String zong=tou+cnt+wei;
						 // With a null base URL, relative links inside cnt have no site to resolve
						 // against.
						 webview.loadDataWithBaseURL(null,zong, "text/html","utf-8",null);
						// Only "0" sets the click listener; any other value shows the
						// already-default text and removes it.
						if(isdefault.equals("0")){
							sheweimoren_welfare.setText("设为默认");
							sheweimoren_welfare.setOnClickListener(this);
						}else{
							sheweimoren_welfare.setText("已默认");
							sheweimoren_welfare.setOnClickListener(null);
						}
				}
				
				}else if(url.equals(Constant.CHOOSECOMMON)) {
				// The server's msg is shown whatever the outcome. Only code "1" counts as success
				// and triggers the reload broadcast.
				showMessage(jo.getString("msg"));	
				if(jo.getString("code").equals("1")){
					Intent intent = new Intent();
					intent.setAction(flag);
					sendBroadcast(intent);
				}
				
			}

		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterReceiver(successReceiver);
	}
	/**
	 * Keeps link taps inside this WebView instead of handing them to another app.
	 */
	private class MyWebViewClient extends WebViewClient {  
        public boolean shouldOverrideUrlLoading(WebView view, String url) {  
            // tel: 链接不加载
            if (url.indexOf("tel:") < 0) {  
                view.loadUrl(url);  
            }  
            // Returning true marks every URL as handled, so tel: links do nothing and all other
            // links load in place.
            return true;  
        }  
    }  
	//监听手机自带返回按钮
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Acts only on the key-down of back, mirroring the back row: broadcast, finish, and
		// consume the event. Every other key goes to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			Intent intent = new Intent();
			intent.setAction(flag1);
			sendBroadcast(intent);
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	/**
	 * 微信朋友
	 */
	public void weixin() {
		WXWebpageObject webpage = new WXWebpageObject();
		// Both share methods build the same page link from commonId and use it as the description
		// too. They differ only in the target scene.
		webpage.webpageUrl = "http://share.example/wxshow/common.aspx?commonid="	+ commonId;
		WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.title = "储物宝";
		msg.description = "http://share.example/wxshow/common.aspx?commonid="		+ commonId;

		// The launcher icon is used as the share thumbnail.
		Bitmap thumb = BitmapFactory.decodeResource(getResources(),	R.drawable.icon_lanucher);
		msg.thumbData = Util.bmpToByteArray(thumb, true);
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = buildTransaction("webpage");
		req.message = msg;
		// Sends the link to a single WeChat chat. pengyouquan uses the timeline scene instead.
		req.scene = SendMessageToWX.Req.WXSceneSession;
		api.sendReq(req);
	}
	
	/**
	 * 微信朋友圈
	 */
	public void pengyouquan() {
		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = "http://share.example/wxshow/common.aspx?commonid="+ commonId;
		WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.title = "储物宝";
		msg.description = "http://share.example/wxshow/common.aspx?commonid="	+ commonId;
		Bitmap thumb = BitmapFactory.decodeResource(getResources(),	R.drawable.icon_lanucher);
		msg.thumbData = Util.bmpToByteArray(thumb, true);
		SendMessageToWX.Req req = new SendMessageToWX.Req();

		req.transaction = buildTransaction("webpage");
		req.message = msg;
		// Posts the link to the user's WeChat timeline rather than to one chat.
		req.scene = SendMessageToWX.Req.WXSceneTimeline;
		api.sendReq(req);
	}

	/**
	 * Appends the current time in milliseconds to type, so "webpage" gives "webpage" followed by
	 * the millisecond digits, and a null type gives the digits alone. Two calls in the same
	 * millisecond produce the same tag.
	 */
	private String buildTransaction(final String type) {
		return (type == null) ? String.valueOf(System.currentTimeMillis()): type	+ System.currentTimeMillis();
	}

}
