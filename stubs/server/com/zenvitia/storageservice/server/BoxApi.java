package com.zenvitia.storageservice.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import static com.zenvitia.storageservice.server.BazaarApi.money;
import static com.zenvitia.storageservice.server.StubServer.now;
import static com.zenvitia.storageservice.server.StubServer.str;

/**
 * Endpoints of the backend replacement for one area of the app (see StubServer): the boxes of
 * list "boxes" (boxType "1" local, "2" warehouse, "3" to donate, "4" donated) shared by the local,
 * warehouse and donation tabs, their photos, sharing (list "shares") and hand-over (list "moves"),
 * the rent of list "rents" (BOXRENT; "monthmoney" is the price of one day, as the app multiplies
 * it by days) and the deposit of a local box into the warehouse: SEARCHSTOREBOX (quote) and
 * ADDSTOREBOX (order of type "2" in list "orders"; it uses up the coupon).
 * row(s, box) gives a box's list fields, for every box list; toFriend, describe, addItems and
 * delItems serve the albums too.
 */
class BoxApi {

	static void register(final StubServer s) {
		s.on("boxitemList.ashx", new StubServer.Endpoint() {
			public JsonObject handle(StubServer.Request req) {
				return boxes(s, req, "1");
			}
		});
		s.on("commonboxitemList.ashx", new StubServer.Endpoint() {
			public JsonObject handle(StubServer.Request req) {
				return boxes(s, req, "3", "4");
			}
		});
		s.on("boxitemDetail.ashx", new StubServer.Endpoint() {
			public JsonObject handle(StubServer.Request req) {
				JsonObject box = s.find("boxes", "boxId", req.get("boxId"));
				if (box == null) {
					return StubServer.fail("箱子不存在");
				}
				JsonObject d = row(s, box);
				d.addProperty("readme", str(box, "readme"));
				d.addProperty("itemDetail", str(box, "itemDetail"));
				d.addProperty("commonTitle", str(box, "commonTitle"));
				d.addProperty("commonPic", pic(s, box, "commonPic"));
				d.addProperty("commonCnt", str(box, "commonCnt"));
				d.add("items", box.getAsJsonArray("items"));
				return StubServer.ok(d);
			}
		});
		s.on("editBox.ashx", new StubServer.Endpoint() {
			public JsonObject handle(StubServer.Request req) {
				JsonObject box = s.find("boxes", "boxId", req.get("boxId"));
				return box == null ? StubServer.fail("箱子不存在") : describe(box, req);
			}
		});
		s.on("delBoxitem.ashx", new StubServer.Endpoint() {
			public JsonObject handle(StubServer.Request req) {
				return delItems(s, "boxes", "boxlistId", req.get("boxlistId"), "请选择要删除的照片");
			}
		});
		s.on("addBoxitem.ashx", new StubServer.Endpoint() {
			public JsonObject handle(StubServer.Request req) {
				JsonObject box = s.find("boxes", "boxId", req.get("boxId"));
				if (box == null) {
					return StubServer.fail("箱子不存在");
				}
				if (req.files.isEmpty()) {
					return StubServer.fail("请选择照片");
				}
				return StubServer.ok(addItems(s, req, box, "boxlistId"));
			}
		});
		s.on("getBoxcode.ashx", new StubServer.Endpoint() {
			public JsonObject handle(StubServer.Request req) {
				JsonObject box = s.find("boxes", "boxId", req.get("boxId"));
				return box == null ? StubServer.fail("箱子不存在") : StubServer.ok(box.get("barCode"));
			}
		});
		s.on("addFentBox.ashx", new StubServer.Endpoint() {
			public JsonObject handle(StubServer.Request req) {
				return toFriend(s, req, "shares", "boxes", "boxId", "boxName", "箱子不存在", "已发给该好友，等待对方确认", "0");
			}
		});
		s.on("addMovetBoxOrder.ashx", new StubServer.Endpoint() {
			public JsonObject handle(StubServer.Request req) {
				return toFriend(s, req, "moves", "boxes", "boxId", "boxName", "箱子不存在", "已发给该好友，等待对方确认", "0");
			}
		});
		s.on("boxRent.ashx", new StubServer.Endpoint() {
			public JsonObject handle(StubServer.Request req) {
				if (s.find("boxes", "boxId", req.get("boxId")) == null) {
					return StubServer.fail("箱子不存在");
				}
				JsonObject d = new JsonObject();
				d.addProperty("monthmoney", str(rent(s, s.find("addresses", "addressId", req.get("addressId"))), "monthmoney"));
				return StubServer.ok(d);
			}
		});
		s.on("searchstoreBox.ashx", new StubServer.Endpoint() {
			public JsonObject handle(StubServer.Request req) {
				return quote(s, req);
			}
		});
		s.on("addstoreBox.ashx", new StubServer.Endpoint() {
			public JsonObject handle(StubServer.Request req) {
				JsonObject q = quote(s, req);
				if (!"1".equals(str(q, "code"))) {
					return q;
				}
				JsonObject d = q.getAsJsonObject("data");
				if (d.get("addressId").getAsString().isEmpty()) {
					return StubServer.fail("请选择取箱地址");
				}
				JsonObject order = d.deepCopy();
				order.addProperty("boxNum", "1");
				return StubServer.ok(OrderApi.create(s, req, order, "2", "JC" + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date())));
			}
		});
	}

	/** The list fields of a box, as the box lists read them. */
	static JsonObject row(StubServer s, JsonObject box) {
		JsonObject r = new JsonObject();
		for (String k : new String[] { "boxId", "boxName", "barCode", "bindTime", "storeTime", "status" }) {
			r.addProperty(k, str(box, k));
		}
		r.addProperty("listNote", str(box, "readme"));
		JsonArray items = box.getAsJsonArray("items");
		r.addProperty("boxNum", String.valueOf(items.size()));
		for (int i = 0; i < 4; i++) {
			r.addProperty("img" + (i + 1), i < items.size() ? pic(s, items.get(i).getAsJsonObject(), "pic") : "");
		}
		return r;
	}

	static JsonObject boxes(StubServer s, StubServer.Request req, String... types) {
		if (s.user(req) == null) {
			return StubServer.fail("请先登录");
		}
		JsonArray rows = new JsonArray();
		for (JsonElement e : s.list("boxes")) {
			JsonObject box = e.getAsJsonObject();
			if (str(box, "userlistId").equals(req.get("userlistId")) && Arrays.asList(types).contains(str(box, "boxType"))) {
				rows.add(row(s, box));
			}
		}
		return StubServer.ok(rows);
	}

	/**
	 * A share ("shares") or hand-over ("moves") to the user of phone tel of the user's box or album:
	 * the record of list things whose key is the request's; refused (message again) while one of it
	 * to that user is in one of the states open.
	 */
	static JsonObject toFriend(StubServer s, StubServer.Request req, String list, String things, String key, String name,
			String missing, String again, String... open) {
		JsonObject user = s.user(req);
		JsonObject thing = s.find(things, key, req.get(key));
		if (user == null || thing == null || !str(thing, "userlistId").equals(str(user, "userlistId"))) {
			return StubServer.fail(missing);
		}
		if (req.get("tel").isEmpty()) {
			return StubServer.fail("请输入好友手机号");
		}
		JsonObject friend = s.find("users", "phone", req.get("tel"));
		if (friend == null) {
			return StubServer.fail("该手机号未注册");
		}
		if (friend == user) {
			return StubServer.fail("不能给自己");
		}
		for (JsonElement e : s.list(list)) {
			JsonObject o = e.getAsJsonObject();
			if (str(o, key).equals(str(thing, key)) && str(o, "receiveId").equals(str(friend, "userlistId"))
					&& Arrays.asList(open).contains(str(o, "state"))) {
				return StubServer.fail(again);
			}
		}
		JsonObject o = new JsonObject();
		o.addProperty("orderId", s.newId());
		o.addProperty("orderNum", ("shares".equals(list) ? "GX" : "ZJ") + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + o.get("orderId").getAsString());
		o.addProperty("userlistId", str(user, "userlistId"));
		o.addProperty("receiveId", str(friend, "userlistId"));
		o.addProperty(key, str(thing, key));
		o.addProperty("name", str(thing, name));
		o.addProperty("operName", str(user, "nickName"));
		o.addProperty("receiveName", str(friend, "nickName"));
		o.addProperty("creatime", now());
		o.addProperty("state", "0");
		s.list(list).add(o);
		return StubServer.ok(o);
	}

	/** The rent for an address: the first of "rents" whose province is the address's or empty; else {}. */
	static JsonObject rent(StubServer s, JsonObject address) {
		for (JsonElement e : s.list("rents")) {
			String p = str(e.getAsJsonObject(), "province");
			if (p.isEmpty() || address != null && p.equals(str(address, "province"))) {
				return e.getAsJsonObject();
			}
		}
		return new JsonObject();
	}

	/** Deposit price of the user's local box: rent of a day × days + pick-up fee − coupon. */
	private static JsonObject quote(StubServer s, StubServer.Request req) {
		String userId = req.get("userlistId");
		JsonObject box = s.find("boxes", "boxId", req.get("boxId"));
		if (s.user(req) == null || box == null || !str(box, "userlistId").equals(userId) || !"1".equals(str(box, "boxType"))) {
			return StubServer.fail("只能寄存自己的本地箱");
		}
		int days;
		try {
			days = Integer.parseInt(req.get("days"));
		} catch (NumberFormatException e) {
			days = 0;
		}
		if (days <= 0) {
			return StubServer.fail("请选择租期");
		}
		JsonObject address = s.find("addresses", "addressId", req.get("addressId"));
		if (address != null && !str(address, "userlistId").equals(userId)) {
			address = null;
		}
		JsonObject coupon = AddressApi.coupon(s, req);
		JsonObject rent = rent(s, address);
		BigDecimal rentmoney = new BigDecimal(str(rent, "monthmoney")).multiply(new BigDecimal(days));
		BigDecimal fee = new BigDecimal(str(rent, "kuaijifei"));
		BigDecimal couponmoney = coupon == null ? BigDecimal.ZERO : new BigDecimal(str(coupon, "money"));
		BigDecimal total = rentmoney.add(fee).subtract(couponmoney).max(BigDecimal.ZERO);
		JsonObject d = new JsonObject();
		d.addProperty("boxId", str(box, "boxId"));
		d.addProperty("boxName", str(box, "boxName"));
		d.addProperty("barCode", str(box, "barCode"));
		d.addProperty("img1", row(s, box).get("img1").getAsString());
		d.addProperty("addressId", address == null ? "" : str(address, "addressId"));
		d.addProperty("days", String.valueOf(days));
		d.addProperty("monthmoney", str(rent, "monthmoney"));
		d.addProperty("rentmoney", money(rentmoney));
		d.addProperty("kuaijifei", money(fee));
		d.addProperty("couponid", coupon == null ? "" : str(coupon, "couponlistId"));
		d.addProperty("couponmoney", money(couponmoney));
		d.addProperty("totalmoney", money(total));
		return StubServer.ok(d);
	}

	/**
	 * The URL of a picture field. A field of the data file may hold a colour ("#8BC34A") instead:
	 * a small picture of that colour is then made, kept by the server and its URL put in its place.
	 */
	static String pic(StubServer s, JsonObject o, String field) {
		String v = str(o, field);
		if (v.startsWith("#")) {
			BufferedImage img = new BufferedImage(120, 120, BufferedImage.TYPE_INT_RGB);
			java.awt.Graphics g = img.getGraphics();
			g.setColor(Color.decode(v));
			g.fillRect(0, 0, 120, 120);
			ByteArrayOutputStream png = new ByteArrayOutputStream();
			try {
				ImageIO.write(img, "png", png);
			} catch (java.io.IOException e) {
				throw new IllegalStateException(e);
			}
			v = s.store(png.toByteArray(), "pic.png");
			o.addProperty(field, v);
		}
		return v;
	}

	/** Sets readme and (from cnt) itemDetail of a box or album, those that the request sends. */
	static JsonObject describe(JsonObject thing, StubServer.Request req) {
		if (req.params.containsKey("readme")) {
			thing.addProperty("readme", req.get("readme"));
		}
		if (req.params.containsKey("cnt")) {
			thing.addProperty("itemDetail", req.get("cnt"));
		}
		return StubServer.ok(null);
	}

	/** Keeps the request's files as new photos (their id in field key) of a box or album; the new ones. */
	static JsonArray addItems(StubServer s, StubServer.Request req, JsonObject thing, String key) {
		JsonArray added = new JsonArray();
		for (Map.Entry<String, byte[]> f : req.files.entrySet()) {
			JsonObject item = new JsonObject();
			item.addProperty(key, s.newId());
			item.addProperty("pic", s.store(f.getValue(), req.fileNames.get(f.getKey())));
			thing.getAsJsonArray("items").add(item);
			added.add(item);
		}
		return added;
	}

	/** Deletes the photos of the list's boxes or albums whose field key is one of the comma-joined ids. */
	static JsonObject delItems(StubServer s, String list, String key, String ids, String none) {
		List<String> named = Arrays.asList(ids.split(","));
		int n = 0;
		for (JsonElement e : s.list(list)) {
			JsonArray items = e.getAsJsonObject().getAsJsonArray("items");
			for (int i = items.size() - 1; i >= 0; i--) {
				if (named.contains(str(items.get(i).getAsJsonObject(), key))) {
					items.remove(i);
					n++;
				}
			}
		}
		return n == 0 ? StubServer.fail(none) : StubServer.ok(null);
	}
}
