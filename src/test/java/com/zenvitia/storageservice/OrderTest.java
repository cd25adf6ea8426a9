/*
 * Drives the order screens of logged-in user 1001 with Robolectric against the fake server from
 * AppTestBase. It covers the order hub's buttons, the five typed lists built by
 * GouXiangDingDanActivity, each type's paid and unpaid detail screens, and the share and hand-over
 * lists with their accept and withdraw dialogs. The helpers check a started intent's target before
 * building it, read list rows by inflating each adapter view, and tap rows and dialog buttons.
 * Each change is then checked both in the server's JSON lists and in the refreshed rows. The final
 * test posts straight to the endpoints to pin their ownership and once-only rules.
 */
package com.zenvitia.storageservice;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.zenvitia.storageservice.shouye.dingdan.DingDanShouYeActivity;
import com.zenvitia.storageservice.shouye.dingdan.gongxiang.GongXiangLieBiaoActivity;
import com.zenvitia.storageservice.shouye.dingdan.gouxiang.GouXiangDingDanActivity;
import com.zenvitia.storageservice.shouye.dingdan.gouxiang.GouXiangDingDanXiangQing1Activity;
import com.zenvitia.storageservice.shouye.dingdan.gouxiang.GouXiangDingDanXiangQingActivity;
import com.zenvitia.storageservice.shouye.dingdan.jicun.JiCunDingDanXiangQing1Activity;
import com.zenvitia.storageservice.shouye.dingdan.jicun.JiCunDingDanXiangQingActivity;
import com.zenvitia.storageservice.shouye.dingdan.juanzeng.JuanZengDingDanXiangQing1Activity;
import com.zenvitia.storageservice.shouye.dingdan.juanzeng.JuanZengDingDanXiangQingActivity;
import com.zenvitia.storageservice.shouye.dingdan.quhui.QuHuiDingDanXiangQing1Activity;
import com.zenvitia.storageservice.shouye.dingdan.quhui.QuHuiDingDanXiangQingActivity;
import com.zenvitia.storageservice.shouye.dingdan.xufei.XuFeiDingDanXiangQing1Activity;
import com.zenvitia.storageservice.shouye.dingdan.xufei.XuFeiDingDanXiangQingActivity;
import com.zenvitia.storageservice.shouye.dingdan.zhuanjiao.ZhuanJiaoLieBiaoActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Orders: the hub, the lists by type, every order's detail, shares and hand-overs. */
public class OrderTest extends AppTestBase {

	@Before
	public void logIn() {
		// Runs before each test, so every screen and every post expectation below assumes user
		// 1001 is logged in.
		login("1001");
	}

	private static <T extends Activity> T open(Class<T> cls, Intent intent) {
		// The target is checked before building, so a wrong destination fails with both class
		// names instead of a later cast or launch error.
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		// setup() takes the activity through creation up to resumed and visible, so its views
		// exist when the helpers read them.
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** Waits until the list shows n rows that contain the text; returns them as one text. */
	private static String rows(Activity a, int id, final int n, final String expect) throws Exception {
		final ListView list = (ListView) a.findViewById(id);
		final StringBuilder sb = new StringBuilder();
		// The condition is rebuilt from scratch on each check: the builder is cleared, every row
		// is inflated fresh through the adapter, and the check passes only when the count equals n
		// exactly and the joined text contains expect. An empty expect always matches, so rows(a,
		// id, 2, "") waits for exactly two rows of any content.
		waitFor(() -> {
			sb.setLength(0);
			for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
				sb.append(texts(list.getAdapter().getView(i, null, list)));
			}
			return list.getAdapter() != null && list.getAdapter().getCount() == n && sb.toString().contains(expect);
		});
		// The text from the last check is returned, so callers can assert on the very rows that
		// satisfied the wait.
		return sb.toString();
	}

	private static void tapRow(Activity a, int id, int n) {
		ListView list = (ListView) a.findViewById(id);
		// The row's freshly inflated view is passed along with n as both position and id, so the
		// list's item click listener receives position n.
		list.performItemClick(list.getAdapter().getView(n, null, list), n, n);
	}

	private static void waitShown(final Activity a, final String text) throws Exception {
		// The match runs against all text under the window's decor view, so the text may sit
		// anywhere on the screen.
		waitFor(() -> texts(a.getWindow().getDecorView()).contains(text));
	}

	/** Taps a button of the accept/withdraw dialog that a row opened. */
	private static void dialogButton(int id) {
		// Only the most recently shown dialog is used, so call this right after the tap that opens
		// it.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getWindow().findViewById(id).performClick();
	}

	private JsonObject record(String list, String id) {
		return server.find(list, "orderId", id);
	}


	private static GouXiangDingDanActivity list(String type) {
		// The name extra is "订单" plus the type; the detail test later expects a detail title of
		// "订单" + t + "详情".
		return Robolectric.buildActivity(GouXiangDingDanActivity.class,
				new Intent().putExtra("type", type).putExtra("name", "订单" + type)).setup().get();
	}

	@Test
	public void hubOpensEachList() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		settle();
		// Intents started by the main screen's own launch are drained first, looping until
		// nextStarted gives null, so the intent read after tapping rl_order belongs to that tap.
		while (nextStarted(main) != null) {
		}
		click(main, R.id.rl_order);
		DingDanShouYeActivity hub = open(DingDanShouYeActivity.class, nextStarted(main));
		// The order of ids fixes the type extra: the i-th button must open the typed list with
		// type i + 1, so dingdan_quhui at index 3 expects "4".
		int[] ids = { R.id.dingdan_gouxiang, R.id.dingdan_jicun, R.id.dingdan_xufei, R.id.dingdan_quhui, R.id.dingdan_yimai };
		for (int i = 0; i < ids.length; i++) {
			click(hub, ids[i]);
			Intent intent = nextStarted(hub);
			assertEquals(GouXiangDingDanActivity.class.getName(), intent.getComponent().getClassName());
			assertEquals(String.valueOf(i + 1), intent.getStringExtra("type"));
		}
		// The share and hand-over buttons open their own list screens instead of the typed list.
		click(hub, R.id.dingdan_gongxiang);
		assertEquals(GongXiangLieBiaoActivity.class.getName(), nextStarted(hub).getComponent().getClassName());
		click(hub, R.id.dingdan_zhuanjiao);
		assertEquals(ZhuanJiaoLieBiaoActivity.class.getName(), nextStarted(hub).getComponent().getClassName());
	}

	@Test
	public void eachListShowsOrdersOfItsType() throws Exception {
		// codes[t - 1] is the code prefix for type t. Each list must show codes ending in 01 and
		// 02; for example, type 2 shows JC7201 and JC7202, one paid and one unpaid, each in a
		// single box.
		String[] codes = { "GX71", "JC72", "XF73", "QH74", "JZ75" };
		for (int t = 1; t <= 5; t++) {
			String shown = rows(list(String.valueOf(t)), R.id.gouxiang_list, 2, "");
			assertTrue(shown, shown.contains("订单编号：" + codes[t - 1] + "01\n") && shown.contains("订单编号：" + codes[t - 1] + "02\n")
					&& shown.contains("状态：已付款") && shown.contains("状态：未付款") && shown.contains("箱子：1"));
		}
		// a reload (after an order elsewhere) takes the old rows off at once, before its reply
		GouXiangDingDanActivity a = list("1");
		rows(a, R.id.gouxiang_list, 2, "");
		// The broadcast is handled and the looper is idled for a second while this thread holds
		// server's lock, and the list must already have no children at that point.
		synchronized (server) {
			a.sendBroadcast(new Intent("GouXiangDingDanActivity"));
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			assertEquals(0, ((ListView) a.findViewById(R.id.gouxiang_list)).getChildCount());
		}
		// After the lock is released, the reload's two rows must return, including GX7101.
		rows(a, R.id.gouxiang_list, 2, "GX7101");
	}

	@Test
	@SuppressWarnings("unchecked")
	public void eachOrderOpensItsDetailAndUnpaidOnesPayAgain() throws Exception {
		// a deposit order as the local-box area makes it: one box, kuaijifei, creattime, addressId
		server.list("orders").add(JsonParser.parseString("{boxorderId:'7203',userlistId:'1001',type:'2',state:'0',"
				+ "code:'JC7203',creattime:'2016-06-01 08:00:00',boxId:'2002',boxName:'书籍箱',rentmoney:'30.00',"
				+ "kuaijifei:'12.00',couponmoney:'0.00',totalmoney:'42.00',addressId:'9101',boxNum:'1'}"));
		// Each pair holds the screen for the paid order, row 0, and the screen for the unpaid one,
		// row 1.
		Class<?>[][] screens = { { GouXiangDingDanXiangQing1Activity.class, GouXiangDingDanXiangQingActivity.class },
				{ JiCunDingDanXiangQing1Activity.class, JiCunDingDanXiangQingActivity.class },
				{ XuFeiDingDanXiangQing1Activity.class, XuFeiDingDanXiangQingActivity.class },
				{ QuHuiDingDanXiangQing1Activity.class, QuHuiDingDanXiangQingActivity.class },
				{ JuanZengDingDanXiangQing1Activity.class, JuanZengDingDanXiangQingActivity.class } };
		// This text marks each paid screen as loaded; the donation screen is recognised by its
		// time line, not by an order number.
		String[] paid = { "订单号：GX7101", "订单号：JC7201", "订单号：XF7301", "订单号：QH7401", "捐赠时间：2016-05-03 10:00:00" };
		String[] unpaid = { "GX7102", "JC7202", "XF7302", "QH7402", "JZ7502" };
		for (int t = 1; t <= 5; t++) {
			GouXiangDingDanActivity list = list(String.valueOf(t));
			// Type 2 has three rows because the deposit order 7203 added above joins JC7201 and
			// JC7202.
			rows(list, R.id.gouxiang_list, t == 2 ? 3 : 2, "");
			tapRow(list, R.id.gouxiang_list, 0);
			Activity detail = open((Class<Activity>) screens[t - 1][0], nextStarted(list));
			waitShown(detail, paid[t - 1]);
			assertEquals("订单" + t + "详情", text(detail.getWindow().getDecorView(), R.id.biaoti_text));
			if (t == 1) {
				// Only the type-1 screen checks fees: the coupon field and the shipping field
				// joined by a space, here no discount and 10.00 shipping.
				assertEquals("-￥0.00 ￥10.00", text(detail.getWindow().getDecorView(), R.id.chuwujuan_jicun) + " "
						+ text(detail.getWindow().getDecorView(), R.id.kuaijifei));
			}
			tapRow(list, R.id.gouxiang_list, 1);
			detail = open((Class<Activity>) screens[t - 1][1], nextStarted(list));
			waitShown(detail, "订单号：" + unpaid[t - 1]);
			assertTrue(texts(detail.getWindow().getDecorView()).contains("状态：未付款"));
			// The toast count is taken before the tap, so the wait needs a new 支付失败 toast and not
			// the one left by the previous type's pass.
			int toasts = ShadowToast.shownToastCount();
			click(detail, R.id.tijiaobingzhifu);
			waitFor(() -> ShadowToast.shownToastCount() > toasts && "支付失败".equals(toast()));
		}
		GouXiangDingDanActivity list = list("2");
		rows(list, R.id.gouxiang_list, 3, "");
		// Row 2 of type 2 is order 7203 added at the start. Its detail must show the box line, the
		// order's kuaijifei, totalmoney and creattime, and the name 张三.
		tapRow(list, R.id.gouxiang_list, 2);
		Activity deposit = open(JiCunDingDanXiangQingActivity.class, nextStarted(list));
		waitShown(deposit, "书籍箱  ￥30.00 × 1");
		String shown = texts(deposit.getWindow().getDecorView());
		assertTrue(shown, shown.contains("快递费：￥12.00") && shown.contains("总计：￥42.00") && shown.contains("张三")
				&& shown.contains("下单时间：2016-06-01 08:00:00"));
	}

	@Test
	public void donationShareCarriesBoxCode() throws Exception {
		// The detail screen is opened directly with a boxorderId instead of from a list.
		JuanZengDingDanXiangQing1Activity a = open(JuanZengDingDanXiangQing1Activity.class, new Intent(context(),
				JuanZengDingDanXiangQing1Activity.class).putExtra("boxorderId", "7501").putExtra("name", "捐赠订单详情"));
		waitShown(a, "已捐图书箱");
		click(a, R.id.fenxiang_juanzeng);
		// the box code arrives with the GETBOXCODE reply; until then the link ends in "null"
		waitFor(() -> {
			// Each check taps the share button again, so lastReq is replaced by a request built
			// with whatever box code has arrived by then.
			click(a, R.id.tv_wx);
			return ((WXWebpageObject) WXAPIFactory.lastReq.message.mediaObject).webpageUrl.endsWith("regnum=BX20160202");
		});
		// The request must target the chat-session scene.
		assertEquals(SendMessageToWX.Req.WXSceneSession, WXAPIFactory.lastReq.scene);
	}

	@Test
	public void shareListAcceptsOneAndCancelsOne() throws Exception {
		// Share 7709 is sent by 1001 and waits in state 0, so it is the single 家庭相册 row of 1001's
		// own list.
		server.list("shares").add(JsonParser.parseString("{orderId:'7709',userlistId:'1001',receiveId:'1002',spaceId:'3001',"
				+ "name:'家庭相册',operName:'测试用户',receiveName:'好友',state:'0'}"));
		GongXiangLieBiaoActivity a;
		synchronized (server) { // the received list's reply is still on its way when the tab changes
			a = Robolectric.buildActivity(GongXiangLieBiaoActivity.class).setup().get();
			click(a, R.id.wodegongxiangliebiao);
		}
		settle();
		rows(a, R.id.gongxiang_list, 1, "家庭相册");
		click(a, R.id.pongyougongxianggeiwode);
		// The received tab must show two rows from 好友, a 相册 and a 箱子.
		String shown = rows(a, R.id.gongxiang_list, 2, "");
		assertTrue(shown, shown.contains("好友的相册\n共享人：好友\t\t接收人：测试用户") && shown.contains("好友的箱子"));
		tapRow(a, R.id.gongxiang_list, 0);
		// On a received row the yuding_btn_quxiao button accepts: share 7701 moves to state 1 and
		// its row gains （接受）.
		dialogButton(R.id.yuding_btn_quxiao);
		waitFor(() -> "1".equals(record("shares", "7701").get("state").getAsString()));
		rows(a, R.id.gongxiang_list, 2, "好友的相册（接受）");

		click(a, R.id.wodegongxiangliebiao);
		rows(a, R.id.gongxiang_list, 1, "家庭相册");
		tapRow(a, R.id.gongxiang_list, 0);
		// On an own row yuding_btn_queren withdraws: share 7709 moves to state 3 and its row reads
		// （撤销）.
		dialogButton(R.id.yuding_btn_queren);
		waitFor(() -> "3".equals(record("shares", "7709").get("state").getAsString()));
		rows(a, R.id.gongxiang_list, 1, "家庭相册（撤销）");
	}

	@Test
	public void transferListAcceptsOneAndRefusesOne() throws Exception {
		// Move 7719 is sent by 1001 and still pending, so it is what the own list shows once that
		// tab is opened.
		server.list("moves").add(JsonParser.parseString("{orderId:'7719',userlistId:'1001',receiveId:'1002',boxId:'2002',"
				+ "name:'书籍箱',operName:'测试用户',receiveName:'好友',state:'0'}"));
		ZhuanJiaoLieBiaoActivity a = Robolectric.buildActivity(ZhuanJiaoLieBiaoActivity.class).setup().get();
		String shown = rows(a, R.id.zhuanjiao_list, 2, "");
		assertTrue(shown, shown.contains("好友的箱子\n转交人：好友\t\t接收人：测试用户") && shown.contains("好友的相册"));
		tapRow(a, R.id.zhuanjiao_list, 0);
		// yuding_btn_quxiao accepts the first hand-over, and box 2301 becomes owned by 1001.
		dialogButton(R.id.yuding_btn_quxiao);
		waitFor(() -> "1001".equals(server.find("boxes", "boxId", "2301").get("userlistId").getAsString()));
		rows(a, R.id.zhuanjiao_list, 2, "好友的箱子（接受）");
		tapRow(a, R.id.zhuanjiao_list, 1);
		// yuding_btn_queren refuses the second: move 7712 reaches state 4, and space 3101 stays
		// with 1002.
		dialogButton(R.id.yuding_btn_queren);
		waitFor(() -> "4".equals(record("moves", "7712").get("state").getAsString()));
		assertEquals("1002", server.find("spaces", "spaceId", "3101").get("userlistId").getAsString());
		rows(a, R.id.zhuanjiao_list, 2, "好友的相册（拒绝）");

		click(a, R.id.wodezhuanjiaoliebiao);
		rows(a, R.id.zhuanjiao_list, 1, "书籍箱");
	}

	@Test
	public void orderShareAndTransferRules() throws Exception {
		// Order 7101 is reported missing to user 1002 by lookBuyBoxOrder and to user 1001 by
		// lookstoreBox.
		assertEquals("订单不存在", post("lookBuyBoxOrder.ashx", "userlistId", "1002", "boxorderId", "7101").getString("msg"));
		assertEquals("订单不存在", post("lookstoreBox.ashx", "userlistId", "1001", "boxorderId", "7101").getString("msg"));
		// Repaying 7101 is refused with 订单已支付.
		assertEquals("订单已支付", post("searchAgain.ashx", "userlistId", "1001", "boxorderId", "7101").getString("msg"));
		// only the receiver accepts, only once
		assertEquals("0", post("allowFenBox.ashx", "userlistId", "1002", "orderId", "7701").getString("code"));
		assertEquals("1", post("allowFenBox.ashx", "userlistId", "1001", "orderId", "7701").getString("code"));
		assertEquals("0", post("allowFenBox.ashx", "userlistId", "1001", "orderId", "7701").getString("code"));
		// the sender withdraws a hand-over; it can no longer be accepted
		assertEquals("1", post("backMoveBoxOrder.ashx", "userlistId", "1002", "orderId", "7712").getString("code"));
		// A withdrawn hand-over gets state 3, the same state a withdrawn share shows in the
		// share-list test.
		assertEquals("3", record("moves", "7712").get("state").getAsString());
		assertEquals("0", post("allowMoveBoxOrder.ashx", "userlistId", "1001", "orderId", "7712").getString("code"));
		// a box the sender no longer owns is not handed over
		server.find("boxes", "boxId", "2301").addProperty("userlistId", "1003");
		assertEquals("0", post("allowMoveBoxOrder.ashx", "userlistId", "1001", "orderId", "7711").getString("code"));
		// The refused accept leaves 7711 in state 0.
		assertEquals("0", record("moves", "7711").get("state").getAsString());
	}
}
