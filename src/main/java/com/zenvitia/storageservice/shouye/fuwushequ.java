/*
 * Shows one news article as HTML. The title comes from the "name" extra, and the "newsid" extra is
 * sent to SHOWNEWS once, in onCreate. An answer with code "1" loads data.content into the WebView;
 * any other code, or no answer at all, shows a message instead.
 */
package com.zenvitia.storageservice.shouye;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenvitia.storageservice.BaseActivity;
import com.zenvitia.storageservice.R;
import com.zenvitia.storageservice.utils.Constant;
import com.zenvitia.storageservice.utils.PushData;
import com.lidroid.xutils.BusinessResponse;
import com.lidroid.xutils.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 服务社区 / 用户指南: shows the news page "newsid" (SHOWNEWS) under the title "name".
 */
public class fuwushequ extends BaseActivity implements View.OnClickListener, BusinessResponse {
	private LinearLayout fanhuijain_layout;
	private TextView biaoti_text;
	private WebView webview;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fuwushequ);
		Umeng("fuwushequ_id");
		fanhuijain_layout = (LinearLayout) findViewById(R.id.fanhuijain_layout);
		fanhuijain_layout.setOnClickListener(this);
		biaoti_text = (TextView) findViewById(R.id.biaoti_text);
		biaoti_text.setText(getIntent().getStringExtra("name"));
		webview = (WebView) findViewById(R.id.webview);

		RequestParams params = new RequestParams();
		// Only newsid is sent; no user id goes with this request.
		params.addBodyParameter("newsid", getIntent().getStringExtra("newsid"));
		PushData.getInstance().httpClientSendWithToken(params, Constant.SHOWNEWS, this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.fanhuijain_layout) {
			finish();
		}
	}

	@Override
	public void OnMessageResponse(String url, JSONObject jo) throws JSONException {
		if (jo == null) {
			showMessage("连接网络失败，请检查网络");
		} else if (jo.getString("code").equals("1")) {
			JSONObject data = jo.getJSONObject("data");
			// With a null base URL, relative links and images in the content have nothing to
			// resolve against; the text is loaded as UTF-8 HTML.
			webview.loadDataWithBaseURL(null, data.getString("content"), "text/html", "utf-8", null);
		} else {
			showMessage(jo.getString("msg"));
		}
	}
}
