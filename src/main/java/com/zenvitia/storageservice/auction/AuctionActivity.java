/*
 * Lists auction projects. onCreate wires the views and then sends a token-bearing request for the
 * project list, passing itself as the callback. OnMessageResponse parses the response's "data"
 * array with Gson into AuctionBean objects and installs a new AuctionAdapter that uses the
 * inherited imageLoader. Tapping a row opens AuctionGoodsActivity for that project. The right
 * button opens MyAuctionActivity when logged in and LoginActivity otherwise.
 */
package com.zenvitia.storageservice.auction;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.zenvitia.storageservice.BaseActivity;
import com.zenvitia.storageservice.LoginActivity;
import com.zenvitia.storageservice.R;
import com.zenvitia.storageservice.adapter.AuctionAdapter;
import com.zenvitia.storageservice.bean.AuctionBean;
import com.zenvitia.storageservice.utils.Constant;
import com.zenvitia.storageservice.utils.PushData;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.BusinessResponse;
import com.lidroid.xutils.http.RequestParams;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 分分拍
 */
public class AuctionActivity extends BaseActivity implements View.OnClickListener, BusinessResponse {
    private LinearLayout back, ll_right;
    private ListView lv_auction;
    /**
     * Stays null until the response arrives; because the list has no adapter until then, no item
     * click can read it early.
     */
    private List<AuctionBean> auctions;
    private AuctionAdapter auctionAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_auction);

        Umeng("fenfenpai_id");
        // initUI must come first, because the response callback sets the adapter on lv_auction.
        initUI();
        initData();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Page start and end calls pair with onPause, so analytics times each visit to this
        // screen.
        MobclickAgent.onPageStart("AuctionActivity");
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("AuctionActivity");
        MobclickAgent.onPause(this);
    }

    private void initUI() {
        back = (LinearLayout) findViewById(R.id.ll_back);
        back.setOnClickListener(this);
        ll_right = (LinearLayout) findViewById(R.id.ll_right);
        ll_right.setOnClickListener(this);

        lv_auction = (ListView) findViewById(R.id.lv_auction);
        lv_auction.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(AuctionActivity.this, AuctionGoodsActivity.class);
                // The position indexes auctions directly, since the adapter is built from that
                // same list in the same order.
                intent.putExtra("paiprojectId", auctions.get(position).getPaiprojectId());
                startActivity(intent);
            }
        });
    }

    private void initData() {
        PushData pushData = PushData.getInstance();
        RequestParams params = new RequestParams();
        // Sends empty parameters; the response is delivered to OnMessageResponse because this
        // activity is passed as the BusinessResponse.
        pushData.httpClientSendWithToken(params, Constant.PAIPROJECTLIST, this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_back:
                finish();
                break;
            case R.id.ll_right:
                // A user who is not logged in is sent to log in instead of seeing their own
                // auctions.
                if (!isLogin()) {
                    startActivity(new Intent(this, LoginActivity.class));
                } else {
                    startActivity(new Intent(this, MyAuctionActivity.class));
                }

                break;
        }
    }

    @Override
    public void OnMessageResponse(String url, JSONObject jo) throws JSONException {
        // A null response is treated as a network failure; the user gets a message and the list
        // stays empty.
        if (jo == null) {
            showMessage("连接网络失败，请检查网络");
        } else {
            // Throws JSONException if "data" is missing, which this method declares; the value
            // must be a JSON array string for the Gson parse below.
            String data = jo.getString("data");
            Log.v("data", "data = " + data);
            // The anonymous TypeToken subclass keeps the generic element type, so Gson builds
            // AuctionBean objects rather than maps.
            auctions = new Gson().fromJson(data, new TypeToken<ArrayList<AuctionBean>>() {
            }.getType());
            // Each response builds a new adapter and replaces any earlier one on the list.
            auctionAdapter = new AuctionAdapter(auctions, imageLoader);
            lv_auction.setAdapter(auctionAdapter);
        }
    }
}
