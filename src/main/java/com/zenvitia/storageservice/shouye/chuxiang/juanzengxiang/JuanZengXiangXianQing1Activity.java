/*
 * Shows one box's details for the id passed as the "spaceId" extra and lets the user share a link
 * to it on WeChat. onCreate sends BOXITEMDETAIL, and the reply fills the text views, banner, an
 * HTML web view and a grid of item pictures. Tapping cangkuxaing_layout sends GETBOXCODE; a
 * code-"1" reply stores the returned value in the field data and reveals the share panel. Either
 * share button hides the panel and sends a webpage message whose link ends with data, either to a
 * chat or to the timeline, through the api registered in onCreate.
 */
package com.zenvitia.storageservice.shouye.chuxiang.juanzengxiang;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvitia.storageservice.BaseActivity;
import com.zenvitia.storageservice.R;
import com.zenvitia.storageservice.adapter.YunXiangCe_LieBiaoAdapter;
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 捐赠箱详情页
 */
@SuppressLint({ "UseSparseArrays", "SimpleDateFormat" })
public class JuanZengXiangXianQing1Activity extends BaseActivity implements View.OnClickListener,BusinessResponse {

	private LinearLayout fanhuijain_layout;
	private TextView biaoti_text;

	private TextView bianhao;
	private TextView bangdingriqi;
	private TextView shuoming;
	private TextView qingdan;
	private TextView tv_title;
	
	private ImageView ss_banner;

	private YunXiangCe_LieBiaoAdapter adapter;

	private GridView liebiao_grid;

	private WebView webview;
	
	// The value returned by GETBOXCODE, appended to the share link. The BOXITEMDETAIL branch
	// declares a local JSONObject with the same name that shadows this field, so that branch never
	// changes it.
	private String data;
	
	//微信
	private IWXAPI api;
	//捐赠箱内物品列表
	private List<Map<String, Object>> datax = new ArrayList<Map<String, Object>>();
	// Reassigned for every item, so each list entry is a separate map.
	private Map<String, Object> map;
	//本地储物spaceId
	private String boxId;
	// After the item loop this holds the last item's boxlistId.
	private String mbspaceId;	
	private LinearLayout cangkuxaing_layout;	
	private LinearLayout fenxiang_wode;
	private TextView tv_wx;
	private TextView tv_wx_circle;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.juanzengxiang_content);
		
		Umeng("juanzengxiangxiangqing_id");
		
		// 向微信注册应用
		api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
	    api.registerApp("YOUR_WECHAT_APP_ID");
	    
		fanhuijain_layout = (LinearLayout) findViewById(R.id.fanhuijain_layout);
		fanhuijain_layout.setOnClickListener(this);

		biaoti_text = (TextView) findViewById(R.id.biaoti_text);
		biaoti_text.setText("详情");

		bianhao = (TextView) findViewById(R.id.bianhao);
		bangdingriqi = (TextView) findViewById(R.id.bangdingriqi);

		shuoming = (TextView) findViewById(R.id.shuoming);
		qingdan = (TextView)findViewById(R.id.qingdan);
		
		tv_title = (TextView) findViewById(R.id.tv_title);
		ss_banner = (ImageView) findViewById(R.id.ss_banner);
		liebiao_grid = (GridView) findViewById(R.id.liebiao_grid);
		
		webview = (WebView) findViewById(R.id.webview);
		WebSettings webSettings = webview.getSettings();
		webSettings.setBuiltInZoomControls(true);// 支持缩放
		webSettings.setDefaultTextEncodingName("UTF-8");// 设置默认编码
		webview.requestFocus();
		webview.setWebViewClient(new MyWebViewClient());
		
		cangkuxaing_layout = (LinearLayout) findViewById(R.id.cangkuxaing_layout);
		cangkuxaing_layout.setOnClickListener(this);
		
		fenxiang_wode = (LinearLayout) findViewById(R.id.fenxiang_wode);
		// Hidden until a successful GETBOXCODE reply reveals it.
		fenxiang_wode.setVisibility(View.GONE);
		
		tv_wx = (TextView) findViewById(R.id.tv_wx);
		tv_wx.setOnClickListener(this);
		
		tv_wx_circle = (TextView) findViewById(R.id.tv_wx_circle);
		tv_wx_circle.setOnClickListener(this);
		
		// null if the extra is missing; used as boxId by both requests.
		boxId = getIntent().getStringExtra("spaceId");
			
		// Sent after all views are bound, because the reply writes into them.
		juanzengxiangxiangqing();
	}

	
	@Override
	public void onResume() {
	    super.onResume();
	    MobclickAgent.onPageStart("JuanZengXiangXianQing1Activity"); //统计页面，与onPageEnd对应
	    MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
	    super.onPause();
	    MobclickAgent.onPageEnd("JuanZengXiangXianQing1Activity");
	    MobclickAgent.onPause(this);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.fanhuijain_layout: // 返回箭头按钮
			finish();
			break;	
			// data is only set when a GETBOXCODE response with code "1" arrives, and only then
			// is the share panel shown, so the share link always carries the code.
			case R.id.cangkuxaing_layout:
				
				// Each tap sends a new request, and the panel appears again on each successful
				// reply.
				getBoxcode();
				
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
	
	// Posts boxId with the token; the reply arrives in OnMessageResponse.
	public void juanzengxiangxiangqing(){
		
		PushData pushData = PushData.getInstance();
		RequestParams params = new RequestParams();		
		params.addBodyParameter("boxId" ,boxId);	
		pushData.httpClientSendWithToken(params, Constant.BOXITEMDETAIL, this);
		 
	}
	
	public void getBoxcode(){
		
		PushData pushData = PushData.getInstance();
		RequestParams params = new RequestParams();		
		params.addBodyParameter("boxId" ,boxId);	
		pushData.httpClientSendWithToken(params, Constant.GETBOXCODE, this);
		
	}
	

	@Override
	public void OnMessageResponse(String url, JSONObject jo) throws JSONException {
		// A null reply from either request shows the toast and changes nothing.
		if (jo == null) {
			 Toast.makeText(JuanZengXiangXianQing1Activity.this, "连接网络失败，请检查网络", Toast.LENGTH_SHORT).show();
		 }else if(url.equals(Constant.GETBOXCODE)){
			Log.e("获得会员分享",jo.toString());
			if(jo.getString("code").equals("1")){
		
				this.data = jo.getString("data");
				fenxiang_wode.setVisibility(View.VISIBLE);
 		 	}
		}else if(url.equals(Constant.BOXITEMDETAIL)){
			Log.e("本地储物箱内物品详情",jo.toString());
			if(jo.getString("code").equals("1")){
				// Local variable shadowing the field data; this branch reads only the JSON object.
				JSONObject data = jo.getJSONObject("data");
				String barCode = data.getString("barCode");
				String readme = data.getString("readme");
				String itemDetail = data.getString("itemDetail");
				String bindTime = data.getString("bindTime");
				String commonTitle = data.getString("commonTitle");
				String commonPic = data.getString("commonPic");
				String commonCnt = data.getString("commonCnt");
				bianhao.setText("编号："+barCode);
				bangdingriqi.setText("创建日期："+bindTime);
				shuoming.setText(readme);
				qingdan.setText(itemDetail);
				tv_title.setText(commonTitle);
				// imageLoader is not declared here, so it comes from BaseActivity.
				imageLoader.displayImage(commonPic,ss_banner);
			  
				    // commonCnt is inserted between this head and the closing tags. The head
				    // declares UTF-8, and the style makes any div 200px square with a grey
				    // background.
				    String tou = "<html> <head><meta http-equiv=\"content-type\" content=\"text/html;charset=utf-8\"> " +
					            "<style type=\"text/css\">div{width:200px;height:200px; background-color:#DDDDDD;}</style>" +
					            " </head> <body>";
					String wei =  "</body></html>";
					String zong = tou + commonCnt + wei;
					// Loaded with null base and history URLs.
					webview.loadDataWithBaseURL(null, zong, "text/html", "utf-8",
							null);
					
					JSONArray items = data.getJSONArray("items");
					// Each item becomes a map with keys "mbspaceId" and "pic", the keys the grid
					// adapter is given.
					for(int i =0;i<items.length();i++){
						JSONObject job = items.getJSONObject(i);
						mbspaceId = job.getString("boxlistId");
						String pic = job.getString("pic");
						map = new HashMap<String, Object>();
						map.put("mbspaceId", mbspaceId);
						map.put("pic", pic);
						datax.add(map);						
					}
					adapter = new YunXiangCe_LieBiaoAdapter(this, datax);
					liebiao_grid.setAdapter(adapter);
	
			}
			  
		
		}
	}
	
	private class MyWebViewClient extends WebViewClient {

	    @Override
	    public boolean shouldOverrideUrlLoading(WebView view, String url) {
	        // A URL containing "tel:" gives an index of 0 or more and is not loaded. Any other URL
	        // gives -1 and loads in this same view.
	        if (url.indexOf("tel:") < 0) {
	            view.loadUrl(url);
	        }
	        // Returning true means the WebView never handles the link itself, so tel: links do
	        // nothing.
	        return true;
	    }
	}
	
	
	public void weixin(){
		
    	WXWebpageObject webpage = new WXWebpageObject();
        // Fixed share prefix followed by data; the same string is used as the description.
        webpage.webpageUrl ="http://share.example/wxshow/?sign=2&regnum=" + data;
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = "储物宝";
        msg.description ="http://share.example/wxshow/?sign=2&regnum=" + data;
        Bitmap thumb = BitmapFactory.decodeResource(getResources(), R.drawable.icon_lanucher);
        msg.thumbData = Util.bmpToByteArray(thumb, true);

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The tag plus the current time in milliseconds, so each request gets a distinct
        // transaction string.
        req.transaction = buildTransaction("webpage");
        req.message = msg;
        // WXSceneSession sends the message to a chat; pengyouquan differs only in using
        // WXSceneTimeline.
        req.scene = SendMessageToWX.Req.WXSceneSession;
        api.sendReq(req);
    }
	
	public void pengyouquan(){
		
    	WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = "http://share.example/wxshow/?sign=2&regnum=" + data;
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = "储物宝";
        msg.description = "http://share.example/wxshow/?sign=2&regnum=" + data;
        Bitmap thumb = BitmapFactory.decodeResource(getResources(), R.drawable.icon_lanucher);
        msg.thumbData = Util.bmpToByteArray(thumb, true);

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("webpage");
        req.message = msg;
        
        req.scene = SendMessageToWX.Req.WXSceneTimeline;
        api.sendReq(req);
    }
	
	private String buildTransaction(final String type) {
        // With a null type the result is just the millisecond count.
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }
}
