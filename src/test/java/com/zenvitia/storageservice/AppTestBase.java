package com.zenvitia.storageservice;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.TextView;

import com.lidroid.xutils.BusinessResponse;
import com.lidroid.xutils.http.RequestParams;
import com.zenvitia.storageservice.server.StubServer;
import com.zenvitia.storageservice.utils.PushData;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Starts the backend replacement on a free port and points the app at it. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	protected StubServer server;

	@Before
	public void startServer() throws Exception {
		server = new StubServer(dataPath()).start(0);
		System.setProperty("storageservice.server", server.url());
		PushData.getInstance().setIPAddress(server.url());
	}

	/** Lets replies still on their way arrive within this test, not in the next one's set-up. */
	@After
	public void stopServer() throws Exception {
		for (int i = 0; i < 20 && (i == 0 || busy()); i++) {
			settle();
		}
		server.stop();
		settle();
		// Takes this test's windows (activities, dialogs) off the screen, so that nothing that
		// still reaches them lays them out while the next test is being set up.
		WindowManagerGlobal windows = WindowManagerGlobal.getInstance();
		for (String name : windows.getViewRootNames()) {
			windows.removeView(windows.getRootView(name), true);
		}
	}

	/** A request or a picture is still loading on its thread. */
	private static boolean busy() {
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if ((t.getName().equals("HttpUtils") || t.getName().startsWith("uil-pool"))
					&& t.getState() == Thread.State.RUNNABLE) {
				return true;
			}
		}
		return false;
	}

	/** The data file or folder the server loads. */
	protected String dataPath() {
		return "stubs/server/data";
	}

	protected static Context context() {
		return RuntimeEnvironment.getApplication();
	}

	/** Logs the given user in as LoginActivity does: prefs "user". */
	protected static void login(String userId) {
		context().getSharedPreferences("user", Context.MODE_PRIVATE).edit()
				.putString("userId", userId).commit();
	}

	/** Runs the main looper until the condition holds (replies arrive on other threads). */
	protected static void waitFor(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 500; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			Thread.sleep(10);
		}
		assertTrue("timed out", condition.call());
	}

	/** Lets pending replies arrive: runs the main looper for a while. */
	protected static void settle() throws Exception {
		for (int i = 0; i < 30; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
	}

	/** Sends a request as the app does (field, value, field, value ...) and returns the reply. */
	protected static JSONObject post(String endpoint, String... fields) throws Exception {
		RequestParams params = new RequestParams();
		for (int i = 0; i < fields.length; i += 2) {
			params.addBodyParameter(fields[i], fields[i + 1]);
		}
		final JSONObject[] reply = new JSONObject[1];
		PushData.getInstance().httpClientSendWithToken(params, endpoint, new BusinessResponse() {
			public void OnMessageResponse(String url, JSONObject jo) {
				reply[0] = jo;
			}
		});
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return reply[0] != null;
			}
		});
		return reply[0];
	}

	protected static Intent nextStarted(Activity activity) {
		return shadowOf(activity).getNextStartedActivity();
	}

	protected static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	protected static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
	}

	protected static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** Every visible text under the view, joined by newlines. */
	protected static String texts(View v) {
		if (v.getVisibility() != View.VISIBLE) {
			return "";
		}
		StringBuilder sb = new StringBuilder();
		if (v instanceof TextView) {
			sb.append(((TextView) v).getText()).append('\n');
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				sb.append(texts(((ViewGroup) v).getChildAt(i)));
			}
		}
		return sb.toString();
	}
}
