package com.zenvitia.storageservice.server;

import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.Random;

/**
 * Endpoints of the backend replacement for one area of the app (see StubServer): accounts
 * (list "users") and SMS codes (list "vericodes", one {phone, code} per phone).
 */
class AccountApi {

	static void register(final StubServer s) {
		s.on("getVeriCode.ashx", new StubServer.Endpoint() {
			public JsonObject handle(StubServer.Request req) {
				String phone = req.get("mobilePhone");
				if (phone.isEmpty()) {
					return StubServer.fail("请输入手机号");
				}
				String code = String.valueOf(100000 + new Random().nextInt(900000));
				JsonObject rec = s.find("vericodes", "phone", phone);
				if (rec == null) {
					rec = new JsonObject();
					rec.addProperty("phone", phone);
					s.list("vericodes").add(rec);
				}
				rec.addProperty("code", code);
				System.out.println("SMS code for " + phone + ": " + code);
				// the code goes by SMS only; regist.ashx and resetPwd.ashx check it
				return StubServer.ok(null);
			}
		});
		s.on("regist.ashx", new StubServer.Endpoint() {
			public JsonObject handle(StubServer.Request req) {
				String phone = req.get("mobilePhone");
				if (!codeOk(s, req)) {
					return StubServer.fail("验证码不正确");
				}
				if (s.find("users", "phone", phone) != null) {
					return StubServer.fail("该手机号已注册");
				}
				if (req.get("password").isEmpty()) {
					return StubServer.fail("请输入密码");
				}
				JsonObject user = new JsonObject();
				String id = s.newId();
				while (s.find("users", "userlistId", id) != null) {
					id = s.newId();
				}
				user.addProperty("userlistId", id);
				user.addProperty("phone", phone);
				user.addProperty("password", req.get("password"));
				user.addProperty("nickName", phone);
				user.addProperty("sex", "");
				user.addProperty("headPic", "");
				user.addProperty("money", "0.00");
				user.addProperty("memberCode", "M" + id);
				s.list("users").add(user);
				s.list("vericodes").remove(s.find("vericodes", "phone", phone));
				return StubServer.ok(null);
			}
		});
		s.on("login.ashx", new StubServer.Endpoint() {
			public JsonObject handle(StubServer.Request req) {
				JsonObject user = s.find("users", "phone", req.get("mobilePhone"));
				if (user == null || !user.get("password").getAsString().equals(req.get("password"))) {
					return StubServer.fail("手机号或密码错误");
				}
				JsonObject data = new JsonObject();
				data.addProperty("userId", user.get("userlistId").getAsString());
				return StubServer.ok(data);
			}
		});
		s.on("resetPwd.ashx", new StubServer.Endpoint() {
			public JsonObject handle(StubServer.Request req) {
				JsonObject user = s.find("users", "phone", req.get("mobilePhone"));
				if (!codeOk(s, req)) {
					return StubServer.fail("验证码不正确");
				}
				if (user == null) {
					return StubServer.fail("该手机号未注册");
				}
				if (req.get("password").isEmpty()) {
					return StubServer.fail("请输入密码");
				}
				user.addProperty("password", req.get("password"));
				s.list("vericodes").remove(s.find("vericodes", "phone", req.get("mobilePhone")));
				return StubServer.ok(null);
			}
		});
		s.on("userInfo.ashx", new StubServer.Endpoint() {
			public JsonObject handle(StubServer.Request req) {
				JsonObject user = s.user(req);
				if (user == null) {
					return StubServer.fail("用户不存在");
				}
				JsonObject data = new JsonObject();
				data.addProperty("nickname", user.get("nickName").getAsString());
				data.addProperty("sex", user.get("sex").getAsString());
				data.addProperty("headPic", user.get("headPic").getAsString());
				data.addProperty("moneyNum", user.get("money").getAsString());
				return StubServer.ok(data);
			}
		});
		s.on("updateUser.ashx", new StubServer.Endpoint() {
			public JsonObject handle(StubServer.Request req) {
				JsonObject user = s.user(req);
				if (user == null) {
					return StubServer.fail("用户不存在");
				}
				// a field sent empty is left as it was
				if (!req.get("nickname").isEmpty()) {
					user.addProperty("nickName", req.get("nickname"));
				}
				if (!req.get("sex").isEmpty()) {
					user.addProperty("sex", req.get("sex"));
				}
				return StubServer.ok(null);
			}
		});
		s.on("updatePwd.ashx", new StubServer.Endpoint() {
			public JsonObject handle(StubServer.Request req) {
				JsonObject user = s.user(req);
				if (user == null || !user.get("phone").getAsString().equals(req.get("mobilePhone"))) {
					return StubServer.fail("手机号与账户不符");
				}
				if (!user.get("password").getAsString().equals(req.get("oldPwd"))) {
					return StubServer.fail("原密码不正确");
				}
				if (req.get("newPwd").isEmpty()) {
					return StubServer.fail("请输入新密码");
				}
				user.addProperty("password", req.get("newPwd"));
				return StubServer.ok(null);
			}
		});
		s.on("upfileHeadPic.ashx", new StubServer.Endpoint() {
			public JsonObject handle(StubServer.Request req) {
				JsonObject user = s.user(req);
				if (user == null) {
					return StubServer.fail("用户不存在");
				}
				byte[] file = req.files.get("file");
				if (file == null || file.length == 0) {
					return StubServer.fail("请选择图片");
				}
				String url = s.store(file, req.fileNames.get("file"));
				user.addProperty("headPic", url);
				return StubServer.ok(new JsonPrimitive(url));
			}
		});
		s.on("getMembercode.ashx", new StubServer.Endpoint() {
			public JsonObject handle(StubServer.Request req) {
				JsonObject user = s.user(req);
				if (user == null) {
					return StubServer.fail("用户不存在");
				}
				return StubServer.ok(user.get("memberCode"));
			}
		});
	}

	/** The request's vericode is the last one made for its mobilePhone. */
	private static boolean codeOk(StubServer s, StubServer.Request req) {
		JsonObject rec = s.find("vericodes", "phone", req.get("mobilePhone"));
		return rec != null && !req.get("vericode").isEmpty()
				&& rec.get("code").getAsString().equals(req.get("vericode"));
	}
}
