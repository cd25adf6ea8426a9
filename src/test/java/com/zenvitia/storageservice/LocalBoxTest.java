/*
 * Checks the local-box tab of CXZhuYeActivity and the screens it opens, and holds the static
 * helpers that DonationBoxTest also uses. hub() logs in as 1001 and waits for the tab's list,
 * row() and next() drive lists and started screens, and png() and confirm() supply pictures and
 * dialog input. The pickers whose results go back to JiCunActivity are built from the intent it
 * started for a result, and answer() hands their result back. Changes are checked on screen and in
 * the server's boxes, shares, moves, orders and coupons records. The last test posts to the
 * service directly to check its refusals.
 */
package com.zenvitia.storageservice;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.zenvitia.storageservice.shouye.chuxiang.CXZhuYeActivity;
import com.zenvitia.storageservice.shouye.chuxiang.bendixiang.BenDiGongXiangActivity;
import com.zenvitia.storageservice.shouye.chuxiang.bendixiang.BenDiXiangXianQingActivity;
import com.zenvitia.storageservice.shouye.chuxiang.bendixiang.BenDi_ChuWuJuanActivity;
import com.zenvitia.storageservice.shouye.chuxiang.bendixiang.BenDi_ShanChuActivity;
import com.zenvitia.storageservice.shouye.chuxiang.bendixiang.JiCunActivity;
import com.zenvitia.storageservice.shouye.chuxiang.bendixiang.YueZuJinActivity;
import com.zenvitia.storageservice.shouye.chuxiang.cangkuxiang.CangKuZhuanJiaoActivity;
import com.zenvitia.storageservice.shouye.chuxiang.shangchuantupian.ImgFileList1Activity;
import com.zenvitia.storageservice.shouye.chuxiang.shangchuantupian.Imgs1Activity;
import com.zenvitia.storageservice.shouye.chuxiang.yunxiangce.DaTuChaKanActivity;
import com.zenvitia.storageservice.shouye.gouxiang.XuanZeDiZhiActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The local-box tab of the storage hub: boxes, photos, share, hand-over, WeChat and deposit. */
public class LocalBoxTest extends AppTestBase {

	/** The storage hub of user 1001 on the given tab, once the tab's list has arrived. */
	static CXZhuYeActivity hub(int tab, int list) throws Exception {
		// Logging in before building the hub means its first load is made for user 1001.
		login("1001");
		CXZhuYeActivity hub = Robolectric.buildActivity(CXZhuYeActivity.class).setup().get();
		click(hub, tab);
		// The tab's list view may be missing until the tab is shown, so the wait allows null
		// before checking for at least one row.
		waitFor(() -> hub.findViewById(list) != null && ((AbsListView) hub.findViewById(list)).getCount() > 0);
		return hub;
	}

	/** Taps a row of the list (an item click), as the user ticks it. */
	static View row(AbsListView list, int position) {
		// The row comes fresh from the adapter, and the item click runs the list's item listener
		// with that view, the position and the position again as id.
		View row = list.getAdapter().getView(position, null, list);
		list.performItemClick(row, position, position);
		return row;
	}

	static <T extends Activity> T next(Activity from, Class<T> cls) {
		// Takes the next started intent off the queue, checks its target, then builds that
		// activity fully.
		Intent intent = nextStarted(from);
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	static void png(File file) throws Exception {
		// Creates the folder first, because camera output and picker paths can point into folders
		// not yet made; the picture is a 40 × 30 solid blue PNG at full quality.
		file.getParentFile().mkdirs();
		Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.BLUE);
		OutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
	}

	/** Types into the dialog's field and confirms it (yuding_layout). */
	static void confirm(String text) {
		// Uses the most recent alert dialog, so it must be called right after the click that
		// opened it.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) dialog.findViewById(R.id.yuding_xingming)).setText(text);
		dialog.findViewById(R.id.queren_layout).performClick();
	}

	private JsonObject box(String id) {
		return server.find("boxes", "boxId", id);
	}

	private static AbsListView list(Activity a) {
		return (AbsListView) a.findViewById(R.id.bendixiang_list);
	}

	/** Opens the local box of the row from the hub; returns its detail once loaded. */
	private BenDiXiangXianQingActivity open(int position) throws Exception {
		CXZhuYeActivity hub = hub(R.id.cxzy_bendixiang, R.id.bendixiang_list);
		// The row's quanbu_yunxiangce button opens the box detail, which is then built and awaited
		// until bianhao has text.
		list(hub).getAdapter().getView(position, null, list(hub)).findViewById(R.id.quanbu_yunxiangce).performClick();
		BenDiXiangXianQingActivity detail = next(hub, BenDiXiangXianQingActivity.class);
		waitFor(() -> text(detail.getWindow().getDecorView(), R.id.bianhao).length() > 0);
		return detail;
	}

	private static String shown(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	/**
	 * Rows show only the user's local boxes. Ticking rows 0 and 1 shows 2, and ticking row 1 again
	 * unticks it, so bendixiang_yunxiangce passes only 2001 as spaceId.
	 */
	@Test
	public void listsMyLocalBoxesAndTicksThem() throws Exception {
		CXZhuYeActivity hub = hub(R.id.cxzy_bendixiang, R.id.bendixiang_list);
		String shown = texts(list(hub));
		assertTrue(shown, shown.contains("冬衣箱") && shown.contains("箱号：BX20160001") && shown.contains("3张") && shown.contains("书籍箱"));
		assertFalse(shown, shown.contains("夏衣箱") || shown.contains("好友的箱子"));
		row(list(hub), 0);
		row(list(hub), 1);
		assertEquals("2", shown(hub, R.id.bendi_quanxuan));
		row(list(hub), 1);
		click(hub, R.id.bendixiang_yunxiangce);
		assertEquals("2001", nextStarted(hub).getStringExtra("spaceId"));
	}

	/**
	 * Box 2001's detail shows its number, note and item list, and its grid holds three photos.
	 */
	@Test
	public void opensBoxWithItsPhotos() throws Exception {
		BenDiXiangXianQingActivity detail = open(0);
		assertEquals("编号：BX20160001", shown(detail, R.id.bianhao));
		assertEquals("冬季衣物", shown(detail, R.id.shuoming));
		assertEquals("羽绒服2件，毛衣3件", shown(detail, R.id.qingdan));
		assertEquals("共3张", shown(detail, R.id.xiangqing_jizhang));
		assertEquals(3, ((AbsListView) detail.findViewById(R.id.liebiao_grid)).getCount());
	}

	/**
	 * Each edit is typed into the dialog its button opens, and the server's readme and itemDetail
	 * then hold both new texts.
	 */
	@Test
	public void editsDescriptionAndItemList() throws Exception {
		BenDiXiangXianQingActivity detail = open(0);
		click(detail, R.id.xiugaishouming);
		confirm("换季衣物");
		waitFor(() -> "换季衣物".equals(shown(detail, R.id.shuoming)));
		click(detail, R.id.xiugaiqingdan);
		confirm("大衣1件");
		waitFor(() -> "大衣1件".equals(shown(detail, R.id.qingdan)));
		assertEquals("换季衣物 大衣1件", box("2001").get("readme").getAsString() + " " + box("2001").get("itemDetail").getAsString());
	}

	/**
	 * Box 2002 starts with one photo. The screen starts an image capture for a result, and the
	 * test writes a PNG at its EXTRA_OUTPUT path and returns RESULT_OK. The upload then brings the
	 * box to two photos with a success toast.
	 */
	@Test
	public void takesPhotoAndUploadsIt() throws Exception {
		BenDiXiangXianQingActivity detail = open(1);
		click(detail, R.id.yunxiangce_paizhao);
		Intent camera = shadowOf(detail).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		png(new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
		shadowOf(detail).receiveResult(camera, Activity.RESULT_OK, new Intent());
		waitFor(() -> shown(detail, R.id.xiangqing_jizhang).equals("共2张"));
		assertEquals("上传成功，马上去服务器看看吧！", toast());
		assertEquals(2, box("2002").getAsJsonArray("items").size());
	}

	/** Picks the two pictures of a folder from the detail's 相册 button and uploads them. */
	static void pickTwoPictures(Activity detail) throws Exception {
		// The pictures go in a folder named Camera under the cache dir. Their paths are set on
		// AlbumTest.Pictures before that class is registered under MediaStore's authority for the
		// picker screens to query.
		File folder = new File(context().getCacheDir(), "Camera");
		AlbumTest.Pictures.paths = new String[] { new File(folder, "a.png").getPath(), new File(folder, "b.png").getPath() };
		for (String p : AlbumTest.Pictures.paths) {
			png(new File(p));
		}
		Robolectric.setupContentProvider(AlbumTest.Pictures.class, MediaStore.AUTHORITY);
		click(detail, R.id.yunxiangce_xiangce);
		ImgFileList1Activity folders = next(detail, ImgFileList1Activity.class);
		// Row 0 opens the folder's images in Imgs1Activity, where tapping both grid cells puts two
		// thumbnails into selected_image_layout.
		row((AbsListView) folders.findViewById(R.id.listView1), 0);
		Imgs1Activity imgs = next(folders, Imgs1Activity.class);
		AbsListView grid = (AbsListView) imgs.findViewById(R.id.gridView1);
		grid.getAdapter().getView(0, null, grid).performClick();
		grid.getAdapter().getView(1, null, grid).performClick();
		assertEquals(2, ((ViewGroup) imgs.findViewById(R.id.selected_image_layout)).getChildCount());
		// button3 confirms the choice, and the helper returns once the picker is finishing.
		click(imgs, R.id.button3);
		waitFor(() -> imgs.isFinishing());
	}

	/**
	 * Box 2002 goes from one photo to three.
	 */
	@Test
	public void picksPicturesAndUploadsThem() throws Exception {
		BenDiXiangXianQingActivity detail = open(1);
		pickTwoPictures(detail);
		waitFor(() -> shown(detail, R.id.xiangqing_jizhang).equals("共3张"));
		assertEquals(3, box("2002").getAsJsonArray("items").size());
	}

	/**
	 * Tapping photo 2 opens DaTuChaKanActivity with that item's pic value from the server record.
	 */
	@Test
	public void viewsPhotoLarge() throws Exception {
		BenDiXiangXianQingActivity detail = open(0);
		row((AbsListView) detail.findViewById(R.id.liebiao_grid), 2);
		DaTuChaKanActivity big = next(detail, DaTuChaKanActivity.class);
		assertEquals(box("2001").getAsJsonArray("items").get(2).getAsJsonObject().get("pic").getAsString(),
				big.getIntent().getStringExtra("pic"));
	}

	/**
	 * Ticking photos 0 and 2 shows 2 selected; deleting them leaves only 5002, the middle one.
	 */
	@Test
	public void deletesTickedPhotos() throws Exception {
		BenDiXiangXianQingActivity detail = open(0);
		click(detail, R.id.yunxiangce_shanchu);
		BenDi_ShanChuActivity shanchu = next(detail, BenDi_ShanChuActivity.class);
		AbsListView grid = (AbsListView) shanchu.findViewById(R.id.shanchu_grid);
		waitFor(() -> grid.getCount() == 3);
		row(grid, 0);
		row(grid, 2);
		assertEquals("2", shown(shanchu, R.id.xuanzhong_shuliang));
		click(shanchu, R.id.shanchu_layout);
		waitFor(() -> grid.getCount() == 1);
		assertEquals("5002", box("2001").getAsJsonArray("items").get(0).getAsJsonObject().get("boxlistId").getAsString());
	}

	/** Ticks the box of row 1 (书籍箱) in the hub and taps the button; returns the screen it opens. */
	private <T extends Activity> T fromTicked(int button, Class<T> cls) throws Exception {
		CXZhuYeActivity hub = hub(R.id.cxzy_bendixiang, R.id.bendixiang_list);
		// Only row 1 is ticked, so the started screen acts on box 2002.
		row(list(hub), 1);
		click(hub, button);
		return next(hub, cls);
	}

	/**
	 * An empty phone number is refused with a toast. With a registered number the screen finishes,
	 * and the server keeps a share of 2002 from 1001 to 1002 in state 0.
	 */
	@Test
	public void sharesBoxWithFriendsPhone() throws Exception {
		BenDiGongXiangActivity share = fromTicked(R.id.bendixiang_yunxiangce, BenDiGongXiangActivity.class);
		click(share, R.id.gongxiang_queren);
		assertEquals("请输入好友手机号", toast());
		((EditText) share.findViewById(R.id.gongxiang_shoujihao)).setText("13800000002");
		click(share, R.id.gongxiang_queren);
		waitFor(() -> share.isFinishing());
		assertEquals("成功", toast());
		JsonObject o = server.find("shares", "boxId", "2002");
		assertEquals("2002 1001 1002 0", o.get("boxId").getAsString() + " " + o.get("userlistId").getAsString() + " "
				+ o.get("receiveId").getAsString() + " " + o.get("state").getAsString());
	}

	@Test
	public void handsBoxOverToFriendsPhone() throws Exception {
		CangKuZhuanJiaoActivity give = fromTicked(R.id.bendixiang_zhuanjiao, CangKuZhuanJiaoActivity.class);
		((EditText) give.findViewById(R.id.gongxiang_shoujihao)).setText("13800000002");
		// The moves record is polled for, and then its box, names and state 0 are checked.
		click(give, R.id.gongxiang_queren);
		waitFor(() -> server.find("moves", "boxId", "2002") != null);
		JsonObject o = server.find("moves", "boxId", "2002");
		assertEquals("2002 书籍箱 测试用户 好友 0", o.get("boxId").getAsString() + " " + o.get("name").getAsString() + " "
				+ o.get("operName").getAsString() + " " + o.get("receiveName").getAsString() + " " + o.get("state").getAsString());
	}

	/**
	 * saoyisao opens the share panel, and tv_wx sends the box page to a chat as a web page whose
	 * link holds the box number; the panel then hides.
	 */
	@Test
	public void sharesBoxPageToWeChat() throws Exception {
		BenDiXiangXianQingActivity detail = open(0);
		click(detail, R.id.saoyisao);
		waitFor(() -> detail.findViewById(R.id.fenxiang_wode).getVisibility() == View.VISIBLE);
		click(detail, R.id.tv_wx);
		SendMessageToWX.Req req = WXAPIFactory.lastReq;
		assertEquals(SendMessageToWX.Req.WXSceneSession, req.scene);
		assertEquals("http://storage.example/wxshow/?sign=2&regnum=BX20160001", ((WXWebpageObject) req.message.mediaObject).webpageUrl);
		assertEquals(View.GONE, detail.findViewById(R.id.fenxiang_wode).getVisibility());
	}

	/** Hands the result of a picker that the deposit screen started for a result back to it. */
	private static void answer(JiCunActivity jicun, Activity picker) {
		// Reads what the picker set as its result. getNextStartedActivityForResult takes the
		// pending request off the queue; peek left it there when the picker was built.
		ShadowActivity p = shadowOf(picker);
		shadowOf(jicun).receiveResult(shadowOf(jicun).getNextStartedActivityForResult().intent, p.getResultCode(), p.getResultIntent());
	}

	@Test
	public void depositsBoxWithPeriodAddressAndCouponAndStaysUnpaid() throws Exception {
		JiCunActivity jicun = fromTicked(R.id.jicun_yunxiangce, JiCunActivity.class);
		// Ticking row 1 opens the deposit screen for 2002 at a 30-day period and ￥42.
		waitFor(() -> shown(jicun, R.id.zongji).equals("总计：￥42"));
		assertEquals("书籍箱 租期：30天", shown(jicun, R.id.jicunmingcheng) + " " + shown(jicun, R.id.jicun_yueshuxianshi));
		// the period
		click(jicun, R.id.jicun_list);
		YueZuJinActivity period = Robolectric.buildActivity(YueZuJinActivity.class,
				shadowOf(jicun).peekNextStartedActivityForResult().intent).setup().get();
		// The three-month option shows 90.0 once loaded, and picking it and handing the result
		// back makes the total 102.
		waitFor(() -> shown(period, R.id.sangeyue).equals("90.0"));
		click(period, R.id.sangeyue_layout);
		click(period, R.id.shiyongbentaocan);
		answer(jicun, period);
		waitFor(() -> shown(jicun, R.id.zongji).equals("总计：￥102"));
		// the pick-up address (北京市: 2 a day, fee 8)
		click(jicun, R.id.dizhixuanze);
		XuanZeDiZhiActivity address = Robolectric.buildActivity(XuanZeDiZhiActivity.class,
				shadowOf(jicun).peekNextStartedActivityForResult().intent).setup().get();
		AbsListView addresses = (AbsListView) address.findViewById(R.id.xinzengdizhi_list);
		waitFor(() -> addresses.getCount() > 0);
		row(addresses, 0);
		answer(jicun, address);
		// With the address the total is 90 × 2 + 8 = 188.
		waitFor(() -> shown(jicun, R.id.zongji).equals("总计：￥188"));
		assertEquals("张三 13800000001", shown(jicun, R.id.queren_xingming) + " " + shown(jicun, R.id.queren_shoujihao));
		assertEquals("￥8", shown(jicun, R.id.kuaijifei));
		// a coupon of 10
		click(jicun, R.id.chuwujuan_layout_jicun);
		// The coupon screen is built with next() and no result is handed back; its row tap alone
		// reaches the deposit screen, which takes 10 off: 188 − 10 = 178.
		BenDi_ChuWuJuanActivity coupons = next(jicun, BenDi_ChuWuJuanActivity.class);
		AbsListView couponList = (AbsListView) coupons.findViewById(R.id.chuwujuan_list);
		waitFor(() -> couponList.getCount() > 0);
		row(couponList, 0);
		waitFor(() -> shown(jicun, R.id.zongji).equals("总计：￥178"));
		assertEquals("-￥10", shown(jicun, R.id.chuwujuan_jicun));
		click(jicun, R.id.tijiaobingzhifu);
		waitFor(() -> "支付失败".equals(toast()));
		// The order is found by box: type 2, state 0, 90 days, a total of 178 and address 9101,
		// and coupon 9301 is gone from the server afterwards.
		JsonObject order = server.find("orders", "boxId", "2002");
		assertEquals("2 0 90 178 9101", order.get("type").getAsString() + " " + order.get("state").getAsString() + " "
				+ order.get("days").getAsString() + " " + order.get("totalmoney").getAsString() + " " + order.get("addressId").getAsString());
		assertEquals(null, server.find("coupons", "couponlistId", "9301"));
	}


	/**
	 * Posts straight to the service with wrong input and checks each message. The summed size of
	 * shares, moves and orders is the same before and after, so none of the refused requests
	 * stored anything.
	 */
	@Test
	public void depositsSharesAndHandOversOnlyOwnBoxes() throws Exception {
		int records = server.list("shares").size() + server.list("moves").size() + server.list("orders").size();
		// Boxes 2301 and 2101 are both refused as not the user's own local box.
		assertEquals("只能寄存自己的本地箱", post("addstoreBox.ashx", "userlistId", "1001", "boxId", "2301", "days", "30", "addressId", "9101").getString("msg"));
		assertEquals("只能寄存自己的本地箱", post("addstoreBox.ashx", "userlistId", "1001", "boxId", "2101", "days", "30", "addressId", "9101").getString("msg"));
		assertEquals("请选择取箱地址", post("addstoreBox.ashx", "userlistId", "1001", "boxId", "2001", "days", "30", "addressId", "9102").getString("msg"));
		assertEquals("请选择租期", post("addstoreBox.ashx", "userlistId", "1001", "boxId", "2001", "days", "", "addressId", "9101").getString("msg"));
		assertEquals("该手机号未注册", post("addFentBox.ashx", "userlistId", "1001", "boxId", "2001", "tel", "13900000000").getString("msg"));
		assertEquals("不能给自己", post("addMovetBoxOrder.ashx", "userlistId", "1001", "boxId", "2001", "tel", "13800000001").getString("msg"));
		assertEquals("箱子不存在", post("addMovetBoxOrder.ashx", "userlistId", "1001", "boxId", "2301", "tel", "13800000002").getString("msg"));
		assertEquals(records, server.list("shares").size() + server.list("moves").size() + server.list("orders").size());
	}
}
