/*
 * Inflates the layout that the subclass names, reads the "user" preferences first, and then hands
 * the new view to the subclass's init before returning it. The image loader is set only when the
 * subclass calls initImageLoader, which shares BaseActivity's singleton setup.
 */
package com.zenvitia.storageservice;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Fragment 的父类：子类给出布局 getContentId() 并在 init(View) 里取控件
 */
public abstract class BaseFragment extends Fragment {
	protected SharedPreferences mySharedPreferences;
	protected ImageLoader imageLoader;

	public abstract int getContentId();

	public abstract void init(View view);

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// This is read before init runs, so init can use the preferences.
		mySharedPreferences = getActivity().getSharedPreferences("user", Activity.MODE_PRIVATE);
		View view = inflater.inflate(getContentId(), container, false);
		init(view);
		return view;
	}

	/**
	 * imageLoader stays null until a subclass calls this.
	 */
	protected void initImageLoader() {
		imageLoader = BaseActivity.initImageLoader(getActivity());
	}

	public void showMessage(String msg) {
		Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
	}
}
