/*
 * Sends form POST requests through a shared xUtils HttpUtils and returns the outcome to a
 * BusinessResponse callback. A screen takes the singleton from getInstance and passes
 * RequestParams with a relative endpoint name from Constant. Later it receives OnMessageResponse
 * with that same name and either the parsed JSON body or null when the request failed. The
 * singleton also holds a price string and a boolean that other code can set and read.
 */
package com.zenvitia.storageservice.utils;

import android.util.Log;

import com.lidroid.xutils.BusinessResponse;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class PushData {
	/**
	 * Static but assigned in the constructor, so each new PushData replaces the client that every
	 * instance uses.
	 */
	private static HttpUtils httpUtils;
	public PushData() {
		httpUtils = HttpUtils.getInstance();
	}
	private static PushData pushData;
	private String washCarPrice="";
			
	public String getWashCarPrice() {
		return washCarPrice;
	}
	
	
	public void setWashCarPrice(String washCarPrice) {
		this.washCarPrice = washCarPrice;
	}

	
	private boolean wash;
	public boolean isWash() {
		return wash;
	}

	public void setWash(boolean wash) {
		this.wash = wash;
	}

	/**
	 * Creates the instance on the first call. Later calls return that same object.
	 */
	public static PushData getInstance() {
		if (pushData == null) {
			pushData = new PushData();
		}
		return pushData;
	}

	/**
	 * Rewrites the shared base address for the whole app, not just for this instance.
	 */
	public void setIPAddress(String url) {
		Constant.SERVER_URL = url;
	}


	public void httpClientSendWithToken(RequestParams requestParams,
			final String url, final BusinessResponse response) {
		// Forwards to httpClientSend unchanged except for the argument order.
		httpClientSend(response, requestParams, url);
		
	}

	public void httpClientSend(final BusinessResponse response,
            RequestParams params, final String url) {
        // The full address is resolved here at send time: Constant.SERVER_URL plus the relative
        // name.
        httpUtils.send(HttpRequest.HttpMethod.POST, Constant.SERVER_URL + url, params, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException arg0, String arg1) {
                try {
                	Log.e("url", Constant.SERVER_URL + url);
                	Log.e("fail", "failing");
                    // A null body is the failure signal, so every callback must test for null
                    // before reading it.
                    response.OnMessageResponse(url, null);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onSuccess(ResponseInfo<String> arg0) {
                Log.e("success", "successing");
                try {
                    // If the body is not valid JSON, or the callback throws, the catch below only
                    // logs. In that case the caller gets no callback at all.
                    JSONObject jo = new JSONObject(arg0.result);
                    response.OnMessageResponse(url, jo);
                } catch (Exception e) {
                    Log.e("error", e.toString());
                }
            }
        });
	}
	
}
