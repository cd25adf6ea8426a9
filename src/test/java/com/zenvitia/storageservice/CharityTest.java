/*
 * Checks the 公益 tab of MainActivity and the project page WelfareGoodsActivity as user 1001, who is
 * logged in before every test. Projects are read through the tab's list adapter. The user's
 * default project is read back from the server's "users" record (commonId), so each test checks
 * both the screen and the stored state. The project page is built directly from an intent carrying
 * commonId and is treated as ready once its title has text.
 */
package com.zenvitia.storageservice;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.zenvitia.storageservice.bean.ActivityBean;
import com.zenvitia.storageservice.gongyi.WelfareGoodsActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The 公益 tab: the project list, the default project and a project's page. */
public class CharityTest extends AppTestBase {

	@Before
	public void logIn() {
		login("1001");
	}

	/** MainActivity's 公益 tab once its list has loaded. */
	private ListView projects() throws Exception {
		final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		click(main, R.id.gongyi_layout);
		// The list may not exist until the tab is shown, hence the null checks; three rows is the
		// full project list in the server data.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				ListView list = (ListView) main.findViewById(R.id.lv_service);
				return list != null && list.getAdapter() != null && list.getAdapter().getCount() == 3;
			}
		});
		return (ListView) main.findViewById(R.id.lv_service);
	}

	private String defaultOf(String userId) {
		com.google.gson.JsonElement id = server.find("users", "userlistId", userId).get("commonId");
		// A user record with no commonId field gives "", which the tests read as no default set.
		return id == null ? "" : id.getAsString();
	}

	private static WelfareGoodsActivity page(String commonId) throws Exception {
		final WelfareGoodsActivity page = Robolectric.buildActivity(WelfareGoodsActivity.class,
				new Intent().putExtra("commonId", commonId)).setup().get();
		// Waiting on the title keeps the asserts from running before the page has filled in.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return text(page.getWindow().getDecorView(), R.id.tv_title).length() > 0;
			}
		});
		return page;
	}

	@Test
	public void listsProjects() throws Exception {
		ListView list = projects();
		String first = texts(list.getAdapter().getView(0, null, list));
		assertTrue(first, first.contains("山区儿童冬衣") && first.contains("把闲置的冬衣捐给山区的孩子"));
		assertTrue(texts(list.getAdapter().getView(2, null, list)).contains("旧物义卖"));
	}

	/**
	 * The set_as_default button of row 1 turns that row's bean flag to "1" and stores 9502 as user
	 * 1001's default, and only that row shows the moren mark.
	 */
	@Test
	public void setsDefaultFromTheList() throws Exception {
		final ListView list = projects();
		list.getAdapter().getView(1, null, list).findViewById(R.id.set_as_default).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ((ActivityBean) list.getAdapter().getItem(1)).getIsdefault().equals("1");
			}
		});
		assertEquals("9502", defaultOf("1001"));
		assertEquals(View.VISIBLE, list.getAdapter().getView(1, null, list).findViewById(R.id.moren).getVisibility());
		assertEquals(View.INVISIBLE, list.getAdapter().getView(0, null, list).findViewById(R.id.moren).getVisibility());
	}

	/**
	 * On the page the button text switches to 已默认 with a 设置成功 toast, and only user 1001's default
	 * changes, since user 1002 still has none.
	 */
	@Test
	public void setsDefaultFromItsPage() throws Exception {
		final WelfareGoodsActivity page = page("9503");
		assertEquals("设为默认", text(page.getWindow().getDecorView(), R.id.sheweimoren_welfare));
		click(page, R.id.sheweimoren_welfare);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return text(page.getWindow().getDecorView(), R.id.sheweimoren_welfare).equals("已默认");
			}
		});
		assertEquals("设置成功", toast());
		assertEquals("9503", defaultOf("1001"));
		assertEquals("", defaultOf("1002"));
	}

	/**
	 * Tapping row 0 starts the page with commonId 9501. There, btn_submit shows the share panel,
	 * and tv_wx sends a web page message to a WeChat chat whose link ends with that project id.
	 */
	@Test
	public void opensProjectPageAndSharesIt() throws Exception {
		ListView list = projects();
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		Intent intent = nextStarted((android.app.Activity) list.getContext());
		assertEquals("9501", intent.getStringExtra("commonId"));
		WelfareGoodsActivity page = page(intent.getStringExtra("commonId"));
		assertEquals("山区儿童冬衣", text(page.getWindow().getDecorView(), R.id.tv_title));
		click(page, R.id.btn_submit);
		assertEquals(View.VISIBLE, page.findViewById(R.id.fenxiang_wode).getVisibility());
		click(page, R.id.tv_wx);
		SendMessageToWX.Req req = WXAPIFactory.lastReq;
		assertEquals(SendMessageToWX.Req.WXSceneSession, req.scene);
		assertTrue(((WXWebpageObject) req.message.mediaObject).webpageUrl.endsWith("commonid=9501"));
	}

	/**
	 * Set_as_default_welfare is called directly. An unknown project id shows 公益项目不存在, and on a
	 * page opened logged out it shows 请先登录 and leaves user 1001 without a default.
	 */
	@Test
	public void defaultNeedsAProjectAndAUser() throws Exception {
		WelfareGoodsActivity page = Robolectric.buildActivity(WelfareGoodsActivity.class,
				new Intent().putExtra("commonId", "9999")).setup().get();
		page.Set_as_default_welfare();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "公益项目不存在".equals(toast());
			}
		});
		login("");
		page = page("9501");
		page.Set_as_default_welfare();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "请先登录".equals(toast());
			}
		});
		assertEquals("", defaultOf("1001"));
	}
}
