/*
 * Shows the profile screen: it loads nickname, gender and head picture from USERINFO, opens an
 * editing screen from each row, lets the user pick a gender in a dialog and uploads it, and logs
 * out. onCreate wires the views, sets up analytics and the image loader, then requests the
 * profile, whose reply arrives in OnMessageResponse. The title-bar back row and the hardware back
 * key both go through huiyuanzhongxinx, which closes the screen and broadcasts with an index
 * extra. The flag broadcast shared with WoDeFragment makes it fetch the profile again.
 */
package com.zenvitia.storageservice.wode;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvitia.storageservice.LoginActivity;
import com.zenvitia.storageservice.R;
import com.zenvitia.storageservice.utils.Constant;
import com.zenvitia.storageservice.utils.PushData;
import com.zenvitia.storageservice.view.RoundImageView;
import com.zenvitia.storageservice.wode.dizhiguanli.DiZhiGuanLiActivity;
import com.zenvitia.storageservice.wode.shezhitouxiang.SheZhiTouXiangActivity;
import com.zenvitia.storageservice.wode.tuikuanguanli.TuiKuanGuanLiActivity;
import com.zenvitia.storageservice.wode.xiugaimima.XiuGaiMiMaActivity;
import com.zenvitia.storageservice.wode.xiugainicheng.XiuGaiNiChengActivity;
import com.lidroid.xutils.BusinessResponse;
import com.lidroid.xutils.http.RequestParams;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("UseSparseArrays")
public class zhuYeActivity extends Activity implements View.OnClickListener, BusinessResponse{

	private LinearLayout huiyuantouxiang;
	private LinearLayout fanhuijain_layout;
	private RoundImageView zhuye_image;
	private SharedPreferences mySharedPreferences;
	private LinearLayout wode_nicheng;
	private TextView nicheng_text;
	private TextView biaoti_text;
	private LinearLayout wode_xingbie;
	private LinearLayout dizhiguanli;
	private LinearLayout tuikuanguanli;
	/**
	 * Nickname read from its label just before an update is sent.
	 */
	private String nicheng_texts;
	private TextView xingbie_ming;
	/**
	 * Gender code sent by isopen, "1" or "0"; only the dialog buttons set it, so it stays null
	 * until one of them is tapped.
	 */
	private String xingbie_mings;
	private LinearLayout xiugaimima_wode;
	private LinearLayout tuichudengru; 
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private String userId;
	/**
	 * Same broadcast action as WoDeFragment; on receipt the profile is requested again.
	 */
	private String flag = "cn.tianqiziben.p2p.dibu_PersonalCenter";

	private Context mContext;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		// requestWindowFeature must come before setContentView, because the platform rejects
		// window features once content has been added.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.zhuye);
		mContext = this;
		
		MobclickAgent.setDebugMode(true);
		// SDK在统计Fragment时，需要关闭Activity自带的页面统计，
		// 然后在每个页面中重新集成页面统计的代码(包括调用了 onResume 和 onPause 的Activity)。
		MobclickAgent.openActivityDurationTrack(false);
		//普通流界面传：MobclickAgent.EScenarioType.E_UM_NORMAL
		//游戏传：MobclickAgent.EScenarioType.E_UM_GAME
		MobclickAgent.setScenarioType(mContext, MobclickAgent.EScenarioType.E_UM_NORMAL);
		//个人中心的点击事件
		MobclickAgent.onEvent(mContext,"gerenzxhongxin_id");
		IntentFilter filter = new IntentFilter(flag);
		// Stays registered for the whole life of the activity and is removed in onDestroy.
		registerReceiver(successReceiver, filter);
		fanhuijain_layout = (LinearLayout) findViewById(R.id.fanhuijain_layout);
		fanhuijain_layout.setOnClickListener(this);
		biaoti_text = (TextView) findViewById(R.id.biaoti_text);
		biaoti_text.setText("个人中心");
		//会员头像
		huiyuantouxiang = (LinearLayout) findViewById(R.id.huiyuantouxiang);
		huiyuantouxiang.setOnClickListener(this);
		//会员头像里面的头像
		zhuye_image = (RoundImageView) findViewById(R.id.zhuye_image);
		
		//昵称
		wode_nicheng = (LinearLayout) findViewById(R.id.wode_nicheng);
		wode_nicheng.setOnClickListener(this);
		nicheng_text = (TextView) findViewById(R.id.nicheng_text);
		
		//性别
		wode_xingbie = (LinearLayout) findViewById(R.id.wode_xingbie);
		wode_xingbie.setOnClickListener(this);
		xingbie_ming = (TextView) findViewById(R.id.xingbie_ming);
		
		//地址管理
		dizhiguanli = (LinearLayout) findViewById(R.id.dizhiguanli);
		dizhiguanli.setOnClickListener(this);
		
		//修改密码
		xiugaimima_wode = (LinearLayout) findViewById(R.id.xiugaimima_wode);
		xiugaimima_wode.setOnClickListener(this);
		
		//退款管理
		tuikuanguanli = (LinearLayout) findViewById(R.id.tuikuanguanli);
		tuikuanguanli.setOnClickListener(this);
		
		//退出登录
		tuichudengru = (LinearLayout) findViewById(R.id.tuichudengru);
		tuichudengru.setOnClickListener(this);

		// Set up before xiangqing, since the reply shows the head picture through imageLoader.
		initImageLoader();
		mySharedPreferences = getSharedPreferences("user",Activity.MODE_PRIVATE);
		userId = mySharedPreferences.getString("userId", "");
		xiangqing();
	}

	public void onResume() { 
	    super.onResume();
	    // SDK已经禁用了基于Activity 的页面统计，所以需要再次重新统计页面。
	    MobclickAgent.onPageStart("zhuYeActivity"); 
	    MobclickAgent.onResume(mContext);
	}
		
	public void onPause() {
	    super.onPause();
	    MobclickAgent.onPageEnd("zhuYeActivity");
	    MobclickAgent.onPause(mContext);
	}
	@Override
	public void onClick(View v) {
		// Rows that open other screens start them on top of this one; only the back row and logout
		// finish this activity.
		switch (v.getId()) {
		case R.id.fanhuijain_layout:
			//标题栏返回
			huiyuanzhongxinx();
			break;
		case R.id.wode_nicheng://点击昵称
			Intent intent =  new Intent(zhuYeActivity.this,XiuGaiNiChengActivity.class);
			startActivity(intent);
			break;
		case R.id.huiyuantouxiang://我的头像
			Intent inten = new Intent(zhuYeActivity.this,SheZhiTouXiangActivity.class);
			startActivity(inten);
			break;
		case R.id.wode_xingbie://性别
			tankuang();
			break;
		case R.id.dizhiguanli://地址管理
			Intent intent2 = new Intent(this,DiZhiGuanLiActivity.class);
			startActivity(intent2);
			break;
		case R.id.xiugaimima_wode://修改密码
			Intent intent1 = new Intent(zhuYeActivity.this,XiuGaiMiMaActivity.class);
			startActivity(intent1);
			break;
		case R.id.tuikuanguanli://退款管理
			Intent intent3 = new Intent(this,TuiKuanGuanLiActivity.class);
			startActivity(intent3);
			break;
		case R.id.tuichudengru://退出登录
			// userId is removed and committed before this screen finishes, so by the time
			// LoginActivity starts the stored id is already gone.
			tuichudenglu();
			finish();
			Intent intent4 = new Intent(zhuYeActivity.this,LoginActivity.class);
			startActivity(intent4);
			break;

		}
	}
	
	/**
	 * Uploads the current nickname label and the chosen gender code to UPDATEUSER. Apart from the
	 * failure toast the reply is not handled, so the label keeps the value the dialog gave it
	 * whatever the server answers.
	 */
	public void isopen(){
		nicheng_texts=nicheng_text.getText().toString();
		PushData pushData = PushData.getInstance();
		RequestParams params = new RequestParams();
		params.addBodyParameter("userlistId", userId);
		params.addBodyParameter("nickname", nicheng_texts);
		params.addBodyParameter("sex", xingbie_mings);
		pushData.httpClientSendWithToken(params, Constant.UPDATEUSER, this);
	}

	/**
	 * 用户信息
	 */
	public void xiangqing(){
		PushData pushData = PushData.getInstance();
		RequestParams params = new RequestParams();
		params.addBodyParameter("userlistId",userId);
		pushData.httpClientSendWithToken(params, Constant.USERINFO, this);
	}

	@Override
	public void OnMessageResponse(String url, JSONObject jo)
			throws JSONException {
		if(jo == null){
			Toast.makeText(this, "连接网络失败，请检查网络", Toast.LENGTH_SHORT).show();
		}else if(url.equals(Constant.UPDATEUSER)){
		}else if(url.equals(Constant.USERINFO)){
			Log.e("用户信息详情",jo.toString());
			// Only code "1" changes the views. sex, nickname and headPic are all read first, so a
			// missing key throws JSONException before any view is touched.
			if(jo.getString("code").equals("1")){
				JSONObject job = jo.getJSONObject("data");
				String sex = job.getString("sex");
				String nickname = job.getString("nickname");
				String headPic = job.getString("headPic");
				imageLoader.displayImage(headPic, zhuye_image);
				nicheng_text.setText(nickname);
				// Code "1" shows 男 and "0" shows 女; any other value leaves the label as it was.
				if(sex.equals("1")){
					xingbie_ming.setText("男");
				}else if(sex.equals("0")){
					xingbie_ming.setText("女");
				}
			}
		}
	}


	/**
	 * 退出登录
	 */
	public void tuichudenglu(){
		// The same private "user" file. commit() writes synchronously, before
		// the screen finishes.
		SharedPreferences mySharedPreferences = getSharedPreferences("user", Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = mySharedPreferences.edit();
		editor.remove("userId");
		editor.commit();
	}


	/**
	 * Requests the profile again whenever the flag broadcast arrives.
	 */
	private BroadcastReceiver successReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			xiangqing();
		}
	};

	/**
	 * Same settings as WoDeFragment.initImageLoader, applied to the shared ImageLoader singleton
	 * so the head picture can be shown here too.
	 */
	private void initImageLoader() {
		DisplayImageOptions options = new DisplayImageOptions.Builder().cacheOnDisc().imageScaleType(ImageScaleType.EXACTLY_STRETCHED).bitmapConfig(Bitmap.Config.RGB_565).build();
		ImageLoaderConfiguration.Builder config = new ImageLoaderConfiguration.Builder(this).defaultDisplayImageOptions(options).memoryCache(new WeakMemoryCache());
		ImageLoaderConfiguration configuration = config.build();
		imageLoader = ImageLoader.getInstance();
		imageLoader.init(configuration);
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterReceiver(successReceiver);
	}


	/**
	 * Dialog对话框让用户选择性别
	 */
	public void tankuang(){
		//自定义 AlertDialog 
		final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
		// show() comes before window.setContentView because the dialog installs its own content
		// when first shown, which would replace a layout set earlier.
		alertDialog.show();
		Window window = alertDialog.getWindow();
		//加载自定义view,R.layout.dizhi_del是引用的自定义dialog的布局
		window.setContentView(R.layout.dizhi_del);
		//自定义控件点击监听事件
		TextView quxiao = (TextView) window.findViewById(R.id.yuding_btn_quxiao);
		TextView queren = (TextView) window.findViewById(R.id.yuding_btn_queren);
		// The yuding_btn_quxiao button picks male with code "1". The handler dismisses the dialog,
		// sets label and code, uploads through isopen, then stores the label text, not the code,
		// under "sex" in the "user" preferences.
		quxiao.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
				xingbie_ming.setText("男");
				xingbie_mings="1";
				isopen();
				mySharedPreferences = getSharedPreferences("user",Activity.MODE_PRIVATE);
				SharedPreferences.Editor editor = mySharedPreferences.edit();
				editor.putString("sex", xingbie_ming.getText().toString());
				editor.commit();
				
			}
		});

		// Same steps as the other button, with 女 and code "0".
		queren.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
				xingbie_ming.setText("女");
				xingbie_mings="0";
				isopen();
				mySharedPreferences = getSharedPreferences("user",Activity.MODE_PRIVATE);
				SharedPreferences.Editor editor = mySharedPreferences.edit();
				editor.putString("sex", xingbie_ming.getText().toString());
				editor.commit();
				
			}
		});

	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag;
		// Only the key-down of the back key is taken; returning true stops the default handling,
		// so huiyuanzhongxinx finishes the screen and broadcasts instead of a plain finish.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			//点击手机上的返回键
			huiyuanzhongxinx();
			flag = true;
		} else {
			//做系统默认的事物
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}
	
	
	/**
	 * 返回时关闭页面并通知切换到对应的页面
	 */
	public void huiyuanzhongxinx(){
		// finish only schedules the close, so the broadcast below still goes out from this call.
		this.finish();
		Intent intent = new Intent();
		intent.setAction("com.zhongtoulvyou");
		intent.putExtra("index", 2);
		sendBroadcast(intent);
	}
	
	
}
