// Stand-in for the appkefu support-chat library's KFAPIs: a plain stand-in for the support-chat
// service. There is no chat service here; startChat keeps the chat it was asked to open
// (lastWorkgroup, lastTitle) for a run to read.
package com.appkefu.lib.interfaces;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

public final class KFAPIs {

	/** Workgroup and title of the last startChat. */
	public static volatile String lastWorkgroup;
	public static volatile String lastTitle;

	private KFAPIs() {
	}

	public static void visitorLogin(Context context) {
		Log.d("KFAPIs", "visitorLogin");
	}

	/**
	 * workgroup, chat title, the other side's nickname, show a back button, message alert mode,
	 * notification intent, agent avatar url, show the photo button, show the camera button, and a
	 * last argument the app passes as null.
	 */
	public static void startChat(Context context, String workgroup, String title, String nickname,
			boolean showBack, int alertMode, Intent notifyIntent, String avatarUrl, boolean showPhoto,
			boolean showCamera, Object extra) {
		lastWorkgroup = workgroup;
		lastTitle = title;
		Log.d("KFAPIs", "startChat " + workgroup + " " + title);
	}

	public static void checkKeFuIsOnlineAsync(String workgroup, Context context) {
	}
}
