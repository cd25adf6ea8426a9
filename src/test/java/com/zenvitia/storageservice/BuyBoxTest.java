/*
 * Drives the box-buying screens end to end under Robolectric against the in-process test server
 * from AppTestBase. The cart is reached through the home page tile, and rows are tapped through
 * their list adapters. Results are checked both on screen and in the server's "buyboxcar",
 * "orders", "coupons" and "addresses" lists. inCart seeds cart lines into the server data before a
 * screen opens, so that screen's first load sees them. The confirm-order flow starts from the
 * cart's xuanhaole button, and the coupon and address pickers are built from the intents the order
 * screen starts. Payment is expected to end in the 支付失败 toast, after which the stored order is
 * inspected.
 */
package com.zenvitia.storageservice;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zenvitia.storageservice.shouye.gouxiang.GouWuCheActivity;
import com.zenvitia.storageservice.shouye.gouxiang.GuWu_ChuWuJuanActivity;
import com.zenvitia.storageservice.shouye.gouxiang.QueRenDingDanActivity;
import com.zenvitia.storageservice.shouye.gouxiang.XuanZeDiZhiActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Buying boxes: the box shop, the cart, confirming and paying the order. */
public class BuyBoxTest extends AppTestBase {

	/** The cart screen, opened from the home page's 购箱 tile, with the products loaded. */
	private GouWuCheActivity shop() throws Exception {
		// The home page is built fully, and settle() lets its start-up work finish before the tile
		// is tapped.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		settle();
		// Drains every activity start queued during the home page's start-up, so the nextStarted
		// call after the tile tap returns the cart's intent and not an earlier one.
		while (nextStarted(main) != null) {
		}
		click(main, R.id.rl_buy_box);
		GouWuCheActivity a = open(GouWuCheActivity.class, nextStarted(main));
		final ListView list = (ListView) a.findViewById(R.id.gouwuche_list);
		// Waits for exactly three product rows, because the tests tap rows 0 to 2 and a partial
		// load would make those taps miss.
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
		return a;
	}

	private static <T extends Activity> T open(Class<T> cls, Intent intent) {
		// Fails at once if the intent targets some other screen, instead of building the wrong
		// activity from it.
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** Taps the view id in row n of the list, as the screen shows it. */
	private static void tapInRow(Activity a, int list, int n, int id) {
		ListView lv = (ListView) a.findViewById(list);
		// The row view is built fresh by the adapter rather than taken from the laid-out list, so
		// this works for rows that are not on screen too, and the click reaches whatever listener
		// the adapter set on that child view.
		lv.getAdapter().getView(n, null, lv).findViewById(id).performClick();
	}

	private static void waitText(final Activity a, final int id, final String text) throws Exception {
		// Matches by contains, so the expected text may be part of a longer label.
		waitFor(() -> text(a.getWindow().getDecorView(), id).contains(text));
	}

	/** Puts a line into user 1001's cart, as the service keeps it. */
	private void inCart(String boxId, String name, String price, String num) {
		// The record is written as lenient JSON with single quotes; its detail id is "88" followed
		// by the box id (box 801 gives "88801"), which keeps the ids of different seeded lines
		// distinct.
		server.list("buyboxcar").add(JsonParser.parseString("{buyboxorderdetailId:'88" + boxId + "',userlistId:'1001',boxId:'"
				+ boxId + "',boxName:'" + name + "',price:'" + price + "',buyNum:'" + num + "'}"));
	}

	private JsonObject cartLine(int n) {
		// Reads the n-th line in the order the server list keeps it; the asserts rely on lines
		// being added in tap order.
		return server.list("buyboxcar").get(n).getAsJsonObject();
	}

	/**
	 * Row 1 must show its name, a ￥ price with two decimals and its size text together.
	 */
	@Test
	public void shopListsBoxesForSale() throws Exception {
		GouWuCheActivity a = shop();
		ListView list = (ListView) a.findViewById(R.id.gouwuche_list);
		String row = texts(list.getAdapter().getView(1, null, list));
		assertTrue(row, row.contains("大号储物箱") && row.contains("￥39.90") && row.contains("70cm×50cm×45cm"));
	}

	/**
	 * A tap on plus while logged out starts the login screen and adds nothing; after login the
	 * same tap adds one. Row 0 gives 25.50 and row 2 adds 8.00, making 33.50 over two lines, so
	 * the count badge reads 2.
	 */
	@Test
	public void plusAddsToCartAtOnceOrOpensLoginThenAnOrderEmptiesTheShop() throws Exception {
		GouWuCheActivity a = shop();
		tapInRow(a, R.id.gouwuche_list, 0, R.id.gouwuche_jia);
		assertEquals(LoginActivity.class.getName(), nextStarted(a).getComponent().getClassName());
		login("1001");
		tapInRow(a, R.id.gouwuche_list, 0, R.id.gouwuche_jia);
		waitText(a, R.id.gouwuche_gong, "25.50");
		tapInRow(a, R.id.gouwuche_list, 2, R.id.gouwuche_jia);
		waitText(a, R.id.gouwuche_gong, "33.50");
		assertEquals("2", text(a.getWindow().getDecorView(), R.id.gouwu_shu));
		assertEquals(2, server.list("buyboxcar").size());
		assertEquals("收纳袋", cartLine(1).get("boxName").getAsString());
		// an order from this cart empties the shop that was opened logged out
		click(a, R.id.xuanhaole);
		QueRenDingDanActivity order = open(QueRenDingDanActivity.class, nextStarted(a));
		// The order total is 10.00 above the cart's 33.50, the same amount the confirm test reads
		// as the delivery fee.
		waitText(order, R.id.zongji, "总计：￥43.50");
		click(order, R.id.tijiaobingzhifu);
		waitFor(() -> "支付失败".equals(toast()));
		// After the failed payment the count badge hides, the total reads 0 and the server cart is
		// empty, so placing the order clears the cart even though payment did not go through.
		waitFor(() -> a.findViewById(R.id.gouwu_shu_layout).getVisibility() == View.GONE);
		assertEquals("0", text(a.getWindow().getDecorView(), R.id.gouwuche_gong));
		assertEquals(0, server.list("buyboxcar").size());
	}

	/**
	 * Two boxes at 25.50 give an opening total of 51.00; plus in the popup row makes it 76.50 with
	 * buyNum 3, and minus brings it back to 51.00 with buyNum 2. The screen total is asserted at
	 * once, while the server line is polled because its update arrives later.
	 */
	@Test
	public void plusAndMinusChangeCartLine() throws Exception {
		login("1001");
		inCart("801", "标准储物箱", "25.50", "2");
		GouWuCheActivity a = shop();
		waitText(a, R.id.gouwuche_gong, "51.00");
		click(a, R.id.gouwuche_tubiao);
		final ListView popup = (ListView) a.findViewById(R.id.gouwuche_tankuang_list);
		waitFor(() -> popup.getAdapter() != null && popup.getAdapter().getCount() == 1);
		tapInRow(a, R.id.gouwuche_tankuang_list, 0, R.id.gouwuche_tankuang_content_jia);
		assertEquals("76.50", text(a.getWindow().getDecorView(), R.id.gouwuche_gong));
		waitFor(() -> cartLine(0).get("buyNum").getAsString().equals("3"));
		tapInRow(a, R.id.gouwuche_tankuang_list, 0, R.id.gouwuche_tankuang_content_jian);
		assertEquals("51.00", text(a.getWindow().getDecorView(), R.id.gouwuche_gong));
		waitFor(() -> cartLine(0).get("buyNum").getAsString().equals("2"));
		assertEquals("2", text(a.getWindow().getDecorView(), R.id.gouwu_shu1));
		// closed and opened again, the popup takes its old rows off until the cart's reply
		click(a, R.id.tankuang_tupian);
		// The popup check runs while the test holds the server object's monitor, and its rows only
		// return in the waitFor after the block. Idling the looper for one second first runs the
		// click's own UI work, so the empty popup is seen between clearing and the cart's reply.
		synchronized (server) {
			click(a, R.id.gouwuche_tubiao);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			assertEquals(0, popup.getChildCount());
		}
		waitFor(() -> popup.getChildCount() == 1);
	}

	/**
	 * The starting total is 25.50 + 3 × 8 = 49.50, and emptying must clear both the server cart
	 * and the screen total.
	 */
	@Test
	public void emptyingTheCart() throws Exception {
		login("1001");
		inCart("801", "标准储物箱", "25.50", "1");
		inCart("803", "收纳袋", "8", "3");
		GouWuCheActivity a = shop();
		waitText(a, R.id.gouwuche_gong, "49.50");
		click(a, R.id.qingkonggouwuche);
		waitFor(() -> server.list("buyboxcar").size() == 0);
		waitText(a, R.id.gouwuche_gong, "0");
		// opened logged out, the cart (its popup opened the login screen) is emptied before it ever loaded
		login("");
		GouWuCheActivity b = shop();
		click(b, R.id.gouwuche_tubiao);
		assertEquals(LoginActivity.class.getName(), nextStarted(b).getComponent().getClassName());
		login("1001");
		// After logging in on the screen that is already open, one plus gives 25.50, and emptying
		// still hides the count badge and resets the total.
		tapInRow(b, R.id.gouwuche_list, 0, R.id.gouwuche_jia);
		waitText(b, R.id.gouwuche_gong, "25.50");
		click(b, R.id.qingkonggouwuche);
		waitFor(() -> b.findViewById(R.id.gouwu_shu_layout).getVisibility() == View.GONE);
		assertEquals("0", text(b.getWindow().getDecorView(), R.id.gouwuche_gong));
	}

	/**
	 * Two boxes at 25.50 plus the 10.00 fee give 61.00, and choosing the first coupon takes 10.00
	 * off, giving 51.00. The seeded address is the second row of the address list, and picking it
	 * replaces the contact and full address on the order.
	 */
	@Test
	public void confirmWithAddressAndCouponThenUnpaid() throws Exception {
		login("1001");
		inCart("801", "标准储物箱", "25.50", "2");
		server.list("addresses").add(JsonParser.parseString("{addressId:'9109',userlistId:'1001',province:'广东省',city:'广州市',"
				+ "zone:'天河区',roadName:'体育西路2号',userName:'李四',mobilPhone:'13900000000',isDefault:'0',areaId:'440106'}"));
		GouWuCheActivity cart = shop();
		click(cart, R.id.xuanhaole);
		QueRenDingDanActivity a = open(QueRenDingDanActivity.class, nextStarted(cart));
		waitText(a, R.id.zongji, "总计：￥61.00");
		assertTrue(texts(a.findViewById(R.id.gouxaingdingdanliebiao)).contains("标准储物箱  ￥25.50 × 2"));
		assertEquals("张三", text(a.getWindow().getDecorView(), R.id.queren_xingming));
		assertEquals("￥10.00", text(a.getWindow().getDecorView(), R.id.kuaijifei));

		click(a, R.id.chuwujuan_layout);
		GuWu_ChuWuJuanActivity coupons = open(GuWu_ChuWuJuanActivity.class, nextStarted(a));
		final ListView cl = (ListView) coupons.findViewById(R.id.chuwujuan_list);
		waitFor(() -> cl.getAdapter() != null && cl.getAdapter().getCount() == 2);
		// The coupon list's item click takes a null view here; the choice reaches the order screen
		// that is still open, whose new total is then awaited.
		cl.performItemClick(null, 0, 0);
		waitText(a, R.id.zongji, "总计：￥51.00");
		assertEquals("-￥10.00", text(a.getWindow().getDecorView(), R.id.chuwujuan_jicun));

		click(a, R.id.queren_layout);
		XuanZeDiZhiActivity addresses = open(XuanZeDiZhiActivity.class, nextStarted(a));
		final ListView al = (ListView) addresses.findViewById(R.id.xinzengdizhi_list);
		waitFor(() -> al.getAdapter() != null && al.getAdapter().getCount() == 2);
		synchronized (server) { // the address list's own reload waits; its old rows go at once
			// Row 1 is the address seeded above, and its contact name is what the order screen
			// shows afterwards.
			al.performItemClick(al.getAdapter().getView(1, null, al), 1, 1);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			assertEquals(0, al.getChildCount());
		}
		waitText(a, R.id.queren_xingming, "李四");
		assertEquals("广东省广州市天河区体育西路2号", text(a.getWindow().getDecorView(), R.id.queren_xiangxidizhi));

		click(a, R.id.tijiaobingzhifu);
		waitFor(() -> "支付失败".equals(toast()));
		// The newest order is read, and its fields are joined into one string so that one assert
		// shows every mismatch: type 1, state 0, 51.00 after the 10.00 coupon, and two boxes.
		JsonObject order = server.list("orders").get(server.list("orders").size() - 1).getAsJsonObject();
		assertEquals("1 0 51.00 10.00 李四 2", order.get("type").getAsString() + " " + order.get("state").getAsString() + " "
				+ order.get("totalmoney").getAsString() + " " + order.get("couponmoney").getAsString() + " "
				+ order.get("linkman").getAsString() + " " + order.get("boxNum").getAsString());
		// After the order the cart is empty, coupon 9301 is gone from the server, and the stored
		// coupon choice in the chuwujuan preferences is cleared.
		assertEquals(0, server.list("buyboxcar").size());
		for (JsonElement c : server.list("coupons")) {
			assertTrue(!c.getAsJsonObject().get("couponlistId").getAsString().equals("9301"));
		}
		assertEquals("", context().getSharedPreferences("chuwujuan", 0).getString("couponlistId", ""));
	}

	/**
	 * Opened with an empty cart, the order screen only shows 购物车是空的. The broadcast named after the
	 * activity then makes it load again, this time with the seeded line. One bag at 8 plus the
	 * 10.00 fee gives 18.00, and the discount stays at -￥0.00.
	 */
	@Test
	public void confirmRules() throws Exception {
		login("1001");
		QueRenDingDanActivity a = Robolectric.buildActivity(QueRenDingDanActivity.class).setup().get();
		waitFor(() -> "购物车是空的".equals(toast()));
		inCart("803", "收纳袋", "8", "1");
		server.list("addresses").remove(0);
		// a coupon of another user is not taken
		context().getSharedPreferences("chuwujuan", 0).edit().putString("couponlistId", "9303").commit();
		a.sendBroadcast(new Intent("QueRenDingDanActivity"));
		waitText(a, R.id.zongji, "总计：￥18.00");
		assertEquals("-￥0.00", text(a.getWindow().getDecorView(), R.id.chuwujuan_jicun));
		// With the user's first address removed from the server, submitting is refused with
		// 请选择收货地址, and the cart line stays on the server.
		click(a, R.id.tijiaobingzhifu);
		waitFor(() -> "请选择收货地址".equals(toast()));
		assertEquals(1, server.list("buyboxcar").size());
	}
}
