/*
 * Wraps the shared HttpUtils instance to POST form parameters to a base URL plus a relative path,
 * and hands the parsed JSON reply to a BusinessResponse. SERVICE_URL is static, so the base URL
 * set through setIPAddress applies to every later send from any caller. Beans become body
 * parameters by reflection over their declared fields and matching getters, and files are added
 * under one shared key before the same send path runs. The cookie methods read and change the
 * cookie list held by the shared HttpUtils.
 */
package com.lidroid.xutils;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;
import java.lang.reflect.Field;
import java.util.List;
import java.util.Locale;

import org.apache.http.cookie.Cookie;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 基于Xutils的封装
 */
public class WebClient
{
    private static HttpUtils httpUtils = HttpUtils.getInstance();
    private static WebClient webClient;
    /**
     * Starts empty, so until setIPAddress runs, the url passed to a send is used as the whole
     * address.
     */
    private static String SERVICE_URL = "";

    /**
     * Creates the instance on the first call and returns that same one on later calls.
     */
    public static WebClient getInstance()
    {
        if (webClient == null)
        {
            webClient = new WebClient();
        }
        return webClient;
    }

    public void setIPAddress(String url)
    {
        SERVICE_URL = url;
    }
    
    public List<Cookie> getCookies()
    {
    	  return httpUtils.getCookie().getCookies();
    }
    
    public void setCookie(Cookie object)
    {
    	httpUtils.getCookie().getCookies().add(object);
    }

    public void cleanCookies()
    {
    	httpUtils.getCookie().getCookies().clear();
    }

    /**
     * The relative url, not the full address, is passed back to the handler, so one handler can
     * tell its different requests apart.
     */
    public void httpClientSend(final BusinessResponse response, RequestParams params, final String url)
    {
        httpUtils.send(HttpRequest.HttpMethod.POST, SERVICE_URL + url, params, new RequestCallBack<String>()
        {
            @Override
            public void onFailure(HttpException exception, String s)
            {
                try
                {
                    // A failure reaches the handler as a null object instead of an exception.
                    response.OnMessageResponse(url, null);
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                }
            }

            @Override
            public void onSuccess(ResponseInfo<String> stringResponseInfo)
            {

                try
                {
                    // A body that is not a JSON object throws here, so the handler is not called
                    // at all for that reply.
                    JSONObject jo = new JSONObject(stringResponseInfo.result);
                    response.OnMessageResponse(url, jo);
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                }
            }
        });
    }

    public void httpClientSend(Object object, String url, BusinessResponse response)
    {
        // convertBean returns null for a null bean or on any reflection error, and that null is
        // passed on as the params.
        RequestParams params = convertBean(object);
        httpClientSend(response, params, url);
    }

    protected void httpClientSendFile(BusinessResponse response, RequestParams params, String url, File... files)
    {
        for (File file : files)
        {
            // Every file is added under the same "file" name, so several files share one parameter
            // name.
            params.addBodyParameter("file", file);
        }
        httpClientSend(response, params, url);
    }

    public RequestParams convertBean(Object bean)
    {
        RequestParams params = null;
        if (bean == null)
        {
            return null;
        }
        try
        {
            Class<? extends Object> type = bean.getClass();
            params = new RequestParams();
            // Only fields declared on the bean's own class are read, and each needs a public
            // no-argument getter named "get" plus the capitalised field name; for example, field
            // userId needs getUserId.
            Field[] fields = type.getDeclaredFields();
            for (Field field : fields)
            {
                Object result = type.getMethod("get" + convertFirstToUpperCase(field.getName())).invoke(bean);
                // Null values are left out rather than sent as empty parameters.
                if (result != null)
                {
                    params.addBodyParameter(field.getName(), result.toString());
                }
            }

        }
        catch (Exception e)
        {
            e.printStackTrace();
            // One field without a matching getter makes the whole conversion return null, not a
            // partial set.
            params = null;
        }
        return params;
    }

    public static final String convertFirstToUpperCase(String temp)
    {
        String first = temp.substring(0, 1);
        String other = temp.substring(1, temp.length());
        // Throws on an empty string; for example, "boxId" becomes "BoxId".
        return first.toUpperCase(Locale.CHINESE) + other;
    }
}
