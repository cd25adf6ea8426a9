// Stand-in for the WeChat SDK SendMessageToWX: the "share this message" request.
package com.tencent.mm.sdk.modelmsg;

public final class SendMessageToWX {

	private SendMessageToWX() {
	}

	public static class Req {
		/** Share to a chat. */
		public static final int WXSceneSession = 0;
		/** Share to the friends' timeline (Moments). */
		public static final int WXSceneTimeline = 1;

		public String transaction;
		public WXMediaMessage message;
		public int scene;
	}
}
