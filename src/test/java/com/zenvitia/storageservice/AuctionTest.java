/*
 * Drives the auction screens under Robolectric against the stub server from AppTestBase, first
 * seeding its lists (paiitems, paijoins, paipending, itemorders) with small JSON records. Tests
 * open activities with the helpers shared from BazaarTest, poll the main looper until replies fill
 * the views, then check the shown texts and, where a request changed something, the records the
 * server now holds. User 1001 is the one logged in and seeded throughout; 1002 appears only in
 * direct posts against 1001's records. Two tests run with the server stopped or without replies,
 * and the last one skips the screens to post straight to the endpoints.
 */
package com.zenvitia.storageservice;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.zenvitia.storageservice.auction.AuctionActivity;
import com.zenvitia.storageservice.auction.AuctionComputeActivity;
import com.zenvitia.storageservice.auction.AuctionGoodsActivity;
import com.zenvitia.storageservice.auction.AuctionGoodsDetailsActivity;
import com.zenvitia.storageservice.auction.AuctionOrderActivity;
import com.zenvitia.storageservice.auction.AuctionOrderDetailsActivity;
import com.zenvitia.storageservice.auction.MyAuctionActivity;
import com.zenvitia.storageservice.auction.QuanBuShiYuanDingDan;
import com.zenvitia.storageservice.utils.Constant;

import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.Callable;

import static com.zenvitia.storageservice.BazaarTest.follow;
import static com.zenvitia.storageservice.BazaarTest.open;
import static com.zenvitia.storageservice.BazaarTest.row;
import static com.zenvitia.storageservice.BazaarTest.rows;
import static com.zenvitia.storageservice.BazaarTest.waitText;
import static com.zenvitia.storageservice.BazaarTest.waitToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The falling-price auction (分分拍): projects, items, joins, grabbing, settle and pay, orders. */
public class AuctionTest extends AppTestBase {

	/** Starts item 701 (200, less 0.5 a minute) 30 minutes ago: it costs 185 now. */
	private void startedHalfAnHourAgo() {
		// Thirty minutes and five seconds back (30 × 60000 + 5000 = 1,805,000 ms), so the price is
		// 200 − 30 × 0.5 = 185, and it stays so until the 31st minute begins about 55 seconds
		// later; the format drops milliseconds, which only moves the start earlier.
		server.find("paiitems", "paiitemlistId", "701").addProperty("starttime",
				new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() - 30 * 60000L - 5000)));
	}

	/**
	 * Seeds a join of user 1001 straight into the server's paijoins list, so a test starts already
	 * joined without sending the join request.
	 */
	private void joined(String paiitemlistId) {
		JsonObject join = new JsonObject();
		join.addProperty("paiitemlistId", paiitemlistId);
		join.addProperty("userlistId", "1001");
		server.list("paijoins").add(join);
	}

	/**
	 * Seeds a line awaiting settlement for user 1001 with the given id and price, and an end time
	 * far ahead.
	 */
	private void pending(String id, String price) {
		JsonObject p = new JsonObject();
		p.addProperty("paiorderitemId", id);
		p.addProperty("userlistId", "1001");
		p.addProperty("img", "");
		p.addProperty("itemName", "复古皮箱");
		p.addProperty("price", price);
		p.addProperty("endtime", "2035-01-01 10:00:00");
		server.list("paipending").add(p);
	}

	/** A page of the my-auctions pager: the pending one (with cb_all) or the joined one. */
	private static View page(Activity a, boolean pendingTab) {
		// Pages are told apart by whether they hold cb_all, not by their place in the pager; null
		// means the wanted page is not built yet, which pageRows waits through.
		ViewGroup pager = (ViewGroup) a.findViewById(R.id.vp_content);
		for (int i = 0; i < pager.getChildCount(); i++) {
			if ((pager.getChildAt(i).findViewById(R.id.cb_all) != null) == pendingTab) {
				return pager.getChildAt(i);
			}
		}
		return null;
	}

	/** Waits until the page's list shows n rows; returns it. */
	private static ListView pageRows(final Activity a, final boolean pendingTab, final int n) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The page is looked up again on each poll, since the pager may add it only after
				// the activity has started.
				View page = page(a, pendingTab);
				ListView list = page == null ? null : (ListView) page.findViewById(R.id.lv_partake);
				return list != null && list.getAdapter() != null && list.getAdapter().getCount() == n;
			}
		});
		return (ListView) page(a, pendingTab).findViewById(R.id.lv_partake);
	}

	@Test
	public void listsProjectsWithCountdownsFromHomePage() throws Exception {
		joined("701");
		MainActivity main = open(MainActivity.class, new Intent());
		settle();
		// Takes whatever MainActivity started by itself once settled, so the next nextStarted
		// returns the start caused by the click.
		nextStarted(main);
		click(main, R.id.ll_auction);
		Activity auction = follow(main, AuctionActivity.class);
		ListView list = rows(auction, R.id.lv_auction, 2);
		String first = row(list, 0);
		// texts joins the row's texts by newlines, so the three counts are checked as parts of
		// that one string.
		assertTrue(first, first.contains("拍品数量：2") && first.contains("参与人数：1") && first.contains("完成数量：0"));
		// (?s) lets . cross those newlines; the pattern wants a countdown written as days then
		// hh:mm:ss.
		assertTrue(first, first.matches("(?s).*\\d+天 \\d\\d:\\d\\d:\\d\\d.*"));
		list.performItemClick(null, 0, 0);
		assertEquals("601", nextStarted(auction).getStringExtra("paiprojectId"));
	}

	@Test
	public void listsAndSearchesProjectItems() throws Exception {
		Activity goods = open(AuctionGoodsActivity.class, new Intent().putExtra("paiprojectId", "601"));
		ListView list = rows(goods, R.id.lv_goods, 2);
		assertTrue(row(list, 0), row(list, 0).contains("复古皮箱") && row(list, 0).contains("参与拍"));
		EditText search = (EditText) goods.findViewById(R.id.et_search);
		search.setText("藤编");
		// The send action runs the search, which leaves only the item matching 藤编, 702.
		search.onEditorAction(EditorInfo.IME_ACTION_SEND);
		list = rows(goods, R.id.lv_goods, 1);
		list.performItemClick(null, 0, 0);
		Intent intent = nextStarted(goods);
		assertEquals(AuctionGoodsDetailsActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("702", intent.getStringExtra("paiitemlistId"));
	}

	@Test
	public void joinsAfterLoginAndLeaves() throws Exception {
		final Activity goods = open(AuctionGoodsActivity.class, new Intent().putExtra("paiprojectId", "601"));
		final ListView list = rows(goods, R.id.lv_goods, 2);
		// Builds the first row anew from the adapter and taps its join button; with no stored
		// userId the tap starts LoginActivity instead of posting.
		list.getAdapter().getView(0, null, list).findViewById(R.id.btn_join).performClick();
		assertEquals(LoginActivity.class.getName(), nextStarted(goods).getComponent().getClassName());
		// login only writes the userId preference, so the same tap now reaches the server.
		login("1001");
		list.getAdapter().getView(0, null, list).findViewById(R.id.btn_join).performClick();
		waitToast("参与成功");
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The list is found again and its row rebuilt on each poll, since the join reply
				// changes the row's data.
				ListView shown = (ListView) goods.findViewById(R.id.lv_goods);
				return row(shown, 0).contains("已参与");
			}
		});
		assertEquals("701", server.find("paijoins", "userlistId", "1001").get("paiitemlistId").getAsString());
		ListView shown = (ListView) goods.findViewById(R.id.lv_goods);
		// A second tap on the now joined row leaves, after which the server's paijoins list must
		// be empty.
		shown.getAdapter().getView(0, null, shown).findViewById(R.id.btn_join).performClick();
		waitToast("已取消参与");
		assertEquals(0, server.list("paijoins").size());
	}

	@Test
	public void showsItemWithFallingPrice() throws Exception {
		startedHalfAnHourAgo();
		Activity detail = open(AuctionGoodsDetailsActivity.class, new Intent().putExtra("paiitemlistId", "701"));
		waitText(detail, R.id.tv_title, "复古皮箱");
		View root = detail.getWindow().getDecorView();
		// The shown price is the fallen one traced above, while the start price keeps 200.
		assertEquals("185.0", text(root, R.id.tv_price));
		assertEquals("200", text(root, R.id.tv_startprice));
		assertEquals("分钟降价：￥0.5", text(root, R.id.tv_downprice));
		assertEquals("退换货：不支持", text(root, R.id.tv_return));
		assertEquals("参与拍", text(root, R.id.btn_join));
	}

	@Test
	public void myAuctionsShowsJoinedAndPendingTabs() throws Exception {
		login("1001");
		// Joins 701 and 703 plus one pending line at 150, so the tabs must count 2 and 1.
		joined("701");
		joined("703");
		pending("901", "150");
		Activity mine = open(MyAuctionActivity.class, new Intent());
		waitText(mine, R.id.tv_partake, "参与的（2）");
		ListView joinedList = pageRows(mine, false, 2);
		// The two joined rows may come in either order, so their texts are joined before the
		// states and the price are checked.
		String states = row(joinedList, 0) + row(joinedList, 1);
		assertTrue(states, states.contains("拍卖中") && states.contains("预告") && states.contains("￥500.0"));
		click(mine, R.id.ll_pending_order);
		waitText(mine, R.id.tv_pending_order, "待结算（1）");
		ListView pendingList = pageRows(mine, true, 1);
		assertTrue(row(pendingList, 0), row(pendingList, 0).contains("150"));
	}

	@Test
	public void grabsJoinedItemAtServerFallingPrice() throws Exception {
		login("1001");
		startedHalfAnHourAgo();
		joined("701");
		Activity mine = open(MyAuctionActivity.class, new Intent());
		ListView joinedList = pageRows(mine, false, 1);
		assertTrue(row(joinedList, 0), row(joinedList, 0).contains("￥185.0"));
		// Grabbing from the joined row empties the joined tab and creates the pending line.
		joinedList.getAdapter().getView(0, null, joinedList).findViewById(R.id.btn_add_cart).performClick();
		waitText(mine, R.id.tv_partake, "参与的（0）");
		JsonObject pending = server.find("paipending", "userlistId", "1001");
		// The pending line carries "185" while the row showed "185.0".
		assertEquals("185", pending.get("price").getAsString());
		assertEquals("1001", server.find("paiitems", "paiitemlistId", "701").get("buyer").getAsString());
	}

	@Test
	public void settlesChosenPendingItemsAndPaysUnpaid() throws Exception {
		login("1001");
		pending("901", "150");
		pending("902", "30");
		Activity mine = open(MyAuctionActivity.class, new Intent());
		ListView pendingList = pageRows(mine, true, 2);
		View page = page(mine, true);
		// Nothing is chosen at first, so the total reads 0.0; tapping row 0 chooses the 150 line
		// alone.
		assertEquals("0.0", text(page, R.id.tv_amount));
		pendingList.performItemClick(null, 0, 0);
		assertEquals("150.0", text(page, R.id.tv_amount));
		page.findViewById(R.id.btn_submit).performClick();
		Activity compute = follow(mine, AuctionComputeActivity.class);
		// The settle screen's total, 160, is 10 above the chosen 150; the created order stores the
		// same 160.
		waitText(compute, R.id.tv_amount, "合计：￥160");
		click(compute, R.id.btn_submit);
		waitToast("支付失败");
		JsonObject order = server.find("itemorders", "userlistId", "1001");
		assertEquals("1", order.get("type").getAsString());
		assertEquals("160", order.get("totalmoney").getAsString());
		assertEquals("902", server.find("paipending", "userlistId", "1001").get("paiorderitemId").getAsString());
		assertTrue(BazaarTest.broadcastSent("GouXiangDingDanActivity"));
	}

	@Test
	public void listsAuctionOrdersAndShowsOne() throws Exception {
		login("1001");
		// Orders of types "1" and "2": only 811, type "1", is listed here, just as only type "2"
		// shows in the bazaar's order list.
		BazaarTest.order(this, "811", "1", 0);
		BazaarTest.order(this, "812", "2", 0);
		Activity orders = open(AuctionOrderActivity.class, new Intent());
		ListView list = rows(orders, R.id.lv_order, 1);
		assertTrue(row(list, 0), row(list, 0).contains("订单编号：C811"));
		list.performItemClick(null, 0, 0);
		Activity detail = follow(orders, QuanBuShiYuanDingDan.class);
		waitText(detail, R.id.tv_order_sn, "C811");
		// Status 0 makes the detail's button offer payment.
		assertEquals("去支付", text(detail.getWindow().getDecorView(), R.id.btn_submit));
		assertTrue(texts(detail.getWindow().getDecorView()).contains("帆布收纳袋"));
	}

	/** Taps that need a loaded reply, made while the server is down. */
	@Test
	public void bearsTapsBeforeAnyReply() throws Exception {
		login("1001");
		// With the server stopped no reply ever fills these screens; the test passes as long as
		// the taps, the opened screens and the broadcast raise nothing.
		server.stop();
		Activity detail = open(AuctionGoodsDetailsActivity.class, new Intent().putExtra("paiitemlistId", "701"));
		waitToast("连接网络失败，请检查网络");
		click(detail, R.id.btn_join);
		click(detail, R.id.tv_wx);
		final Activity mine = open(MyAuctionActivity.class, new Intent());
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Waits for the pager to build the pending page, whose cb_all is then tapped with
				// no lines loaded.
				return page(mine, true) != null;
			}
		});
		page(mine, true).findViewById(R.id.cb_all).performClick();
		open(AuctionOrderActivity.class, new Intent());
		// Sends the action the settle screens broadcast while nothing has loaded.
		context().sendBroadcast(new Intent("GouXiangDingDanActivity"));
		// Lets the work these taps queued run inside this test.
		settle();
	}

	@Test
	public void orderDetailsSwitchesPayment() throws Exception {
		Activity details = open(AuctionOrderDetailsActivity.class, new Intent());
		// Needs no reply: tapping the WeChat row checks its box.
		click(details, R.id.ll_wechat);
		assertTrue(((CheckBox) details.findViewById(R.id.cb_wechat)).isChecked());
	}

	@Test
	public void serverHoldsJoinAndGrabRules() throws Exception {
		// post reaches the endpoints without the screens; an empty userlistId is refused first.
		assertEquals("请先登录", post(Constant.JOINPAIITEM, "userlistId", "", "paiitemlistId", "701").getString("msg"));
		// Grabbing needs a join, and 701 has none here.
		assertEquals("请先参与该拍品", post(Constant.PAIJOINPAIITEM, "userlistId", "1001", "paiitemlistId", "701").getString("msg"));
		joined("703");
		// 703 is joined but not yet started.
		assertEquals("拍卖尚未开始", post(Constant.PAIJOINPAIITEM, "userlistId", "1001", "paiitemlistId", "703").getString("msg"));
		// An end time in the past makes 702 refuse joins.
		server.find("paiitems", "paiitemlistId", "702").addProperty("endtime", "2020-01-01 00:00:00");
		assertEquals("拍卖已结束", post(Constant.JOINPAIITEM, "userlistId", "1001", "paiitemlistId", "702").getString("msg"));
		pending("901", "150");
		assertEquals("0", post(Constant.DEALPAIITEMORDER, "userlistId", "1002", "ids", "901").getString("code"));
	}
}
