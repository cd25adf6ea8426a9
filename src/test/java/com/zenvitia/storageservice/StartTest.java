/*
 * Starts MainActivity with Robolectric against the fake server from AppTestBase, with no login
 * call. It checks the home tiles, that the gongyi_layout and wode_layout tabs open LoginActivity
 * until a login succeeds while keeping one content child per tab, and that a newer server version
 * raises an update dialog quoting both versions.
 */
package com.zenvitia.storageservice;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The app's start: the home tab, the bottom tabs, and the version check. */
public class StartTest extends AppTestBase {

	private MainActivity start() throws Exception {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Every test gets the activity only after settle(), so the work queued during launch has
		// run before the screen is read.
		settle();
		return activity;
	}

	@Test
	public void startsOnHomeTabWithTiles() throws Exception {
		MainActivity activity = start();
		String shown = texts(activity.findViewById(R.id.content));
		assertTrue(shown, shown.contains("储物箱") && shown.contains("购箱") && shown.contains("订单"));
		// With the default version data, no update dialog may appear.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void tabsOpenLoginWhenNobodyIsLoggedIn() throws Exception {
		MainActivity activity = start();
		// Whatever the launch itself started is read off first, so the next intent read belongs to
		// the tab tap.
		nextStarted(activity);
		click(activity, R.id.gongyi_layout);
		settle();
		Intent intent = nextStarted(activity);
		assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());
		click(activity, R.id.wode_layout);
		settle();
		intent = nextStarted(activity);
		assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());
		click(activity, R.id.homePage_layout);
		settle();
		assertTrue(texts(activity.findViewById(R.id.content)).contains("储物箱"));
		// each tap still opens the login; one fragment stays per tab, and logging in shows 我
		click(activity, R.id.wode_layout);
		settle();
		intent = nextStarted(activity);
		assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
		assertEquals(3, ((ViewGroup) activity.findViewById(R.id.content)).getChildCount());
		((EditText) login.findViewById(R.id.login_shoujihao)).setText("13800000001");
		((EditText) login.findViewById(R.id.login_mima)).setText("123456");
		click(login, R.id.login_layout);
		// After login, the content area's nickname field must read 测试用户 without another tab tap.
		waitFor(() -> "测试用户".equals(text(activity.findViewById(R.id.content), R.id.tv_me_nickName)));
		assertEquals(3, ((ViewGroup) activity.findViewById(R.id.content)).getChildCount());
	}

	@Test
	public void newerVersionShowsUpdateDialog() throws Exception {
		// Version code 99 and name 9.9 make the server's version the newer one; the message must
		// then name both 9.9 and 1.0.
		server.data.getAsJsonObject("version").addProperty("code", 99);
		server.data.getAsJsonObject("version").addProperty("name", "9.9");
		start();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowAlertDialog.getLatestAlertDialog() != null;
			}
		});
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The message is read through the dialog's Robolectric shadow, which is extracted from the
		// AlertDialog.
		String message = ((ShadowAlertDialog) org.robolectric.shadow.api.Shadow.extract(dialog)).getMessage().toString();
		assertTrue(message, message.contains("9.9") && message.contains("1.0"));
	}
}
