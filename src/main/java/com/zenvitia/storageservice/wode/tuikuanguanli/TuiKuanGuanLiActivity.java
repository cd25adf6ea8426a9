/*
 * Shows the signed-in user's refund accounts as a list, and opens XiuGaiZhangHuActivity either to
 * add a new account or to edit or delete a tapped one. onCreate reads userId from the "user"
 * preferences, registers successReceiver for the action in flag, then calls isopen, which posts
 * userId to Constant.BACKCOUNTLIST. OnMessageResponse turns each returned JSON record into a map
 * in data and binds the list through TuiKuanAdapter. When the edit screen broadcasts the same
 * action after a successful change, successReceiver empties data and calls isopen again, so the
 * list is rebuilt from the server rather than patched locally.
 */
package com.zenvitia.storageservice.wode.tuikuanguanli;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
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
import com.zenvitia.storageservice.adapter.TuiKuanAdapter;
import com.zenvitia.storageservice.utils.Constant;
import com.zenvitia.storageservice.utils.PushData;
import com.lidroid.xutils.BusinessResponse;
import com.lidroid.xutils.http.RequestParams;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 退款账户管理页面
 */
@SuppressLint("UseSparseArrays")
public class TuiKuanGuanLiActivity extends Activity implements View.OnClickListener, BusinessResponse {

	/** 返回箭头布局 **/
	private LinearLayout fanhuijain_layout;
	/** 标题内容 **/
	private TextView biaoti_text;

	/**
	 * Backing rows for tuikuan_list, one map per account, keyed by backcountId, bankname,
	 * countname, countno, userId and isDefault; it is appended to only in OnMessageResponse and
	 * emptied only by successReceiver.
	 */
	private List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
	private Map<String, Object> map;
	private ListView tuikuan_list;
	private TuiKuanAdapter adapter;
	/** 回款账户id **/
	private String backcountId;
	/** 回款银行名称 **/
	private String bankname;
	/** 回款开户行 **/
	private String countname;
	/** 回款账户 **/
	private String countno;

	/** 管理账户信息 **/
	private LinearLayout guanlizhanghuxinxi;
	private SharedPreferences mySharedPreferences;
	private String userId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 强制为竖屏
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 去除标题
		setContentView(R.layout.tuikuanguanli);
		MobclickAgent.setDebugMode(true);// 调试时
		MobclickAgent.openActivityDurationTrack(false); // 禁止默认的页面统计方式，这样将不会再自动统计Activity。**友盟**
		MobclickAgent.setScenarioType(this, MobclickAgent.EScenarioType.E_UM_NORMAL);// 统计普通类型的应用
		MobclickAgent.onEvent(this, "tuikuanguanli_id");
		// 返回箭头布局
		fanhuijain_layout = (LinearLayout) findViewById(R.id.fanhuijain_layout);
		fanhuijain_layout.setOnClickListener(this);
		biaoti_text = (TextView) findViewById(R.id.biaoti_text);
		biaoti_text.setText("退款账户管理");

		tuikuan_list = (ListView) findViewById(R.id.tuikuan_list);
		tuikuan_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long id) {
				// The clicked position indexes data directly, which works because the adapter is
				// built over this same list instance.
				map = data.get(position);
				backcountId = (String) map.get("backcountId");// 回款账户id
				bankname = (String) map.get("bankname");// 回款银行名称
				countname = (String) map.get("countname");// 回款开户行
				countno = (String) map.get("countno");// 回款账户

				Intent intent = new Intent(TuiKuanGuanLiActivity.this, XiuGaiZhangHuActivity.class);
				intent.putExtra("backcountId", backcountId);// 回款账户id
				intent.putExtra("bankname", bankname);// 回款银行名称
				intent.putExtra("countname", countname);// 回款开户行
				intent.putExtra("countno", countno);// 回款账户
				// "1" tells XiuGaiZhangHuActivity to prefill its fields from these extras and show
				// delete; the add path in onClick sends "0" instead.
				intent.putExtra("ss", "1");
				startActivity(intent);
			}
		});
		// 管理账户信息
		guanlizhanghuxinxi = (LinearLayout) findViewById(R.id.guanlizhanghuxinxi);
		guanlizhanghuxinxi.setOnClickListener(this);

		// 用户id
		mySharedPreferences = getSharedPreferences("user", Activity.MODE_PRIVATE);
		// If no user is stored this is an empty string, and isopen still sends it as userlistId.
		userId = mySharedPreferences.getString("userId", "");

		// Registered before the first isopen so a later refresh broadcast is caught; it is paired
		// with unregisterReceiver in onDestroy.
		IntentFilter intentFilter = new IntentFilter(flag);
		this.registerReceiver(successReceiver, intentFilter);

		isopen();
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("TuiKuanGuanLiActivity"); // 统计页面
		MobclickAgent.onResume(this); // 统计时长
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("TuiKuanGuanLiActivity");
		MobclickAgent.onPause(this);
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.fanhuijain_layout:// 返回箭头
			finish();
			break;
		case R.id.guanlizhanghuxinxi:// 管理账户信息
			intent = new Intent(TuiKuanGuanLiActivity.this, XiuGaiZhangHuActivity.class);
			intent.putExtra("backcountId", "");// 回款账户id
			// An empty id together with "0" puts the edit screen in add mode, where delete is
			// hidden and save posts to the add endpoint.
			intent.putExtra("ss", "0");
			startActivity(intent);
			break;

		default:
			break;
		}
	}

	/***
	 * 账户列表
	 */
	public void isopen() {
		PushData pushData = PushData.getInstance();
		RequestParams params = new RequestParams();
		params.addBodyParameter("userlistId", userId);
		// The reply comes back through OnMessageResponse with url equal to Constant.BACKCOUNTLIST,
		// which is how it is told apart.
		pushData.httpClientSendWithToken(params, Constant.BACKCOUNTLIST, this);
	}

	@Override
	public void OnMessageResponse(String url, JSONObject jo) throws JSONException {
		// A null body is treated as a network failure; any code other than "1" leaves the list
		// unchanged and shows no message.
		if (jo == null) {
			Toast.makeText(this, "连接网络失败，请检查网络", Toast.LENGTH_SHORT).show();
		} else {
			if (url.equals(Constant.BACKCOUNTLIST)) {
				Log.e("账户列表", jo.toString());
				String code = jo.getString("code");
				if (code.equals("1")) {
					JSONArray job = jo.getJSONArray("data");
					// Each record also overwrites the backcountId, bankname, countname and countno
					// fields, so after the loop they hold the last account; the click handler
					// reloads them per row before use. For example, two records give two maps
					// appended in server order, and row 0 is the first record.
					for (int i = 0; i < job.length(); i++) {
						JSONObject jsonObject = job.getJSONObject(i);
						backcountId = jsonObject.getString("backcountId");
						bankname = jsonObject.getString("bankname");
						countname = jsonObject.getString("countname");
						countno = jsonObject.getString("countno");
						String userId = jsonObject.getString("userId");
						String isDefault = jsonObject.getString("isDefault");

						map = new HashMap<String, Object>();
						map.put("backcountId", backcountId);
						map.put("bankname", bankname);
						map.put("countname", countname);
						map.put("countno", countno);
						map.put("userId", userId);
						map.put("isDefault", isDefault);
						data.add(map);
					}

					// A new adapter is created on each successful response instead of notifying
					// the existing one.
					adapter = new TuiKuanAdapter(TuiKuanGuanLiActivity.this, data, userId);
					tuikuan_list.setAdapter(adapter);
				}
			}
		}
	}
	/**
	 * Action shared with XiuGaiZhangHuActivity, which broadcasts it after an add, edit or delete
	 * succeeds; both copies must stay equal for the list to refresh.
	 */
	private String flag = "cn.tianqiziben.p2p.dibu_PersonalCenter";
	private BroadcastReceiver successReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Clearing before the reload stops rows from doubling, because OnMessageResponse only
			// appends; notifying here shows an empty list until the new reply arrives.
			data.clear();
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
			isopen();
		}
	};

	@Override
	public void onDestroy() {
		super.onDestroy();
		this.unregisterReceiver(successReceiver);
	}
}
