/*
 * Manages the user's delivery addresses. onCreate registers a broadcast receiver for the flag
 * action, wires the back and add buttons and the list, reads userId from the "user" preferences,
 * and calls isopen to post it to Constant.ADDRESSLIST through PushData. OnMessageResponse turns
 * each entry of the reply into a row map of nine address fields and binds a DiZhiGuanLiAdapter
 * that also receives userId. Tapping a row opens XinZengDiZhiActivity with that row's fields and
 * ss "1", while the add button opens it with an empty addressId and ss "0". When the flag
 * broadcast arrives, the list is emptied and fetched again, and onDestroy unregisters the
 * receiver.
 */
package com.zenvitia.storageservice.wode.dizhiguanli;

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

// 地址管理
@SuppressLint("UseSparseArrays")
public class DiZhiGuanLiActivity extends Activity implements View.OnClickListener,
        BusinessResponse {
    private LinearLayout fanhuijain_layout, xinzengdizhi;
    private ListView xinzengdizhi_list;
    private TextView biaoti_text;
    private DiZhiGuanLiAdapter adapter;
    /**
     * Backing list for the adapter; row positions index into it directly, and successReceiver
     * clears it before each reload.
     */
    private List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();

    private SharedPreferences mySharedPreferences;
    private Context mContext;
    private Map<String, Object> map;
    /**
     * These fields act as scratch: the response loop overwrites them per entry and a row tap
     * overwrites them with that row's values.
     */
    private String userId,addressId, province, city, zone, roadName,
            mobilPhone,userName,isDefault,areaId;
    /**
     * Intent action that successReceiver listens for; a broadcast with this action triggers a
     * reload.
     */
    private String flag = "cn.tianqiziben.p2p.dibu_PersonalCentery";
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dizhiguanli);
        mContext = this;
        MobclickAgent.setDebugMode(true);
        MobclickAgent.openActivityDurationTrack(false);
        MobclickAgent.setScenarioType(mContext,
                MobclickAgent.EScenarioType.E_UM_NORMAL);
        MobclickAgent.onEvent(mContext, "dizhiguanli_id");
        IntentFilter filter = new IntentFilter(flag);
        // Registered here and unregistered in onDestroy; the two calls have to stay paired, or a
        // broadcast could reach a destroyed activity or unregister could fail.
        registerReceiver(successReceiver, filter);
        fanhuijain_layout = (LinearLayout) findViewById(R.id.fanhuijain_layout);
        fanhuijain_layout.setOnClickListener(this);
        biaoti_text = (TextView) findViewById(R.id.biaoti_text);
        biaoti_text.setText("地址管理");
        xinzengdizhi_list = (ListView) findViewById(R.id.xinzengdizhi_list);
        xinzengdizhi_list
                .setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapter, View view,
                                            int position, long arg3) {
                        // The clicked position indexes data directly, since the adapter shows the
                        // same list.
                        map = data.get(position);
                        addressId = (String) map.get("addressId");
                        province = (String) map.get("province");
                        city = (String) map.get("city");
                        zone = (String) map.get("zone");
                        roadName = (String) map.get("roadName");
                        mobilPhone = (String) map.get("mobilPhone");
                        userName = (String) map.get("userName");
                        areaId = (String) map.get("areaId");
                        Intent intent = new Intent(DiZhiGuanLiActivity.this, XinZengDiZhiActivity.class);
                        intent.putExtra("addressId", addressId);
                        intent.putExtra("province", province);
                        intent.putExtra("city", city);
                        intent.putExtra("zone", zone);
                        intent.putExtra("roadName", roadName);
                        intent.putExtra("mobilPhone", mobilPhone);
                        intent.putExtra("userName", userName);
                        intent.putExtra("areaId", areaId);
                        // ss "1" marks an existing address, and the extras above carry its current
                        // values; the add button sends "0" instead.
                        intent.putExtra("ss", "1");
                        startActivity(intent);
                    }

                });
        xinzengdizhi = (LinearLayout) findViewById(R.id.xinzengdizhi);
        xinzengdizhi.setOnClickListener(this);
        mySharedPreferences = getSharedPreferences("user",
                Activity.MODE_PRIVATE);
        userId = mySharedPreferences.getString("userId", "");
        isopen();
    }

    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("DiZhiGuanLiActivity");
        MobclickAgent.onResume(mContext);
    }

    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("DiZhiGuanLiActivity");
        MobclickAgent.onPause(mContext);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.xinzengdizhi:
                Intent intent = new Intent(DiZhiGuanLiActivity.this,
                        XinZengDiZhiActivity.class);
                // A new address is opened with an empty addressId and none of the other address
                // fields.
                intent.putExtra("addressId", "");
                intent.putExtra("ss", "0");
                startActivity(intent);
                break;

            case R.id.fanhuijain_layout:
                DiZhiGuanLiActivity.this.finish();
                break;
        }
    }

    public void isopen() {
        PushData pushData = PushData.getInstance();
        RequestParams params = new RequestParams();
        // The body holds only the user id, which is "" when none is stored.
        params.addBodyParameter("userlistId", userId);
        pushData.httpClientSendWithToken(params, Constant.ADDRESSLIST, this);
    }

    @Override
    public void OnMessageResponse(String url, JSONObject jo) throws JSONException {
        // On a failed request only a toast appears, and any rows already shown stay.
        if (jo == null) {
            Toast.makeText(DiZhiGuanLiActivity.this, "连接网络失败，请检查网络",
                    Toast.LENGTH_SHORT).show();
        } else if (url.equals(Constant.ADDRESSLIST)) {
            Log.e("账户列表", jo.toString());
            // Only code "1" fills the list; a missing "code" or any missing row field throws
            // JSONException out of this method.
            String status = jo.getString("code");
            if (status.equals("1")) {
                JSONArray job = jo.getJSONArray("data");
                for (int i = 0; i < job.length(); i++) {
                    JSONObject jsonObject = job.getJSONObject(i);
                    addressId = jsonObject.getString("addressId");
                    province = jsonObject.getString("province");
                    city = jsonObject.getString("city");
                    zone = jsonObject.getString("zone");
                    roadName = jsonObject.getString("roadName");
                    mobilPhone = jsonObject.getString("mobilPhone");
                    userName = jsonObject.getString("userName");
                    // isDefault is stored in the row map but is not passed on a row tap.
                    isDefault = jsonObject.getString("isDefault");
                    areaId = jsonObject.getString("areaId");
                    map = new HashMap<String, Object>();
                    map.put("addressId",addressId);
                    map.put("province",province);
                    map.put("city",city);
                    map.put("zone",zone);
                    map.put("roadName",roadName);
                    map.put("mobilPhone",mobilPhone);
                    map.put("userName",userName);
                    map.put("isDefault",isDefault);
                    map.put("areaId",areaId);
                    // Rows are only ever appended, so a second reply without a prior clear would
                    // repeat every address.
                    data.add(map);
                }
                // The adapter also receives userId, alongside the rows.
                adapter = new DiZhiGuanLiAdapter(DiZhiGuanLiActivity.this, data,userId);
                xinzengdizhi_list.setAdapter(adapter);
            }
        }
    }
    // reloads the address list when an address was added or changed
    private BroadcastReceiver successReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            // Clearing first and notifying the existing adapter empties the visible list at once,
            // so the coming reply does not add duplicate rows. The null check covers a broadcast
            // that arrives before the first successful reply has created an adapter.
            data.clear();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
            // The refetch goes through the same path as the first load, which builds a new
            // adapter.
            isopen();
        }
    };
    public void onDestroy(){
        super.onDestroy();
        // Matches the registerReceiver call in onCreate.
        DiZhiGuanLiActivity.this.unregisterReceiver(successReceiver);
    }
}
