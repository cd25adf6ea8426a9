package com.zenvitia.storageservice.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.Arrays;

import static com.zenvitia.storageservice.server.BoxApi.pic;
import static com.zenvitia.storageservice.server.BoxApi.toFriend;
import static com.zenvitia.storageservice.server.StubServer.now;
import static com.zenvitia.storageservice.server.StubServer.str;

/**
 * Endpoints of the backend replacement for one area of the app (see StubServer): the cloud albums
 * of list "spaces" ({spaceId, userlistId, spaceName, creatime, readme, itemDetail,
 * items:[{mbspaceId, pic}]}), their photos, share code, shares (list "shares") and hand-over
 * (list "moves"). A share or hand-over record: {orderId, orderNum, userlistId, receiveId, spaceId,
 * name, operName, receiveName, creatime, state "0" waiting, "1" accepted, "3" closed, "4" refused}.
 * An album whose share the friend accepted is in the friend's list too.
 */
class AlbumApi {

	static void register(final StubServer s) {
		s.on("listSpace.ashx", new StubServer.Endpoint() {
			public JsonObject handle(StubServer.Request req) {
				String userId = req.get("userlistId");
				if (s.user(req) == null) {
					return StubServer.fail("请先登录");
				}
				JsonArray rows = new JsonArray();
				for (JsonElement e : s.list("spaces")) {
					JsonObject space = e.getAsJsonObject();
					String fenState = str(space, "userlistId").equals(userId) ? (open(s, space, null).size() > 0 ? "已共享" : "未共享")
							: (open(s, space, userId).size() > 0 ? "好友共享" : null);
					if (fenState != null) {
						rows.add(row(s, space, fenState));
					}
				}
				return StubServer.ok(rows);
			}
		});
		s.on("addSpace.ashx", new StubServer.Endpoint() {
			public JsonObject handle(StubServer.Request req) {
				if (s.user(req) == null) {
					return StubServer.fail("请先登录");
				}
				if (req.get("spaceName").trim().isEmpty()) {
					return StubServer.fail("请输入相册名称");
				}
				JsonObject space = new JsonObject();
				space.addProperty("spaceId", s.newId());
				space.addProperty("userlistId", req.get("userlistId"));
				space.addProperty("spaceName", req.get("spaceName"));
				space.addProperty("creatime", now());
				space.addProperty("readme", "");
				space.addProperty("itemDetail", "");
				space.add("items", new JsonArray());
				s.list("spaces").add(space);
				return StubServer.ok(null);
			}
		});
		s.on("editSpace.ashx", new StubServer.Endpoint() {
			public JsonObject handle(StubServer.Request req) {
				JsonObject space = s.find("spaces", "spaceId", req.get("spaceId"));
				if (space == null) {
					return StubServer.fail("相册不存在");
				}
				if (req.params.containsKey("spaceName")) {
					if (req.get("spaceName").trim().isEmpty()) {
						return StubServer.fail("请输入相册名称");
					}
					space.addProperty("spaceName", req.get("spaceName"));
				}
				return BoxApi.describe(space, req);
			}
		});
		s.onRemove("delSpace.ashx", "spaces", "spaceId", "相册不存在");
		s.on("mbSpacelist.ashx", new StubServer.Endpoint() {
			public JsonObject handle(StubServer.Request req) {
				JsonObject space = s.find("spaces", "spaceId", req.get("spaceId"));
				if (space == null) {
					return StubServer.fail("相册不存在");
				}
				JsonObject d = new JsonObject();
				d.addProperty("spaceId", str(space, "spaceId"));
				d.addProperty("readme", str(space, "readme"));
				d.addProperty("itemDetail", str(space, "itemDetail"));
				d.addProperty("bindTime", str(space, "creatime"));
				for (JsonElement e : space.getAsJsonArray("items")) {
					pic(s, e.getAsJsonObject(), "pic");
				}
				d.add("items", space.getAsJsonArray("items"));
				return StubServer.ok(d);
			}
		});
		s.on("addmbSpace.ashx", new StubServer.Endpoint() {
			public JsonObject handle(StubServer.Request req) {
				JsonObject space = s.find("spaces", "spaceId", req.get("spaceId"));
				if (space == null) {
					return StubServer.fail("相册不存在");
				}
				if (req.files.isEmpty()) {
					return StubServer.fail("请选择图片");
				}
				BoxApi.addItems(s, req, space, "mbspaceId");
				return StubServer.ok(null);
			}
		});
		s.on("delmbSpace.ashx", new StubServer.Endpoint() {
			public JsonObject handle(StubServer.Request req) {
				return BoxApi.delItems(s, "spaces", "mbspaceId", req.get("mbspaceId"), "请选择要删除的图片");
			}
		});
		s.on("getSpacecode.ashx", new StubServer.Endpoint() {
			public JsonObject handle(StubServer.Request req) {
				JsonObject space = s.find("spaces", "spaceId", req.get("spaceId"));
				if (space == null) {
					return StubServer.fail("相册不存在");
				}
				if (!space.has("spaceCode")) {
					space.addProperty("spaceCode", "YXC" + str(space, "spaceId") + s.newId());
				}
				return StubServer.ok(new JsonPrimitive(str(space, "spaceCode")));
			}
		});
		s.on("addFenBox.ashx", new StubServer.Endpoint() {
			public JsonObject handle(StubServer.Request req) {
				return toFriend(s, req, "shares", "spaces", "spaceId", "spaceName", "相册不存在", "已发给该好友", "0", "1");
			}
		});
		s.on("myFenBox.ashx", new StubServer.Endpoint() {
			public JsonObject handle(StubServer.Request req) {
				JsonObject space = s.find("spaces", "spaceId", req.get("spaceId"));
				if (space == null || !str(space, "userlistId").equals(req.get("userlistId"))) {
					return StubServer.fail("相册不存在");
				}
				JsonArray rows = new JsonArray();
				for (JsonElement e : open(s, space, null)) {
					JsonObject o = e.getAsJsonObject();
					JsonObject r = new JsonObject();
					r.addProperty("fenboxId", str(o, "orderId"));
					r.addProperty("spaceName", str(o, "name") + "　共享给：" + str(o, "receiveName"));
					rows.add(r);
				}
				return StubServer.ok(rows);
			}
		});
		s.on("closeFenBox.ashx", new StubServer.Endpoint() {
			public JsonObject handle(StubServer.Request req) {
				JsonObject share = s.find("shares", "orderId", req.get("fenboxId"));
				if (share == null || !Arrays.asList("0", "1").contains(str(share, "state"))) {
					return StubServer.fail("共享不存在或已关闭");
				}
				share.addProperty("state", "3");
				return StubServer.ok(null);
			}
		});
		s.on("addMoveBoxOrder.ashx", new StubServer.Endpoint() {
			public JsonObject handle(StubServer.Request req) {
				return toFriend(s, req, "moves", "spaces", "spaceId", "spaceName", "相册不存在", "已发给该好友", "0", "1");
			}
		});
	}

	/** An album's row of the album list. */
	private static JsonObject row(StubServer s, JsonObject space, String fenState) {
		JsonObject r = new JsonObject();
		for (String k : new String[] { "spaceId", "spaceName", "creatime" }) {
			r.addProperty(k, str(space, k));
		}
		JsonArray items = space.getAsJsonArray("items");
		r.addProperty("spaceNum", String.valueOf(items.size()));
		r.addProperty("fenState", fenState);
		r.addProperty("listNote", str(space, "itemDetail"));
		for (int i = 0; i < 4; i++) {
			r.addProperty("img" + (i + 1), i < items.size() ? pic(s, items.get(i).getAsJsonObject(), "pic") : "");
		}
		return r;
	}

	/** The album's shares that are waiting or accepted; with receiveId, only the accepted ones to that user. */
	private static JsonArray open(StubServer s, JsonObject space, String receiveId) {
		JsonArray found = new JsonArray();
		for (JsonElement e : s.list("shares")) {
			JsonObject o = e.getAsJsonObject();
			if (str(o, "spaceId").equals(str(space, "spaceId")) && (receiveId == null
					? Arrays.asList("0", "1").contains(str(o, "state")) : str(o, "receiveId").equals(receiveId) && str(o, "state").equals("1"))) {
				found.add(o);
			}
		}
		return found;
	}
}
