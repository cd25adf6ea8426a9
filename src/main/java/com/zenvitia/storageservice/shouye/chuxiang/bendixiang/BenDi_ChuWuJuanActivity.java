/*
 * Shows the current user's storage coupons and hands the tapped one back to whoever is waiting for
 * it. onCreate reads userId from the "user" preferences, then calls isopen, which posts it to
 * Constant.VOUCHERLIST with this activity as the callback. OnMessageResponse turns the returned
 * "data" array into one map per coupon in data and sets it on ChuWuJuanAdapter. A tapped row's
 * couponlistId is saved to the "chuwujuan" preferences, the flag action is broadcast, and the page
 * closes.
 */
package com.zenvitia.storageservice.shouye.chuxiang.bendixiang;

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

/**
 * 
 * 类名称：BenDi_ChuWuJuanActivity 类描述：储物劵选择页
 */
@SuppressLint("UseSparseArrays")
public class BenDi_ChuWuJuanActivity extends Activity implements
		View.OnClickListener, BusinessResponse {
	private TextView biaoti_text;// 标题
	private LinearLayout fanhuijain_layout;// 返回键
	private ListView chuwujuan_list;// 储物卷的listview控件

	private ChuWuJuanAdapter adapter;// 储物卷的adapter
	/**
	 * Scratch map, overwritten on each parsed coupon and on each tap.
	 */
	private Map<String, Object> map;
	/**
	 * One map per coupon, in server order; its index is the ListView position used by the item
	 * click handler. It is never cleared, so each successful response appends to the rows already
	 * there.
	 */
	private List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();

	/**
	 * Overwritten on each parsed coupon and again on a tap; only the tapped value is stored.
	 */
	private String couponlistId;
	private String money;
	private SharedPreferences mySharedPreferences;
	private String userId;
	/**
	 * Broadcast action sent after a coupon is chosen.
	 */
	private String flag = "JiCunActivity";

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

		chuwujuan_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v,
					int position, long id) {
				// position indexes data directly, which holds because the adapter is built on this
				// same list.
				map = data.get(position);
				couponlistId = (String) map.get("couponlistId");

				// 将选中的优惠卷id用SharedPreferences 存起来
				SharedPreferences sp = getSharedPreferences("chuwujuan", MODE_PRIVATE);
				SharedPreferences.Editor editor = sp.edit();
				editor.putString("couponlistId", couponlistId);
				// commit writes synchronously, so the id is stored before the broadcast below goes
				// out.
				editor.commit();

				Intent intent = new Intent();
				intent.setAction(flag);
				sendBroadcast(intent);
				finish();
			}
		});

		// userId falls back to an empty string when none is stored, and the request is still sent
		// with it.
		mySharedPreferences = getSharedPreferences("user", MODE_PRIVATE);
		// 用于获取在SharedPreferences中存取的userId
		userId = mySharedPreferences.getString("userId", "");

		// Must run after userId is read, since isopen posts that value.
		isopen();
	}

	/* 点击监听 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.fanhuijain_layout:// 返回键
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * 类描述：请求当前用户的储物劵列表
	 * 
	 */
	public void isopen() {
		PushData p = PushData.getInstance();
		RequestParams params = new RequestParams();
		params.addBodyParameter("userlistId", userId);
		// The reply comes back through OnMessageResponse because this activity is passed as the
		// BusinessResponse.
		p.httpClientSendWithToken(params, Constant.VOUCHERLIST, this);
	}

	@Override
	public void OnMessageResponse(String url, JSONObject jo) throws JSONException {
		// A null reply is treated as a network failure: only a toast is shown and the list stays
		// as it was.
		if (jo == null) {
			Toast.makeText(BenDi_ChuWuJuanActivity.this, "连接网络失败，请检查网络",
					Toast.LENGTH_SHORT).show();
		} else if (url.equals(Constant.VOUCHERLIST)) {
			Log.e("优惠券", jo.toString());
			// Any code other than "1" leaves the list unchanged with no message; a missing field
			// makes getString throw, leaving rows parsed so far in data without an adapter.
			if (jo.getString("code").equals("1")) {
				// 返回data的值
				JSONArray job = jo.getJSONArray("data");
				for (int i = 0; i < job.length(); i++) {
					JSONObject jsonObject = job.getJSONObject(i);
					couponlistId = jsonObject.getString("couponlistId");
					String title = jsonObject.getString("title");
					money = jsonObject.getString("money");

					// 数据添加到map集合里
					map = new HashMap<String, Object>();
					map.put("couponlistId", couponlistId);
					map.put("title", title);
					map.put("money", money);
					// 将map的值添加到data里面
					data.add(map);
				}
				// 设置adapter
				adapter = new ChuWuJuanAdapter(BenDi_ChuWuJuanActivity.this,
						data);
				// 数据添加到适配器
				chuwujuan_list.setAdapter(adapter);
			}
		}
	}
}
