/*
 * Robolectric tests that drive the account screens end to end against the test server from
 * AppTestBase, whose users, vericodes and stored files are JSON records. Each test types into
 * EditTexts and clicks views, then uses waitFor until the reply's effect shows up: a toast, a
 * finishing activity, a changed server record or a sent broadcast. An activity started by another
 * is built from the intent nextStarted returns, so navigation is checked along the way.
 */
package com.zenvitia.storageservice;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.google.gson.JsonObject;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.zenvitia.storageservice.utils.Constant;
import com.zenvitia.storageservice.utils.PushData;
import com.zenvitia.storageservice.wode.shezhitouxiang.SheZhiTouXiangActivity;
import com.zenvitia.storageservice.wode.xiugaimima.XiuGaiMiMaActivity;
import com.zenvitia.storageservice.wode.xiugainicheng.XiuGaiNiChengActivity;
import com.zenvitia.storageservice.wode.zhuYeActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Account and the 我 tab: register, log in, forgot password, profile, avatar, password, log out, share. */
public class AccountTest extends AppTestBase {

	/**
	 * This is the same action string SheZhiTouXiangActivity broadcasts after an avatar upload. The
	 * tests look for it after profile changes.
	 */
	private static final String FLAG = "cn.tianqiziben.p2p.dibu_PersonalCenter";

	@Test
	public void registerWithCodeThenPasswordThenLogIn() throws Exception {
		// the code goes by SMS only, not back to the app
		assertFalse(post(Constant.GETVERICODE, "mobilePhone", "13800000009").has("data"));
		Register_ContentActivity content = registerPhone("13800000009", null);
		// The same password goes into both fields of the second register screen.
		type(content, R.id.register_content_shoujihao, "abc123");
		type(content, R.id.register_content_yanzhengma, "abc123");
		click(content, R.id.register_content_layout);
		waitFor(() -> content.isFinishing());
		assertEquals(LoginActivity.class.getName(), nextStarted(content).getComponent().getClassName());
		logIn("13800000009", "abc123");
		String id = prefs().getString("userId", "");
		// After login, the userId preference is the server's userlistId of the new user, which
		// this lookup confirms.
		assertEquals("13800000009", user(id).get("phone").getAsString());
	}

	@Test
	public void registerRefusesTakenPhone() throws Exception {
		// The user count is taken first to prove that no user was added.
		int before = server.list("users").size();
		Register_ContentActivity content = registerPhone("13800000001", null);
		type(content, R.id.register_content_shoujihao, "abc123");
		type(content, R.id.register_content_yanzhengma, "abc123");
		click(content, R.id.register_content_layout);
		// 13800000001 already belongs to user 1001, so registration is refused.
		waitFor(() -> "该手机号已注册".equals(toast()));
		assertNull(nextStarted(content));
		assertEquals(before, server.list("users").size());
	}

	@Test
	public void registerRefusesWrongCode() throws Exception {
		int before = server.list("users").size();
		// "000000" is typed instead of the code the server sent.
		Register_ContentActivity content = registerPhone("13800000009", "000000");
		type(content, R.id.register_content_shoujihao, "abc123");
		type(content, R.id.register_content_yanzhengma, "abc123");
		click(content, R.id.register_content_layout);
		waitFor(() -> "验证码不正确".equals(toast()));
		assertNull(nextStarted(content));
		assertEquals(before, server.list("users").size());
	}

	@Test
	public void logInChecksFieldsAndPassword() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		click(login, R.id.login_layout);
		// Empty fields are refused at once, without a request, so no waitFor is needed.
		assertEquals("请将信息补充完整", toast());
		type(login, R.id.login_shoujihao, "13800000001");
		type(login, R.id.login_mima, "wrong");
		click(login, R.id.login_layout);
		waitFor(() -> "手机号或密码错误".equals(toast()));
		// A failed login leaves userId empty.
		assertEquals("", prefs().getString("userId", ""));
		logIn("13800000001", "123456");
		assertEquals("1001", prefs().getString("userId", ""));
		// A successful login broadcasts "com.zhongtoulvyou" with index 2.
		assertEquals(2, sent("com.zhongtoulvyou").getIntExtra("index", 0));
	}

	@Test
	public void forgotPasswordWithCode() throws Exception {
		ForgotActivity forgot = forgot("13800000002");
		// The code is read from the server's vericodes record for this phone.
		type(forgot, R.id.forgot_yanzhengma, code("13800000002"));
		click(forgot, R.id.forgot_layout);
		waitFor(() -> forgot.isFinishing());
		// "654321" is the new password the forgot helper typed.
		assertEquals("654321", user("1002").get("password").getAsString());
	}

	@Test
	public void forgotPasswordRefusesWrongCode() throws Exception {
		ForgotActivity forgot = forgot("13800000002");
		type(forgot, R.id.forgot_yanzhengma, "000000");
		click(forgot, R.id.forgot_layout);
		waitFor(() -> "验证码不正确".equals(toast()));
		assertFalse(forgot.isFinishing());
		// The stored password is still the old "123456".
		assertEquals("123456", user("1002").get("password").getAsString());
	}

	@Test
	public void meTabShowsNicknameAvatarAndWallet() throws Exception {
		login("1001");
		byte[] png = png();
		// store returns a URL. Saving it as headPic lets the me tab load the picture.
		String pic = server.store(png, "a.png");
		user("1001").addProperty("headPic", pic);
		MainActivity main = meTab();
		assertEquals("100.00", text(main.findViewById(R.id.content), R.id.qianbao));
		ImageView avatar = (ImageView) main.findViewById(R.id.personalcenter_image);
		waitFor(() -> showsPicture(avatar));
	}

	@Test
	public void changeNicknameKeepsSex() throws Exception {
		login("1001");
		XiuGaiNiChengActivity nick = Robolectric.buildActivity(XiuGaiNiChengActivity.class).setup().get();
		type(nick, R.id.nicheng_edit, "新昵称");
		click(nick, R.id.nicheng_baocun);
		waitFor(() -> nick.isFinishing());
		assertEquals("新昵称", user("1001").get("nickName").getAsString());
		// The nickname change leaves sex at "1".
		assertEquals("1", user("1001").get("sex").getAsString());
		assertTrue(sent(FLAG) != null);
	}

	@Test
	public void changeSex() throws Exception {
		login("1001");
		zhuYeActivity home = personalCentre();
		// Sex "1" shows as 男, so the dialog offers 女.
		assertEquals("男", text(home.getWindow().getDecorView(), R.id.xingbie_ming));
		click(home, R.id.wode_xingbie);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("女", text(dialog.getWindow().getDecorView(), R.id.yuding_btn_queren));
		dialog.getWindow().findViewById(R.id.yuding_btn_queren).performClick();
		// Waits until the server record holds sex "0".
		waitFor(() -> "0".equals(user("1001").get("sex").getAsString()));
		assertEquals("女", text(home.getWindow().getDecorView(), R.id.xingbie_ming));
		assertEquals("测试用户", user("1001").get("nickName").getAsString());
	}

	@Test
	public void setAvatarFromGallery() throws Exception {
		login("1001");
		zhuYeActivity home = personalCentre();
		click(home, R.id.huiyuantouxiang);
		SheZhiTouXiangActivity set = Robolectric.buildActivity(SheZhiTouXiangActivity.class, nextStarted(home))
				.setup().get();
		click(set, R.id.congxiangce);
		Intent pick = nextStarted(set);
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		// A file URI under the cache dir stands in as the gallery result.
		File picture = new File(context().getCacheDir(), "gallery.png");
		byte[] png = png();
		Files.write(picture.toPath(), png);
		shadowOf(set).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
		waitFor(() -> sent(FLAG) != null);
		assertTrue(showsPicture((ImageView) set.findViewById(R.id.touxiang_tu)));
		String url = user("1001").get("headPic").getAsString();
		// The bytes at the stored URL equal the PNG, so the file went up without re-encoding.
		assertArrayEquals(png, fetch(url));
		// the personal centre reloads: USERINFO brings the new avatar into its view
		ImageView avatar = (ImageView) home.findViewById(R.id.zhuye_image);
		waitFor(() -> showsPicture(avatar));
	}

	@Test
	public void changePassword() throws Exception {
		// The old password is correct here, so the change goes through.
		XiuGaiMiMaActivity change = changePassword("123456");
		waitFor(() -> change.isFinishing());
		assertEquals("abcdef", user("1001").get("password").getAsString());
	}

	@Test
	public void changePasswordRefusesWrongOldOne() throws Exception {
		XiuGaiMiMaActivity change = changePassword("654321");
		// A refusal is only logged under the "修改密码" tag, so the test waits for that log and then
		// checks that the activity stays open.
		waitFor(() -> !ShadowLog.getLogsForTag("修改密码").isEmpty());
		assertFalse(change.isFinishing());
		assertEquals("123456", user("1001").get("password").getAsString());
	}

	@Test
	public void logOut() throws Exception {
		login("1001");
		zhuYeActivity home = personalCentre();
		click(home, R.id.tuichudengru);
		// Logging out clears userId, starts LoginActivity and finishes the personal centre.
		assertEquals("", prefs().getString("userId", ""));
		assertEquals(LoginActivity.class.getName(), nextStarted(home).getComponent().getClassName());
		assertTrue(home.isFinishing());
	}

	@Test
	public void shareToEarnSendsMemberCode() throws Exception {
		login("1001");
		// Cleared so the checks below see only this test's WeChat request.
		WXAPIFactory.lastReq = null;
		MainActivity main = meTab();
		click(main, R.id.fenxiangyezhuanqian);
		// the share targets show only once the member code has come
		View panel = main.findViewById(R.id.fenxiang_wode);
		assertEquals(View.GONE, panel.getVisibility());
		waitFor(() -> panel.getVisibility() == View.VISIBLE);
		click(main, R.id.tv_wx);
		SendMessageToWX.Req req = WXAPIFactory.lastReq;
		assertEquals(SendMessageToWX.Req.WXSceneSession, req.scene);
		// The shared link ends with user 1001's member code, M1001.
		assertTrue(((WXWebpageObject) req.message.mediaObject).webpageUrl.endsWith("regnum=M1001"));
	}

	@Test
	public void meTabLeftBeforeItsReplyDoesNotCrash() throws Exception {
		login("1001");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Nothing listens on port 1 of localhost, so each request fails fast.
		PushData.getInstance().setIPAddress("http://127.0.0.1:1/app/");
		click(main, R.id.wode_layout);
		// The second click comes before the failing reply. settle lets the replies land, and the
		// failure toast appears without a crash.
		click(main, R.id.wode_layout);
		settle();
		assertEquals("连接网络失败，请检查网络", toast());
	}

	// helpers

	/** Requests a code for the phone and goes on with the given one (null: the code sent). */
	private Register_ContentActivity registerPhone(String phone, String typed) throws Exception {
		// A null typed value means the code the server stored for the phone.
		RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		type(register, R.id.register_shoujihao, phone);
		click(register, R.id.register_huoquyanzhengma);
		waitFor(() -> "成功".equals(toast()));
		type(register, R.id.register_yanzhengma, typed == null ? code(phone) : typed);
		click(register, R.id.register_layout);
		// Built from the intent RegisterActivity started, so the second screen gets that intent's
		// extras.
		return Robolectric.buildActivity(Register_ContentActivity.class, nextStarted(register)).setup().get();
	}

	private void logIn(String phone, String password) throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.login_shoujihao, phone);
		type(login, R.id.login_mima, password);
		click(login, R.id.login_layout);
		// A finishing LoginActivity marks a successful login.
		waitFor(() -> login.isFinishing());
	}

	private ForgotActivity forgot(String phone) throws Exception {
		ForgotActivity forgot = Robolectric.buildActivity(ForgotActivity.class).setup().get();
		type(forgot, R.id.forgot_shoujihao, phone);
		// The new password is typed before the code is requested. The helper returns at that
		// stage, so each test types its own code.
		type(forgot, R.id.forgot_mima, "654321");
		click(forgot, R.id.forgot_huoquyanzhengma);
		waitFor(() -> "成功".equals(toast()));
		return forgot;
	}

	private XiuGaiMiMaActivity changePassword(String old) {
		login("1001");
		XiuGaiMiMaActivity change = Robolectric.buildActivity(XiuGaiMiMaActivity.class).setup().get();
		// 13800000001 is the phone of user 1001.
		type(change, R.id.mima_shoujihao, "13800000001");
		type(change, R.id.mima_yuanmima, old);
		type(change, R.id.mima_xinmima, "abcdef");
		type(change, R.id.mima_querenxin, "abcdef");
		click(change, R.id.mima_xiugai);
		return change;
	}

	private MainActivity meTab() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		click(main, R.id.wode_layout);
		// tv_me_nickName exists only once the me tab content is in place, hence the null check
		// before the text check.
		waitFor(() -> main.findViewById(R.id.tv_me_nickName) != null
				&& "测试用户".equals(text(main.findViewById(R.id.content), R.id.tv_me_nickName)));
		return main;
	}

	private zhuYeActivity personalCentre() throws Exception {
		zhuYeActivity home = Robolectric.buildActivity(zhuYeActivity.class).setup().get();
		waitFor(() -> "测试用户".equals(text(home.getWindow().getDecorView(), R.id.nicheng_text)));
		return home;
	}

	/**
	 * setText fills the field directly, without key events.
	 */
	private static void type(Activity activity, int id, String value) {
		((EditText) activity.findViewById(id)).setText(value);
	}

	private String code(String phone) {
		// The record is written when a code is requested.
		return server.find("vericodes", "phone", phone).get("code").getAsString();
	}

	private JsonObject user(String id) {
		return server.find("users", "userlistId", id);
	}

	private static android.content.SharedPreferences prefs() {
		// The "user" preferences file holds userId.
		return context().getSharedPreferences("user", Context.MODE_PRIVATE);
	}

	/** The last broadcast sent with the action, or null. */
	private static Intent sent(String action) {
		// The last match is kept, so earlier broadcasts with the same action are ignored.
		Intent last = null;
		for (Intent i : shadowOf((Application) context()).getBroadcastIntents()) {
			if (action.equals(i.getAction())) {
				last = i;
			}
		}
		return last;
	}

	/** The view shows a loaded picture: neither empty nor the placeholder. */
	private static boolean showsPicture(ImageView view) {
		// R.drawable.moren is the placeholder, so a drawable created from it does not count as a
		// loaded picture.
		return view.getDrawable() != null && shadowOf(view.getDrawable()).getCreatedFromResId() != R.drawable.moren;
	}

	private static byte[] png() {
		// An 8×6 solid red bitmap gives a small PNG whose bytes can be compared.
		Bitmap bitmap = Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.RED);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		return out.toByteArray();
	}

	private static byte[] fetch(String url) throws Exception {
		InputStream in = new URL(url).openStream();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] b = new byte[8192];
		// Reads until read returns -1.
		for (int n; (n = in.read(b)) > 0;) {
			out.write(b, 0, n);
		}
		in.close();
		return out.toByteArray();
	}
}
