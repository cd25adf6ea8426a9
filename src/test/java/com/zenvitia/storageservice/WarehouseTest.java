/*
 * Exercises the warehouse tab of CXZhuYeActivity as user 1001: listing boxes, the box detail and
 * its WeChat link, sending a box to a friend's phone as a share or a hand-over, and the renew,
 * take-back and donate screens through to an unpaid order. action() ticks box 2101 and presses a
 * tab button, pick() chooses a row on a picker screen, and pay() checks the order the server
 * stored. The last test posts to the endpoints directly to check what they refuse.
 */
package com.zenvitia.storageservice;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.zenvitia.storageservice.bean.XuanZhongBean_CangKu;
import com.zenvitia.storageservice.shouye.chuxiang.CXZhuYeActivity;
import com.zenvitia.storageservice.shouye.chuxiang.cangkuxiang.CangKuGongXiangActivity;
import com.zenvitia.storageservice.shouye.chuxiang.cangkuxiang.CangKuXiangXianQingActivity;
import com.zenvitia.storageservice.shouye.chuxiang.cangkuxiang.CangKuZhuanJiaoActivity;
import com.zenvitia.storageservice.shouye.chuxiang.cangkuxiang.CangKu_ChuWuJuanActivity;
import com.zenvitia.storageservice.shouye.chuxiang.cangkuxiang.CangKu_YueZuJinActivity;
import com.zenvitia.storageservice.shouye.chuxiang.cangkuxiang.JuanZengActivity;
import com.zenvitia.storageservice.shouye.chuxiang.cangkuxiang.QuHuiActivity;
import com.zenvitia.storageservice.shouye.chuxiang.cangkuxiang.XuFeiActivity;
import com.zenvitia.storageservice.shouye.chuxiang.cangkuxiang.XuanZeGongYiActivity;
import com.zenvitia.storageservice.shouye.gouxiang.GuWu_ChuWuJuanActivity;
import com.zenvitia.storageservice.shouye.gouxiang.XuanZeDiZhiActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The warehouse-box tab of the storage hub: list, detail, share, hand-over, renew, take back, donate. */
public class WarehouseTest extends AppTestBase {

	/** The storage hub of user 1001 on its warehouse tab, once the boxes have arrived. */
	private CXZhuYeActivity hub() throws Exception {
		// Two rent rows are added: one for 北京市 with kuaijifei 8, and one with no province and
		// kuaijifei 12. The take-back test sees 8.00 for a Beijing address and a 12.00 total for
		// the Shanghai one.
		server.data.add("rents", JsonParser.parseString("[{province:'北京市', monthmoney:'2', kuaijifei:'8'},"
				+ " {province:'', monthmoney:'1', kuaijifei:'12'}]"));
		login("1001");
		CXZhuYeActivity hub = Robolectric.buildActivity(CXZhuYeActivity.class).setup().get();
		click(hub, R.id.cxzy_cangkuxiang);
		// The tab counts as ready once the list has an adapter; callers then read rows straight
		// from it.
		waitFor(() -> list(hub).getAdapter() != null);
		return hub;
	}

	private static ListView list(Activity a) {
		return (ListView) a.findViewById(R.id.cangkuxiang_list);
	}

	/** The position of the box in the list. */
	private static int row(ListView list, String boxId) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Rows are matched by the bean's box id, so callers need no fixed positions, and a box
			// that is not listed fails the test.
			if (((XuanZhongBean_CangKu) list.getAdapter().getItem(i)).getBoxId().equals(boxId)) {
				return i;
			}
		}
		throw new AssertionError("no box " + boxId);
	}

	/** Ticks box 2101 of the list (2102 ticked and unticked), presses a button of the tab and starts the screen it opens. */
	private <T extends Activity> T action(int button, Class<T> cls) throws Exception {
		CXZhuYeActivity hub = hub();
		ListView list = list(hub);
		// 2102 is tapped twice, so it ends unticked and only 2101 stays ticked; the orders and
		// records below therefore carry box 2101.
		for (String id : new String[] { "2102", "2101", "2102" }) {
			int row = row(list, id);
			list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
		}
		click(hub, button);
		return next(hub, cls);
	}

	private <T extends Activity> T next(Activity from, Class<T> cls) {
		Intent intent = nextStarted(from);
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** Opens a picker with the button and picks the row of its list once loaded. */
	private void pick(Activity from, int button, Class<? extends Activity> cls, int listId, int row) throws Exception {
		click(from, button);
		Activity picker = next(from, cls);
		ListView list = (ListView) picker.findViewById(listId);
		// The wait requires more than row entries, for example at least two for row 1, before the
		// tap.
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > row);
		list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
		// Picking a row must finish the picker, which returns control to from.
		assertTrue(picker.isFinishing());
	}

	private static void waitText(Activity a, int id, String expected) throws Exception {
		waitFor(() -> expected.equals(text(a.getWindow().getDecorView(), id)));
	}

	/** Submits with the button, waits for Alipay's unpaid answer and returns the new order. */
	private JsonObject pay(Activity a, int button, String type) throws Exception {
		int before = server.list("orders").size();
		click(a, button);
		waitFor(() -> "支付失败".equals(toast()));
		JsonArray orders = server.list("orders");
		assertEquals(before + 1, orders.size());
		// The new order is taken at index before, so the submit must append exactly one order. Its
		// type names the flow: 3 for renew, 4 for take back, 5 for donate.
		JsonObject order = orders.get(before).getAsJsonObject();
		assertEquals(type, order.get("type").getAsString());
		assertEquals("0", order.get("state").getAsString());
		assertEquals("1001", order.get("userlistId").getAsString());
		return order;
	}

	@Test
	public void listsMyWarehouseBoxes() throws Exception {
		// Box 2102 gets status 2 before loading, so its row's status field can be checked.
		server.find("boxes", "boxId", "2102").addProperty("status", "2");
		ListView list = list(hub());
		String shown = "";
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			shown += texts(list.getAdapter().getView(i, null, list));
		}
		assertTrue(shown, shown.contains("夏衣箱") && shown.contains("箱号：BX20160101") && shown.contains("2张")
				&& shown.contains("接受") && shown.contains("玩具箱"));
		assertFalse(shown, shown.contains("冬衣箱"));
		View recycled = list.getAdapter().getView(row(list, "2101"), null, list);
		// 2101's inflated row is passed as the convert view for 2102, so a reused row must have
		// its status field rewritten to 2.
		assertEquals("2", text(list.getAdapter().getView(row(list, "2102"), recycled, list), R.id.bendixiang_zhuangtai));
	}

	@Test
	public void opensBoxWithPhotosAndSharesItToWeChat() throws Exception {
		CXZhuYeActivity hub = hub();
		ListView list = list(hub);
		list.getAdapter().getView(row(list, "2101"), null, list).findViewById(R.id.quanbu_yunxiangce).performClick();
		CangKuXiangXianQingActivity detail = next(hub, CangKuXiangXianQingActivity.class);
		waitText(detail, R.id.bianhao, "编号：BX20160101");
		assertEquals("共2张", text(detail.getWindow().getDecorView(), R.id.xiangqing_jizhang));
		assertEquals(2, ((GridView) detail.findViewById(R.id.liebiao_grid)).getCount());
		click(detail, R.id.saoyisao);
		// Right after the saoyisao tap the share panel is still hidden; it only shows after
		// settle().
		assertEquals(View.GONE, detail.findViewById(R.id.fenxiang_wode).getVisibility());
		settle();
		assertEquals(View.VISIBLE, detail.findViewById(R.id.fenxiang_wode).getVisibility());
		click(detail, R.id.tv_wx);
		// The link carries the box's code BX20160101 as regnum.
		assertEquals("http://storage.example/wxshow/?sign=2&regnum=BX20160101",
				((WXWebpageObject) WXAPIFactory.lastReq.message.mediaObject).webpageUrl);
		click(detail, R.id.cangkuxaing_layout);
		// The layout tap starts a screen that carries box id 2101.
		assertEquals("2101", nextStarted(detail).getStringExtra("boxId"));
	}

	/** Sends the ticked box to the friend's phone from the screen the button opens. */
	private JsonObject toFriend(int button, Class<? extends Activity> cls, String listName) throws Exception {
		Activity screen = action(button, cls);
		((EditText) screen.findViewById(R.id.gongxiang_shoujihao)).setText("13800000002");
		int before = server.list(listName).size();
		// The first confirm must add one record for box 2101 with receiver 1002, the user behind
		// phone 13800000002.
		click(screen, R.id.gongxiang_queren);
		waitFor(() -> server.list(listName).size() > before);
		JsonObject sent = server.list(listName).get(before).getAsJsonObject();
		assertEquals("2101", sent.get("boxId").getAsString());
		assertEquals("1002", sent.get("receiveId").getAsString());
		// A second confirm is answered with the waiting-for-confirmation toast.
		click(screen, R.id.gongxiang_queren);
		waitFor(() -> "已发给该好友，等待对方确认".equals(toast()));
		return sent;
	}

	@Test
	public void sharesBoxWithFriendsPhone() throws Exception {
		toFriend(R.id.cangkuxiang_gongxiang, CangKuGongXiangActivity.class, "shares");
	}

	@Test
	public void handsBoxOverToFriendsPhone() throws Exception {
		toFriend(R.id.cangkuxiang_zhuanjiao, CangKuZhuanJiaoActivity.class, "moves");
	}

	@Test
	public void renewsBoxForChosenPeriodWithCoupon() throws Exception {
		XuFeiActivity xufei = action(R.id.xufei_cangkuxiang, XuFeiActivity.class);
		// With the default 30-day period, the renewal totals 30.00 before any choice is made.
		waitText(xufei, R.id.xufei_zongji, "总计：￥30.00");
		assertEquals("夏衣箱\n箱号：BX20160101\n续费时长：30天\n", texts(xufei.findViewById(R.id.xufei_list)));
		click(xufei, R.id.xufei_list);
		Intent asked = nextStarted(xufei);
		CangKu_YueZuJinActivity period = Robolectric.buildActivity(CangKu_YueZuJinActivity.class, asked).setup().get();
		waitText(period, R.id.sangeyue, "90");
		click(period, R.id.sangeyue_layout);
		click(period, R.id.shiyongbentaocan);
		// The period screen's result code and intent are delivered to xufei with receiveResult, as
		// the result for the intent xufei started.
		shadowOf(xufei).receiveResult(asked, shadowOf(period).getResultCode(), shadowOf(period).getResultIntent());
		// Choosing 90 days makes the subtotal 90.00. The coupon in row 0 then brings the total to
		// 80.00, which means 10.00 off.
		waitText(xufei, R.id.xufei_heji, "合计：￥90.00");
		pick(xufei, R.id.xufei_chuwujuan, CangKu_ChuWuJuanActivity.class, R.id.chuwujuan_list, 0);
		waitText(xufei, R.id.xufei_zongji, "总计：￥80.00");
		JsonObject order = pay(xufei, R.id.xufei_tijiaobingzhifu, "3");
		assertEquals("2101", order.get("boxIds").getAsString());
		assertEquals("90", order.get("yueshu").getAsString());
		assertEquals("80.00", order.get("totalmoney").getAsString());
		// After the order, coupon 9301 must be gone from the server.
		assertNull(server.find("coupons", "couponlistId", "9301"));
	}

	@Test
	public void takesBoxBackToChosenAddress() throws Exception {
		server.list("addresses").add(JsonParser.parseString("{addressId:'9199', userlistId:'1001', province:'上海市', city:'上海市',"
				+ " zone:'浦东新区', roadName:'世纪大道2号', userName:'李四', mobilPhone:'13900000000', isDefault:'0', areaId:'310115'}"));
		QuHuiActivity quhui = action(R.id.cangkuxiang_quhui, QuHuiActivity.class);
		// The address shown first is in 北京市, whose rent row gives shipping of 8.00.
		waitText(quhui, R.id.queren_xiangxidizhi, "北京市北京市朝阳区建国路1号");
		assertEquals("￥8.00", text(quhui.getWindow().getDecorView(), R.id.kuaijifei));
		// Row 1 of the picker is address 9199, added above; with it the total becomes 12.00, and
		// the order carries that addressId.
		pick(quhui, R.id.dizhixuanze, XuanZeDiZhiActivity.class, R.id.xinzengdizhi_list, 1);
		waitText(quhui, R.id.queren_xiangxidizhi, "上海市上海市浦东新区世纪大道2号");
		assertEquals("总计：￥12.00", text(quhui.getWindow().getDecorView(), R.id.zongji));
		JsonObject order = pay(quhui, R.id.tijiaobingzhifu, "4");
		assertEquals("9199", order.get("addressId").getAsString());
		assertEquals("12.00", order.get("totalmoney").getAsString());
	}

	@Test
	public void donatesBoxToChosenProjectWithCoupon() throws Exception {
		// The second project is read first, so its title and commonId can be compared after row 1
		// is picked.
		JsonObject second = server.list("commons").get(1).getAsJsonObject();
		JuanZengActivity juanzeng = action(R.id.cangkuxiang_juanzeng, JuanZengActivity.class);
		waitText(juanzeng, R.id.zongji, "总计：￥12.00");
		pick(juanzeng, R.id.dizhixuanze, XuanZeGongYiActivity.class, R.id.lv_service, 1);
		waitText(juanzeng, R.id.queren_shoujihao, second.get("title").getAsString());
		pick(juanzeng, R.id.chuwujuan_layout_jicun, GuWu_ChuWuJuanActivity.class, R.id.chuwujuan_list, 0);
		// The coupon brings 12.00 down to 2.00.
		waitText(juanzeng, R.id.zongji, "总计：￥2.00");
		JsonObject order = pay(juanzeng, R.id.tijiaobingzhifu, "5");
		assertEquals(second.get("commonId").getAsString(), order.get("commonId").getAsString());
		assertEquals("2.00", order.get("totalmoney").getAsString());
	}


	@Test
	public void ordersOnlyOwnWarehouseBoxesWithAPeriodAndAnAddress() throws Exception {
		int before = server.list("orders").size();
		// User 1002 cannot take back box 2101, the box that 1001 ticks in the tests above.
		assertEquals("0", post("takebackBoxList.ashx", "userlistId", "1002", "boxIds", "2101").getString("code"));
		// Renewal is refused for box 2001, and also for 2101 when yueshu is empty.
		assertEquals("0", post("payAgain.ashx", "userlistId", "1001", "boxId", "2001", "yueshu", "30").getString("code"));
		assertEquals("0", post("payAgain.ashx", "userlistId", "1001", "boxId", "2101", "yueshu", "").getString("code"));
		server.list("addresses").remove(server.find("addresses", "addressId", "9101"));
		// Once address 9101 is removed, take-back answers 请选择收货地址. None of the refused posts may
		// add an order.
		JSONObject noAddress = post("takebackBoxList.ashx", "userlistId", "1001", "boxIds", "2101");
		assertEquals("请选择收货地址", noAddress.getString("msg"));
		assertEquals(before, server.list("orders").size());
	}
}
