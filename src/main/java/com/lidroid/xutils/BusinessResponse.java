/*
 * Defines the callback that receives a request's relative path and its parsed JSON reply, which
 * WebClient sets to null when the request fails.
 */
package com.lidroid.xutils;

import org.json.JSONException;
import org.json.JSONObject;

public interface BusinessResponse
{
    public void OnMessageResponse(String url, JSONObject jo) throws JSONException;
}
