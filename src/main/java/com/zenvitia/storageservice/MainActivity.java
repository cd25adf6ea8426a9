/*
 * Hosts three tab fragments in R.id.content and switches among them by index 0, 1 or 2. A switch
 * comes from a tap on the tab bar or from a com.zhongtoulvyou broadcast carrying an index extra.
 * setTabSelection resets every tab icon, hides the existing fragments and puts a fresh instance of
 * the chosen tab's fragment in place, all in one transaction. onCreate may point PushData at
 * another server before any view is built and registers the receiver, which onDestroy unregisters.
 * Exiting with the back key takes two presses within 2000 ms, and the first press also clears a
 * stored gonggao entry.
 */
package com.zenvitia.storageservice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvitia.storageservice.gongyi.GongYiFragment;
import com.zenvitia.storageservice.shouye.HomePageFragment;
import com.zenvitia.storageservice.utils.PushData;
import com.zenvitia.storageservice.wode.WoDeFragment;

public class MainActivity extends FragmentActivity implements OnClickListener {
	private View homePageLayout;
	private View gongyiLayout;
	private View wodeLayout;

	private ImageView homePageImage;
	private ImageView gongyiImage;
	private ImageView wodeImage;

	private TextView homePageText;
	private TextView gongyiText;
	private TextView wodeText;

	private FragmentManager fragmentManager;
	private HomePageFragment homePageFragment;
	private GongYiFragment gongyiFragment;
	private WoDeFragment wodeFragment;

	/**
	 * Used only by onKeyDown to reach the gonggaolan preferences file.
	 */
	private SharedPreferences mySharedPreferencesxx;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 服务器地址：启动时的设置 storageservice.server，没有则用 Constant.SERVER_URL
		String server = System.getProperty("storageservice.server");
		if (server != null) {
			PushData.getInstance().setIPAddress(server);
		}
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_main);

		initViews();
		fragmentManager = getSupportFragmentManager();
		// fragmentManager must be assigned before this first call, which begins a transaction on
		// it.
		setTabSelection(0);
		// The receiver stays registered from here until onDestroy, so broadcasts from
		// LoginActivity reach it while another screen is in front.
		receiver = new MyReceiver();
		IntentFilter filtera = new IntentFilter();
		filtera.addAction("com.zhongtoulvyou");
		registerReceiver(receiver, filtera);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(receiver);
	}

	private void initViews() {
		homePageLayout = findViewById(R.id.homePage_layout);
		gongyiLayout = findViewById(R.id.gongyi_layout);
		wodeLayout = findViewById(R.id.wode_layout);

		homePageImage = (ImageView) findViewById(R.id.homePage_image);
		homePageText = (TextView) findViewById(R.id.homePage_text);
		gongyiImage = (ImageView) findViewById(R.id.gongyi_image);
		gongyiText = (TextView) findViewById(R.id.gongyi_text);
		wodeImage = (ImageView) findViewById(R.id.wode_image);
		wodeText = (TextView) findViewById(R.id.wode_text);

		homePageLayout.setOnClickListener(this);
		gongyiLayout.setOnClickListener(this);
		wodeLayout.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.homePage_layout:
			setTabSelection(0);
			break;
		case R.id.gongyi_layout:
			setTabSelection(1);
			break;
		case R.id.wode_layout:
			setTabSelection(2);
			break;
		default:
			break;
		}
	}

	/**
	 * Example: index 1 hides the home and mine fragments, removes any old GongYiFragment and adds
	 * a new one. An index outside 0 to 2 still clears the selection and hides every fragment,
	 * which leaves the content area empty.
	 */
	public void setTabSelection(int index) {
		clearSelection();
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		hideFragments(transaction);
		switch (index) {
		case 0:
			// The chosen tab gets the ic_index_unselected drawable, the one clearSelection does
			// not set.
			homePageImage.setImageResource(R.drawable.ic_index_unselected);
			homePageText.setTextColor(Color.BLACK);
			if (homePageFragment == null) {
				homePageFragment = new HomePageFragment();
				transaction.add(R.id.content, homePageFragment);
			} else {
				// made anew so that it reads the login as it is now; the old one goes, not kept hidden
				transaction.remove(homePageFragment);
				homePageFragment = new HomePageFragment();
				transaction.add(R.id.content, homePageFragment);
			}
			break;
		case 1:
			gongyiImage.setImageResource(R.drawable.ic_buy_unselected);
			gongyiText.setTextColor(Color.BLACK);
			if (gongyiFragment == null) {
				gongyiFragment = new GongYiFragment();
				transaction.add(R.id.content, gongyiFragment);
			} else {
				transaction.remove(gongyiFragment);
				gongyiFragment = new GongYiFragment();
				transaction.add(R.id.content, gongyiFragment);
			}
			break;
		case 2:
			wodeImage.setImageResource(R.drawable.ic_mine_unselected);
			wodeText.setTextColor(Color.BLACK);
			if (wodeFragment == null) {
				wodeFragment = new WoDeFragment();
				transaction.add(R.id.content, wodeFragment);
			} else {
				transaction.remove(wodeFragment);
				wodeFragment = new WoDeFragment();
				transaction.add(R.id.content, wodeFragment);
			}
			break;
		default:
			break;
		}
		// commitAllowingStateLoss lets a switch started by the receiver go through even after the
		// activity state has been saved, though that change may be lost if the state is restored.
		transaction.commitAllowingStateLoss();
	}

	/**
	 * Gives all three tabs their idle icons. Every text stays black, so the icon alone marks the
	 * chosen tab.
	 */
	public void clearSelection() {
		homePageImage.setImageResource(R.drawable.ic_index_selected);
		homePageText.setTextColor(Color.BLACK);
		gongyiImage.setImageResource(R.drawable.ic_buy_selected);
		gongyiText.setTextColor(Color.BLACK);
		wodeImage.setImageResource(R.drawable.ic_mine_selected);
		wodeText.setTextColor(Color.BLACK);
	}

	/**
	 * Hides only fragments that exist; a null field means that tab has never been opened.
	 */
	private void hideFragments(FragmentTransaction transaction) {
		if (homePageFragment != null) {
			transaction.hide(homePageFragment);
		}
		if (gongyiFragment != null) {
			transaction.hide(gongyiFragment);
		}
		if (wodeFragment != null) {
			transaction.hide(wodeFragment);
		}

	}

	/**
	 * Time of the last counted first back press. Starting at 0 makes the very first press always
	 * count as a first press.
	 */
	private long exitTime = 0;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			// Example: presses at 10000 and 11500 ms are 1500 apart, so the second one exits. A
			// press at 12500 would be 2500 after 10000 and would count as a new first press
			// instead.
			if ((System.currentTimeMillis() - exitTime) > 2000) {
				mySharedPreferencesxx = MainActivity.this.getSharedPreferences(
						"gonggaolan", MODE_PRIVATE);
				SharedPreferences.Editor editors = mySharedPreferencesxx.edit();
				// gonggao is removed on every first press, before the user has actually chosen to
				// exit.
				editors.remove("gonggao");
				editors.commit();
				Toast.makeText(getApplicationContext(), "再按一次退出程序",
						Toast.LENGTH_SHORT).show();
				exitTime = System.currentTimeMillis();
			} else {
				MainActivity.this.finish();
				// System.exit ends the whole process right after finish, which closes the app's
				// other activities as well.
				System.exit(0);
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	MyReceiver receiver;

	class MyReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// A missing index extra defaults to 0, the home tab.
			int indx = intent.getIntExtra("index", 0);
			setTabSelection(indx);
		}

	}

}
