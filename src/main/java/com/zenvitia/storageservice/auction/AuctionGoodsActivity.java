/*
 * Lists one auction project's items for the stored userId, either all of them or those matching a
 * submitted name. Every load goes through initData and ends in OnMessageResponse, which dismisses
 * the spinner and replaces both goods and the adapter. join sends its request with its own
 * callback. On success it calls initData, so the spinner stays up until the reload's response.
 * onResume starts a load each time, including right after onCreate.
 */
package com.zenvitia.storageservice.auction;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvitia.storageservice.BaseActivity;
import com.zenvitia.storageservice.LoginActivity;
import com.zenvitia.storageservice.R;
import com.zenvitia.storageservice.adapter.AuctionGoodsAdapter;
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

/**
 * 拍品列表 of one auction project ("paiprojectId"), searchable by name; each row can be joined or
 * left, and opens the item's detail.
 */
public class AuctionGoodsActivity extends BaseActivity implements View.OnClickListener,
		BusinessResponse {
	private LinearLayout ll_back;
	private EditText et_search;
	private ListView lv_goods;
	private ProgressDialog progressDialog;

	/**
	 * This is taken from the intent and is null if the extra is missing.
	 */
	private String paiprojectId;
	/** The submitted search text, null until a search is submitted. */
	private String searchKey;
	/**
	 * This is null until the first successful response. Row clicks and join index into it by
	 * position.
	 */
	private List<AuctionGoodsBean> goods;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_auction_goods);
		Umeng("paipinliebiao_id");
		paiprojectId = getIntent().getStringExtra("paiprojectId");
		initUI();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reloads on every return, so joins made in the detail show here
		progressDialog.show();
		// onResume also follows onCreate, so this makes the first load too.
		initData();
	}

	private void initUI() {
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage("加载中...");
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);

		ll_back = (LinearLayout) findViewById(R.id.ll_back);
		ll_back.setOnClickListener(this);

		et_search = (EditText) findViewById(R.id.et_search);
		et_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// An IME action may come with a null event. Either the SEND action or an Enter key
				// submits.
				if (actionId == EditorInfo.IME_ACTION_SEND
						|| (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
					// An empty field gives "", which is not null, so it still uses the search
					// endpoint, with name "".
					searchKey = et_search.getText().toString().trim();
					progressDialog.show();
					initData();
					return true;
				}
				return false;
			}
		});

		lv_goods = (ListView) findViewById(R.id.lv_goods);
		lv_goods.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(AuctionGoodsActivity.this, AuctionGoodsDetailsActivity.class);
				// The position indexes goods, the same list the current adapter was built from.
				intent.putExtra("paiitemlistId", goods.get(position).getPaiitemlistId());
				startActivity(intent);
			}
		});
	}

	private void initData() {
		RequestParams params = new RequestParams();
		params.addBodyParameter("paiprojectId", paiprojectId);
		// When logged out, this sends an empty userId and the list still loads.
		params.addBodyParameter("userlistId", mySharedPreferences.getString("userId", ""));
		// Once a search has been submitted, every later reload, including those from onResume and
		// join, stays on the search endpoint.
		if (searchKey == null) {
			PushData.getInstance().httpClientSendWithToken(params, Constant.PAIITEMLIST, this);
		} else {
			params.addBodyParameter("name", searchKey);
			PushData.getInstance().httpClientSendWithToken(params, Constant.SEARCHPAIITEMLIST, this);
		}
	}

	// 参加或取消参拍 (status 1: joined)
	public void join(int position) {
		// Logged-out users are sent to login and no request is made.
		if (!isLogin()) {
			startActivity(new Intent(this, LoginActivity.class));
			return;
		}
		progressDialog.show();
		RequestParams params = new RequestParams();
		params.addBodyParameter("paiitemlistId", goods.get(position).getPaiitemlistId());
		params.addBodyParameter("userlistId", mySharedPreferences.getString("userId", ""));
		// Status 1 means already joined, so the tap cancels. Any other status joins.
		PushData.getInstance().httpClientSendWithToken(params,
				goods.get(position).getStatus() == 1 ? Constant.CANCELJOINPAIITEM : Constant.JOINPAIITEM,
				new BusinessResponse() {
					@Override
					public void OnMessageResponse(String url, JSONObject jo) throws JSONException {
						if (jo == null) {
							progressDialog.dismiss();
							showMessage("连接网络失败，请检查网络");
						} else {
							// On success the spinner stays up until the reload from initData
							// answers. The server's msg is shown in both cases.
							if (jo.getInt("code") == 1) {
								initData();
							} else {
								progressDialog.dismiss();
							}
							showMessage(jo.getString("msg"));
						}
					}
				});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_back:
			finish();
			break;
		}
	}

	@Override
	public void OnMessageResponse(String url, JSONObject jo) throws JSONException {
		progressDialog.dismiss();
		if (jo == null) {
			showMessage("连接网络失败，请检查网络");
		} else if (jo.getInt("code") != 1) {
			showMessage(jo.getString("msg"));
		} else {
			// "data" is parsed as an array of AuctionGoodsBean and replaces the old list.
			goods = new Gson().fromJson(jo.getString("data"),
					new TypeToken<ArrayList<AuctionGoodsBean>>() {
					}.getType());
			lv_goods.setAdapter(new AuctionGoodsAdapter(goods, imageLoader, this));
		}
	}
}
