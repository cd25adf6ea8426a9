/*
 * Shows the user's own tab: nickname, head picture and money figure fetched from the server, rows
 * that open other screens, and a panel for sharing an invite link to WeChat. onCreateView wires
 * the views, creates the WeChat client and image loader, then either opens login when no userId is
 * stored or requests the profile. Both network requests answer through OnMessageResponse, which
 * tells them apart by URL. The member-code reply fills data, which weixin and pengyouquan append
 * to the shared link, so a share only carries a code after that reply has arrived. A broadcast on
 * the flag action triggers a fresh profile fetch.
 */
package com.zenvitia.storageservice.wode;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvitia.storageservice.LoginActivity;
import com.zenvitia.storageservice.R;
import com.zenvitia.storageservice.utils.Constant;
import com.zenvitia.storageservice.utils.PushData;
import com.zenvitia.storageservice.view.RoundImageView;
import com.zenvitia.storageservice.weixin.Util;
import com.zenvitia.storageservice.wode.chuwujuan.ChuWuJuanActivity;
import com.zenvitia.storageservice.wode.weikefu.ZaiXianKeFu;
import com.lidroid.xutils.BusinessResponse;
import com.lidroid.xutils.http.RequestParams;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("InflateParams")
public class WoDeFragment extends Fragment implements View.OnClickListener, BusinessResponse{
	private SharedPreferences mySharedPreferences;
	private TextView tv_me_nickName;
	private RoundImageView personalcenter_image;
	private LinearLayout gerenzhongxin_wode;
	private LinearLayout fenxiangyezhuanqian;
	private TextView qianbao;
	private LinearLayout fanhuijain_layout;
	private LinearLayout wode_chuwujuan;//储物卷
	private LinearLayout zaixiankefu;//在线客服
	private TextView biaoti_text;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private LinearLayout fenxiang_wode;
	private TextView tv_wx;//分享微信
	private TextView tv_wx_circle;//分享微信圈

	/**
	 * Member code from the last GETMEMBERCODE reply with code "1"; it is null until such a reply
	 * arrives and is appended to both share links.
	 */
	private String data;
	/**
	 * Broadcast action that makes this fragment reload the profile; zhuYeActivity listens for the
	 * same string.
	 */
	private String flag = "cn.tianqiziben.p2p.dibu_PersonalCenter";
	private String userId;
	
	private IWXAPI api;


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	                         Bundle savedInstanceState) {
		// Creates the WeChat client for the hosting activity and registers the app id before any
		// share request is sent through it.
		api = WXAPIFactory.createWXAPI(getActivity(), "YOUR_WX_APP_ID");  
        api.registerApp("YOUR_WX_APP_ID"); 
		View v = inflater.inflate(R.layout.wode, null);
		IntentFilter filter = new IntentFilter(flag);
		// Registered on the activity, not on the inflated view, and removed again in onDestroy.
		getActivity().registerReceiver(successReceiver, filter);
		fanhuijain_layout = (LinearLayout) v.findViewById(R.id.fanhuijain_layout);
		fanhuijain_layout.setVisibility(View.INVISIBLE);
		biaoti_text = (TextView) v.findViewById(R.id.biaoti_text);
		biaoti_text.setText("我");
		personalcenter_image = (RoundImageView) v.findViewById(R.id.personalcenter_image);
		tv_me_nickName=(TextView)v.findViewById(R.id.tv_me_nickName);
		
		//个人中心
		gerenzhongxin_wode = (LinearLayout) v.findViewById(R.id.gerenzhongxin_wode);
		gerenzhongxin_wode.setOnClickListener(this);
		
		qianbao = (TextView) v.findViewById(R.id.qianbao);
		
		//储物卷
		wode_chuwujuan = (LinearLayout) v.findViewById(R.id.wode_chuwujuan);
		wode_chuwujuan.setOnClickListener(this);
		//在线客服
		zaixiankefu = (LinearLayout) v.findViewById(R.id.zaixiankefu);
		zaixiankefu.setOnClickListener(this);
		//分享赚钱
		fenxiangyezhuanqian = (LinearLayout) v.findViewById(R.id.fenxiangyezhuanqian);
		fenxiangyezhuanqian.setOnClickListener(this);
		fenxiang_wode = (LinearLayout) v.findViewById(R.id.fenxiang_wode);
		// The share panel stays hidden until the share row is tapped and its member code has come,
		// and it hides again after either share target is chosen.
		fenxiang_wode.setVisibility(View.GONE);
		tv_wx = (TextView) v.findViewById(R.id.tv_wx);
		tv_wx.setOnClickListener(this);
		tv_wx_circle =(TextView) v.findViewById(R.id.tv_wx_circle);
		tv_wx_circle.setOnClickListener(this);

		// Runs before the profile request is sent, since the reply shows the head picture through
		// imageLoader.
		initImageLoader();
		
		mySharedPreferences = getActivity().getSharedPreferences("user",Context.MODE_PRIVATE);
		userId = mySharedPreferences.getString("userId", "");
		// With no stored userId the login screen opens and no profile request is sent; with one,
		// the profile is requested at once.
		if(userId.equals("")){
			Intent intent = new Intent(getActivity(),LoginActivity.class);
			startActivity(intent);
		}else if(!userId.equals("")){
			xiangqing();
		}
		return v;
	}


	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.tv_wx:
			fenxiang_wode.setVisibility(View.GONE);
			weixin();
			break;
		case R.id.tv_wx_circle:
			fenxiang_wode.setVisibility(View.GONE);
			pengyouquan();
			break;
		case R.id.gerenzhongxin_wode://个人中心
			intent = new Intent(getActivity(),zhuYeActivity.class);
			startActivity(intent);
			break;
		case R.id.wode_chuwujuan://储物卷
			intent = new Intent(getActivity(),ChuWuJuanActivity.class);
			startActivity(intent);
			break;
		case R.id.fenxiangyezhuanqian:
			//获得会员分享
            getMembercode();
			break;
		case R.id.zaixiankefu:
			intent = new Intent(getActivity(),ZaiXianKeFu.class);
			startActivity(intent);
			break;
		}
	}

	/**
	 * Posts the stored userId to USERINFO through the shared PushData client, which reports back
	 * to OnMessageResponse on this fragment.
	 */
	public void xiangqing(){
		PushData pushData = PushData.getInstance();
		RequestParams params = new RequestParams();
		params.addBodyParameter("userlistId",userId);
		pushData.httpClientSendWithToken(params, Constant.USERINFO, this);
	}

	/**
	 * 获得会员分享
	 */
	public void getMembercode(){
		PushData pushData = PushData.getInstance();
		RequestParams params = new RequestParams();
		params.addBodyParameter("userlistId",userId);
		// Showing the share panel is left to the response handler, not done here.
		pushData.httpClientSendWithToken(params, Constant.GETMEMBERCODE, this);

	}

	@Override
	public void OnMessageResponse(String url, JSONObject jo) throws JSONException {
		// A null jo means the request failed. Only a toast is shown, none once the fragment has
		// left its activity, and the views keep their old values.
		if(jo == null){
			if(getActivity() != null){
				Toast.makeText(getActivity(), "连接网络失败，请检查网络", Toast.LENGTH_SHORT).show();
			}
		}else if(url.equals(Constant.GETMEMBERCODE)){
			Log.e("获得会员分享",jo.toString());
			// Only code "1" stores the member code and shows the share panel. Other codes are
			// ignored, and a missing key throws JSONException to the caller.
			if(jo.getString("code").equals("1")){
				data = jo.getString("data");
				fenxiang_wode.setVisibility(View.VISIBLE);
			}
			
		}else if(url.equals(Constant.USERINFO)){
			Log.e("用户信息详情",jo.toString());
			// Only code "1" changes the views. All three fields are read before any view is
			// touched, so a missing key throws JSONException with the header unchanged.
			if(jo.getString("code").equals("1")){
				JSONObject job = jo.getJSONObject("data");
				String nickname = job.getString("nickname");
				String headPic = job.getString("headPic");
				String moneyNum = job.getString("moneyNum");
				imageLoader.displayImage(headPic, personalcenter_image);
				tv_me_nickName.setText(nickname);
				qianbao.setText(moneyNum);
			}
			
		}
	}
	
	
	
	
	/**
	 * Re-requests the profile each time the flag broadcast arrives, whatever the intent carries.
	 */
	private BroadcastReceiver successReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			xiangqing();
		}
	};

	

	/**
	 * Sends the invite link as a web page message into a WeChat chat (WXSceneSession). The page
	 * address and the description are both the base link plus the member code, and the thumbnail
	 * is the launcher icon turned into bytes by Util.bmpToByteArray.
	 */
	public void weixin() {
		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = "http://app.example/wxshow/groom.aspx?regnum="+data;
		WXMediaMessage msg = new WXMediaMessage(webpage);  
        msg.title = "好友分享给我的储物宝";  
        msg.description = "http://app.example/wxshow/groom.aspx?regnum="+data;  
        Bitmap thumb = BitmapFactory.decodeResource(getResources(), R.drawable.icon_lanucher);  
        msg.thumbData = Util.bmpToByteArray(thumb, true);  
        SendMessageToWX.Req req = new SendMessageToWX.Req();  
        req.transaction = buildTransaction("webpage"); 
        req.message = msg;  
        req.scene = SendMessageToWX.Req.WXSceneSession;  
        api.sendReq(req); 
    }  	  
	
	/**
	 * Builds the same message as weixin; only req.scene differs, WXSceneTimeline instead of
	 * WXSceneSession.
	 */
	public void pengyouquan() {
		WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = "http://app.example/wxshow/groom.aspx?regnum="+data;
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = "好友分享给我的储物宝";  
        msg.description = "http://app.example/wxshow/groom.aspx?regnum="+data;  
        Bitmap thumb = BitmapFactory.decodeResource(getResources(), R.drawable.icon_lanucher);  
        msg.thumbData = Util.bmpToByteArray(thumb, true); 
         	                  
        SendMessageToWX.Req req = new SendMessageToWX.Req();     
        req.transaction = buildTransaction("webpage");        
        req.message = msg;  
        req.scene = SendMessageToWX.Req.WXSceneTimeline;  
        api.sendReq(req);  		
	} 
	
	/**
	 * Tags a request with the type followed by the current time in milliseconds, so requests sent
	 * in different milliseconds get different tags; for example "webpage" at 12345 ms gives
	 * "webpage12345", and a null type gives just "12345".
	 */
	private String buildTransaction(final String type) {  
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();  
    }  
    
    private void initImageLoader() {
        // Default display options: disc caching, images scaled to exactly the target size, and
        // RGB_565 decoding, which takes 2 bytes per pixel instead of the 4 of ARGB_8888 and keeps
        // no alpha.
        DisplayImageOptions options = new DisplayImageOptions.Builder().cacheOnDisc().imageScaleType(ImageScaleType.EXACTLY_STRETCHED).bitmapConfig(Bitmap.Config.RGB_565).build();
        // WeakMemoryCache holds bitmaps through weak references, so the garbage collector can
        // reclaim them at any time and they are then loaded again.
        ImageLoaderConfiguration.Builder config = new  ImageLoaderConfiguration.Builder(getActivity()).defaultDisplayImageOptions(options).memoryCache(new WeakMemoryCache());
        ImageLoaderConfiguration configuration = config.build();
        //Initialize ImageLoader with configuration.
        imageLoader = ImageLoader.getInstance();
        // init acts on the process-wide ImageLoader singleton, which zhuYeActivity also
        // initializes with the same settings.
        imageLoader.init(configuration);
    }


	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onCreateView; the fragment is still attached to its
		// activity while onDestroy runs, so getActivity() returns it here.
		getActivity().unregisterReceiver(successReceiver);
	}
}
