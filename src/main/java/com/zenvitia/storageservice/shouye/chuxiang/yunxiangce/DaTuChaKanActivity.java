/*
 * Shows one picture full-screen from the address passed in the "pic" extra. onCreate locks
 * portrait, drops the title bar, sets the title text and wires the back button, then configures
 * the shared ImageLoader before asking it to load the picture into the view.
 */
package com.zenvitia.storageservice.shouye.chuxiang.yunxiangce;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenvitia.storageservice.R;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

/**
 * 查看大图界面
 * 
 *
 */
@SuppressLint("UseSparseArrays")
public class DaTuChaKanActivity extends Activity implements View.OnClickListener {
	private LinearLayout fanhuijain_layout;// 返回键
	private TextView biaoti_text;// 标题
	private ImageView datuchakan_tu;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private  String pic;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		// requestWindowFeature has to run before setContentView, since Android rejects window
		// features once content is set.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.datuchakan);
		fanhuijain_layout = (LinearLayout) findViewById(R.id.fanhuijain_layout);
		fanhuijain_layout.setOnClickListener(this);
		biaoti_text = (TextView) findViewById(R.id.biaoti_text);
		biaoti_text.setText("查看大图");
		datuchakan_tu=(ImageView) findViewById(R.id.datuchakan_tu);
		pic=this.getIntent().getStringExtra("pic");
		// ImageLoader must be initialised before displayImage is called, so this call has to stay
		// ahead of the next line.
		initImageLoader();
		imageLoader.displayImage(pic, datuchakan_tu);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.fanhuijain_layout:// 返回键
			 finish();
			break;
		default:
			break;
		}

	}

	/**
	 * Sets up the shared ImageLoader for this screen. Images are cached on disk and stretched to
	 * exactly fit the view. RGB_565 uses 2 bytes per pixel instead of 4, with no alpha. The weak
	 * memory cache lets the garbage collector reclaim decoded bitmaps.
	 */
	private void initImageLoader() {
		DisplayImageOptions options = new DisplayImageOptions.Builder()
		.cacheOnDisc()
		.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.build();
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				this)
				.defaultDisplayImageOptions(options)
				.memoryCache(new WeakMemoryCache())
				.build();
		imageLoader = ImageLoader.getInstance();
		imageLoader.init(config);
	}


}
