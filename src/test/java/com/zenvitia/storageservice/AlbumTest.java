/*
 * Robolectric tests for the cloud album tab of CXZhuYeActivity and the screens it opens: album
 * list, detail, photo upload from camera or folders, large view, picture delete, sharing,
 * hand-over and WeChat sharing. `hub` signs in as 1001 and waits for albums. `open` taps an album
 * row's button and builds the detail from the started intent, and `next` checks each screen's
 * target class before building it. Input reaches the screens through the latest dialog
 * (`confirm`), row clicks, a faked camera result and the `Pictures` provider installed as the
 * media store. Results are checked against the server's spaces, shares and moves records, and
 * against the last request recorded on WXAPIFactory.
 */
package com.zenvitia.storageservice;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.zenvitia.storageservice.shouye.chuxiang.CXZhuYeActivity;
import com.zenvitia.storageservice.shouye.chuxiang.shangchuantupian.ImgFileListActivity;
import com.zenvitia.storageservice.shouye.chuxiang.shangchuantupian.ImgsActivity;
import com.zenvitia.storageservice.shouye.chuxiang.yunxiangce.DaTuChaKanActivity;
import com.zenvitia.storageservice.shouye.chuxiang.yunxiangce.GongXiangActivity;
import com.zenvitia.storageservice.shouye.chuxiang.yunxiangce.ShanChuActivity;
import com.zenvitia.storageservice.shouye.chuxiang.yunxiangce.XiangQingGongXiangActivity;
import com.zenvitia.storageservice.shouye.chuxiang.yunxiangce.YunXiangCeXianQingActivity;
import com.zenvitia.storageservice.shouye.chuxiang.yunxiangce.ZhuanJiaoActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The cloud album tab of the storage hub: albums, photos, uploads, shares, hand-over, WeChat. */
public class AlbumTest extends AppTestBase {

	/** The storage hub of user 1001, on its album tab, once the albums have arrived. */
	private CXZhuYeActivity hub() throws Exception {
		// Signs in first, because the hub loads albums for the signed-in user as soon as it is set
		// up.
		login("1001");
		CXZhuYeActivity hub = Robolectric.buildActivity(CXZhuYeActivity.class).setup().get();
		// Albums arrive async; a non-zero count is the only sign that the load has finished.
		waitFor(() -> list(hub).getCount() > 0);
		return hub;
	}

	private static AbsListView list(Activity a) {
		return (AbsListView) a.findViewById(R.id.yunxiangce_list);
	}

	/** The texts of every row of the list, shown or not. */
	private static String shown(AbsListView list) {
		// Builds each row fresh, up to `getCount`, so the text includes rows the list has not laid
		// out.
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < list.getCount(); i++) {
			sb.append(texts(list.getAdapter().getView(i, null, list)));
		}
		return sb.toString();
	}

	private static View row(AbsListView list, int position) {
		// Builds the row, then clicks it, and returns the built view so callers can read its texts
		// or tick state.
		View row = list.getAdapter().getView(position, null, list);
		list.performItemClick(row, position, position);
		return row;
	}

	/** Opens the album of the given row from the hub; returns its detail once loaded. */
	private YunXiangCeXianQingActivity open(int position) throws Exception {
		CXZhuYeActivity hub = hub();
		AbsListView list = list(hub);
		// The open button sits inside the row, so the intent comes from that child's click, not
		// from an item click.
		list.getAdapter().getView(position, null, list).findViewById(R.id.quanbu_yunxiangce).performClick();
		YunXiangCeXianQingActivity detail = Robolectric.buildActivity(YunXiangCeXianQingActivity.class, nextStarted(hub)).setup().get();
		// The number field fills only once the album has loaded, which makes it the readiness
		// signal.
		waitFor(() -> text(detail.getWindow().getDecorView(), R.id.bianhao).length() > 0);
		return detail;
	}

	private <T extends Activity> T next(Activity from, Class<T> cls) {
		Intent intent = nextStarted(from);
		// Fails at once if the tap started some other screen, instead of later inside a wrong
		// activity.
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** Types into the dialog's field and confirms it (yuding_layout). */
	private static void confirm(String text) {
		// The name, description and item-list prompts all use this dialog layout, so one helper
		// serves them all.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) dialog.findViewById(R.id.yuding_xingming)).setText(text);
		dialog.findViewById(R.id.queren_layout).performClick();
	}

	private JsonObject space(String id) {
		// Returns the album record, or null once it is gone, as the delete test checks.
		return server.find("spaces", "spaceId", id);
	}

	private static void png(File file) throws Exception {
		// Creates the folders so the camera path and the fake folder can be written before any
		// screen reads them.
		file.getParentFile().mkdirs();
		Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.RED);
		OutputStream out = new FileOutputStream(file);
		// PNG is lossless, so the quality of 100 has no effect on the output.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
	}

	@Test
	public void listsMyAlbums() throws Exception {
		CXZhuYeActivity hub = hub();
		String shown = shown(list(hub));
		assertTrue(shown, shown.contains("家庭相册") && shown.contains("3张") && shown.contains("旅行"));
		assertFalse(shown, shown.contains("好友的相册"));
		row(list(hub), 0);
		// Tapping row 1 twice leaves only row 0's album, 3001, in the intent the hand-over button
		// starts.
		row(list(hub), 1);
		row(list(hub), 1);
		click(hub, R.id.zhuanjiao_yunxiangce);
		assertEquals("3001", nextStarted(hub).getStringExtra("spaceId"));
	}

	@Test
	public void createsAlbum() throws Exception {
		CXZhuYeActivity hub = hub();
		click(hub, R.id.tianjia);
		confirm("毕业照");
		waitFor(() -> shown(list(hub)).contains("毕业照"));
		// One more space record on the server after the new album shows.
		assertEquals(4, server.list("spaces").size());
	}

	@Test
	public void deletesAlbumAfterConfirming() throws Exception {
		CXZhuYeActivity hub = hub();
		AbsListView list = list(hub);
		// Calls the long-click listener directly, since there is no long-press helper; row 1 is
		// album 3002.
		list.getOnItemLongClickListener().onItemLongClick(list, list.getAdapter().getView(1, null, list), 1, 1);
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.yuding_btn_queren).performClick();
		waitFor(() -> list(hub).getCount() == 1);
		// After the confirm button, the list drops to one album and the server no longer finds
		// 3002.
		assertEquals(null, space("3002"));
	}

	@Test
	public void opensAlbumWithItsPhotos() throws Exception {
		View shown = open(0).getWindow().getDecorView();
		assertEquals("编号：3001", text(shown, R.id.bianhao));
		assertEquals("家里的老照片", text(shown, R.id.shuoming));
		assertEquals("共3张", text(shown, R.id.xiangqing_jizhang));
		// The grid holds one cell per picture, matching the count text.
		assertEquals(3, ((AbsListView) shown.findViewById(R.id.liebiao_grid)).getCount());
	}

	@Test
	public void editsDescriptionAndItemList() throws Exception {
		YunXiangCeXianQingActivity detail = open(0);
		click(detail, R.id.xiugaishouming);
		confirm("全家福");
		waitFor(() -> "全家福".equals(text(detail.getWindow().getDecorView(), R.id.shuoming)));
		assertEquals("全家福", space("3001").get("readme").getAsString());
		// Editing the description leaves the album name as it was.
		assertEquals("家庭相册", space("3001").get("spaceName").getAsString());
		click(detail, R.id.xiugaiqingdan);
		confirm("相框5个");
		waitFor(() -> "相框5个".equals(text(detail.getWindow().getDecorView(), R.id.qingdan)));
		assertEquals("相框5个", space("3001").get("itemDetail").getAsString());
	}

	@Test
	public void takesPhotoAndUploadsIt() throws Exception {
		YunXiangCeXianQingActivity detail = open(1);
		photo(detail);
		// One new photo raises album 1's count to 2.
		waitFor(() -> text(detail.getWindow().getDecorView(), R.id.xiangqing_jizhang).equals("共2张"));
		assertEquals("上传成功，马上去服务器看看吧！", toast());
	}

	/** Takes a photo with the detail's camera button and hands it back to the detail. */
	private static void photo(Activity detail) throws Exception {
		click(detail, R.id.yunxiangce_paizhao);
		// The camera request is started for a result, so it is read from the for-result queue.
		Intent camera = shadowOf(detail).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// The PNG is written to the path the detail itself put in EXTRA_OUTPUT, because the result
		// intent below carries no data.
		png(new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
		shadowOf(detail).receiveResult(camera, Activity.RESULT_OK, new Intent());
	}

	@Test
	public void takesPhotoWhenTheAlbumFailedToLoad() throws Exception {
		CXZhuYeActivity hub = hub();
		// Keeps the port so that restarting on it lets the detail's later upload reach the server
		// again.
		int port = server.port();
		server.stop();
		list(hub).getAdapter().getView(1, null, list(hub)).findViewById(R.id.quanbu_yunxiangce).performClick();
		YunXiangCeXianQingActivity detail = next(hub, YunXiangCeXianQingActivity.class);
		// The detail's load fails while the server is down, yet the camera path must still work
		// afterwards.
		waitFor(() -> "连接网络失败，请检查网络".equals(toast()));
		server.start(port);
		photo(detail);
		waitFor(() -> text(detail.getWindow().getDecorView(), R.id.xiangqing_jizhang).equals("共2张"));
	}

	/** The device's media store: the pictures of one folder. */
	public static class Pictures extends ContentProvider {
		/**
		 * Must be set before any query runs; each query returns these paths as its rows.
		 */
		static String[] paths;

		public boolean onCreate() {
			return true;
		}

		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// Ignores the uri, projection, selection and order, and answers every query with a
			// single DATA column.
			MatrixCursor cursor = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
			for (String p : paths) {
				cursor.addRow(new Object[] { p });
			}
			return cursor;
		}

		public String getType(Uri uri) {
			return null;
		}

		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@Test
	public void picksPicturesFromFolderAndUploadsThem() throws Exception {
		// Both files sit in one folder named Camera, so the folder list shows a single row with
		// two pictures.
		File folder = new File(context().getCacheDir(), "Camera");
		Pictures.paths = new String[] { new File(folder, "a.png").getPath(), new File(folder, "b.png").getPath() };
		for (String p : Pictures.paths) {
			png(new File(p));
		}
		// Registers under the media store's authority, so image queries in the picker reach
		// `Pictures`.
		Robolectric.setupContentProvider(Pictures.class, MediaStore.AUTHORITY);
		YunXiangCeXianQingActivity detail = open(1);
		click(detail, R.id.yunxiangce_xiangce);
		ImgFileListActivity folders = next(detail, ImgFileListActivity.class);
		AbsListView list = (AbsListView) folders.findViewById(R.id.listView1);
		assertEquals("Camera\n2张\n", texts(row(list, 0)));
		ImgsActivity imgs = next(folders, ImgsActivity.class);
		AbsListView grid = (AbsListView) imgs.findViewById(R.id.gridView1);
		click(imgs, R.id.button3); // nothing ticked: the server refuses, the picker stays
		waitFor(() -> "请选择图片".equals(toast()));
		assertFalse(imgs.isFinishing());
		// Clicking a cell ticks it; each tick adds a thumbnail to the selected strip, 2 here.
		grid.getAdapter().getView(0, null, grid).performClick();
		grid.getAdapter().getView(1, null, grid).performClick();
		assertEquals(2, ((ViewGroup) imgs.findViewById(R.id.selected_image_layout)).getChildCount());
		click(imgs, R.id.button3);
		waitFor(() -> imgs.isFinishing());
		// The album held one picture before, so two uploads make three.
		assertEquals(3, space("3002").getAsJsonArray("items").size());
		waitFor(() -> text(detail.getWindow().getDecorView(), R.id.xiangqing_jizhang).equals("共3张"));
	}

	@Test
	public void viewsPictureLarge() throws Exception {
		YunXiangCeXianQingActivity detail = open(0);
		row((AbsListView) detail.findViewById(R.id.liebiao_grid), 1);
		DaTuChaKanActivity big = next(detail, DaTuChaKanActivity.class);
		// The large view gets the same picture address the server stores for item 1.
		assertEquals(space("3001").getAsJsonArray("items").get(1).getAsJsonObject().get("pic").getAsString(),
				big.getIntent().getStringExtra("pic"));
		// The image loads async; a set drawable means it arrived.
		waitFor(() -> ((ImageView) big.findViewById(R.id.datuchakan_tu)).getDrawable() != null);
	}

	@Test
	public void deletesTickedPictures() throws Exception {
		YunXiangCeXianQingActivity detail = open(0);
		click(detail, R.id.yunxiangce_shanchu);
		ShanChuActivity shanchu = next(detail, ShanChuActivity.class);
		AbsListView grid = (AbsListView) shanchu.findViewById(R.id.shanchu_grid);
		waitFor(() -> grid.getCount() == 3);
		// Ticks the first and last pictures; the counter shows 2, and only the middle item, 6002,
		// survives the delete.
		row(grid, 0);
		row(grid, 2);
		assertEquals("2", text(shanchu.getWindow().getDecorView(), R.id.xuanzhong_shuliang));
		click(shanchu, R.id.shanchu_layout);
		waitFor(() -> grid.getCount() == 1);
		assertEquals("6002", space("3001").getAsJsonArray("items").get(0).getAsJsonObject().get("mbspaceId").getAsString());
	}

	/** Ticks the album of row 0 in the hub and taps the button; returns the screen it opens. */
	private <T extends Activity> T toFriend(int button, Class<T> cls) throws Exception {
		CXZhuYeActivity hub = hub();
		// Ticks album 3001 before the button, so the screen opened carries that album.
		row(list(hub), 0);
		click(hub, button);
		return next(hub, cls);
	}

	@Test
	public void sharesWithFriendsPhone() throws Exception {
		// New shares are appended, so the record at index `before` is the one this test creates.
		int before = server.list("shares").size();
		GongXiangActivity share = toFriend(R.id.gongxiang_yunxiangce, GongXiangActivity.class);
		click(share, R.id.gongxiang_queren);
		// An empty phone is refused with a toast, before any request is made.
		assertEquals("请输入好友手机号", toast());
		((EditText) share.findViewById(R.id.gongxiang_shoujihao)).setText("13800000002");
		click(share, R.id.gongxiang_queren);
		waitFor(() -> share.isFinishing());
		assertEquals("成功", toast());
		JsonObject o = server.list("shares").get(before).getAsJsonObject();
		// Joins four fields into one string so a single assertion shows every mismatch; state "0"
		// is a fresh share.
		assertEquals("3001 1001 1002 0", o.get("spaceId").getAsString() + " " + o.get("userlistId").getAsString() + " "
				+ o.get("receiveId").getAsString() + " " + o.get("state").getAsString());
	}

	@Test
	public void listsAndCancelsSharesOfAlbum() throws Exception {
		JsonObject o = JsonParser.parseString("{orderId:'7001', spaceId:'3001', userlistId:'1001', receiveId:'1002',"
				+ " name:'家庭相册', receiveName:'好友', state:'1'}").getAsJsonObject();
		// Adds the share object itself to the server's list, so the cancel below is visible on
		// `o`.
		server.list("shares").add(o);
		YunXiangCeXianQingActivity detail = open(0);
		click(detail, R.id.xiangqing_gongxiang);
		XiangQingGongXiangActivity shares = next(detail, XiangQingGongXiangActivity.class);
		AbsListView list = (AbsListView) shares.findViewById(R.id.xiangqinggongxiang_list);
		waitFor(() -> list.getCount() == 1);
		assertTrue(texts(row(list, 0)).contains("好友"));
		// Tapping the row opens a confirm dialog; confirming removes the share from the list and
		// sets its state to "3".
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.yuding_btn_queren).performClick();
		waitFor(() -> list.getCount() == 0);
		assertEquals("3", o.get("state").getAsString());
	}

	@Test
	public void handsAlbumOverToFriendsPhone() throws Exception {
		int before = server.list("moves").size();
		ZhuanJiaoActivity give = toFriend(R.id.zhuanjiao_yunxiangce, ZhuanJiaoActivity.class);
		((EditText) give.findViewById(R.id.gongxiang_shoujihao)).setText("13800000002");
		click(give, R.id.gongxiang_queren);
		waitFor(() -> give.isFinishing());
		assertEquals("成功", toast());
		JsonObject o = server.list("moves").get(before).getAsJsonObject();
		// The sender and receiver names are stored with the move, along with the album name.
		assertEquals("3001 家庭相册 测试用户 好友 0", o.get("spaceId").getAsString() + " " + o.get("name").getAsString() + " "
				+ o.get("operName").getAsString() + " " + o.get("receiveName").getAsString() + " " + o.get("state").getAsString());
	}

	@Test
	public void sharesAlbumPageToWeChat() throws Exception {
		YunXiangCeXianQingActivity detail = open(0);
		click(detail, R.id.saoyisao);
		// The scan button reveals the share panel; tapping the timeline option sends a request and
		// hides the panel again.
		waitFor(() -> detail.findViewById(R.id.fenxiang_wode).getVisibility() == View.VISIBLE);
		click(detail, R.id.tv_wx_circle);
		SendMessageToWX.Req req = WXAPIFactory.lastReq;
		assertEquals(SendMessageToWX.Req.WXSceneTimeline, req.scene);
		// The page URL ends with the album's spaceCode taken from the server record.
		assertEquals("http://share.storage.example/wxshow/?sign=1&regnum=" + space("3001").get("spaceCode").getAsString(),
				((WXWebpageObject) req.message.mediaObject).webpageUrl);
		assertEquals(View.GONE, detail.findViewById(R.id.fenxiang_wode).getVisibility());
	}


	@Test
	public void sharesAndHandOversOnlyOwnAlbumToAnotherRegisteredUser() throws Exception {
		// Counts shares and moves together, so a record slipping into either list fails the final
		// check.
		int before = server.list("shares").size() + server.list("moves").size();
		// The server refuses an unregistered phone, the owner's own phone and album 3101, and it
		// adds no record for any of them.
		assertEquals("该手机号未注册", post("addFenBox.ashx", "userlistId", "1001", "spaceId", "3001", "tel", "13900000000").getString("msg"));
		assertEquals("不能给自己", post("addMoveBoxOrder.ashx", "userlistId", "1001", "spaceId", "3001", "tel", "13800000001").getString("msg"));
		assertEquals("相册不存在", post("addFenBox.ashx", "userlistId", "1001", "spaceId", "3101", "tel", "13800000002").getString("msg"));
		assertEquals(before, server.list("shares").size() + server.list("moves").size());
	}
}
