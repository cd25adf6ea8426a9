/*
 * Lists box shares on two tabs: shares friends sent to the user (panduan "1", loaded by
 * pengyougongxiang from WAITFENBOX) and shares the user sent (panduan "2", loaded by isopenx from
 * LISTFENBOX). Switching tabs clears the shared data list and requests the other list, and
 * OnMessageResponse fills data only when the reply matches the tab still shown. Tapping a row
 * stores its orderId and opens either an accept/refuse dialog or a delete dialog, whose actions
 * post ALLOWFENBOX or CLOSEFENBOX. A success reply to either action sends a broadcast that this
 * activity's own receiver catches; the receiver clears the list and reloads the current tab.
 */
package com.zenvitia.storageservice.shouye.dingdan.gongxiang;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvitia.storageservice.BaseActivity;
import com.zenvitia.storageservice.R;
import com.zenvitia.storageservice.adapter.GongXiangAdapter;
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

@SuppressLint("UseSparseArrays")
public class GongXiangLieBiaoActivity extends BaseActivity implements View.OnClickListener, BusinessResponse {
    private LinearLayout fanhuijain_layout, pongyougongxianggeiwode,
            wodegongxiangliebiao;
    private TextView biaoti_text, yishoudao, yifachu;
    /**
     * Scratch slot that holds the row map being built during parsing or the one last tapped.
     */
    private Map<String, Object> map;
    /**
     * Backing list shared by every adapter created here; it is only cleared and refilled in place,
     * so each of those adapters sees the same rows.
     */
    private List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
    private ListView gongxiang_list;
    private GongXiangAdapter adapter;
    private SharedPreferences mySharedPreferences;
    /**
     * Id read by shanchu and tongyijieshou. Row taps set it, but response parsing also overwrites
     * it with each row's id, so after a reload it holds the last parsed row's id until the next
     * tap.
     */
    private String orderId;
    /**
     * Action string of the refresh broadcast; the same value registers the receiver in onCreate
     * and is sent from OnMessageResponse.
     */
    private String flag = "cn.tianqiziben.p2p.dibu_PersonalCenter";
    /**
     * Current tab: "1" for shares received, "2" for shares sent. Replies, row taps and refreshes
     * all branch on it, and any other value makes them do nothing.
     */
    private String panduan = "1";
    /**
     * Triggered by this activity's own broadcast after a successful accept or close. It empties
     * the list and redraws it at once, then requests the current tab again.
     */
    private BroadcastReceiver successReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            data.clear();
            adapter.notifyDataSetChanged();
            if (panduan.equals("1")) {
                pengyougongxiang();
            } else if (panduan.equals("2")) {
                isopenx();
            }
        }
    };

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gongxiangliebiao);
        Umeng("gongxiangdingdan_id");
        // Registered before the first request is sent, so a success broadcast reaches the receiver
        // for as long as the activity lives; onDestroy unregisters it.
        IntentFilter filter = new IntentFilter(flag);
        registerReceiver(successReceiver, filter);
        fanhuijain_layout = (LinearLayout) this.findViewById(R.id.fanhuijain_layout);
        fanhuijain_layout.setOnClickListener(this);
        biaoti_text = (TextView) this.findViewById(R.id.biaoti_text);
        biaoti_text.setText("共享列表");
        pongyougongxianggeiwode = (LinearLayout) this.findViewById(R.id.pongyougongxianggeiwode);
        pongyougongxianggeiwode.setOnClickListener(this);
        yishoudao = (TextView) this.findViewById(R.id.yishoudao);
        wodegongxiangliebiao = (LinearLayout) this.findViewById(R.id.wodegongxiangliebiao);
        wodegongxiangliebiao.setOnClickListener(this);
        yifachu = (TextView) this.findViewById(R.id.yifachu);
        gongxiang_list = (ListView) this.findViewById(R.id.gongxiang_list);
        // The list starts out over the empty data list; rows appear once the first reply is
        // parsed.
        adapter = new GongXiangAdapter(this, data);
        gongxiang_list.setAdapter(adapter);
        gongxiang_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> adapter, View v, int position, long arg3) {
                // Copies the tapped row's orderId into the field that the dialog actions later
                // send.
                map = data.get(position);
                orderId = (String) map.get("orderId");
                Log.e("orderId", orderId);
                if (panduan.equals("1")) {
                    tongyijieshoutankuang();
                } else if (panduan.equals("2")) {
                    shanchutankuang();
                }
            }
        });
        mySharedPreferences = getSharedPreferences("user", MODE_PRIVATE);
        // Starts in the tab "1" state: the same colours the received-tab click sets (opaque light
        // grey and opaque white), then that tab's request.
        yishoudao.setTextColor(0xffc1c1c1);
        yifachu.setTextColor(0xffffffff);
        pengyougongxiang();
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("GongXiangLieBiaoActivity"); // 保证 onPageEnd 在onPause
        // 之前调用,因为 onPause
        // 中会保存信息
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("GongXiangLieBiaoActivity");
        MobclickAgent.onPause(this);
    }

    @Override
    public void onClick(View v) {
        // Both tab cases set panduan before clearing and requesting, so a late reply for the
        // previous tab fails its tab check and is dropped.
        switch (v.getId()) {
            case R.id.pongyougongxianggeiwode:
                yishoudao.setTextColor(0xffc1c1c1);
                yifachu.setTextColor(0xffffffff);
                panduan = "1";
                data.clear();
                adapter.notifyDataSetChanged();
                pengyougongxiang();
                break;
            case R.id.wodegongxiangliebiao:
                yishoudao.setTextColor(0xffffffff);
                yifachu.setTextColor(0xffc1c1c1);
                panduan = "2";
                data.clear();
                adapter.notifyDataSetChanged();
                isopenx();
                break;
            case R.id.fanhuijain_layout:
                finish();
                break;
        }
    }

    /**
     * Requests the shares the user has sent; only the user id is posted.
     */
    public void isopenx() {
        PushData pushData = PushData.getInstance();
        RequestParams params = new RequestParams();
        params.addBodyParameter("userlistId", mySharedPreferences.getString("userId", ""));// 用户id
        pushData.httpClientSendWithToken(params, Constant.LISTFENBOX, this);
    }

    /**
     * Requests the shares friends have sent to the user; the reply is routed by the WAITFENBOX
     * URL.
     */
    public void pengyougongxiang() {
        PushData pushData = PushData.getInstance();
        RequestParams params = new RequestParams();
        params.addBodyParameter("userlistId", mySharedPreferences.getString("userId", ""));// 用户id
        pushData.httpClientSendWithToken(params, Constant.WAITFENBOX, this);
    }

    /**
     * Closes the share named by orderId, posted as "fenboxId"; it is used both to refuse a
     * received share and to delete a sent one.
     */
    public void shanchu() {
        PushData pushData = PushData.getInstance();
        RequestParams params = new RequestParams();
        params.addBodyParameter("fenboxId", orderId);
        pushData.httpClientSendWithToken(params, Constant.CLOSEFENBOX, this);
    }

    /**
     * Accepts the share named by orderId on behalf of the user stored in preferences.
     */
    public void tongyijieshou() {
        PushData pushData = PushData.getInstance();
        RequestParams params = new RequestParams();
        params.addBodyParameter("orderId", orderId);
        params.addBodyParameter("userlistId", mySharedPreferences.getString("userId", ""));
        pushData.httpClientSendWithToken(params, Constant.ALLOWFENBOX, this);
    }

    /**
     * 网络请求信息返回
     */
    public void OnMessageResponse(String url,JSONObject jo) throws JSONException {
        // A null reply gets a network-failure toast and nothing else; the list stays as it was,
        // which right after a tab switch means empty.
        if (jo == null) {
            Toast.makeText(this, "连接网络失败，请检查网络", Toast.LENGTH_SHORT).show();
            return;
        }
        if (url.equals(Constant.LISTFENBOX)) {
            Log.e("共享列表", jo.toString());
            // Only code "1" is handled, and only while the sent tab is shown: a late reply after a
            // switch to the other tab is dropped. Any other code leaves the list empty with no
            // message, and a missing "code" throws JSONException to the caller.
            if (jo.getString("code").equals("1") && panduan.equals("2")) {
                JSONArray job = jo.getJSONArray("data");
                for (int i = 0; i < job.length(); i++) {
                    JSONObject jsonObject = job.getJSONObject(i);
                    orderId = jsonObject.getString("orderId");
                    String name = jsonObject.getString("name");
                    String state = jsonObject.getString("state");
                    String operName = jsonObject.getString("operName");
                    String receiveName = jsonObject.getString("receiveName");
                    map = new HashMap<String, Object>();
                    map.put("orderId", orderId);
                    map.put("name", name);
                    map.put("state", state);
                    map.put("operName", operName);
                    map.put("receiveName", receiveName);
                    data.add(map);
                }
                // A new adapter over the same data list is attached after each successful parse,
                // which redraws the list with the appended rows.
                adapter = new GongXiangAdapter(this, data);
                gongxiang_list.setAdapter(adapter);
            }
        } else if (url.equals(Constant.CLOSEFENBOX)) {
            Log.e("删除共享列表", jo.toString());
            // On success both action replies send the refresh broadcast instead of editing data
            // here; other codes are ignored without a message.
            if (jo.getString("code").equals("1")) {
                Intent intent = new Intent();
                intent.setAction(flag);
                sendBroadcast(intent);
            }
        } else if (url.equals(Constant.ALLOWFENBOX)) {
            Log.e("同意接受共享", jo.toString());
            if (jo.getString("code").equals("1")) {
                Intent intent = new Intent();
                intent.setAction(flag);
                sendBroadcast(intent);
            }
        } else if (url.equals(Constant.WAITFENBOX)) {
            Log.e("朋友共享给我的列表", jo.toString());
            // Same parsing as the sent-tab branch, gated on tab "1"; each element needs all five
            // string keys, or getString throws JSONException.
            if (jo.getString("code").equals("1") && panduan.equals("1")) {
                JSONArray job = jo.getJSONArray("data");
                for (int i = 0; i < job.length(); i++) {
                    JSONObject jsonObject = job.getJSONObject(i);
                    orderId = jsonObject.getString("orderId");
                    String name = jsonObject.getString("name");
                    String state = jsonObject.getString("state");
                    String operName = jsonObject.getString("operName");
                    String receiveName = jsonObject.getString("receiveName");
                    map = new HashMap<String, Object>();
                    map.put("orderId", orderId);
                    map.put("name", name);
                    map.put("state", state);
                    map.put("operName", operName);
                    map.put("receiveName", receiveName);
                    data.add(map);
                }
                adapter = new GongXiangAdapter(this, data);
                gongxiang_list.setAdapter(adapter);
            }
        }
    }

    /**
     * 同意接受共享弹框
     */
    public void tongyijieshoutankuang() {
        // show() comes before setContentView so that the custom layout replaces the content
        // AlertDialog installs when it is shown.
        final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.show();
        Window window = alertDialog.getWindow();
        window.setContentView(R.layout.yunxiangce_tankuang);
        TextView shifoubangding = (TextView) window.findViewById(R.id.shifoubangding);
        shifoubangding.setText("是否同意共享");
        // In this dialog the view with id quxiao carries the accept action and queren the refuse
        // action, and their labels are set to match.
        TextView quxiao = (TextView) window.findViewById(R.id.yuding_btn_quxiao);
        quxiao.setText("同意共享");
        TextView queren = (TextView) window.findViewById(R.id.yuding_btn_queren);
        queren.setText("拒绝共享");
        quxiao.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                alertDialog.dismiss();
                tongyijieshou();
            }
        });
        queren.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                alertDialog.dismiss();
                shanchu();
            }
        });
    }

    /**
     * Delete dialog for a sent share, with its texts taken from the layout; the quxiao view only
     * dismisses, while the queren view closes the share through shanchu.
     */
    public void shanchutankuang() {
        final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.show();
        Window window = alertDialog.getWindow();
        window.setContentView(R.layout.yunxiangce_tankuang);
        TextView quxiao = (TextView) window.findViewById(R.id.yuding_btn_quxiao);
        TextView queren = (TextView) window.findViewById(R.id.yuding_btn_queren);
        quxiao.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                alertDialog.dismiss();
            }
        });
        queren.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                alertDialog.dismiss();
                shanchu();
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate; after this, refresh broadcasts no longer reach
        // this activity.
        unregisterReceiver(successReceiver);
    }
}
