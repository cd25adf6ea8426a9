/*
 * Lists the shares of one storage space and lets the user cancel any of them. MYFENBOX, posted
 * with the stored user id and the "spaceId" extra, fills data with maps holding fenboxId and
 * spaceName, and a new adapter is bound over it. Tapping a row remembers its fenboxId and opens a
 * confirm dialog. Confirming posts that id to CLOSEFENBOX. On success the activity broadcasts the
 * flag action, and its own receiver clears data and loads the list again.
 */
package com.zenvitia.storageservice.shouye.chuxiang.yunxiangce;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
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
import com.zenvitia.storageservice.adapter.GongXiangXiangQingAdapter;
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
 * 共享详情界面
 * 
 *
 */
@SuppressLint("UseSparseArrays")
public class XiangQingGongXiangActivity extends Activity implements
		View.OnClickListener, BusinessResponse {
	private LinearLayout fanhuijain_layout;// 返回键
	private TextView biaoti_text;// 标题
	private String userId;
	private String spaceId;
	private ListView gongxiang_list;
	private String fenboxId;
	private GongXiangXiangQingAdapter adapter;
	/**
	 * Each map holds the "fenboxId" and "spaceName" keys that the list adapter reads.
	 */
	private List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
	private Map<String, Object> map;
	private SharedPreferences mySharedPreferences;
	/**
	 * Action both sent after a successful cancel and received here to trigger the reload.
	 */
	private String flag = "cn.tianqiziben.p2p.dibu_PersonalCenter";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.xiangqinggongxiang);
		IntentFilter filter = new IntentFilter(flag);
		registerReceiver(successReceiver, filter);
		fanhuijain_layout = (LinearLayout) findViewById(R.id.fanhuijain_layout);
		fanhuijain_layout.setOnClickListener(this);
		biaoti_text = (TextView) findViewById(R.id.biaoti_text);
		biaoti_text.setText("共享列表");
		gongxiang_list = (ListView) findViewById(R.id.xiangqinggongxiang_list);
		// Starts with an empty list. It is replaced once the MYFENBOX reply arrives.
		adapter = new GongXiangXiangQingAdapter(this, data);
		gongxiang_list.setAdapter(adapter);
		gongxiang_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int position,
					long id) {
				map = data.get(position);
				// Sets the id that shanchu sends if the user confirms.
				fenboxId = (String) map.get("fenboxId");
				Log.e("fenboxId", fenboxId);
				shanchutankuang();
			}
		});
		mySharedPreferences = getSharedPreferences("user",
				Context.MODE_PRIVATE);
		userId = mySharedPreferences.getString("userId", "");
		spaceId = this.getIntent().getStringExtra("spaceId");
		isopenx();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.fanhuijain_layout:// 返回键
			finish();
			break;
		default:
			break;
		}
	}

	public void isopenx() {
		PushData pushData = PushData.getInstance();
		RequestParams params = new RequestParams();
		params.addBodyParameter("userlistId", userId);
		params.addBodyParameter("spaceId", spaceId);
		pushData.httpClientSendWithToken(params, Constant.MYFENBOX, this);
	}

	/**
	 * Sends the fenboxId from the last tapped row. The list parsing also overwrites this field, so
	 * it must be set by a row tap before this runs.
	 */
	public void shanchu() {
		PushData pushData = PushData.getInstance();
		RequestParams params = new RequestParams();
		params.addBodyParameter("fenboxId", fenboxId);
		pushData.httpClientSendWithToken(params, Constant.CLOSEFENBOX, this);
	}

	@Override
	public void OnMessageResponse(String url, JSONObject jo)
			throws JSONException {
		if (jo == null) {
			Toast.makeText(XiangQingGongXiangActivity.this, "连接网络失败，请检查网络", Toast.LENGTH_SHORT)
					.show();
		} else {
			if (url.equals(Constant.MYFENBOX)) {
				Log.e("共享列表", jo.toString());
				if (jo.getString("code").equals("1")) {
					JSONArray job = jo.getJSONArray("data");
					// Rows are appended to data, so the receiver clears data before every reload
					// to avoid duplicates.
					for(int i=0;i<job.length();i++){
						JSONObject jsonObject = job.getJSONObject(i);
						fenboxId = jsonObject.getString("fenboxId");
						String spaceName = jsonObject.getString("spaceName");
						map = new HashMap<String, Object>();
						map.put("fenboxId", fenboxId);
						map.put("spaceName", spaceName);
						data.add(map);
					}
					
					adapter = new GongXiangXiangQingAdapter(
							XiangQingGongXiangActivity.this, data);
					gongxiang_list.setAdapter(adapter);
				}
			} else if (url.equals(Constant.CLOSEFENBOX)) {
				Log.e("删除共享列表", jo.toString());
				// Code "1" means the share was cancelled. The broadcast reaches successReceiver,
				// which refreshes the list.
				if (jo.getString("code").equals("1")) {
					Intent yunxiangceDetailIntent2 = new Intent();// 创建Intent对象
					yunxiangceDetailIntent2.setAction(flag);// 注意与接收广播中设置的action一致
					sendBroadcast(yunxiangceDetailIntent2);
				}
			}
		}
	}

	public void shanchutankuang() {
		final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
		// The custom layout is set after show(), so it replaces the content the dialog builds when
		// it is first shown.
		alertDialog.show();
		Window window = alertDialog.getWindow();
		// 设置弹窗的布局
		window.setContentView(R.layout.yunxiangce_tankuang);
		TextView quxiao = (TextView) window
				.findViewById(R.id.yuding_btn_quxiao);
		TextView queren = (TextView) window
				.findViewById(R.id.yuding_btn_queren);
		quxiao.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
			}
		});
		queren.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The dialog is dismissed before the request goes out. The result is reported only
				// through OnMessageResponse.
				alertDialog.dismiss();
				shanchu();
			}
		});

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterReceiver(successReceiver);// 取消广播接收
	}

	private BroadcastReceiver successReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Cleared first because isopenx appends the fresh rows to data.
			data.clear();
			isopenx();
		}
	};
}
