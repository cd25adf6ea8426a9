/*
 * Gives each screen portrait orientation, no title bar, the private "user" preferences and a
 * configured image loader, all set in onCreate before a subclass calls setContentView.
 * initImageLoader configures the shared ImageLoader singleton only if it is not yet configured, so
 * fragments and later screens reuse one setup. Umeng sends an analytics event and isLogin reads
 * the saved userId.
 */
package com.zenvitia.storageservice;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Window;
import android.widget.Toast;

import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.umeng.analytics.MobclickAgent;

/**
 * 所有页面的父类：无标题、竖屏，"user" 的 SharedPreferences 和已初始化的 ImageLoader
 */
public class BaseActivity extends FragmentActivity {
	protected SharedPreferences mySharedPreferences;
	protected ImageLoader imageLoader;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		// A window feature must be requested before content is added; subclasses call
		// setContentView after super.onCreate, so this order holds.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mySharedPreferences = getSharedPreferences("user", Activity.MODE_PRIVATE);
		imageLoader = initImageLoader(this);
	}

	static ImageLoader initImageLoader(android.content.Context context) {
		ImageLoader imageLoader = ImageLoader.getInstance();
		// The first caller configures the singleton; every later call returns it unchanged.
		if (!imageLoader.isInited()) {
			DisplayImageOptions options = new DisplayImageOptions.Builder()
			.cacheOnDisc()
			.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
			.bitmapConfig(Bitmap.Config.RGB_565)
			.build();
			// The application context keeps the process-wide singleton from holding on to this
			// activity.
			ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
					context.getApplicationContext())
					.defaultDisplayImageOptions(options)
					.memoryCache(new WeakMemoryCache())
					.build();
			imageLoader.init(config);
		}
		return imageLoader;
	}

	/** 友盟统计：页面点击事件 */
	public void Umeng(String eventId) {
		MobclickAgent.setDebugMode(true);
		MobclickAgent.openActivityDurationTrack(false);
		MobclickAgent.setScenarioType(this, MobclickAgent.EScenarioType.E_UM_NORMAL);
		MobclickAgent.onEvent(this, eventId);
	}

	public void showMessage(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}

	/** 已登录：保存了 userId */
	public boolean isLogin() {
		// A missing key and an empty saved userId both count as logged out.
		return !"".equals(mySharedPreferences.getString("userId", ""));
	}
}
