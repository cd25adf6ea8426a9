/*
 * Lists the charity projects from COMMONLIST and lets the user pick one for a donation order. A
 * tap saves the project's commonId, title and pic into the "juanzeng" preferences, broadcasts the
 * action "QueRenDingDanActivity" and closes. The confirm screen therefore reads the choice from
 * preferences once the broadcast arrives. activities is filled only when the list answer has code
 * "1".
 */
package com.zenvitia.storageservice.shouye.chuxiang.cangkuxiang;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zenvitia.storageservice.BaseActivity;
import com.zenvitia.storageservice.R;
import com.zenvitia.storageservice.adapter.ActivityAdapter;
import com.zenvitia.storageservice.bean.ActivityBean;
import com.zenvitia.storageservice.utils.Constant;
import com.zenvitia.storageservice.utils.PushData;
import com.lidroid.xutils.BusinessResponse;
import com.lidroid.xutils.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/***
 * 选择捐赠的公益项目：写入 "juanzeng"，通知捐赠订单确认页面
 */
public class XuanZeGongYiActivity extends BaseActivity implements
		View.OnClickListener, BusinessResponse {
	private LinearLayout fanhuijain_layout;
	private TextView biaoti_text;
	private ListView lv_service;
	private List<ActivityBean> activities;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_public_service);
		Umeng("xuanzegongyi_id");
		fanhuijain_layout = (LinearLayout) findViewById(R.id.fanhuijain_layout);
		fanhuijain_layout.setOnClickListener(this);
		biaoti_text = (TextView) findViewById(R.id.biaoti_text);
		biaoti_text.setText("选择公益项目");
		lv_service = (ListView) findViewById(R.id.lv_service);
		lv_service.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// activities is set in the same response that sets the adapter, so a row can only
				// be tapped once the list is filled.
				ActivityBean bean = activities.get(position);
				SharedPreferences.Editor editor = getSharedPreferences("juanzeng", MODE_PRIVATE).edit();
				editor.putString("commonId", bean.getCommonId());
				editor.putString("title", bean.getTitle());
				editor.putString("pic", bean.getPic());
				// commit() writes synchronously, so the values are stored before the broadcast
				// below tells the other screen to read them; sending first could let it read the
				// previous project.
				editor.commit();
				sendBroadcast(new Intent("QueRenDingDanActivity"));
				finish();
			}
		});

		PushData pushData = PushData.getInstance();
		RequestParams params = new RequestParams();
		params.addBodyParameter("userlistId", mySharedPreferences.getString("userId", ""));
		// The list request carries only the user id; the answer comes back in OnMessageResponse.
		pushData.httpClientSendWithToken(params, Constant.COMMONLIST, this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.fanhuijain_layout) {
			this.finish();
		}
	}

	@Override
	public void OnMessageResponse(String url, JSONObject jo) throws JSONException {
		if (jo == null) {
			Toast.makeText(this, "连接网络失败，请检查网络", Toast.LENGTH_SHORT).show();
		} else if (url.equals(Constant.COMMONLIST)) {
			Log.e("公益项目列表", jo.toString());
			if (jo.getString("code").equals("1")) {
				// Gson parses the "data" string into a list of ActivityBean; a code other than "1"
				// leaves the list empty, with no message.
				activities = new Gson().fromJson(jo.getString("data"),
						new TypeToken<ArrayList<ActivityBean>>() {
						}.getType());
				lv_service.setAdapter(new ActivityAdapter(this, activities,
						imageLoader, mySharedPreferences.getString("userId", "")));
			}
		}
	}
}
