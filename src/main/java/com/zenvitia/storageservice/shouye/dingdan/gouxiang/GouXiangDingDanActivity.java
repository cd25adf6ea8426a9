/*
 * Loads the current user's box orders of one kind from the server and lists them; tapping a row
 * opens one of ten detail screens chosen by the list kind and the row's state. onCreate reads the
 * "type" and "name" extras, registers a receiver, wires the views, loads the stored user id and
 * then calls isopen. isopen posts the request, and OnMessageResponse turns each returned order
 * into a map row in the shared data list and binds an adapter over it. A broadcast clears the list
 * and repeats the request, so each reload starts from an empty list.
 */
package com.zenvitia.storageservice.shouye.dingdan.gouxiang;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvitia.storageservice.BaseActivity;
import com.zenvitia.storageservice.R;
import com.zenvitia.storageservice.adapter.GouXiangDingDanAdapter;
import com.zenvitia.storageservice.shouye.dingdan.jicun.JiCunDingDanXiangQing1Activity;
import com.zenvitia.storageservice.shouye.dingdan.jicun.JiCunDingDanXiangQingActivity;
import com.zenvitia.storageservice.shouye.dingdan.juanzeng.JuanZengDingDanXiangQing1Activity;
import com.zenvitia.storageservice.shouye.dingdan.juanzeng.JuanZengDingDanXiangQingActivity;
import com.zenvitia.storageservice.shouye.dingdan.quhui.QuHuiDingDanXiangQing1Activity;
import com.zenvitia.storageservice.shouye.dingdan.quhui.QuHuiDingDanXiangQingActivity;
import com.zenvitia.storageservice.shouye.dingdan.xufei.XuFeiDingDanXiangQing1Activity;
import com.zenvitia.storageservice.shouye.dingdan.xufei.XuFeiDingDanXiangQingActivity;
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
 * 订单
 */
@SuppressLint("UseSparseArrays")
public class GouXiangDingDanActivity extends BaseActivity implements
		View.OnClickListener, BusinessResponse {

	private ListView gouxiang_list;
	private GouXiangDingDanAdapter adapter;
	private SharedPreferences mySharedPreferences;
	/**
	 * Scratch row shared by the click handler and the response parser; it holds whichever row was
	 * last clicked or last built.
	 */
	private Map<String, Object> map;
	/**
	 * Backing list for the adapter; OnMessageResponse only appends to it, and successReceiver is
	 * what empties it before a reload.
	 */
	private List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();// 数据集合
	private LinearLayout fanhuijain_layout;
	private TextView biaoti_text;
	// 标识
	private String type;
	private String name;
	/**
	 * Overwritten both while parsing each order and on each row click, so after a load it holds
	 * the last parsed order's value until a row is tapped.
	 */
	private String boxorderId;//订单号
	private String state;
	// 广播接收者名字
	private String flag = "GouXiangDingDanActivity";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gouxiang);
		Umeng("gouxiangdingdan_id");
		// 注册广播
		IntentFilter filter = new IntentFilter(flag);
		// Registered here and released in onDestroy; any broadcast with the action
		// "GouXiangDingDanActivity" triggers a full reload.
		registerReceiver(successReceiver, filter);
		Intent in = getIntent();
		// Sent to the server as the order kind and also used by the click handler to pick the
		// detail screen family.
		type = in.getStringExtra("type");
		name = in.getStringExtra("name");
		fanhuijain_layout = (LinearLayout) findViewById(R.id.fanhuijain_layout);
		fanhuijain_layout.setOnClickListener(this);
		
		biaoti_text = (TextView) findViewById(R.id.biaoti_text);
		biaoti_text.setText(name);
		gouxiang_list = (ListView) findViewById(R.id.gouxiang_list);
		gouxiang_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
            	// The position indexes data directly, which works because the adapter is built
            	// over this same list in the same order.
            	map = data.get(position);
            	boxorderId = (String) map.get("boxorderId");
            	state = (String) map.get("state");
            	Log.e("boxorderId", boxorderId);
            	 // type "1" to "5" picks the family and state "0" picks the plain screen, any
            	 // other state the "1" variant; e.g. type "3" with state "2" opens
            	 // XuFeiDingDanXiangQing1Activity, and a type outside "1" to "5" starts nothing.
            	 if(type.equals("1")){
            		 if(state.equals("0")){
                     	Intent in = new Intent(GouXiangDingDanActivity.this,
    							GouXiangDingDanXiangQingActivity.class);
    					in.putExtra("boxorderId", boxorderId);
    					// The detail title is this screen's title with "详情" appended, and
    					// boxorderId is the only key the detail screen gets.
    					in.putExtra("name", name+"详情");
    					startActivity(in);

                     }else{
                     	Intent in = new Intent(GouXiangDingDanActivity.this,
    							GouXiangDingDanXiangQing1Activity.class);
    					in.putExtra("boxorderId", boxorderId);
    					in.putExtra("name", name+"详情");
    					startActivity(in);
                     }
            	 }else if(type.equals("2")){
            		 if(state.equals("0")){
                     	Intent in = new Intent(GouXiangDingDanActivity.this,
       							JiCunDingDanXiangQingActivity.class);
       					in.putExtra("boxorderId", boxorderId);
       					in.putExtra("name", name+"详情");
       					startActivity(in);

                     }else{
                     	Intent in = new Intent(GouXiangDingDanActivity.this,
       							JiCunDingDanXiangQing1Activity.class);
       					in.putExtra("boxorderId", boxorderId);
       					in.putExtra("name", name+"详情");
       					startActivity(in);
                     }
            	 }else if(type.equals("3")){
            		 if(state.equals("0")){
                     	Intent in = new Intent(GouXiangDingDanActivity.this,
       							XuFeiDingDanXiangQingActivity.class);
       					in.putExtra("boxorderId", boxorderId);
       					in.putExtra("name", name+"详情");
       					startActivity(in);

                     }else{
                     	Intent in = new Intent(GouXiangDingDanActivity.this,
       							XuFeiDingDanXiangQing1Activity.class);
       					in.putExtra("boxorderId", boxorderId);
       					in.putExtra("name", name+"详情");
       					startActivity(in);
                     }
            	 }else if(type.equals("4")){
            		 if(state.equals("0")){
                     	Intent in = new Intent(GouXiangDingDanActivity.this,
       							QuHuiDingDanXiangQingActivity.class);
       					in.putExtra("boxorderId", boxorderId);
       					in.putExtra("name", name+"详情");
       					startActivity(in);

                     }else{
                     	Intent in = new Intent(GouXiangDingDanActivity.this,
       							QuHuiDingDanXiangQing1Activity.class);
       					in.putExtra("boxorderId", boxorderId);
       					in.putExtra("name", name+"详情");
       					startActivity(in);
                     }
            	 }else if(type.equals("5")){
            		 if(state.equals("0")){
                     	Intent in = new Intent(GouXiangDingDanActivity.this,
       							JuanZengDingDanXiangQingActivity.class);
       					in.putExtra("boxorderId", boxorderId);
       					in.putExtra("name", name+"详情");
       					startActivity(in);

                     }else{
                     	Intent in = new Intent(GouXiangDingDanActivity.this,
       							JuanZengDingDanXiangQing1Activity.class);
       					in.putExtra("boxorderId", boxorderId);
       					in.putExtra("name", name+"详情");
       					startActivity(in);
                     }
            	 }
            	
            }
        });
		// Must be assigned before isopen runs, because isopen reads the stored userId from it.
		mySharedPreferences = getSharedPreferences("user",
				Context.MODE_PRIVATE);
		isopen();
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("GouXiangDingDanActivity"); // 统计页面
		MobclickAgent.onResume(this); // 统计时长
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("GouXiangDingDanActivity");
		MobclickAgent.onPause(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.fanhuijain_layout:
			this.finish();
			break;
		}
	}

	/**
	 * Posts the stored user id (empty string if none is saved) and the list kind to
	 * LOOKBUYBOXORDERLIST with the token, naming this activity as the callback so the reply
	 * arrives in OnMessageResponse.
	 */
	public void isopen() {
		PushData pushData = PushData.getInstance();
		RequestParams params = new RequestParams();
		params.addBodyParameter("userlistId",
				mySharedPreferences.getString("userId", ""));
		params.addBodyParameter("type", type);
		pushData.httpClientSendWithToken(params, Constant.LOOKBUYBOXORDERLIST,
				this);
	}

	@Override
	public void OnMessageResponse(String url, JSONObject jo) throws JSONException {
		// A null object means the request produced no reply; only a toast is shown and the list
		// keeps its rows.
		if (jo == null) {
			Toast.makeText(this, "连接网络失败，请检查网络", Toast.LENGTH_SHORT).show();
		} else {
			if (url.equals(Constant.LOOKBUYBOXORDERLIST)) {
				Log.e("购箱订单",jo.toString());
				String code = jo.getString("code");
				// Any code other than "1" leaves the list untouched with no message.
				if (code.equals("1")) {
					JSONArray job = jo.getJSONArray("data");
					for (int i = 0; i < job.length(); i++) {
						JSONObject jsonObject = job.getJSONObject(i);
						// 订单id
						boxorderId = jsonObject.getString("boxorderId");
						// 状态
						String payStatus = jsonObject.getString("payStatus");
						// 时间
						String creattime = jsonObject.getString("creattime");
						// 箱子
						String boxNum = jsonObject.getString("boxNum");
				       // 订单编号
						String codes = jsonObject.getString("code");
						state = jsonObject.getString("state");
						
						// boxorderId and state stay raw because the click handler compares and
						// forwards them, while the three display fields get label prefixes, e.g.
						// boxNum "3" becomes "箱子：3".
						map = new HashMap<String, Object>();
						map.put("boxorderId", boxorderId);
						map.put("payStatus", payStatus);
						map.put("creattime", "时间："+creattime);
						map.put("boxNum", "箱子："+boxNum);
						map.put("code", "订单编号："+codes);
						map.put("state", state);
						data.add(map);
						
					}
					// A new adapter is made on every successful reply, always over the same data
					// list.
					adapter = new GouXiangDingDanAdapter(
							GouXiangDingDanActivity.this, data);
					gouxiang_list.setAdapter(adapter);
				}
			}
		}
	}
	/**
	 * 广播接收者
	 */
	private BroadcastReceiver successReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// 清空数据
			data.clear();
			// The adapter is still null if a broadcast arrives before the first successful reply,
			// so the refresh is skipped then.
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
			
			// Reloads after clearing, so rows are not appended twice.
			isopen();

		}
	};
	@Override
	public void onDestroy()  						// 销毁时执行
	{
	    super.onDestroy();								// 调用父类销毁方法
	    // Pairs with the registration in onCreate; leaving it out would keep the receiver
	    // registered after this screen is gone.
	    unregisterReceiver(successReceiver);			// 销毁广播接收器
	}
}
