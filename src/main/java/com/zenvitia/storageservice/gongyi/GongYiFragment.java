/*
 * Shows the list of charity activities and keeps it current. onCreateView registers a receiver for
 * the "set_as_default" action and makes item taps open WelfareGoodsActivity with that item's
 * commonId. If the "user" preferences hold a userId, it sets up the image loader and requests the
 * list; with no userId it opens LoginActivity instead. OnMessageResponse parses each list reply
 * into activities and builds a new adapter. WelfareGoodsActivity sends the broadcast when the user
 * leaves it, and the receiver then requests the list again, so a newly chosen default shows up.
 */
package com.zenvitia.storageservice.gongyi;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.zenvitia.storageservice.LoginActivity;
import com.zenvitia.storageservice.R;
import com.zenvitia.storageservice.adapter.ActivityAdapter;
import com.zenvitia.storageservice.bean.ActivityBean;
import com.zenvitia.storageservice.utils.Constant;
import com.zenvitia.storageservice.utils.PushData;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.BusinessResponse;
import com.lidroid.xutils.http.RequestParams;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**公益页面的fragment
 */
@SuppressLint("InflateParams")
public class GongYiFragment extends Fragment implements BusinessResponse {
	private ListView lv_service;
	private ActivityAdapter activityAdapter;
	/**
	 * Replaced by each list reply. Item taps index into it by position, so it must stay the list
	 * the current adapter was built from.
	 */
	private List<ActivityBean> activities;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private SharedPreferences mySharedPreferences;
	private String userId;

	/**
	 * Same action string that WelfareGoodsActivity broadcasts on back navigation.
	 */
	private String flag = "set_as_default";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_gongyi, null);

		IntentFilter filter = new IntentFilter(flag);
		// Registered on every view creation and unregistered in onDestroy. The two calls must stay
		// paired, or the receiver is leaked or unregistering fails.
		getActivity().registerReceiver(successReceiver, filter);

		lv_service = (ListView) v.findViewById(R.id.lv_service);

		lv_service.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// position maps straight into activities, because the adapter was built from this
				// same list.
				String commonId = activities.get(position).getCommonId();
				Log.e("commonId", commonId);
				Intent intent = new Intent(getActivity(),
						WelfareGoodsActivity.class);
				intent.putExtra("commonId", commonId);
				startActivity(intent);

			}
		});
		mySharedPreferences = getActivity().getSharedPreferences("user",
				Context.MODE_PRIVATE);
		userId = mySharedPreferences.getString("userId", "");
		// An empty userId means nobody is logged in. Loader setup and the list request are
		// skipped, and the list stays empty until a broadcast calls initData.
		if (userId.equals("")) {
			startActivity(new Intent(getActivity(), LoginActivity.class));
		} else {
			initImageLoader();
			initData();
		}

		return v;
	}

	public void initData() {
		PushData pushData = PushData.getInstance();
		RequestParams params = new RequestParams();
		// The request body carries only the user id. The reply comes back to OnMessageResponse,
		// matched by the COMMONLIST URL.
		params.addBodyParameter("userlistId", userId);
		pushData.httpClientSendWithToken(params, Constant.COMMONLIST, this);
	}

	private void initImageLoader() {
		// 定义options,current:Bitmap.Config.RGB_565
		DisplayImageOptions options;
		// RGB_565 uses 2 bytes per pixel instead of 4, and the images are also cached on disk. The
		// weak memory cache below lets the garbage collector reclaim bitmaps under memory
		// pressure.
		options = new DisplayImageOptions.Builder().cacheOnDisc()
				.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		// local config,内存缓存使用WeakMemoryCache
		ImageLoaderConfiguration.Builder builder = new ImageLoaderConfiguration.Builder(
				getActivity()).defaultDisplayImageOptions(options)
				.memoryCache(new WeakMemoryCache());
		ImageLoaderConfiguration config = builder.build();
		// Configures the shared ImageLoader singleton that is later handed to the adapter.
		imageLoader = ImageLoader.getInstance();
		imageLoader.init(config);
	}

	@Override
	public void OnMessageResponse(String url, JSONObject jo) throws JSONException {
		// A null response is taken as a network failure; no toast once the fragment has left its
		// activity.
		if (jo == null) {
			if (getActivity() != null) {
				Toast.makeText(getActivity(), "连接网络失败，请检查网络", Toast.LENGTH_SHORT)
						.show();
			}
		} else {
			if (url.equals(Constant.COMMONLIST)) {
				Log.e("公益活动的列表", jo.toString());
				// data is a JSON array string, and Gson maps each element to an ActivityBean.
				String data = jo.getString("data");
				activities = new Gson().fromJson(data,
						new TypeToken<ArrayList<ActivityBean>>() {
						}.getType());
				// A new adapter is built for each reply instead of updating the old one, so the
				// view always shows the latest parsed list.
				activityAdapter = new ActivityAdapter(getActivity(),
						activities, imageLoader,userId);
				lv_service.setAdapter(activityAdapter);
			} else if (url.equals(Constant.CHOOSECOMMON)) {

				// Set-default replies only show the server's msg as a toast and do not change the
				// list.
				Log.e("设为默认", jo.toString());
				String msg = jo.getString("msg");
				Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();

			}
		}
	}

	private BroadcastReceiver successReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// The adapter is null until the first list reply. The real refresh comes from the
			// reply to initData, which replaces the adapter.
			if (activityAdapter != null) {
				activityAdapter.notifyDataSetChanged();
			}
			initData();
		}
	};

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Balances the registration made in onCreateView.
		getActivity().unregisterReceiver(successReceiver);
	}
}
