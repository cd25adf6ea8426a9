// Stand-in for the WeChat SDK WXAPIFactory: a plain stand-in for the WeChat app. There is no
// WeChat here; it accepts every share request and keeps the last one (lastReq) for a run to read.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.util.Log;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;

public final class WXAPIFactory {

	/** The app id last given to registerApp. */
	public static volatile String registeredAppId;
	/** The last request given to sendReq. */
	public static volatile SendMessageToWX.Req lastReq;

	private WXAPIFactory() {
	}

	public static IWXAPI createWXAPI(Context context, String appId) {
		return new IWXAPI() {
			@Override
			public boolean registerApp(String appId) {
				registeredAppId = appId;
				return true;
			}

			@Override
			public boolean sendReq(SendMessageToWX.Req req) {
				lastReq = req;
				Log.i("WXAPI", "sendReq " + req.transaction + " scene " + req.scene);
				return true;
			}
		};
	}
}
