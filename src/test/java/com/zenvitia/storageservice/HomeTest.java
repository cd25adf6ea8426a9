/*
 * Checks the home page of MainActivity and the screens reached from it. A DNS shadow and a system
 * property make the app's self-update download a chosen file from the local test server. Tiles are
 * checked by the intents they start and the banner by advancing the main looper's clock. Service
 * pages are checked by the HTML loaded into their WebView, scanning by feeding camera preview
 * frames with a drawn QR code, and the storage hub by which tab's marker and list are shown.
 */
package com.zenvitia.storageservice;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.hardware.Camera;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.zenvitia.storageservice.auction.AuctionActivity;
import com.zenvitia.storageservice.bazaar.BazaarActivity;
import com.zenvitia.storageservice.shouye.MipcaActivityCapture;
import com.zenvitia.storageservice.shouye.dingdan.DingDanShouYeActivity;
import com.zenvitia.storageservice.shouye.fuwushequ;
import com.zenvitia.storageservice.shouye.chuxiang.CXZhuYeActivity;
import com.zenvitia.storageservice.shouye.gouxiang.GouWuCheActivity;
import com.zenvitia.storageservice.xiaoxi.XiaoXiActivity;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The home page: tiles, banner, service pages, scanning, the self-update, the storage hub. */
@Config(shadows = HomeTest.ShadowDnsResolver.class)
public class HomeTest extends AppTestBase {
	/**
	 * The package file the update test writes and the server hands out through the property set
	 * before the class runs.
	 */
	private static final File UPDATE = new File("target/update.apk");

	/** The server serves the update package from UPDATE. */
	@BeforeClass
	public static void serveUpdate() {
		// An absolute path lets the file be found whatever working directory the server code uses.
		System.setProperty("storageservice.update", UPDATE.getAbsolutePath());
	}

	@AfterClass
	public static void stopServingUpdate() {
		System.clearProperty("storageservice.update");
	}

	/**
	 * The update's download host (fixed in HomePageFragment) resolves to this machine, as a hosts
	 * file would make it (-Djdk.net.hosts.file only works before the JVM's first lookup).
	 */
	@Implements(className = "org.apache.http.impl.conn.SystemDefaultDnsResolver", isInAndroidSdk = false)
	public static class ShadowDnsResolver {
		@Implementation
		protected InetAddress[] resolve(String host) throws UnknownHostException {
			// Only the update host is mapped to the loopback address; every other name is looked
			// up as usual.
			return InetAddress.getAllByName("www.storagebox.example".equals(host) ? "127.0.0.1" : host);
		}
	}

	private MainActivity start() throws Exception {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// settle() lets the home page's start-up work finish before tests click or read it.
		settle();
		return activity;
	}

	private static String started(MainActivity activity, int tile) {
		// Returns the class name of the activity the tile started, taking that intent off the
		// queue.
		click(activity, tile);
		return nextStarted(activity).getComponent().getClassName();
	}

	/**
	 * Logged out, the storage tile goes to login, and both service tiles open fuwushequ; the
	 * logged-in case uses a new home page from start() and reaches the storage hub.
	 */
	@Test
	public void eachHomeTileOpensItsScreen() throws Exception {
		MainActivity activity = start();
		assertEquals(LoginActivity.class.getName(), started(activity, R.id.rl_storage_box));
		assertEquals(MipcaActivityCapture.class.getName(), started(activity, R.id.saoyisao));
		assertEquals(XiaoXiActivity.class.getName(), started(activity, R.id.homepage_xiaoxi));
		assertEquals(GouWuCheActivity.class.getName(), started(activity, R.id.rl_buy_box));
		assertEquals(DingDanShouYeActivity.class.getName(), started(activity, R.id.rl_order));
		assertEquals(fuwushequ.class.getName(), started(activity, R.id.iv_about_to_fuwu));
		assertEquals(fuwushequ.class.getName(), started(activity, R.id.iv_instrument));
		assertEquals(BazaarActivity.class.getName(), started(activity, R.id.iv_about_to_open));
		assertEquals(AuctionActivity.class.getName(), started(activity, R.id.ll_auction));
		login("1001");
		assertEquals(CXZhuYeActivity.class.getName(), started(start(), R.id.rl_storage_box));
	}

	/**
	 * After four seconds of main-looper time the banner has moved from page 0 to page 1, and the
	 * dots follow: dot 2 focused, dot 1 not.
	 */
	@Test
	public void bannerTurns() throws Exception {
		MainActivity activity = start();
		ViewPager pager = (ViewPager) activity.findViewById(R.id.viewPager);
		assertEquals(0, pager.getCurrentItem());
		shadowOf(Looper.getMainLooper()).idleFor(4, TimeUnit.SECONDS);
		assertEquals(1, pager.getCurrentItem());
		assertEquals(R.drawable.page_indicator_focused,
				shadowOf(activity.findViewById(R.id.v_dot2).getBackground()).getCreatedFromResId());
		assertEquals(R.drawable.page_indicator_unfocused,
				shadowOf(activity.findViewById(R.id.v_dot1).getBackground()).getCreatedFromResId());
	}

	@Test
	public void servicePagesShowTheirServerPages() throws Exception {
		MainActivity activity = start();
		// Each service page is built from the intent its tile started, and its title must appear
		// as an h3 in the HTML given to its WebView.
		for (int tile : new int[] { R.id.iv_about_to_fuwu, R.id.iv_instrument }) {
			click(activity, tile);
			final fuwushequ page = Robolectric.buildActivity(fuwushequ.class, nextStarted(activity)).setup().get();
			final String title = text(page.getWindow().getDecorView(), R.id.biaoti_text);
			final ShadowWebView web = shadowOf((WebView) page.findViewById(R.id.webview));
			waitFor(new Callable<Boolean>() {
				public Boolean call() {
					return web.getLastLoadDataWithBaseURL() != null
							&& web.getLastLoadDataWithBaseURL().data.contains("<h3>" + title + "</h3>");
				}
			});
		}
	}

	/** Opens the scanner from the home tile and shows it a camera frame holding a QR code. */
	private MipcaActivityCapture scan(String code) throws Exception {
		login("1001");
		MainActivity activity = start();
		click(activity, R.id.saoyisao);
		MipcaActivityCapture capture = Robolectric.buildActivity(MipcaActivityCapture.class, nextStarted(activity)).setup().get();
		Camera camera = ReflectionHelpers.getField(capture, "camera");
		Camera.Size size = camera.getParameters().getPreviewSize();
		// A preview frame in the YUV 4:2:0 layout of NV21 takes width × height bytes of luminance
		// plus half that again of chroma; filling it with 255 makes the picture white.
		byte[] frame = new byte[size.width * size.height * 3 / 2];
		Arrays.fill(frame, (byte) 255);
		// The blank first frame is passed as a copy, so drawing into frame afterwards does not
		// change it; after settle(), the second frame carries the code.
		shadowOf(camera).invokePreviewCallback(frame.clone());
		settle();
		BitMatrix qr = new QRCodeWriter().encode(code, BarcodeFormat.QR_CODE, 240, 240);
		for (int y = 0; y < 240; y++) {
			for (int x = 0; x < 240; x++) {
				if (qr.get(x, y)) {
					// Each dark module of the 240 × 240 code is written as 0 into the luminance
					// plane with its top left at x 200, y 120, which needs a preview at least 440
					// wide and 360 high.
					frame[(y + 120) * size.width + x + 200] = 0;
				}
			}
		}
		shadowOf(camera).invokePreviewCallback(frame);
		final MipcaActivityCapture c = capture;
		// The scanner is expected to finish once it has handled the code, and the tests then read
		// the toast it showed.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return c.isFinishing();
			}
		});
		return capture;
	}

	@Test
	public void scannedBoxCodeShowsThatBox() throws Exception {
		// The toast names the box found for code BX20160001.
		scan("BX20160001");
		assertTrue(toast(), toast().contains("冬衣箱") && toast().contains("BX20160001"));
	}

	@Test
	public void unknownCodeShowsServerMessage() throws Exception {
		// An unknown code shows the server's message with that code in it.
		scan("NO-SUCH-BOX");
		assertEquals("没有找到箱号为NO-SUCH-BOX的箱子", toast());
	}

	@Test
	public void updateNotSignedLikeTheAppIsRefusedAndDeleted() throws Exception {
		// an unsigned package of the same name: the app's packed resources
		Files.copy(new File("target/resources.ap_").toPath(), UPDATE.toPath(), StandardCopyOption.REPLACE_EXISTING);
		// Sets the version code the server reports to 99; the app then shows a dialog whose
		// positive button starts the download.
		server.data.getAsJsonObject("version").addProperty("code", 99);
		start();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowAlertDialog.getLatestAlertDialog() != null;
			}
		});
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "更新文件校验失败".equals(toast());
			}
		});
		// The progress maximum equals the package size, so the whole file was downloaded before
		// the check refused it, and the saved package no longer exists afterwards.
		assertEquals(UPDATE.length(), ((ProgressDialog) ShadowDialog.getLatestDialog()).getMax());
		assertFalse(new File(Environment.getExternalStorageDirectory(), "TheAntOfCar.apk").exists());
	}

	/**
	 * Tabs are chosen in the order 1, 2, 3, 0, so tab 0 is checked again after the others. For
	 * each choice only that tab's marker is VISIBLE, the rest INVISIBLE, and only its list is
	 * shown. A tab never opened may have no list at all, hence the null check.
	 */
	@Test
	public void storageHubTabsSwitch() throws Exception {
		login("1001");
		MainActivity activity = start();
		click(activity, R.id.rl_storage_box);
		CXZhuYeActivity hub = Robolectric.buildActivity(CXZhuYeActivity.class, nextStarted(activity)).setup().get();
		int[] tabs = { R.id.cxzy_yunxaingce, R.id.cxzy_bendixiang, R.id.cxzy_cangkuxiang, R.id.cxzy_juanzengxiang };
		int[] marks = { R.id.yunxaingce_layout, R.id.bendixiang_layout, R.id.cangkuxiang_layout, R.id.juanzengxiang_layout };
		int[] lists = { R.id.yunxiangce_list, R.id.bendixiang_list, R.id.cangkuxiang_list, R.id.juanzengxiang_list };
		for (int i : new int[] { 1, 2, 3, 0 }) {
			click(hub, tabs[i]);
			settle();
			for (int j = 0; j < 4; j++) {
				assertEquals(i == j ? View.VISIBLE : View.INVISIBLE, hub.findViewById(marks[j]).getVisibility());
				// one fragment per tab: a tab chosen again shows the one it had
				View list = hub.findViewById(lists[j]);
				assertEquals(i == j, list != null && list.isShown());
			}
		}
		// The hub's own scan button opens the scanner too.
		click(hub, R.id.cxzhuye_saoyisao);
		assertEquals(MipcaActivityCapture.class.getName(), nextStarted(hub).getComponent().getClassName());
	}
}
