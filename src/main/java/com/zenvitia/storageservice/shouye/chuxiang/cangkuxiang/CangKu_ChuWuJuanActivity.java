/*
 * Lists the user's coupons and lets one be picked for the renewal screen. onCreate reads userId
 * from the "user" preferences and requests VOUCHERLIST; each entry in the reply becomes a map with
 * couponlistId, title and money, shown by ChuWuJuanAdapter. Tapping a row saves its couponlistId
 * in the "chuwujuan" preferences, broadcasts the action "XuFeiActivity" and finishes. The
 * broadcast carries no extras, so the chosen id travels only through the preferences.
 */
package com.zenvitia.storageservice.shouye.chuxiang.cangkuxiang;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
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

/***
 * 仓库箱选择优惠券界面
 * 
 */
@SuppressLint("UseSparseArrays")
public class CangKu_ChuWuJuanActivity extends Activity implements
		View.OnClickListener, BusinessResponse {
	private LinearLayout fanhuijain_layout;
	private TextView biaoti_text;
	/**
	 * flag is the broadcast action that announces a coupon was picked.
	 */
	private String userId, couponlistId, money,flag = "XuFeiActivity";
	private ListView chuwujuan_list;
	private ChuWuJuanAdapter adapter;
	private SharedPreferences mySharedPreferences;
	private List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
	private Map<String, Object> map;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.chuwujuan);
		fanhuijain_layout = (LinearLayout) findViewById(R.id.fanhuijain_layout);
		fanhuijain_layout.setOnClickListener(this);
		biaoti_text = (TextView) findViewById(R.id.biaoti_text);
		biaoti_text.setText("储物劵");
		chuwujuan_list = (ListView) findViewById(R.id.chuwujuan_list);
		chuwujuan_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// position indexes data directly, because the adapter is built on this same list
				// in the same order.
				map = data.get(position);
				couponlistId = (String) map.get("couponlistId");
				SharedPreferences sp = getSharedPreferences("chuwujuan", Activity.MODE_PRIVATE);
				SharedPreferences.Editor editor = sp.edit();
				editor.putString("couponlistId", couponlistId);
				// commit writes synchronously, so the id is stored before the broadcast below is
				// sent.
				editor.commit();
				Intent intent = new Intent();
				intent.setAction(flag);
				sendBroadcast(intent);
				finish();
			}
		});
		mySharedPreferences = this.getSharedPreferences("user",
				Activity.MODE_PRIVATE);
		userId = mySharedPreferences.getString("userId", "");
		// Runs after userId is read, because the request sends it as userlistId.
		isopen();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.fanhuijain_layout:
			this.finish();
			break;
		default:
			break;
		}
	}

	public void isopen() {
		// 去请求网络
		PushData pushData = PushData.getInstance();
		RequestParams params = new RequestParams();
		params.addBodyParameter("userlistId", userId);
		pushData.httpClientSendWithToken(params, Constant.VOUCHERLIST, this); // 加入队列，并等待返回消息
	}

	@Override
	public void OnMessageResponse(String url, JSONObject jo)
			throws JSONException {
		if (jo == null) { // 访问网络失败
			Toast.makeText(this, "连接网络失败，请检查网络", Toast.LENGTH_SHORT).show();
		} else if (url.equals(Constant.VOUCHERLIST)) {// 优惠券
			Log.e("优惠券", jo.toString());
			if (jo.getString("code").equals("1")) {
				JSONArray job = jo.getJSONArray("data");
				for (int i = 0; i < job.length(); i++) {
					JSONObject ja = job.getJSONObject(i);
					// couponlistId and money are fields overwritten on each pass; after the loop
					// they hold the last entry's values until a row is tapped.
					couponlistId = ja.getString("couponlistId");
					String title = ja.getString("title");
					money = ja.getString("money");
					map = new HashMap<String, Object>();
					map.put("couponlistId", couponlistId);
					map.put("title", title);
					map.put("money", money);
					data.add(map);
				}
				// The adapter is set once, after every entry is added; an empty data array leaves
				// the list empty.
				adapter = new ChuWuJuanAdapter(CangKu_ChuWuJuanActivity.this,data);
				chuwujuan_list.setAdapter(adapter);
			}
		}
	}

}
