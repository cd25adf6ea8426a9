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

/**
 * Endpoints of the backend replacement for one area of the app (see StubServer): the boxes of
 * list "boxes" (boxType "1" local, "2" warehouse, "3" to donate, "4" donated) shared by the local,
 * warehouse and donation tabs, their photos, sharing (list "shares") and hand-over (list "moves"),
 * the rent of list "rents" (BOXRENT; "monthmoney" is the price of one day, as the app multiplies
 * it by days) and the deposit of a local box into the warehouse: SEARCHSTOREBOX (quote) and
 * ADDSTOREBOX (order of type "2" in list "orders"; it uses up the coupon).
 * row(s, box) gives a box's list fields, for every box list.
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
				if (box == null) {
					return StubServer.fail("箱子不存在");
				}
				if (req.params.containsKey("readme")) {
					box.addProperty("readme", req.get("readme"));
				}
				if (req.params.containsKey("cnt")) {
					box.addProperty("itemDetail", req.get("cnt"));
				}
				return StubServer.ok(null);
			}
		});
		s.on("delBoxitem.ashx", new StubServer.Endpoint() {
			public JsonObject handle(StubServer.Request req) {
				List<String> ids = Arrays.asList(req.get("boxlistId").split(","));
				int n = 0;
				for (JsonElement b : s.list("boxes")) {
					JsonArray items = b.getAsJsonObject().getAsJsonArray("items");
					for (int i = items.size() - 1; i >= 0; i--) {
						if (ids.contains(str(items.get(i).getAsJsonObject(), "boxlistId"))) {
							items.remove(i);
							n++;
						}
					}
				}
				return n == 0 ? StubServer.fail("请选择要删除的照片") : StubServer.ok(null);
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
				JsonArray added = new JsonArray();
				for (Map.Entry<String, byte[]> f : req.files.entrySet()) {
					JsonObject item = new JsonObject();
					item.addProperty("boxlistId", s.newId());
					item.addProperty("pic", s.store(f.getValue(), req.fileNames.get(f.getKey())));
					box.getAsJsonArray("items").add(item);
					added.add(item);
				}
				return StubServer.ok(added);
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
				return toFriend(s, req, "shares");
			}
		});
		s.on("addMovetBoxOrder.ashx", new StubServer.Endpoint() {
			public JsonObject handle(StubServer.Request req) {
				return toFriend(s, req, "moves");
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
				order.addProperty("boxorderId", s.newId());
				order.addProperty("userlistId", req.get("userlistId"));
				order.addProperty("type", "2");
				order.addProperty("state", "0");
				order.addProperty("payStatus", "0");
				order.addProperty("code", "JC" + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + order.get("boxorderId").getAsString());
				order.addProperty("creattime", now());
				order.addProperty("boxNum", "1");
				s.list("orders").add(order);
				s.list("coupons").remove(s.find("coupons", "couponlistId", d.get("couponid").getAsString()));
				JsonObject r = new JsonObject();
				r.addProperty("userid", req.get("userlistId"));
				r.addProperty("totalmoney", d.get("totalmoney").getAsString());
				r.addProperty("orderNum", order.get("code").getAsString());
				return StubServer.ok(r);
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

	private static JsonObject boxes(StubServer s, StubServer.Request req, String... types) {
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

	/** A share ("shares") or hand-over ("moves") of the user's box to the user of phone tel. */
	private static JsonObject toFriend(StubServer s, StubServer.Request req, String list) {
		JsonObject user = s.user(req);
		JsonObject box = s.find("boxes", "boxId", req.get("boxId"));
		if (user == null || box == null || !str(box, "userlistId").equals(str(user, "userlistId"))) {
			return StubServer.fail("箱子不存在");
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
			if (str(o, "boxId").equals(str(box, "boxId")) && str(o, "receiveId").equals(str(friend, "userlistId")) && str(o, "state").equals("0")) {
				return StubServer.fail("已发给该好友，等待对方确认");
			}
		}
		JsonObject o = new JsonObject();
		o.addProperty("orderId", s.newId());
		o.addProperty("orderNum", ("shares".equals(list) ? "GX" : "ZJ") + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + o.get("orderId").getAsString());
		o.addProperty("userlistId", str(user, "userlistId"));
		o.addProperty("receiveId", str(friend, "userlistId"));
		o.addProperty("boxId", str(box, "boxId"));
		o.addProperty("name", str(box, "boxName"));
		o.addProperty("operName", str(user, "nickName"));
		o.addProperty("receiveName", str(friend, "nickName"));
		o.addProperty("creatime", now());
		o.addProperty("state", "0");
		s.list(list).add(o);
		return StubServer.ok(o);
	}

	/** The rent for an address: the first of "rents" whose province is the address's, or "". */
	private static JsonObject rent(StubServer s, JsonObject address) {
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
		JsonObject coupon = s.find("coupons", "couponlistId", req.get("couponid"));
		if (coupon != null && !str(coupon, "userlistId").equals(userId)) {
			coupon = null;
		}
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

	static String str(JsonObject o, String field) {
		return o.has(field) && !o.get(field).isJsonNull() ? o.get(field).getAsString() : "";
	}

	private static String money(BigDecimal m) {
		return m.stripTrailingZeros().toPlainString();
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}
}
