// Stand-in for the appkefu support-chat library's KFLog: logs through android.util.Log.
package com.appkefu.lib.utils;

import android.util.Log;

public final class KFLog {

	private KFLog() {
	}

	public static void d(String msg) {
		Log.d("KFLog", msg);
	}
}
