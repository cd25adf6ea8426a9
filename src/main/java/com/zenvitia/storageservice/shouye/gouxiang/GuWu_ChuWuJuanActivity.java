/*
 * Shows the user's storage coupons in a list and hands the chosen one back to the screen that
 * opened it. onCreate reads the stored userId and then calls isopen, which posts that id to the
 * coupon-list endpoint through PushData with this activity as the callback. OnMessageResponse
 * parses the reply into the shared data list and builds the adapter from it. Tapping a row saves
 * its couponlistId in the "chuwujuan" preferences, sends a broadcast whose action is flag, and
 * closes the activity.
 */
package com.zenvitia.storageservice.shouye.gouxiang;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvitia.storageservice.R;
import com.zenvitia.storageservice.adapter.ChuWuJuanAdapter;
import com.zenvitia.storageservice.utils.Constant;
import com.zenvitia.storageservice.utils.PushData;
import com.lidroid.xutils.BusinessResponse;
import com.lidroid.xutils.http.RequestParams;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 储物劵
 */
@SuppressLint("UseSparseArrays")
public class GuWu_ChuWuJuanActivity extends Activity implements OnClickListener,
		BusinessResponse {

	private LinearLayout fanhuijain_layout;
	private TextView biaoti_text;
	private ListView chuwujuan_list;
	private SharedPreferences mySharedPreferences;
	private String userId;
	/**
	 * Backing rows for the list view, one map per coupon with keys couponlistId, title and money;
	 * list positions index straight into it because the adapter is built from this same list.
	 */
	private List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
	private Map<String, Object> map;
	private String couponlistId;
	private String money;
	/**
	 * Used as the broadcast action sent when a coupon is picked.
	 */
	private String flag = "QueRenDingDanActivity";
	private ChuWuJuanAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.chuwujuan);
		fanhuijain_layout = (LinearLayout) findViewById(R.id.fanhuijain_layout);
		fanhuijain_layout.setOnClickListener(this);
		biaoti_text = (TextView) findViewById(R.id.biaoti_text);
		biaoti_text.setText("储物劵");
		chuwujuan_list = (ListView) findViewById(R.id.chuwujuan_list);
		chuwujuan_list.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The couponlistId from this row overwrites the field that parsing left holding
				// the last coupon's id.
				map = data.get(position);
				couponlistId = (String) map.get("couponlistId");
				SharedPreferences sp = getSharedPreferences("chuwujuan",
						Context.MODE_PRIVATE);
				Editor edit = sp.edit();
				edit.putString("couponlistId", couponlistId);
				// commit writes synchronously, so the chosen id is already stored by the time the
				// broadcast goes out.
				edit.commit();
				Intent intent = new Intent();
				intent.setAction(flag);
				sendBroadcast(intent);
				GuWu_ChuWuJuanActivity.this.finish();

			}
		});
		mySharedPreferences = getSharedPreferences("user", Activity.MODE_PRIVATE);
		// Falls back to an empty string when no userId has been saved, and that empty value is
		// still sent as userlistId.
		userId = mySharedPreferences.getString("userId", "");
		// Must run after userId is read, since the request body carries it.
		isopen();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.fanhuijain_layout:
			finish();
			break;

		default:
			break;
		}
	}

	/**
	 * 请求优惠券列表
	 */
	public void isopen() {
		PushData pushdata = PushData.getInstance();
		RequestParams params = new RequestParams();
		params.addBodyParameter("userlistId", userId);
		pushdata.httpClientSendWithToken(params, Constant.VOUCHERLIST, this);
	}

	@Override
	public void OnMessageResponse(String url, JSONObject jo) throws JSONException {
		// A null reply is treated as a network failure: a toast is shown and the list stays empty.
		if (jo == null) {
			Toast.makeText(this, "连接网络失败，请检查网络", Toast.LENGTH_SHORT).show();
			return;
		}
		if (url.equals(Constant.VOUCHERLIST)) {
			Log.e("优惠券", jo.toString());
			String codeString = jo.getString("code");
			// Only code "1" fills the list; any other code leaves the screen empty without a
			// message.
			if (codeString.equals("1")) {
				JSONArray job = jo.getJSONArray("data");
				for (int i = 0; i < job.length(); i++) {
					JSONObject jsonObject = job.getJSONObject(i);
					couponlistId = jsonObject.getString("couponlistId");
					String title = jsonObject.getString("title");
                    money = jsonObject.getString("money");
                    map = new HashMap<String, Object>();
                    map.put("couponlistId", couponlistId);
                    map.put("title", title);
                    map.put("money", money);
                    data.add(map);
				}
				// The adapter is built only after every row has been added to data.
				adapter = new ChuWuJuanAdapter(this, data);
				chuwujuan_list.setAdapter(adapter);
				return;

			}
		}

	}
}
