package com.zenvitia.storageservice.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import static com.zenvitia.storageservice.server.StubServer.str;

/**
 * Endpoints of the backend replacement for one area of the app (see StubServer): charity
 * projects (list "commons": commonId, title, pic (a URL, or a colour: see BoxApi.pic), note,
 * cnt). A user's default project is the field "commonId" of the user record.
 */
class CharityApi {

	static void register(final StubServer s) {
		s.on("CommonList.ashx", new StubServer.Endpoint() {
			public JsonObject handle(StubServer.Request req) {
				JsonArray rows = new JsonArray();
				for (JsonElement e : s.list("commons")) {
					JsonObject c = e.getAsJsonObject();
					JsonObject row = new JsonObject();
					row.addProperty("commonId", str(c, "commonId"));
					row.addProperty("pic", BoxApi.pic(s, c, "pic"));
					row.addProperty("title", str(c, "title"));
					row.addProperty("note", str(c, "note"));
					row.addProperty("isdefault", isDefault(s, req, c));
					rows.add(row);
				}
				return StubServer.ok(rows);
			}
		});
		s.on("chooseCommon.ashx", new StubServer.Endpoint() {
			public JsonObject handle(StubServer.Request req) {
				JsonObject user = s.user(req);
				if (user == null) {
					return StubServer.fail("请先登录");
				}
				if (s.find("commons", "commonId", req.get("commonId")) == null) {
					return StubServer.fail("公益项目不存在");
				}
				user.addProperty("commonId", req.get("commonId"));
				JsonObject jo = StubServer.ok(null);
				jo.addProperty("msg", "设置成功");
				return jo;
			}
		});
		s.on("CommonDetail.ashx", new StubServer.Endpoint() {
			public JsonObject handle(StubServer.Request req) {
				JsonObject c = s.find("commons", "commonId", req.get("commonId"));
				if (c == null) {
					return StubServer.fail("公益项目不存在");
				}
				JsonObject row = new JsonObject();
				row.addProperty("commonId", str(c, "commonId"));
				row.addProperty("title", str(c, "title"));
				row.addProperty("pic", BoxApi.pic(s, c, "pic"));
				row.addProperty("isdefault", isDefault(s, req, c));
				row.addProperty("cnt", str(c, "cnt"));
				JsonArray data = new JsonArray();
				data.add(row);
				return StubServer.ok(data);
			}
		});
	}

	/** "1" when the project is the requesting user's default, else "0". */
	private static String isDefault(StubServer s, StubServer.Request req, JsonObject common) {
		JsonObject user = s.user(req);
		return user != null && str(user, "commonId").equals(str(common, "commonId")) ? "1" : "0";
	}
}
