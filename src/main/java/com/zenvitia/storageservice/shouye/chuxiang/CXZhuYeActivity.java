/*
 * Hosts four tabs that share the content_x container, with setTabSelection as the single way to
 * switch. It hides every indicator and every created fragment, then reveals the chosen indicator.
 * It adds the chosen tab's fragment on first use, or shows it again later. Tab 0 opens on
 * creation. Clicks on the four tab areas map to indexes 0–3, and a "com.zhongtoulvyou" broadcast
 * carrying an int "index" can switch tabs from elsewhere while the activity lives. Page analytics
 * are reported in onResume and onPause.
 */
package com.zenvitia.storageservice.shouye.chuxiang;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;

import com.zenvitia.storageservice.R;
import com.zenvitia.storageservice.shouye.MipcaActivityCapture;
import com.zenvitia.storageservice.shouye.chuxiang.bendixiang.BenDiXiangFragment;
import com.zenvitia.storageservice.shouye.chuxiang.cangkuxiang.CangKuXiangFragment;
import com.zenvitia.storageservice.shouye.chuxiang.juanzengxiang.JuanZengXiangFragment;
import com.zenvitia.storageservice.shouye.chuxiang.yunxiangce.YunXiangCeFragment;
import com.umeng.analytics.MobclickAgent;

public class CXZhuYeActivity extends FragmentActivity implements
		View.OnClickListener {

	/**
	 * Each fragment stays null until its tab is first chosen; after that, non-null means it has
	 * been added and only needs hiding or showing.
	 */
	private BenDiXiangFragment bendixiangFragment;
	private CangKuXiangFragment cangkuxiangFragment;
	private JuanZengXiangFragment juanzengxiangFragment;
	private YunXiangCeFragment yunxiangceFragment;

	/**
	 * Clickable tab areas; the LinearLayouts below are the selection indicators toggled by
	 * clearSelection and setTabSelection.
	 */
	private View yunxiangcePageLayout;
	private View bendixiangLayout;
	private View cangkuxiangLayout;
	private View juanzengxiangLayout;

	
	private LinearLayout cxzhuye_saoyisao;
	
	private LinearLayout yunxaingce_layout;
	private LinearLayout bendixiang_layout;
	private LinearLayout cangkuxiang_layout;
	private LinearLayout juanzengxiang_layout;

	private LinearLayout cxzy_fanhuijain;
	private FragmentManager fragmentManager;

	MyReceiver receiver;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); //设置为竖屏
		requestWindowFeature(Window.FEATURE_NO_TITLE);//隐藏标题栏
		setContentView(R.layout.cxzhuye);
		
		MobclickAgent.setDebugMode(true);
		// SDK在统计Fragment时，需要关闭Activity自带的页面统计，
	    // 然后在每个页面中重新集成页面统计的代码(包括调用了 onResume 和 onPause 的Activity)。
	    MobclickAgent.openActivityDurationTrack(false);

	    // 这里采用的是MobclickAgent.EScenarioType.E_UM_NORMAL这种普通统计类型
	    MobclickAgent.setScenarioType(this, MobclickAgent.EScenarioType.E_UM_NORMAL);
		
		// Counted once each time the activity is created.
		MobclickAgent.onEvent(this, "chuwu_id");

		initViews();

		// Must be set before setTabSelection(0), which begins a transaction on it, and after
		// initViews, whose indicator layouts clearSelection uses.
		fragmentManager = getSupportFragmentManager();
		setTabSelection(0);

		// Kept in a field so onDestroy unregisters the same instance that was registered here.
		receiver = new MyReceiver();
		// 实例化过滤器并设置要过滤的广播Action
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.zhongtoulvyou");
		// 注册广播接收者
		registerReceiver(receiver, intentFilter);

	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("CXZhuYeActivity"); //统计页面
		MobclickAgent.onResume(this);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("CXZhuYeActivity");
		MobclickAgent.onPause(this);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 解绑广播接收者
		unregisterReceiver(receiver);
	}

	/**
	 * 在这里获取到每个需要用到的控件的实例，并设置它们的点击事件。
	 */
	private void initViews() {

		cxzy_fanhuijain = (LinearLayout) findViewById(R.id.cxzy_fanhuijain);
		cxzy_fanhuijain.setOnClickListener(this);
		
		cxzhuye_saoyisao = (LinearLayout) findViewById(R.id.cxzhuye_saoyisao);
		cxzhuye_saoyisao.setOnClickListener(this);
		
		yunxiangcePageLayout = findViewById(R.id.cxzy_yunxaingce);
		bendixiangLayout = findViewById(R.id.cxzy_bendixiang);
		cangkuxiangLayout = findViewById(R.id.cxzy_cangkuxiang);
		juanzengxiangLayout = findViewById(R.id.cxzy_juanzengxiang);

		yunxaingce_layout = (LinearLayout) findViewById(R.id.yunxaingce_layout);
		bendixiang_layout = (LinearLayout) findViewById(R.id.bendixiang_layout);
		cangkuxiang_layout = (LinearLayout) findViewById(R.id.cangkuxiang_layout);
		juanzengxiang_layout = (LinearLayout) findViewById(R.id.juanzengxiang_layout);

		yunxiangcePageLayout.setOnClickListener(this);
		bendixiangLayout.setOnClickListener(this);
		cangkuxiangLayout.setOnClickListener(this);
		juanzengxiangLayout.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.cxzy_fanhuijain:
			finish();
			break;
		case R.id.cxzy_yunxaingce:
			setTabSelection(0);
			break;
		case R.id.cxzy_bendixiang:
			setTabSelection(1);
			break;
		case R.id.cxzy_cangkuxiang:
			setTabSelection(2);
			break;
		case R.id.cxzy_juanzengxiang:

			setTabSelection(3);
			break;
		case R.id.cxzhuye_saoyisao:
			startActivity(new Intent(this, MipcaActivityCapture.class));
			break;
		}
	}

	/**
	 * 根据传入的index参数来设置选中的tab页。
	 * 
	 * @param index
	 *            每个tab页对应的下标。
	 */
	public void setTabSelection(int index) {
		// 每次选中之前先清楚掉上次的选中状态
		clearSelection();
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		// 先隐藏掉所有的Fragment，以防止有多个Fragment显示在界面上的情况
		hideFragments(transaction);
		// An index outside 0–3, such as 7 from a broadcast, leaves all indicators invisible and
		// all fragments hidden, so the content area is blank.
		switch (index) {
		case 0:
			yunxaingce_layout.setVisibility(View.VISIBLE);
			if (yunxiangceFragment == null) {
				yunxiangceFragment = new YunXiangCeFragment();
				transaction.add(R.id.content_x, yunxiangceFragment);
			} else {
				// A tab chosen before shows its fragment again, hidden by hideFragments above, with
				// its list and ticks as they were.
				transaction.show(yunxiangceFragment);
			}
			break;
		case 1:
			bendixiang_layout.setVisibility(View.VISIBLE);
			if (bendixiangFragment == null) {
				bendixiangFragment = new BenDiXiangFragment();
				transaction.add(R.id.content_x, bendixiangFragment);
			} else {
				transaction.show(bendixiangFragment);
			}
			break;
		case 2:
			cangkuxiang_layout.setVisibility(View.VISIBLE);
			if (cangkuxiangFragment == null) {
				cangkuxiangFragment = new CangKuXiangFragment();
				transaction.add(R.id.content_x, cangkuxiangFragment);
			} else {
				transaction.show(cangkuxiangFragment);
			}
			break;
		case 3:
			juanzengxiang_layout.setVisibility(View.VISIBLE);
			if (juanzengxiangFragment == null) {
				juanzengxiangFragment = new JuanZengXiangFragment();
				transaction.add(R.id.content_x, juanzengxiangFragment);
			} else {
				transaction.show(juanzengxiangFragment);
			}
			break;
		}
		// Allows the commit even after state has been saved, for example when a broadcast arrives
		// in the background; such a change may be lost if the activity is restored.
		transaction.commitAllowingStateLoss();
	}

	/**
	 * 清除掉所有的选中状态。
	 */
	public void clearSelection() {
		// INVISIBLE rather than GONE keeps each indicator's space, so the tab bar does not shift
		// when selection changes.
		yunxaingce_layout.setVisibility(View.INVISIBLE);
		bendixiang_layout.setVisibility(View.INVISIBLE);
		cangkuxiang_layout.setVisibility(View.INVISIBLE);
		juanzengxiang_layout.setVisibility(View.INVISIBLE);
	}

	/**
	 * 将所有的Fragment都置为隐藏状态。
	 * 
	 * @param transaction
	 *            用于对Fragment执行操作的事务
	 */
	private void hideFragments(FragmentTransaction transaction) {
		if (yunxiangceFragment != null) {
			transaction.hide(yunxiangceFragment);
		}
		if (bendixiangFragment != null) {
			transaction.hide(bendixiangFragment);
		}
		if (cangkuxiangFragment != null) {
			transaction.hide(cangkuxiangFragment);
		}
		if (juanzengxiangFragment != null) {
			transaction.hide(juanzengxiangFragment);
		}
	}

	class MyReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// A broadcast without the extra selects tab 0.
			int index = intent.getIntExtra("index", 0);
			setTabSelection(index);
		}

	}

}
