/*
 * Checks the donation tab of CXZhuYeActivity for user 1001, reusing LocalBoxTest's static helpers
 * to open the hub, tick rows, build started screens, write test pictures and fill dialogs. A row's
 * quanbu_yunxiangce button opens a detail screen: JuanZengXiangXianQingActivity for a box still to
 * donate, JuanZengXiangXianQing1Activity for a donated one. open() returns only after the box
 * number is shown. Edits, photos and deletions are checked on screen and in the server's "boxes"
 * records, whose items array holds the photos. Two tests only check that reload broadcasts
 * arriving without data do not throw.
 */
package com.zenvitia.storageservice;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AbsListView;

import com.google.gson.JsonObject;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXTextObject;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.zenvitia.storageservice.shouye.chuxiang.CXZhuYeActivity;
import com.zenvitia.storageservice.shouye.chuxiang.bendixiang.BenDi_ShanChuActivity;
import com.zenvitia.storageservice.shouye.chuxiang.juanzengxiang.JuanZengXiangXianQing1Activity;
import com.zenvitia.storageservice.shouye.chuxiang.juanzengxiang.JuanZengXiangXianQingActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;

import static com.zenvitia.storageservice.LocalBoxTest.confirm;
import static com.zenvitia.storageservice.LocalBoxTest.hub;
import static com.zenvitia.storageservice.LocalBoxTest.next;
import static com.zenvitia.storageservice.LocalBoxTest.png;
import static com.zenvitia.storageservice.LocalBoxTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The donation-box tab of the storage hub: boxes to donate (editable, photos) and donated ones. */
public class DonationBoxTest extends AppTestBase {

	/**
	 * Returns the server's stored record for the box, so asserts see what the screens saved.
	 */
	private JsonObject box(String id) {
		return server.find("boxes", "boxId", id);
	}

	private static AbsListView list(Activity a) {
		return (AbsListView) a.findViewById(R.id.juanzengxiang_list);
	}

	private static String shown(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	/** Opens the box of the row from the donation tab; returns its detail once loaded. */
	private <T extends Activity> T open(int position, Class<T> cls) throws Exception {
		CXZhuYeActivity hub = hub(R.id.cxzy_juanzengxiang, R.id.juanzengxiang_list);
		// The adapter builds the row and its button is clicked; next() then fails unless the
		// screen started is of class cls.
		list(hub).getAdapter().getView(position, null, list(hub)).findViewById(R.id.quanbu_yunxiangce).performClick();
		T detail = next(hub, cls);
		// Returning only once bianhao has text lets callers assert on loaded fields.
		waitFor(() -> shown(detail, R.id.bianhao).length() > 0);
		return detail;
	}

	private JuanZengXiangXianQingActivity toDonate() throws Exception {
		// Row 0 is the box still to donate, 2201 in the server data.
		return open(0, JuanZengXiangXianQingActivity.class);
	}

	/**
	 * The tab lists only donation boxes, with their note and state, and none of the local boxes.
	 * Ticking rows 0 and 1 shows 2, and ticking row 1 again unticks it, so the button passes only
	 * 2201 as spaceId.
	 */
	@Test
	public void listsMyDonationBoxesAndTicksThem() throws Exception {
		CXZhuYeActivity hub = hub(R.id.cxzy_juanzengxiang, R.id.juanzengxiang_list);
		String shown = texts(list(hub));
		assertTrue(shown, shown.contains("待捐衣物箱") && shown.contains("说明：八成新童装") && shown.contains("状态：未捐赠")
				&& shown.contains("已捐图书箱") && shown.contains("状态：已捐赠"));
		assertFalse(shown, shown.contains("冬衣箱") || shown.contains("夏衣箱"));
		row(list(hub), 0);
		row(list(hub), 1);
		assertEquals("2", shown(hub, R.id.juanzeng_quanxuan));
		row(list(hub), 1);
		click(hub, R.id.quzou_juanzengxiang);
		assertEquals("2201", nextStarted(hub).getStringExtra("spaceId"));
	}

	/**
	 * A JuanZengXiangFragment broadcast sent before any list has arrived must leave the ticked
	 * count at 0 rather than throw.
	 */
	@Test
	public void reloadBroadcastBeforeAnyListArrivedDoesNotCrash() throws Exception {
		login("9999");
		CXZhuYeActivity hub = Robolectric.buildActivity(CXZhuYeActivity.class).setup().get();
		click(hub, R.id.cxzy_juanzengxiang);
		settle();
		hub.sendBroadcast(new Intent("JuanZengXiangFragment"));
		settle();
		assertEquals("0", shown(hub, R.id.juanzeng_quanxuan));
	}

	/**
	 * With box 2201 removed from the server its detail load fails; the test has no assert and
	 * passes as long as the later refresh broadcast does not throw.
	 */
	@Test
	public void refreshOfBoxWhoseDetailFailedDoesNotCrash() throws Exception {
		CXZhuYeActivity hub = hub(R.id.cxzy_juanzengxiang, R.id.juanzengxiang_list);
		server.list("boxes").remove(box("2201"));
		list(hub).getAdapter().getView(0, null, list(hub)).findViewById(R.id.quanbu_yunxiangce).performClick();
		JuanZengXiangXianQingActivity detail = next(hub, JuanZengXiangXianQingActivity.class);
		settle();
		detail.sendBroadcast(new Intent("JuanZengXiangXianQingActivity"));
		settle();
	}

	/**
	 * The box starts with two photos. Each edit goes through confirm() on the dialog its button
	 * opens, and the saved readme and itemDetail are then read back from the server.
	 */
	@Test
	public void opensBoxToDonateAndEditsDescriptionAndItemList() throws Exception {
		JuanZengXiangXianQingActivity detail = toDonate();
		assertEquals("编号：BX20160201 共2张", shown(detail, R.id.bianhao) + " " + shown(detail, R.id.xiangqing_jizhang));
		click(detail, R.id.xiugaishouming);
		confirm("全新童装");
		waitFor(() -> "全新童装".equals(shown(detail, R.id.shuoming)));
		click(detail, R.id.xiugaiqingdan);
		confirm("童装10件");
		waitFor(() -> "童装10件".equals(shown(detail, R.id.qingdan)));
		assertEquals("全新童装 童装10件", box("2201").get("readme").getAsString() + " " + box("2201").get("itemDetail").getAsString());
	}

	/**
	 * The test writes a PNG to the file named by the camera intent's EXTRA_OUTPUT and then
	 * delivers RESULT_OK, and the upload takes the box from two photos to three.
	 */
	@Test
	public void takesPhotoIntoBoxToDonate() throws Exception {
		JuanZengXiangXianQingActivity detail = toDonate();
		click(detail, R.id.yunxiangce_paizhao);
		Intent camera = shadowOf(detail).getNextStartedActivityForResult().intent;
		png(new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
		shadowOf(detail).receiveResult(camera, Activity.RESULT_OK, new Intent());
		waitFor(() -> shown(detail, R.id.xiangqing_jizhang).equals("共3张"));
		assertEquals(3, box("2201").getAsJsonArray("items").size());
	}

	/**
	 * Two picked pictures take the box from two photos to four.
	 */
	@Test
	public void picksPicturesIntoThisBoxAndRefreshesIt() throws Exception {
		JuanZengXiangXianQingActivity detail = toDonate();
		LocalBoxTest.pickTwoPictures(detail);
		waitFor(() -> shown(detail, R.id.xiangqing_jizhang).equals("共4张"));
		assertEquals(4, box("2201").getAsJsonArray("items").size());
	}

	/**
	 * Ticking row 1 of the two photos and deleting it leaves only 5201; going back brings the
	 * detail's count to 共1张.
	 */
	@Test
	public void deletesPhotosOfBoxToDonate() throws Exception {
		JuanZengXiangXianQingActivity detail = toDonate();
		click(detail, R.id.yunxiangce_shanchu);
		BenDi_ShanChuActivity shanchu = next(detail, BenDi_ShanChuActivity.class);
		AbsListView grid = (AbsListView) shanchu.findViewById(R.id.shanchu_grid);
		waitFor(() -> grid.getCount() == 2);
		row(grid, 1);
		click(shanchu, R.id.shanchu_layout);
		waitFor(() -> grid.getCount() == 1);
		assertEquals("5201", box("2201").getAsJsonArray("items").get(0).getAsJsonObject().get("boxlistId").getAsString());
		click(shanchu, R.id.fanhuijain_layout);
		waitFor(() -> shown(detail, R.id.xiangqing_jizhang).equals("共1张"));
	}

	/**
	 * Here saoyisao opens the share panel. tv_wx_circle then sends a text message to the WeChat
	 * timeline, holding the share link with the box number, and the panel is gone afterwards.
	 */
	@Test
	public void sharesBoxToDonateToWeChat() throws Exception {
		JuanZengXiangXianQingActivity detail = toDonate();
		click(detail, R.id.saoyisao);
		settle();
		click(detail, R.id.tv_wx_circle);
		SendMessageToWX.Req req = WXAPIFactory.lastReq;
		assertEquals(SendMessageToWX.Req.WXSceneTimeline, req.scene);
		assertEquals("http://boxapp.example/wxshow/?sign=2&regnum=BX20160201", ((WXTextObject) req.message.mediaObject).text);
		assertEquals(View.GONE, detail.findViewById(R.id.fenxiang_wode).getVisibility());
	}

	/**
	 * Row 1 is the donated box; its detail shows the box fields, the title of its project and one
	 * photo.
	 */
	@Test
	public void opensDonatedBoxWithItsProject() throws Exception {
		JuanZengXiangXianQing1Activity detail = open(1, JuanZengXiangXianQing1Activity.class);
		assertEquals("编号：BX20160202 儿童读物 绘本20本", shown(detail, R.id.bianhao) + " " + shown(detail, R.id.shuoming) + " "
				+ shown(detail, R.id.qingdan));
		assertEquals("山区儿童阅读计划", shown(detail, R.id.tv_title));
		assertEquals(1, ((AbsListView) detail.findViewById(R.id.liebiao_grid)).getCount());
	}
}
