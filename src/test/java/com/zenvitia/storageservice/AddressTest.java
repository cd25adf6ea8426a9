/*
 * Robolectric tests that sign in as user 1001 and drive the address, refund-account, coupon,
 * reminder and support-chat screens, checking both what each list shows and what the test server
 * stored. A typical test opens a list activity with `open`, waits with `rows` for an exact row
 * count, and taps into the editor that `nextStarted` hands over. It then types, saves or deletes,
 * waits for the editor to finish, and rechecks both the still-open list and the server records
 * that `mine` filters by owner. Some tests `post` straight to endpoints, either to seed a second
 * record or to check that the server rejects bad input.
 */
package com.zenvitia.storageservice;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.appkefu.lib.interfaces.KFAPIs;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.zenvitia.storageservice.shouye.chuxiang.cangkuxiang.CangKuXiangXianQingActivity;
import com.zenvitia.storageservice.utils.Constant;
import com.zenvitia.storageservice.wode.chuwujuan.ChuWuJuanActivity;
import com.zenvitia.storageservice.wode.dizhiguanli.DiZhiGuanLiActivity;
import com.zenvitia.storageservice.wode.dizhiguanli.XinZengDiZhiActivity;
import com.zenvitia.storageservice.wode.tuikuanguanli.TuiKuanGuanLiActivity;
import com.zenvitia.storageservice.wode.tuikuanguanli.XiuGaiZhangHuActivity;
import com.zenvitia.storageservice.wode.weikefu.ZaiXianKeFu;
import com.zenvitia.storageservice.xiaoxi.DaoQiTiXing;
import com.zenvitia.storageservice.xiaoxi.XiaoXiActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Addresses, refund accounts, coupons, reminders and the support chat. */
public class AddressTest extends AppTestBase {

	/**
	 * Runs before every test, so each screen loads as user 1001; `mine(..., "1001")` below relies
	 * on that same id.
	 */
	@Before
	public void logIn() {
		login("1001");
	}

	/**
	 * `setup()` takes the activity through create, start and resume, so its views and any load it
	 * starts at creation exist when this returns.
	 */
	private static <T extends Activity> T open(Class<T> cls, Intent intent) {
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** Waits until the list shows n rows; returns it. */
	private static ListView rows(final Activity a, int id, final int n) throws Exception {
		// Waits for an exact count, not at least n, so a list that shows too many rows fails by
		// timeout instead of passing.
		final ListView list = (ListView) a.findViewById(id);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The adapter may not be set until the async load returns, hence the null check
				// before counting.
				return list.getAdapter() != null && list.getAdapter().getCount() == n;
			}
		});
		return list;
	}

	/**
	 * Passes a null convert view, so every call builds a fresh row whose texts `texts` joins; rows
	 * that are off screen can be read too.
	 */
	private static String row(ListView list, int position) {
		return texts(list.getAdapter().getView(position, null, list));
	}

	private static void clickRow(ListView list, int position) {
		// Passes the position as the item id as well, so click handlers that read either value see
		// the same number.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}

	private static void clickInRow(ListView list, int position, int id) {
		// Clicks a child inside a freshly built row rather than the list item, so it only fires a
		// handler the adapter sets on that child while building the row.
		list.getAdapter().getView(position, null, list).findViewById(id).performClick();
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	private static void waitFinished(final Activity a) throws Exception {
		// Editors call for their own finish once a save or delete is done; polling `isFinishing`
		// is how tests know the request has returned.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return a.isFinishing();
			}
		});
	}

	/** The user's records of a server list. */
	private List<JsonObject> mine(String list, String userId) {
		// Keeps the server's order, which the tests rely on when they take `get(0)` for the seeded
		// record and `get(1)` for the one added later.
		List<JsonObject> found = new ArrayList<JsonObject>();
		for (JsonElement e : server.list(list)) {
			// Compares `userlistId` as a string, so another user's records, such as 1002's address
			// 9101, are left out.
			if (e.getAsJsonObject().get("userlistId").getAsString().equals(userId)) {
				found.add(e.getAsJsonObject());
			}
		}
		return found;
	}


	private DiZhiGuanLiActivity addresses(int n) throws Exception {
		// The list activity stays alive after an editor opens, so tests can later wait on the same
		// instance to refresh.
		DiZhiGuanLiActivity a = open(DiZhiGuanLiActivity.class, new Intent());
		rows(a, R.id.xinzengdizhi_list, n);
		return a;
	}

	private TuiKuanGuanLiActivity accounts(int n) throws Exception {
		TuiKuanGuanLiActivity a = open(TuiKuanGuanLiActivity.class, new Intent());
		rows(a, R.id.tuikuan_list, n);
		return a;
	}

	/**
	 * Waits until the dialog's list holds exactly n entries and then clicks one, so each level is
	 * picked only after it has filled; for example, 3 provinces, pick index 1, then 2 cities.
	 */
	private static void pick(final AlertDialog dialog, int listId, int n, int position) throws Exception {
		ListView list = (ListView) dialog.findViewById(listId);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				ListView l = (ListView) dialog.findViewById(listId);
				return l.getAdapter() != null && l.getAdapter().getCount() == n;
			}
		});
		clickRow(list, position);
	}

	@Test
	public void listsOnlyMyAddresses() throws Exception {
		DiZhiGuanLiActivity a = addresses(1);
		String shown = row((ListView) a.findViewById(R.id.xinzengdizhi_list), 0);
		// Passes the row text as the message, so a failure shows what the row actually held.
		assertTrue(shown, shown.contains("张三") && shown.contains("北京市北京市朝阳区建国路1号") && shown.contains("13800000001"));
	}

	@Test
	public void addsAddressPickingProvinceCityAndDistrict() throws Exception {
		DiZhiGuanLiActivity list = addresses(1);
		click(list, R.id.xinzengdizhi);
		XinZengDiZhiActivity add = open(XinZengDiZhiActivity.class, nextStarted(list));
		// The area picker dialog opens with the editor, so the latest dialog is that picker.
		AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
		pick(picker, R.id.list_sheng, 3, 1);
		pick(picker, R.id.list_shi, 2, 1);
		pick(picker, R.id.list_qu, 2, 1);
		// The third pick, the district, closes the picker and fills the area field.
		assertFalse(picker.isShowing());
		assertEquals("广东省深圳市南山区", text(add.getWindow().getDecorView(), R.id.dizhi_suozaidiqu));
		type(add, R.id.dizhi_jiedao, "科技园1号");
		type(add, R.id.dizhi_xingming, "李四");
		type(add, R.id.dizhi_shoujihao, "13900000009");
		click(add, R.id.dizhi_baocun);
		waitFinished(add);
		ListView rows = rows(list, R.id.xinzengdizhi_list, 2);
		assertTrue(row(rows, 1).contains("广东省深圳市南山区科技园1号"));
		// The new address is the user's second record; its areaId comes from the district picked,
		// and it is not made the default.
		JsonObject stored = mine("addresses", "1001").get(1);
		assertEquals("440305", stored.get("areaId").getAsString());
		assertEquals("李四", stored.get("userName").getAsString());
		assertEquals("0", stored.get("isDefault").getAsString());
	}

	@Test
	public void editsAddressWithNameAndPhoneInTheirOwnBoxes() throws Exception {
		DiZhiGuanLiActivity list = addresses(1);
		clickRow((ListView) list.findViewById(R.id.xinzengdizhi_list), 0);
		XinZengDiZhiActivity edit = open(XinZengDiZhiActivity.class, nextStarted(list));
		assertEquals("张三", text(edit.getWindow().getDecorView(), R.id.dizhi_xingming));
		assertEquals("13800000001", text(edit.getWindow().getDecorView(), R.id.dizhi_shoujihao));
		type(edit, R.id.dizhi_xingming, "张三丰");
		click(edit, R.id.dizhi_baocun);
		waitFinished(edit);
		// The list reloads on its own after the editor finishes, so this polls for both one row
		// and the new name instead of asserting at once.
		waitFor(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				ListView rows = (ListView) list.findViewById(R.id.xinzengdizhi_list);
				return rows.getAdapter().getCount() == 1 && row(rows, 0).contains("张三丰");
			}
		});
		// The phone and areaId stay as seeded, which shows that editing only the name leaves the
		// other fields alone.
		JsonObject stored = mine("addresses", "1001").get(0);
		assertEquals("13800000001", stored.get("mobilPhone").getAsString());
		assertEquals("110105", stored.get("areaId").getAsString());
	}

	@Test
	public void deletesAddress() throws Exception {
		DiZhiGuanLiActivity list = addresses(1);
		clickRow((ListView) list.findViewById(R.id.xinzengdizhi_list), 0);
		XinZengDiZhiActivity edit = open(XinZengDiZhiActivity.class, nextStarted(list));
		click(edit, R.id.dizhi_shanchu);
		waitFinished(edit);
		rows(list, R.id.xinzengdizhi_list, 0);
		assertTrue(mine("addresses", "1001").isEmpty());
	}

	@Test
	public void setsOneDefaultAddress() throws Exception {
		// Seeds a second address over HTTP; code "1" means the server accepted it.
		assertEquals("1", post(Constant.ADDADDRESS, "userlistId", "1001", "areaid", "330106", "roadName", "文三路2号",
				"userName", "王五", "mobilPhone", "13700000007").getString("code"));
		DiZhiGuanLiActivity list = addresses(2);
		// Tapping row 1's layout sets the default; the wait ends when the server shows the second
		// address as the default.
		clickInRow((ListView) list.findViewById(R.id.xinzengdizhi_list), 1, R.id.dizhiguanli_layout);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return mine("addresses", "1001").get(1).get("isDefault").getAsString().equals("1");
			}
		});
		// Setting one default clears the other, so only one record holds "1".
		assertEquals("0", mine("addresses", "1001").get(0).get("isDefault").getAsString());
		rows(list, R.id.xinzengdizhi_list, 2);
	}

	@Test
	public void addressNeedsEveryFieldAndAnArea() throws Exception {
		// Opens the editor straight away with `ss` "0" and an empty addressId, as an add with no
		// address loaded.
		Intent intent = new Intent().putExtra("ss", "0").putExtra("addressId", "");
		XinZengDiZhiActivity add = open(XinZengDiZhiActivity.class, intent);
		// Dismissing the picker leaves no area chosen, so even after the text fields are filled
		// the save must still be refused.
		ShadowAlertDialog.getLatestAlertDialog().dismiss();
		click(add, R.id.dizhi_baocun);
		assertEquals("请将信息补充完整", toast());
		type(add, R.id.dizhi_jiedao, "科技园1号");
		type(add, R.id.dizhi_xingming, "李四");
		type(add, R.id.dizhi_shoujihao, "13900000009");
		// Clears the first toast so the next assertion sees a new one and not the toast left from
		// the first click.
		ShadowToast.reset();
		click(add, R.id.dizhi_baocun);
		assertEquals("请将信息补充完整", toast());
		// After pending work settles, the editor is still open and no record was added.
		settle();
		assertFalse(add.isFinishing());
		assertEquals(1, mine("addresses", "1001").size());
		// The server also refuses an empty areaid on its own, apart from the screen's check.
		assertEquals("请选择所在地区", post(Constant.ADDADDRESS, "userlistId", "1001", "areaid", "",
				"roadName", "x", "userName", "x", "mobilPhone", "1").getString("msg"));
	}

	@Test
	public void recordsOfAnotherUserCannotBeChosen() throws Exception {
		// User 1002 cannot choose 1001's address 9101 or account 9201, and an empty user id gets
		// no list; code "0" marks each refusal.
		assertEquals("0", post(Constant.CHOOSEADDRESS, "userlistId", "1002", "addressId", "9101").getString("code"));
		assertEquals("0", post(Constant.CHOOSEBACKCOUNT, "userlistId", "1002", "backcountId", "9201").getString("code"));
		assertEquals("0", post(Constant.ADDRESSLIST, "userlistId", "").getString("code"));
	}

	@Test
	public void listsRefundAccounts() throws Exception {
		TuiKuanGuanLiActivity a = accounts(1);
		String shown = row((ListView) a.findViewById(R.id.tuikuan_list), 0);
		assertTrue(shown, shown.contains("账户名：张三") && shown.contains("开户行：招商银行北京分行")
				&& shown.contains("账户：6225880000000001"));
	}

	@Test
	public void addsRefundAccount() throws Exception {
		TuiKuanGuanLiActivity list = accounts(1);
		click(list, R.id.guanlizhanghuxinxi);
		XiuGaiZhangHuActivity add = open(XiuGaiZhangHuActivity.class, nextStarted(list));
		type(add, R.id.zhanghu_mingcheng, "张三");
		type(add, R.id.zhanghu_kaihuhang, "工商银行");
		type(add, R.id.zhanghu_zhanghu, "6222000000000002");
		click(add, R.id.zhanghu_baocun);
		waitFinished(add);
		assertTrue(row(rows(list, R.id.tuikuan_list, 2), 1).contains("6222000000000002"));
		// A newly added account is stored with isDefault "0", as the second of the user's
		// accounts.
		assertEquals("0", mine("backcounts", "1001").get(1).get("isDefault").getAsString());
	}

	@Test
	public void editsRefundAccount() throws Exception {
		final TuiKuanGuanLiActivity list = accounts(1);
		clickRow((ListView) list.findViewById(R.id.tuikuan_list), 0);
		XiuGaiZhangHuActivity edit = open(XiuGaiZhangHuActivity.class, nextStarted(list));
		assertEquals("招商银行北京分行", text(edit.getWindow().getDecorView(), R.id.zhanghu_kaihuhang));
		type(edit, R.id.zhanghu_kaihuhang, "招商银行上海分行");
		click(edit, R.id.zhanghu_baocun);
		waitFinished(edit);
		// Only the bank field changed, so the refreshed single row must show the new bank.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				ListView rows = (ListView) list.findViewById(R.id.tuikuan_list);
				return rows.getAdapter().getCount() == 1 && row(rows, 0).contains("招商银行上海分行");
			}
		});
	}

	@Test
	public void deletesRefundAccount() throws Exception {
		TuiKuanGuanLiActivity list = accounts(1);
		clickRow((ListView) list.findViewById(R.id.tuikuan_list), 0);
		XiuGaiZhangHuActivity edit = open(XiuGaiZhangHuActivity.class, nextStarted(list));
		click(edit, R.id.zhanghu_shanchu);
		waitFinished(edit);
		rows(list, R.id.tuikuan_list, 0);
		assertTrue(mine("backcounts", "1001").isEmpty());
	}

	@Test
	public void setsOneDefaultRefundAccount() throws Exception {
		// Seeds a second account for 1001 without checking the reply; `accounts(2)` fails by
		// timeout if the seed was refused.
		post(Constant.ADDBACKCOUNT, "userlistId", "1001", "bankname", "张三", "countname", "工商银行", "countno", "62220002");
		TuiKuanGuanLiActivity list = accounts(2);
		// Tapping row 1's layout makes it the default, and the seeded first account must then drop
		// to "0".
		clickInRow((ListView) list.findViewById(R.id.tuikuan_list), 1, R.id.tuikuan_layout);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return mine("backcounts", "1001").get(1).get("isDefault").getAsString().equals("1");
			}
		});
		assertEquals("0", mine("backcounts", "1001").get(0).get("isDefault").getAsString());
		rows(list, R.id.tuikuan_list, 2);
	}

	@Test
	public void refundAccountNeedsEveryField() throws Exception {
		// Only the name is filled, so the same toast appears as for an empty form.
		XiuGaiZhangHuActivity add = open(XiuGaiZhangHuActivity.class, new Intent().putExtra("ss", "0"));
		type(add, R.id.zhanghu_mingcheng, "张三");
		click(add, R.id.zhanghu_baocun);
		assertEquals("请将信息补充完整", toast());
		// The server applies the same rule, refusing an empty `countname` with the same message.
		assertEquals("请将信息补充完整", post(Constant.ADDBACKCOUNT, "userlistId", "1001", "bankname", "张三",
				"countname", "", "countno", "1").getString("msg"));
	}

	@Test
	public void listsMyCoupons() throws Exception {
		ChuWuJuanActivity a = open(ChuWuJuanActivity.class, new Intent());
		// The user's two coupons load in server order, with the first showing its amount.
		ListView list = rows(a, R.id.chuwujuan_list, 2);
		assertTrue(row(list, 0).contains("新用户储物劵") && row(list, 0).contains("10"));
		assertTrue(row(list, 1).contains("寄存满减劵"));
	}

	@Test
	public void dueReminderOpensItsBox() throws Exception {
		XiaoXiActivity menu = open(XiaoXiActivity.class, new Intent());
		// This button opens DaoQiTiXing; the same activity, opened from the other menu button,
		// lists a different kind of reminder.
		click(menu, R.id.daoqitixing);
		DaoQiTiXing due = open(DaoQiTiXing.class, nextStarted(menu));
		ListView list = rows(due, R.id.daoqitixing_list, 1);
		assertTrue(row(list, 0).contains("您的BX20160103储物箱将于2016-10-05 09:00:00到期"));
		clickRow(list, 0);
		// Tapping a reminder starts the box detail with that box's id instead of opening a page of
		// its own.
		Intent box = nextStarted(due);
		assertEquals(CangKuXiangXianQingActivity.class.getName(), box.getComponent().getClassName());
		assertEquals("9401", box.getStringExtra("boxId"));
		// The detail loads its data async, so the code text is polled for.
		final Activity detail = open(CangKuXiangXianQingActivity.class, box);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return texts(detail.getWindow().getDecorView()).contains("编号：BX20160103");
			}
		});
	}

	@Test
	public void soldReminderListsDonatedBoxes() throws Exception {
		XiaoXiActivity menu = open(XiaoXiActivity.class, new Intent());
		click(menu, R.id.yimaitixing);
		DaoQiTiXing sold = open(DaoQiTiXing.class, nextStarted(menu));
		ListView list = rows(sold, R.id.daoqitixing_list, 1);
		assertTrue(row(list, 0), row(list, 0).contains("BX20160202"));
	}

	@Test
	public void opensSupportChat() throws Exception {
		ZaiXianKeFu chat = open(ZaiXianKeFu.class, new Intent());
		// ZaiXianKeFu finishes during setup, having handed the chat to KFAPIs; the test reads the
		// workgroup and title recorded there.
		assertTrue(chat.isFinishing());
		assertEquals("cwbservice", KFAPIs.lastWorkgroup);
		assertEquals("客服小秘书", KFAPIs.lastTitle);
	}
}
