/*
 * Shows the signed-in user's joined auction items and lets a row be cancelled or pushed through a
 * follow-up join request. Each onResume shows the spinner and calls initData, and its reply lands
 * in OnMessageResponse. That reply replaces goods, reports the count to tab 0 of the host
 * MyAuctionActivity and builds a new PartakeAdapter. cancel and addCart read an id from goods by
 * row position, so goods must already be loaded. When either gets code 1 it calls initData again,
 * leaving the spinner up until the reloaded list arrives.
 */
package com.zenvitia.storageservice.auction;

import android.app.ProgressDialog;
import android.util.Log;
import android.view.View;
import android.widget.ListView;

import com.zenvitia.storageservice.BaseFragment;
import com.zenvitia.storageservice.R;
import com.zenvitia.storageservice.adapter.PartakeAdapter;
import com.zenvitia.storageservice.bean.AuctionGoodsBean;
import com.zenvitia.storageservice.utils.Constant;
import com.zenvitia.storageservice.utils.PushData;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.BusinessResponse;
import com.lidroid.xutils.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class FragmentPartake extends BaseFragment implements BusinessResponse {
	private ListView lv_partake;
	/**
	 * Replaced as a whole on each successful list reply; cancel and addCart index into it by
	 * position.
	 */
	private List<AuctionGoodsBean> goods;
	private ProgressDialog progressDialog;
	private PartakeAdapter partakeAdapter;
	
	@Override
	public int getContentId() {
		return R.layout.fragment_partake;
	}

	@Override
	public void init(View view) {
		// Shared by every request here: shown by onResume, cancel and addCart, and dismissed only
		// inside the response handlers.
		progressDialog = new ProgressDialog(getActivity());
		progressDialog.setMessage("加载中...");
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		
		lv_partake = (ListView) view.findViewById(R.id.lv_partake);
		// OnMessageResponse later hands the inherited imageLoader to each new adapter.
		initImageLoader();
	}

	@Override
	public void onResume() {
		super.onResume();
		// The list reloads on every resume, so returning from another screen shows the current
		// state; OnMessageResponse hides the dialog.
		progressDialog.show();
		initData();
	}
	
	public void initData() {
		PushData pushData = PushData.getInstance();
		RequestParams params = new RequestParams();
		// Falls back to an empty id when no user id is stored.
		params.addBodyParameter("userlistId",
				mySharedPreferences.getString("userId", ""));
		pushData.httpClientSendWithToken(params, Constant.USERJOINPAIITEMLIST,
				this);
	}
	
	/**
	 * On code 1 the dialog stays visible and initData reloads the list, whose reply dismisses it;
	 * a null reply or any other code dismisses it here and shows a message.
	 */
	public void cancel(int position) {
		progressDialog.show();
		PushData pushData = PushData.getInstance();
		RequestParams params = new RequestParams();
		params.addBodyParameter("paiitemlistId",
				goods.get(position).getPaiitemlistId());
		params.addBodyParameter("userlistId",
				mySharedPreferences.getString("userId", ""));
		pushData.httpClientSendWithToken(params, Constant.CANCELJOINPAIITEM,
				new BusinessResponse() {
			
					@Override
					public void OnMessageResponse(String url, JSONObject jo)
							throws JSONException {
						if (jo == null) {
							progressDialog.dismiss();
							showMessage("连接网络失败，请检查网络");
						} else if (jo.getInt("code") == 1) {
							initData();
						} else {
							progressDialog.dismiss();
							showMessage(jo.getString("msg"));
						}
					}
				});
	}
	
	/**
	 * Same flow as cancel, posted to a different endpoint: success reloads the list, failure
	 * dismisses the spinner and shows the server's msg.
	 */
	public void addCart(int position) {
		progressDialog.show();
		PushData pushData = PushData.getInstance();
		RequestParams params = new RequestParams();
		params.addBodyParameter("paiitemlistId",
				goods.get(position).getPaiitemlistId());
		params.addBodyParameter("userlistId",
				mySharedPreferences.getString("userId", ""));
		pushData.httpClientSendWithToken(params, Constant.PAIJOINPAIITEM,
				new BusinessResponse() {
			
					@Override
					public void OnMessageResponse(String url, JSONObject jo)
							throws JSONException {
						if (jo == null) {
							progressDialog.dismiss();
							showMessage("连接网络失败，请检查网络");
						} else if (jo.getInt("code") == 1) {
							initData();
						} else {
							progressDialog.dismiss();
							showMessage(jo.getString("msg"));
						}
					}
				});
	}

	@Override
	public void OnMessageResponse(String url, JSONObject jo)
			throws JSONException {
		// Dismissed before branching so every outcome, including failure, hides the spinner
		// started by onResume, cancel or addCart.
		progressDialog.dismiss();
		if (jo == null) {
			showMessage("连接网络失败，请检查网络");
		} else if (jo.getInt("code") != 1) {
			showMessage(jo.getString("msg"));
		} else {
			String data = jo.getString("data");
			Log.v("data", "data = " + data);
			// The count sent to the activity treats a null parse result as 0, and the cast
			// requires the host to be MyAuctionActivity.
			goods = new Gson().fromJson(data,
					new TypeToken<ArrayList<AuctionGoodsBean>>() {
					}.getType());
			((MyAuctionActivity) getActivity()).refreshNum(0, goods == null ? 0 : goods.size());
			// A fresh adapter is built on every load instead of updating the old one.
			partakeAdapter = new PartakeAdapter(goods, imageLoader, this);
			lv_partake.setAdapter(partakeAdapter);
		}
	}
}
