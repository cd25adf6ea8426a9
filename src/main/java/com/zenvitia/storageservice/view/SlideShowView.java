/*
 * A banner that inflates the slideshow layout into itself. It pages through a fixed array of
 * drawables in a ViewPager and keeps one dot per page in step. onPageSelected stores the page in
 * currentItem and recolours the dots. startPlay posts slideTask on a main-looper handler; each run
 * moves one page forward, wrapping around, and reposts itself while playing is true. stopPlay
 * clears the flag and removes any pending post.
 */
package com.zenvitia.storageservice.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.zenvitia.storageservice.R;

/**
 * Home-page banner (layout slideshow): a ViewPager of pictures, one dot per page in dotLayout.
 * startPlay() turns the pages every few seconds on the main looper, stopPlay() stops it; the
 * selected dot follows the page shown.
 */
public class SlideShowView extends FrameLayout {

	/** 轮播间隔 */
	private static final long INTERVAL = 4000;
	/** 轮播图片, one per dot */
	private final int[] imageResIds = { R.drawable.p1, R.drawable.ic_me_background };

	private ViewPager viewPager;
	/**
	 * dots and imageResIds must have the same length. The pager's page count is the image count,
	 * and showDot colours every dot by index, so each page needs one dot.
	 */
	private View[] dots;
	private int currentItem = 0;
	private boolean playing = false;
	/**
	 * Bound to the main looper, so slideTask runs on the UI thread, where the ViewPager may be
	 * changed.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Runnable slideTask = new Runnable() {
		@Override
		public void run() {
			if (playing) {
				// With two images, page 1 goes to (1 + 1) % 2 = 0. The step starts from the
				// pager's own current page, so after a manual swipe the show continues from there.
				viewPager.setCurrentItem((viewPager.getCurrentItem() + 1) % imageResIds.length);
				// The task reposts only while playing. Once stopPlay clears the flag, a run that
				// has already started ends the chain.
				handler.postDelayed(this, INTERVAL);
			}
		}
	};

	public SlideShowView(Context context) {
		this(context, null);
	}

	public SlideShowView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public SlideShowView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		LayoutInflater.from(context).inflate(R.layout.slideshow, this, true);
		dots = new View[] { findViewById(R.id.v_dot1), findViewById(R.id.v_dot2) };
		viewPager = (ViewPager) findViewById(R.id.viewPager);
		viewPager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return imageResIds.length;
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				// Each page's key object is its ImageView itself.
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				ImageView imageView = new ImageView(getContext());
				imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
				imageView.setImageResource(imageResIds[position]);
				container.addView(imageView);
				return imageView;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				// The pager drops pages it no longer needs. instantiateItem builds a fresh
				// ImageView whenever a page comes back.
				container.removeView((View) object);
			}
		});
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				currentItem = position;
				showDot();
			}

			@Override
			public void onPageScrolled(int position, float offset, int offsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
		// Colours the dot for page 0 at start, because onPageSelected is not called for the first
		// page.
		showDot();
	}

	private void showDot() {
		for (int i = 0; i < dots.length; i++) {
			dots[i].setBackgroundResource(i == currentItem ? R.drawable.page_indicator_focused
					: R.drawable.page_indicator_unfocused);
		}
	}

	public void startPlay() {
		// Removing the task first keeps repeated startPlay calls from running two chains, which
		// would move two pages per interval.
		handler.removeCallbacks(slideTask);
		playing = true;
		handler.postDelayed(slideTask, INTERVAL);
	}

	public void stopPlay() {
		playing = false;
		handler.removeCallbacks(slideTask);
	}
}
