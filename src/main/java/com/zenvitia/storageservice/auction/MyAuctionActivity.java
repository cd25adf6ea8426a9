/*
 * Hosts two pages in a ViewPager: the joined-items list at 0 and the pending-settlement list at 1.
 * Clicking a tab header moves the pager to that page. Page changes recolor the two bottom bars to
 * mark the selected page and pass its index to the adapter's refresh. The fragments call
 * refreshNum with their item counts to update the tab labels. Umeng page tracking starts in
 * onResume and ends in onPause.
 */
package com.zenvitia.storageservice.auction;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenvitia.storageservice.BaseActivity;
import com.zenvitia.storageservice.R;
import com.zenvitia.storageservice.adapter.AuctionPagerAdapter;
import com.umeng.analytics.MobclickAgent;

public class MyAuctionActivity extends BaseActivity implements View.OnClickListener
{
	private LinearLayout ll_back;
	private LinearLayout ll_partake;
	private TextView tv_partake;
	private LinearLayout ll_partake_bottom;
	private LinearLayout ll_pending_order;
	private TextView tv_pending_order;
	private LinearLayout ll_pending_order_bottom;
	private ViewPager vp_content;
	/**
	 * Created in initData, which must follow initUI because it is set on vp_content found there.
	 */
	private AuctionPagerAdapter mAdapter; // 页面适配器
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_auction);
		Umeng("wopai_id");
		initUI();
		initData();
	}
	
	@Override
	public void onResume() 
	{
		super.onResume();
		// Paired with onPageEnd and onPause in onPause, so each visible stretch is recorded once.
		MobclickAgent.onPageStart("MyAuctionActivity"); //统计页面
		MobclickAgent.onResume(this); 
	}
	
	@Override
	public void onPause() 
	{
		super.onPause();
		MobclickAgent.onPageEnd("MyAuctionActivity"); 
		MobclickAgent.onPause(this); 
	}
	
	private void initUI(){
		ll_back = (LinearLayout) findViewById(R.id.ll_back);
		ll_partake = (LinearLayout) findViewById(R.id.ll_partake);
		tv_partake = (TextView) findViewById(R.id.tv_partake);
		ll_partake_bottom = (LinearLayout) findViewById(R.id.ll_partake_bottom);
		ll_pending_order = (LinearLayout) findViewById(R.id.ll_pending_order);
		tv_pending_order = (TextView) findViewById(R.id.tv_pending_order);
		ll_pending_order_bottom = (LinearLayout) findViewById(R.id.ll_pending_order_bottom);
		vp_content = (ViewPager) findViewById(R.id.vp_content);
		// Leaves a 20-pixel gap between pages while swiping.
		vp_content.setPageMargin(20);
		ll_back.setOnClickListener(this);
		ll_partake.setOnClickListener(this);
		ll_pending_order.setOnClickListener(this);
		vp_content.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				// Page 0 marks the partake bar and whitens the pending bar, page 1 does the
				// reverse, and other positions leave both bars unchanged.
				switch (position) {
				case 0:
					ll_pending_order_bottom.setBackgroundColor(getResources().getColor(
							R.color.white));
					ll_partake_bottom.setBackgroundColor(Color.parseColor("#E54539"));
					break;
				case 1:
					ll_partake_bottom.setBackgroundColor(getResources().getColor(
							R.color.white));
					ll_pending_order_bottom.setBackgroundColor(Color.parseColor("#E54539"));
					break;

				default:
					break;
				}
				// Runs on every page change, after the bars are recolored.
				mAdapter.refresh(position);
			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}
			
			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
	}
	
	private void initData(){
		mAdapter = new AuctionPagerAdapter(getSupportFragmentManager());
		vp_content.setAdapter(mAdapter);
	}

	@Override
	public void onClick(View v) 
	{
		switch (v.getId()) {
		case R.id.ll_back:
			finish();
			break;
		case R.id.ll_partake:
			// Smooth-scrolls to page 0; moving to a different page fires onPageSelected, which
			// updates the bars.
			vp_content.setCurrentItem(0, true);
			break;
		case R.id.ll_pending_order:
			vp_content.setCurrentItem(1, true);
			break;
		default:
			break;
		}
	}

	/**
	 * Position 0 updates the joined label and any other value updates the pending label;
	 * refreshNum(1, 3) puts 3 in parentheses after the pending text.
	 */
	public void refreshNum(int position, int num) {
		if (position == 0) {
			tv_partake.setText("参与的（"+num+"）");
		}else {
			tv_pending_order.setText("待结算（"+num+"）");
		}
	}
}
