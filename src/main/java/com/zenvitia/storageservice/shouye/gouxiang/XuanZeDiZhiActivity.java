/*
 * Shows the signed-in user's saved addresses and returns the tapped one to the screen that opened
 * it. On creation it reads the user id from the "user" preferences, registers a receiver for the
 * flag1 action, and posts the address-list request through PushData. OnMessageResponse turns each
 * JSON row into a map in data and rebuilds the list adapter. Tapping a row writes its fields to
 * the "dizhi" preferences, broadcasts the flag1 action, and finishes with an AddressBean in the
 * result. The receiver clears data and asks for the list again.
 */
package com.zenvitia.storageservice.shouye.gouxiang;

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
import com.zenvitia.storageservice.adapter.DiZhiGuanLiAdapter;
import com.zenvitia.storageservice.bean.AddressBean;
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
 * 选择地址页面
 *
 */
@SuppressLint("UseSparseArrays")
public class XuanZeDiZhiActivity extends Activity implements View.OnClickListener,BusinessResponse {
	private LinearLayout xinzengdizhi;  //新增地址
	
	private ListView xinzengdizhi_list;  //列表
	
	private DiZhiGuanLiAdapter adapter; 
	/**
	 * Backs the list adapter. Each response appends to it, so it has to be emptied before a reload
	 * or rows would repeat.
	 */
	private List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();   
	private Map<String, Object> map;
	private SharedPreferences mySharedPreferences;	
	/**
	 * Scratch fields shared by the parsing loop and the click handler. Each one holds whatever row
	 * was parsed or tapped last.
	 */
	private String userId,addressId,province,city,zone,roadName,mobilPhone,userName,isDefault,areaId;
	/**
	 * One action string serves two purposes: the filter for successReceiver and the action
	 * broadcast when a row is tapped.
	 */
	private String flag1 = "QueRenDingDanActivity";
	private SharedPreferences mySharedPreferencesx;


	/**首页-地址管理页面**/
	private TextView biaoti_text;  //标题
	private LinearLayout fanhuijain_layout;  //返回键
	
	
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		
		//强制竖屏效果
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		// 去除标题部分
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Comes after requestWindowFeature because Android requires window features to be
		// requested before content is added; in the other order it throws.
		setContentView(R.layout.dizhiguanli);
		                                                             
		//返回键部分
		fanhuijain_layout = (LinearLayout) findViewById(R.id.fanhuijain_layout);
		fanhuijain_layout.setOnClickListener(this);
		
		
		//标题部分
		biaoti_text = (TextView) findViewById(R.id.biaoti_text);
		biaoti_text.setText("地址管理");
		
		//地址列表
		xinzengdizhi_list = (ListView) findViewById(R.id.xinzengdizhi_list); 
		xinzengdizhi_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Position indexes data directly, so it relies on the adapter showing data in list
				// order.
				map = data.get(position);
				addressId = (String) map.get("addressId");
				province = (String) map.get("province");
				city = (String) map.get("city");
				zone = (String) map.get("zone");
				roadName = (String) map.get("roadName");
				mobilPhone = (String) map.get("mobilPhone");
				userName = (String) map.get("userName");
				areaId = (String) map.get("areaId");
				
			    mySharedPreferencesx = XuanZeDiZhiActivity.this.getSharedPreferences("dizhi",
						 Activity.MODE_PRIVATE);	
			    
			    SharedPreferences.Editor editor = mySharedPreferencesx.edit();
				editor.putString("addressId", addressId);
				// Stores the four address parts joined with no separator under "province". For
				// example, parts "A", "B", "C" and "D" are saved as "ABCD".
				editor.putString("province", province+city+zone+roadName);
				editor.putString("mobilPhone", mobilPhone);
				editor.putString("userName", userName);
				// commit writes synchronously, so the values are on disk before the broadcast
				// below is sent.
				editor.commit();
				
				
				// Reaches any receiver registered for this action, including this activity's own
				// successReceiver while it is still registered.
				Intent intent = new Intent();
				intent.setAction(flag1);
				sendBroadcast(intent);
				
				
				// The AddressBean carries the parts separately, unlike the joined string kept in
				// preferences. The caller reads it from the "address" extra.
				Intent a=new Intent();
				AddressBean addressBean = new AddressBean();
				addressBean.setAddressId(addressId);
				addressBean.setProvince(province);
				addressBean.setCity(city);
				addressBean.setZone(zone);
				addressBean.setRoadName(roadName);
				addressBean.setMobilPhone(mobilPhone);
				addressBean.setUserName(userName);
				addressBean.setAreaId(areaId);
				
				Bundle bundle=new Bundle(); 
				bundle.putSerializable("address", addressBean);
				a.putExtras(bundle);
				// The result is set before finish so that the opening activity receives RESULT_OK
				// with the bean.
				setResult(Activity.RESULT_OK, a);
				finish();
			}
		});
		
		//隐藏新增地址
		xinzengdizhi = (LinearLayout) findViewById(R.id.xinzengdizhi); 
		xinzengdizhi.setVisibility(View.GONE);
		mySharedPreferences = getSharedPreferences("user",
				Activity.MODE_PRIVATE);
		// If no user has been stored, userId is the empty string, and the request is still sent
		// with it.
		userId = mySharedPreferences.getString("userId", "");
		
		// The receiver is registered before the first request and stays registered until
		// onDestroy.
		IntentFilter filter=new IntentFilter(flag1);
		registerReceiver(successReceiver, filter);
		
		xuanzedizhi();
	}
	
	/**
	 * Reloads the list when the flag1 action arrives. It empties the old rows first, because
	 * OnMessageResponse only appends.
	 */
	private BroadcastReceiver successReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			data.clear();
			if (adapter != null) {
				// The adapter is null until the first successful response, so the guard skips
				// notification before then.
				adapter.notifyDataSetChanged();
			}
			xuanzedizhi();
		}
	};

	@Override
	public void onClick(View v) {
		// Only the back layout is wired to this listener. Any other id falls through and does
		// nothing.
		switch(v.getId()){
		case R.id.fanhuijain_layout:
			finish();
			break;
		}
	}
	
	
	/**地址管理请求**/
	public void xuanzedizhi() {
		PushData pushData=PushData.getInstance();
		RequestParams params=new RequestParams();
		// The user id is sent under the form field "userlistId".
		params.addBodyParameter("userlistId",userId);
		// The call returns at once. The reply comes back later through OnMessageResponse with url
		// set to Constant.ADDRESSLIST.
		pushData.httpClientSendWithToken(params, Constant.ADDRESSLIST, this);
	}

	/**地址管理请求-回调**/
	@Override
	public void OnMessageResponse(String url, JSONObject jo) throws JSONException {
		// PushData passes null only when the request itself fails. A reply that is not JSON never
		// reaches this method.
		if (jo==null) {
			Toast.makeText(XuanZeDiZhiActivity.this, "连接网络失败，请检查网络", Toast.LENGTH_SHORT).show();
		}else if (url.equals(Constant.ADDRESSLIST)) {
			Log.e("账户列表", jo.toString());
			// A missing "code" or row key makes getString throw JSONException. PushData's callback
			// catches it and logs it, so the list stays as it was.
			String code = jo.getString("code");
			// Rows are shown only when code is "1". Any other code leaves data and the adapter
			// unchanged, with no message.
			if (code.equals("1")) {
				JSONArray job = jo.getJSONArray("data");
				for(int i=0;i<job.length();i++){
					JSONObject jsonObject = job.getJSONObject(i);
					addressId = jsonObject.getString("addressId");
					province = jsonObject.getString("province");
					city = jsonObject.getString("city");
					zone = jsonObject.getString("zone");
					roadName = jsonObject.getString("roadName");
					mobilPhone = jsonObject.getString("mobilPhone");
					userName = jsonObject.getString("userName");
					isDefault = jsonObject.getString("isDefault");
					areaId = jsonObject.getString("areaId");
					
					// Each row gets a new map because data keeps references. Reusing one map would
					// make every row show the last address.
					map = new HashMap<String, Object>();
					map.put("addressId", addressId);
					map.put("province",province);
					map.put("city",city);
					map.put("zone", zone);
					map.put("roadName", roadName);
					map.put("mobilPhone", mobilPhone);
					map.put("userName", userName);
					map.put("isDefault", isDefault);
					map.put("areaId", areaId);
					data.add(map);
				}
				// A new adapter is built for every successful response, and it receives the same
				// data list.
				adapter = new DiZhiGuanLiAdapter(XuanZeDiZhiActivity.this, data, userId);
				xinzengdizhi_list.setAdapter(adapter);
			}
		}
	}
	
	@Override
	public void onDestroy(){
		super.onDestroy();
		// Balances the registerReceiver call in onCreate.
		unregisterReceiver(successReceiver);
	}
}
