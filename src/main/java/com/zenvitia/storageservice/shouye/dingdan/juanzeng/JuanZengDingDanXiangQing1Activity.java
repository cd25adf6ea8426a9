/*
 * Shows one order record and lets the user share it to WeChat. On start it posts userlistId and
 * boxorderId, and the reply fills the time label, the web view and the box labels. That reply also
 * stores boxId, which the share button then sends to request a code. The code reply stores data,
 * which both share methods append to the link. So the detail reply must arrive before sharing is
 * requested, and the code reply must arrive before a WeChat target is tapped. A broadcast with the
 * flag action runs the detail query again.
 */
package com.zenvitia.storageservice.shouye.dingdan.juanzeng;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvitia.storageservice.R;
import com.zenvitia.storageservice.utils.Constant;
import com.zenvitia.storageservice.utils.PushData;
import com.zenvitia.storageservice.weixin.Util;
import com.lidroid.xutils.BusinessResponse;
import com.lidroid.xutils.http.RequestParams;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 赠予订单详情页面
 *
 */
@SuppressLint("UseSparseArrays")
public class JuanZengDingDanXiangQing1Activity extends Activity implements OnClickListener, BusinessResponse {

    private LinearLayout fanhuijain_layout, fenxiang_juanzeng ,fenxiang_wode;
    private TextView bianhao, gouxiangmingcheng, gouxiangshuiang, gouxiangjiage, biaoti_text, tv_wx, tv_wx_circle;
    private SharedPreferences mySharedPreferences;
    /**
     * boxId and data start null and are set only inside OnMessageResponse, by the detail reply and
     * the code reply respectively.
     */
    private String userId, boxorderId, data, name, boxId;
    /**
     * Used as the broadcast action filtered in onCreate; any sender must use this exact string to
     * trigger a refresh.
     */
    private String flag = "QueRenDingDanActivity";
    private WebView webview;

    /**
     * Created and registered once in onCreate; weixin and pengyouquan both send through it, so
     * neither may run before onCreate.
     */
    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // Android requires window features to be requested before content is added, so this call
        // must stay ahead of setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.juanzengdingdan1);

        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        api.registerApp("YOUR_WECHAT_APP_ID");

        Intent in = getIntent();
        // Both extras are null if the launching Intent omits them; the null boxorderId would still
        // be sent as a request parameter.
        boxorderId = in.getStringExtra("boxorderId");
        name = in.getStringExtra("name");

        IntentFilter filter = new IntentFilter(flag);
        // The receiver registered here is removed in onDestroy; each registration needs exactly
        // one matching unregister.
        registerReceiver(successReceiver, filter);
        fanhuijain_layout = (LinearLayout) findViewById(R.id.fanhuijain_layout);
        fanhuijain_layout.setOnClickListener(this);
        biaoti_text = (TextView) findViewById(R.id.biaoti_text);
        biaoti_text.setText(name);
        gouxiangmingcheng = (TextView) findViewById(R.id.gouxiangmingcheng);
        gouxiangshuiang = (TextView) findViewById(R.id.gouxiangshuiang);
        gouxiangjiage = (TextView) findViewById(R.id.gouxiangjiage);
        bianhao = (TextView) findViewById(R.id.bianhao);
        fenxiang_juanzeng = (LinearLayout) findViewById(R.id.fenxiang_juanzeng);
        fenxiang_juanzeng.setOnClickListener(this);
        fenxiang_wode = (LinearLayout) findViewById(R.id.fenxiang_wode);
        // The WeChat target panel stays hidden until the share button is pressed, and hides again
        // once a target is chosen.
        fenxiang_wode.setVisibility(View.GONE);
        tv_wx = (TextView) findViewById(R.id.tv_wx);
        tv_wx.setOnClickListener(this);
        tv_wx_circle = (TextView) findViewById(R.id.tv_wx_circle);
        tv_wx_circle.setOnClickListener(this);
        mySharedPreferences = getSharedPreferences("user", Activity.MODE_PRIVATE);
        userId = mySharedPreferences.getString("userId", "");

        webview = (WebView) findViewById(R.id.webview);
        WebSettings webSettings = webview.getSettings();
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDefaultTextEncodingName("UTF-8");// 设置字符编码
        webview.requestFocus();
        webview.setWebViewClient(new MyWebViewClient());

        // Runs last because its reply writes into the views bound above and into the web view
        // configured just before.
        jicunchaxun();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The share panel is shown right away, before the box-code response arrives.
            case R.id.fenxiang_juanzeng://赠予
                getBoxcode();
                fenxiang_wode.setVisibility(View.VISIBLE);
                break;
            case R.id.fanhuijain_layout:
                finish();
                break;
            case R.id.tv_wx:
                fenxiang_wode.setVisibility(View.GONE);
                weixin();
                break;
            case R.id.tv_wx_circle:
                fenxiang_wode.setVisibility(View.GONE);
                pengyouquan();
                break;
            default:
                break;
        }
    }

    /**
     * The reply comes back through OnMessageResponse with url equal to LOOKCOMMONBOX.
     */
    public void jicunchaxun() {
        PushData pushData = PushData.getInstance();
        RequestParams params = new RequestParams();
        params.addBodyParameter("userlistId", userId);
        params.addBodyParameter("boxorderId", boxorderId);
        pushData.httpClientSendWithToken(params, Constant.LOOKCOMMONBOX, this);
    }

    /**
     * Sends whatever boxId currently holds; before the detail reply is parsed, that is null.
     */
    public void getBoxcode() {
        PushData pushData = PushData.getInstance();
        RequestParams params = new RequestParams();
        params.addBodyParameter("boxId", boxId);
        pushData.httpClientSendWithToken(params, Constant.GETBOXCODE, this);
    }

    @Override
    public void OnMessageResponse(String url, JSONObject jo) throws JSONException {
        // A null body is treated as a network failure, and only a toast is shown.
        if (jo == null) {
            Toast.makeText(this, "连接网络失败，请检查网络", Toast.LENGTH_SHORT).show();
        } else {
            if (url.equals(Constant.GETBOXCODE)) {
                Log.e("获得会员分享", jo.toString());
                // Only code "1" updates data. Any other code leaves the previous value, which may
                // be null.
                if (jo.getString("code").equals("1")) {
                    data = jo.getString("data");
                }
            } else if (url.equals(Constant.LOOKCOMMONBOX)) {//获得捐赠记录详情
                Log.e("寄存查询", jo.toString());
                if (jo.getString("code").equals("1")) {
                    JSONObject datas = jo.getJSONObject("data");
                    // getString throws JSONException when a key is absent. That exception
                    // propagates out of this method and stops the remaining view updates.
                    String dealTime = datas.getString("dealTime");
                    String commoncnt = datas.getString("commoncnt");
                    bianhao.setText("捐赠时间："+dealTime);
                    // Wraps the server's commoncnt fragment in a full page with a UTF-8 meta tag
                    // and a grey 200x200 div style, so the fragment renders with that encoding.
                    String tou = "<html> <head><meta http-equiv=\"content-type\" content=\"text/html;charset=utf-8\"> <style type=\"text/css\">div{width:200px;height:200px; background-color:#DDDDDD;}</style> </head> <body>";
                    String wei = "</body></html>";
                    String zong = tou + commoncnt + wei;
                    webview.loadDataWithBaseURL(null, zong, "text/html", "utf-8", null);
                    JSONArray boxlist = datas.getJSONArray("buyBoxList");
                    // Each pass overwrites the three labels and boxId, so only the last entry
                    // stays visible. With two entries, the second one's name, count, price and
                    // boxId remain, and an empty list leaves the labels and boxId untouched.
                    for (int i = 0; i < boxlist.length(); i++) {
                        JSONObject jot = boxlist.getJSONObject(i);
                        String buyNum = jot.getString("buyNum");
                        String boxName = jot.getString("boxName");
                        String boxPrice = jot.getString("boxPrice");
                        // optString returns an empty string instead of throwing when boxId is
                        // missing, unlike the getString calls above.
                        boxId = jot.optString("boxId");
                        gouxiangmingcheng.setText(boxName);
                        gouxiangshuiang.setText(buyNum);
                        gouxiangjiage.setText(boxPrice);
                    }
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Skipping this would leak the receiver registered in onCreate.
        unregisterReceiver(successReceiver);

    }

    private BroadcastReceiver successReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Every matching broadcast re-sends the detail query, and its reply rewrites the
            // labels, the web view and boxId.
            jicunchaxun();
        }

    };

    // 微信
    public void weixin() {
        // Sends the share link as a webpage message to a single WeChat chat (WXSceneSession).
        WXWebpageObject webpage = new WXWebpageObject();
        // data is assigned only in the GETBOXCODE branch of OnMessageResponse. Until then it is
        // null and concatenates as the text "null".
        webpage.webpageUrl = "http://share.example/wxshow/?sign=2&regnum=" + data;
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = "储物宝";
        msg.description = "http://share.example/wxshow/?sign=2&regnum=" + data;
        Bitmap thumb = BitmapFactory.decodeResource(getResources(), R.drawable.icon_lanucher);
        // The launcher icon is decoded and converted to bytes to serve as the link preview
        // thumbnail.
        msg.thumbData = Util.bmpToByteArray(thumb, true);

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The timestamp-based tag distinguishes this request from earlier ones.
        req.transaction = buildTransaction("webpage");
        req.message = msg;
        req.scene = SendMessageToWX.Req.WXSceneSession;
        api.sendReq(req);
    }

    /**
     * Identical to weixin except for the scene: this posts to the WeChat timeline
     * (WXSceneTimeline).
     */
    public void pengyouquan() {
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = "http://share.example/wxshow/?sign=2&regnum=" + data;
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = "储物宝";
        msg.description = "http://share.example/wxshow/?sign=2&regnum=" + data;
        Bitmap thumb = BitmapFactory.decodeResource(getResources(), R.drawable.icon_lanucher);
        msg.thumbData = Util.bmpToByteArray(thumb, true);

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("webpage");
        req.message = msg;
        req.scene = SendMessageToWX.Req.WXSceneTimeline;
        api.sendReq(req);
    }

    private String buildTransaction(final String type) {
        // With type "webpage" at millisecond 12345 this yields "webpage12345"; a null type yields
        // just "12345".
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    private class MyWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Every URL without "tel:" is reloaded inside this same WebView, while tel links are
            // dropped. Returning true in both cases means no link ever leaves the view.
            if (url.indexOf("tel:") < 0) {

                view.loadUrl(url);
            }
            return true;
        }
    }
}
