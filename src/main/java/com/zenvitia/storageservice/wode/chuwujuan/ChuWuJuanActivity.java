/*
 * Lists the signed-in user's coupons. onCreate wires the back area and the list, reads userId from
 * the private "user" preferences, and then calls isopen. isopen posts that id to
 * Constant.VOUCHERLIST through the PushData singleton, with this activity as the callback.
 * OnMessageResponse turns each entry of the reply's data array into a row map and binds a new
 * ChuWuJuanAdapter over those maps. Tapping a row only records that row's map and couponlistId in
 * fields, while onResume and onPause report page start and end to Umeng analytics.
 */
package com.zenvitia.storageservice.wode.chuwujuan;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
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
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// 储物券
@SuppressLint("UseSparseArrays")
public class ChuWuJuanActivity extends Activity implements View.OnClickListener,
        BusinessResponse {
    private TextView biaoti_text;
    private ListView chuwujuan_list;
    private ChuWuJuanAdapter adapter;
    private LinearLayout fanhuijain_layout;
    /**
     * Backing list shared by the adapter and the row click handler; a clicked position is used
     * directly as an index here, so this list must hold exactly the rows the adapter shows.
     */
    private List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
    /**
     * userId falls back to "" when no userId is saved, and that empty value is still sent.
     * couponlistId is written both by the response loop, where it ends as the last entry's id, and
     * by row taps.
     */
    private String userId, couponlistId;
    private Context mContext;
    private SharedPreferences mySharedPreferences;
    /**
     * Scratch map reused for each row built in OnMessageResponse, and later pointing at the last
     * tapped row.
     */
    private Map<String, Object> map;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // Window features must be requested before setContentView, or the framework throws.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.chuwujuan);
        mContext = this;
        MobclickAgent.setDebugMode(true);
        // Automatic activity duration tracking is turned off because page timing is reported by
        // hand through onPageStart and onPageEnd in onResume and onPause.
        MobclickAgent.openActivityDurationTrack(false);
        MobclickAgent.setScenarioType(mContext,
                MobclickAgent.EScenarioType.E_UM_NORMAL);
        MobclickAgent.onEvent(mContext, "chuwujuan_id");
        fanhuijain_layout = (LinearLayout) findViewById(R.id.fanhuijain_layout);
        fanhuijain_layout.setOnClickListener(this);
        biaoti_text = (TextView) findViewById(R.id.biaoti_text);
        biaoti_text.setText("储物劵");
        chuwujuan_list = (ListView) findViewById(R.id.chuwujuan_list);
        chuwujuan_list
                .setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapter, View view,
                                            int position, long arg3) {
                        // The position matches an index in data because the adapter is built over
                        // this same list.
                        map = data.get(position);
                        couponlistId = (String) map.get("couponlistId");
                    }
                });
        mySharedPreferences = getSharedPreferences("user",
                Activity.MODE_PRIVATE);
        userId = mySharedPreferences.getString("userId", "");
        // Runs only after userId is read, because the request body is built from it.
        isopen();
    }

    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("ChuWuJuanActivity");
        MobclickAgent.onResume(mContext);
    }

    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("ChuWuJuanActivity");
        MobclickAgent.onPause(mContext);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.fanhuijain_layout:
                ChuWuJuanActivity.this.finish();
                break;
        }
    }

    public void isopen() {
        PushData pushData = PushData.getInstance();
        RequestParams params = new RequestParams();
        params.addBodyParameter("userlistId", userId);
        // The reply arrives later through OnMessageResponse, tagged with Constant.VOUCHERLIST as
        // its url.
        pushData.httpClientSendWithToken(params, Constant.VOUCHERLIST, this);
    }

    @Override
    public void OnMessageResponse(String url, JSONObject jo) throws JSONException {
        // A null reply means the request failed; the user sees a toast and the list keeps whatever
        // it held.
        if (jo == null) {
            Toast.makeText(ChuWuJuanActivity.this, "连接网络失败，请检查网络",
                    Toast.LENGTH_SHORT).show();
        } else if (url.equals(Constant.VOUCHERLIST)) {
            Log.e("优惠券", jo.toString());
            // getString throws JSONException when "code" is absent, and the method passes that on.
            // Any code other than "1" leaves the list untouched with no message.
            String status = jo.getString("code");
            if (status.equals("1")) {
                JSONArray job = jo.getJSONArray("data");
                // Example: a data array with two coupons appends two maps in reply order, which
                // become rows 0 and 1.
                for (int i = 0; i < job.length(); i++) {
                    JSONObject jsonObject = job.getJSONObject(i);
                    couponlistId = jsonObject.getString("couponlistId");
                    String title = jsonObject.getString("title");
                    String money = jsonObject.getString("money");
                    map = new HashMap<String, Object>();
                    map.put("couponlistId", couponlistId);
                    map.put("title", title);
                    map.put("money", money);
                    data.add(map);
                }
                // A new adapter is created on each successful reply instead of notifying the old
                // one.
                adapter = new ChuWuJuanAdapter(ChuWuJuanActivity.this, data);
                chuwujuan_list.setAdapter(adapter);
            }
        }
    }
}
