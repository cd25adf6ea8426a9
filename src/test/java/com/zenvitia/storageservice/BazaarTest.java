/*
 * Drives the bazaar screens the same way as AuctionTest: seed the stub server's lists, open
 * activities under Robolectric, poll the main looper until replies arrive, then check texts and
 * the server's records. It also holds the static helpers both test classes share, for opening and
 * following activities, waiting on list rows, texts and toasts, spotting broadcasts and seeding
 * orders. Seeded cart lines and orders all belong to user 1001, and 1002 appears only in direct
 * posts against those records. The last test skips the screens and checks the server's refusals by
 * posting straight to the endpoints.
 */
package com.zenvitia.storageservice;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.zenvitia.storageservice.auction.QuanBuShiYuanDingDan;
import com.zenvitia.storageservice.bazaar.BazaarActivity;
import com.zenvitia.storageservice.bazaar.BazaarCartActivity;
import com.zenvitia.storageservice.bazaar.BazaarComputeActivity;
import com.zenvitia.storageservice.bazaar.BazaarDetailsActivity;
import com.zenvitia.storageservice.bazaar.BazaarOrderActivity;
import com.zenvitia.storageservice.shouye.gouxiang.XuanZeDiZhiActivity;
import com.zenvitia.storageservice.utils.Constant;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The ten-yuan bazaar (拾元): goods, cart, settle and pay, orders. */
public class BazaarTest extends AppTestBase {

	static <T extends Activity> T open(Class<T> cls, Intent intent) {
		// setup() takes the activity through create, start and resume until visible, so its views
		// and first requests exist on return.
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** The activity the given one started last, opened. */
	static Activity follow(Activity from, Class<? extends Activity> expected) {
		// Pops the last started intent, checks its target, then opens that class with the very
		// same intent so its extras reach the new screen.
		Intent intent = nextStarted(from);
		assertEquals(expected.getName(), intent.getComponent().getClassName());
		return open(expected, intent);
	}

	/** Waits until the list shows n rows; returns it. */
	static ListView rows(Activity a, int id, final int n) throws Exception {
		// The list is found once and its adapter polled until it holds exactly n rows; a count
		// that passes n and stays there times out.
		final ListView list = (ListView) a.findViewById(id);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter() != null && list.getAdapter().getCount() == n;
			}
		});
		return list;
	}

	static String row(ListView list, int position) {
		// Builds the row view anew from the adapter and joins its visible texts.
		return texts(list.getAdapter().getView(position, null, list));
	}

	static void waitText(final Activity a, final int id, final String part) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Reads the view again on each poll and needs only part of its text.
				return text(a.getWindow().getDecorView(), id).contains(part);
			}
		});
	}

	static void waitToast(final String text) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Only the latest toast is compared, and exactly, so an earlier toast with the
				// same text already ends the wait.
				return text.equals(toast());
			}
		});
	}

	static boolean broadcastSent(String action) {
		// Scans every broadcast the application sent during this test, matching by action.
		for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
			if (action.equals(i.getAction())) {
				return true;
			}
		}
		return false;
	}


	/** Puts the goods in user 1001's cart as lines "1", "2", ... */
	private void cart(String... buyitemlistIds) {
		for (int i = 0; i < buyitemlistIds.length; i++) {
			JsonObject line = new JsonObject();
			// Line ids follow the order of the arguments from 1 up, so direct posts can name line
			// "1" for the first good.
			line.addProperty("buyorderitemId", String.valueOf(i + 1));
			line.addProperty("userlistId", "1001");
			line.addProperty("buyitemlistId", buyitemlistIds[i]);
			server.list("buycart").add(line);
		}
	}

	/** Adds an order of user 1001 with one line. */
	static void order(AppTestBase test, String id, String type, int status) {
		JsonObject o = new JsonObject();
		o.addProperty("paiorderId", id);
		o.addProperty("userlistId", "1001");
		o.addProperty("type", type);
		o.addProperty("status", status);
		o.addProperty("itemNum", "1");
		o.addProperty("code", "C" + id);
		o.addProperty("orderCode", "C" + id);
		o.addProperty("creatime", "2025-03-01 10:00:00");
		o.addProperty("totalmoney", "16");
		o.addProperty("sendFee", "6");
		o.addProperty("addrId", "9101");
		o.addProperty("address", "北京市北京市朝阳区建国路1号");
		o.addProperty("realName", "张三");
		o.addProperty("mobilPhone", "13800000001");
		JsonObject line = new JsonObject();
		line.addProperty("img", "");
		line.addProperty("itemName", "帆布收纳袋");
		line.addProperty("price", "10");
		com.google.gson.JsonArray lines = new com.google.gson.JsonArray();
		lines.add(line);
		o.add("buyitemList", lines);
		test.server.list("itemorders").add(o);
	}

	@Test
	public void listsAndSearchesGoodsFromHomePage() throws Exception {
		MainActivity main = open(MainActivity.class, new Intent());
		settle();
		// As in the auction test, drains the start MainActivity makes by itself so the click's
		// start is the next one.
		nextStarted(main);
		click(main, R.id.iv_about_to_open);
		Activity bazaar = follow(main, BazaarActivity.class);
		ListView list = rows(bazaar, R.id.lv_bazaar, 3);
		assertTrue(row(list, 0), row(list, 0).contains("实木收纳箱") && row(list, 0).contains("发货地：上海"));
		EditText search = (EditText) bazaar.findViewById(R.id.et_search);
		search.setText("收纳");
		// Searching 收纳 leaves 2 of the 3 goods.
		search.onEditorAction(EditorInfo.IME_ACTION_SEND);
		rows(bazaar, R.id.lv_bazaar, 2);
	}

	@Test
	public void opensGoodsDetail() throws Exception {
		Activity bazaar = open(BazaarActivity.class, new Intent());
		ListView list = rows(bazaar, R.id.lv_bazaar, 3);
		// The second row, whose detail shows 帆布收纳袋.
		list.performItemClick(null, 1, 1);
		Activity detail = follow(bazaar, BazaarDetailsActivity.class);
		waitText(detail, R.id.tv_title, "帆布收纳袋");
		String shown = texts(detail.getWindow().getDecorView());
		assertTrue(shown, shown.contains("发货地：杭州") && shown.contains("可折叠帆布袋") && shown.contains("加入购物车"));
	}

	@Test
	public void addsToCartAfterLoginAndTakesOut() throws Exception {
		Activity detail = open(BazaarDetailsActivity.class, new Intent().putExtra("buyitemlistId", "502"));
		waitText(detail, R.id.btn_join, "加入购物车");
		// With no login the tap starts LoginActivity instead of posting.
		click(detail, R.id.btn_join);
		assertEquals(LoginActivity.class.getName(), nextStarted(detail).getComponent().getClassName());
		login("1001");
		click(detail, R.id.btn_join);
		waitText(detail, R.id.btn_join, "移除购物车");
		// The button turned to 移除购物车 only after the add reply, so the toast is already there to
		// read directly.
		assertEquals("已加入购物车", toast());
		assertEquals("502", server.find("buycart", "userlistId", "1001").get("buyitemlistId").getAsString());
		// The next tap removes the good, and the button turns back.
		click(detail, R.id.btn_join);
		waitText(detail, R.id.btn_join, "加入购物车");
		assertEquals(0, server.list("buycart").size());
	}

	@Test
	public void cartAndShareBeforeDetailsLoad() throws Exception {
		login("1001");
		// The server is stopped, so both taps happen before any detail has loaded.
		server.stop();
		Activity detail = open(BazaarDetailsActivity.class, new Intent().putExtra("buyitemlistId", "502"));
		click(detail, R.id.btn_join);
		click(detail, R.id.tv_wx);
		// Even with no details the shared link ends with the good id given in the intent.
		assertTrue(((WXWebpageObject) WXAPIFactory.lastReq.message.mediaObject).webpageUrl.endsWith("goodsid=502"));
	}

	@Test
	public void cartTotalFollowsSelectionAndDeletesChosen() throws Exception {
		login("1001");
		cart("501", "502");
		Activity cart = open(BazaarCartActivity.class, new Intent());
		ListView list = rows(cart, R.id.lv_cart, 2);
		// Totals: nothing chosen 0.0, row 0 chosen 10.0, cb_all choosing both 20.0, so each of the
		// two goods costs 10.
		assertEquals("0.0", text(cart.getWindow().getDecorView(), R.id.tv_amount));
		list.performItemClick(null, 0, 0);
		assertEquals("10.0", text(cart.getWindow().getDecorView(), R.id.tv_amount));
		click(cart, R.id.cb_all);
		assertEquals("20.0", text(cart.getWindow().getDecorView(), R.id.tv_amount));
		// Tapping row 1 unchooses it, ll_right deletes the chosen line "1", and line "2" remains.
		list.performItemClick(null, 1, 1);
		click(cart, R.id.ll_right);
		rows(cart, R.id.lv_cart, 1);
		assertEquals("2", server.find("buycart", "userlistId", "1001").get("buyorderitemId").getAsString());
	}

	@Test
	public void settlesChosenLinesWithPickedAddressAndPaysUnpaid() throws Exception {
		login("1001");
		cart("501", "502", "503");
		// Copies address 9101 as a second, non-default one, 9201, so picking it visibly changes
		// the shown address.
		JsonObject other = server.find("addresses", "addressId", "9101").deepCopy();
		other.addProperty("addressId", "9201");
		other.addProperty("roadName", "望京街9号");
		other.addProperty("isDefault", "0");
		server.list("addresses").add(other);
		Activity cart = open(BazaarCartActivity.class, new Intent());
		ListView list = rows(cart, R.id.lv_cart, 3);
		// Chooses lines for goods 501 and 503, leaving 502 in the cart.
		list.performItemClick(null, 0, 0);
		list.performItemClick(null, 2, 2);
		click(cart, R.id.btn_submit);
		Activity compute = follow(cart, BazaarComputeActivity.class);
		// The total 26 for the two chosen goods is also what the created order stores.
		waitText(compute, R.id.tv_amount, "合计：￥26");
		assertTrue(text(compute.getWindow().getDecorView(), R.id.tv_address).contains("建国路1号"));
		click(compute, R.id.ll_address);
		Intent picker = nextStarted(compute);
		assertEquals(XuanZeDiZhiActivity.class.getName(), picker.getComponent().getClassName());
		// the picker's answer: prefs "dizhi" and RESULT_OK
		context().getSharedPreferences("dizhi", Context.MODE_PRIVATE).edit().putString("addressId", "9201").commit();
		// Hands RESULT_OK to the compute screen as if the picker finished, after which the address
		// line is awaited as 望京街9号.
		shadowOf(compute).receiveResult(picker, Activity.RESULT_OK, new Intent());
		waitText(compute, R.id.tv_address, "望京街9号");
		click(compute, R.id.btn_submit);
		// Payment fails under test, but the order is already created unpaid with type "2", the
		// picked address and 26; 503 turns sold and only the unchosen 502 stays in the cart.
		waitToast("支付失败");
		JsonObject order = server.find("itemorders", "userlistId", "1001");
		assertEquals("2", order.get("type").getAsString());
		assertEquals(0, order.get("status").getAsInt());
		assertEquals("9201", order.get("addrId").getAsString());
		assertEquals("26", order.get("totalmoney").getAsString());
		assertEquals("已售", server.find("buyitems", "buyitemlistId", "503").get("status").getAsString());
		assertEquals("502", server.find("buycart", "userlistId", "1001").get("buyitemlistId").getAsString());
		// Settling broadcasts the order-list action and closes the compute screen.
		assertTrue(broadcastSent("GouXiangDingDanActivity") && compute.isFinishing());
	}

	@Test
	public void listsBazaarOrdersAndOpensOne() throws Exception {
		login("1001");
		// Only the type "2" order 801 is listed; 802 has type "1", an auction order.
		order(this, "801", "2", 0);
		order(this, "802", "1", 0);
		Activity orders = open(BazaarOrderActivity.class, new Intent());
		ListView list = rows(orders, R.id.lv_order, 1);
		assertTrue(row(list, 0), row(list, 0).contains("订单编号：C801") && row(list, 0).contains("状态：未支付"));
		list.performItemClick(null, 0, 0);
		Intent intent = nextStarted(orders);
		assertEquals(QuanBuShiYuanDingDan.class.getName(), intent.getComponent().getClassName());
		assertEquals("801", intent.getStringExtra("paiorderId"));
		// The integer status 0 travels as the string "0".
		assertEquals("0", intent.getStringExtra("status"));
	}

	@Test
	public void orderDetailPaysUnpaidAndConfirmsPaid() throws Exception {
		login("1001");
		order(this, "801", "2", 0);
		// 801 is unpaid and 803 paid, status 1.
		order(this, "803", "2", 1);
		Activity unpaid = open(QuanBuShiYuanDingDan.class, new Intent().putExtra("paiorderId", "801")
				.putExtra("type", "2").putExtra("status", "0").putExtra("optType", "2"));
		waitText(unpaid, R.id.tv_order_sn, "C801");
		String shown = texts(unpaid.getWindow().getDecorView());
		assertTrue(shown, shown.contains("帆布收纳袋") && shown.contains("建国路1号") && shown.contains("合计：￥16"));
		// Paying 801 fails, so its status stays 0.
		click(unpaid, R.id.btn_submit);
		waitToast("支付失败");
		Activity paid = open(QuanBuShiYuanDingDan.class, new Intent().putExtra("paiorderId", "803")
				.putExtra("type", "2").putExtra("status", "1").putExtra("optType", "2"));
		waitText(paid, R.id.tv_order_sn, "C803");
		// Status 1 makes the button confirm receipt; confirming sets 803's status to 2 and
		// finishes the screen.
		assertEquals("确认收货", text(paid.getWindow().getDecorView(), R.id.btn_submit));
		click(paid, R.id.btn_submit);
		waitToast("已确认收货");
		assertEquals(2, server.find("itemorders", "paiorderId", "803").get("status").getAsInt());
		assertEquals(0, server.find("itemorders", "paiorderId", "801").get("status").getAsInt());
		assertTrue(paid.isFinishing());
	}

	@Test
	public void serverKeepsCartsAndOrdersToTheirUser() throws Exception {
		cart("501");
		assertEquals("请先登录", post(Constant.ADDBUYITEMCAR, "userlistId", "", "buyitemlistId", "502").getString("msg"));
		// Adding a good already in the user's cart is refused.
		assertEquals("商品已在购物车中", post(Constant.ADDBUYITEMCAR, "userlistId", "1001", "buyitemlistId", "501").getString("msg"));
		// User 1002 deleting or settling 1001's line "1" gets code "0".
		assertEquals("0", post(Constant.DELBUYITEMCAR, "userlistId", "1002", "buyorderitemIds", "1").getString("code"));
		assertEquals("0", post(Constant.DEALBUYITEMORDER, "userlistId", "1002", "ids", "1").getString("code"));
		server.find("buyitems", "buyitemlistId", "502").addProperty("status", "已售");
		// Marking 502 sold makes the server refuse to add it.
		assertEquals("商品已售出", post(Constant.ADDBUYITEMCAR, "userlistId", "1001", "buyitemlistId", "502").getString("msg"));
		order(this, "801", "2", 0);
		// User 1002 asking for 1001's order 801 gets code "0".
		assertEquals("0", post(Constant.BUYITEMLIST, "userlistId", "1002", "paiorderId", "801").getString("code"));
		// Confirming receipt of the unpaid 801 is refused.
		assertEquals("订单未支付", post(Constant.CONFIRMGET, "userlistId", "1001", "paiorderId", "801").getString("msg"));
	}
}
