/*
 * Supplies the two pages and records the fragment in use at each position so that refresh can
 * reload its data. getItem builds a fresh fragment only when the FragmentManager has none, and
 * instantiateItem records whichever one is returned.
 */
package com.zenvitia.storageservice.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import com.zenvitia.storageservice.auction.FragmentPartake;
import com.zenvitia.storageservice.auction.FragmentPendingOrder;

/**
 * 我的拍卖的两页：0 我参与的，1 待结算。
 */
public class AuctionPagerAdapter extends FragmentPagerAdapter {
	/**
	 * The index is the page position. A slot stays null until that page has been instantiated.
	 */
	private Fragment[] fragments = new Fragment[2];

	public AuctionPagerAdapter(FragmentManager fm) {
		super(fm);
	}

	@Override
	public Fragment getItem(int position) {
		if (position == 0) {
			return new FragmentPartake();
		}
		return new FragmentPendingOrder();
	}

	@Override
	public int getCount() {
		return 2;
	}

	// The fragment actually shown, also when the FragmentManager restored it instead of getItem.
	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		Fragment fragment = (Fragment) super.instantiateItem(container, position);
		fragments[position] = fragment;
		return fragment;
	}

	/**
	 * 重新加载这一页的数据
	 */
	public void refresh(int position) {
		// Before its page exists, a slot is null and nothing reloads. Positions other than 0 and 1
		// are ignored.
		if (position == 0 && fragments[0] != null) {
			((FragmentPartake) fragments[0]).initData();
		} else if (position == 1 && fragments[1] != null) {
			((FragmentPendingOrder) fragments[1]).initData();
		}
	}
}
