/*
 * Shows a searchable list of bazaar items fetched from the server, and opens a detail screen when
 * a row is tapped. onCreate builds the views, shows the spinner and sends a first request while
 * searchKey is still null. An editor action on the search box stores the trimmed text in searchKey
 * and sends the same request again. Every reply comes to OnMessageResponse, which dismisses the
 * spinner, parses the "data" array into bazaars and installs a new adapter, so item clicks always
 * index the latest list.
 */
package com.zenvitia.storageservice.bazaar;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.zenvitia.storageservice.BaseActivity;
import com.zenvitia.storageservice.R;
import com.zenvitia.storageservice.adapter.BazaarAdapter;
import com.zenvitia.storageservice.bean.BazaarBean;
import com.zenvitia.storageservice.utils.Constant;
import com.zenvitia.storageservice.utils.PushData;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.BusinessResponse;
import com.lidroid.xutils.http.RequestParams;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class BazaarActivity extends BaseActivity implements OnClickListener,
		BusinessResponse {

	private LinearLayout ll_back;
	private EditText et_search;
	private ListView lv_bazaar;

	/**
	 * One spinner is shared by the first load and every search; each request shows it and
	 * OnMessageResponse dismisses it.
	 */
	private ProgressDialog progressDialog;

	private List<BazaarBean> bazaars;
	private BazaarAdapter bazaarAdapter;

	/**
	 * Stays null until the first search action, so the first request carries no typed text.
	 */
	private String searchKey;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bazaar);
		Umeng("quanbushiyuan_id");
		initUI();
		// Shown before initData so the reply callback, which always dismisses it, has something to
		// close.
		progressDialog.show();
		initData();
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("BazaarActivity"); // 统计页面
		MobclickAgent.onResume(this); // 统计时长
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("BazaarActivity");
		MobclickAgent.onPause(this);
	}

	private void initUI() {
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage("加载中...");
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);

		ll_back = (LinearLayout) findViewById(R.id.ll_back);
		ll_back.setOnClickListener(this);

		et_search = (EditText) findViewById(R.id.et_search);
		et_search.setOnEditorActionListener(new OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// IME actions usually arrive with a null event, so the null check lets the send
				// action pass alone while still accepting a hardware Enter key.
				if (actionId == EditorInfo.IME_ACTION_SEND
						|| (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					// Hides the keyboard before loading so the refreshed list is not covered.
					imm.hideSoftInputFromWindow(et_search.getWindowToken(), 0);
					progressDialog.show();
					searchKey = et_search.getText().toString().trim();
					initData();
					// Returning true consumes the action so the EditText does not handle Enter
					// itself.
					return true;
				}
				return false;
			}
		});

		lv_bazaar = (ListView) findViewById(R.id.lv_bazaar);
		lv_bazaar.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				Intent intent = new Intent(BazaarActivity.this,
						BazaarDetailsActivity.class);
				// position indexes bazaars, which is the same list given to the adapter, so rows
				// and list entries line up.
				intent.putExtra("buyitemlistId",
						bazaars.get(position).getBuyitemlistId());
				startActivity(intent);

			}
		});

	}

	/**
	 * Reads searchKey at call time, so the server filters by whatever the last search stored.
	 */
	private void initData() {
		PushData pushData = PushData.getInstance();
		RequestParams params = new RequestParams();
		params.addBodyParameter("name", searchKey);
		pushData.httpClientSendWithToken(params, Constant.SEARCHBUYITEMLIST,
				this);
	}

	@Override
	public void OnMessageResponse(String url, JSONObject jo) throws JSONException {
		// Dismissed first so that both the failure branch and the success branch close the
		// spinner.
		progressDialog.dismiss();
		if (jo == null) {
			showMessage("连接网络失败，请检查网络");
		} else {
			String data = jo.getString("data");
			Log.v("data", "data = " + data);
			Type listType = new TypeToken<ArrayList<BazaarBean>>() {
			}.getType();
			Gson gson = new Gson();
			// Replaces the whole list and adapter on each reply rather than merging, so an earlier
			// result is dropped.
			bazaars = gson.fromJson(data, listType);
			bazaarAdapter = new BazaarAdapter(bazaars, imageLoader);
			lv_bazaar.setAdapter(bazaarAdapter);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_back:
			finish();
			break;

		default:
			break;
		}
	}

}
