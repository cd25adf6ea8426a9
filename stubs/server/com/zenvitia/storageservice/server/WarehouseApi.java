package com.zenvitia.storageservice.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Endpoints of the backend replacement for one area of the app (see StubServer): the warehouse
 * boxes (list "boxes", boxType "2") and their orders in list "orders": renewal (type "3": quote
 * BOXDETAIL, order PAYAGAIN), take-back (type "4": quote SEARCHBACKBOXLIST, order
 * TAKEBACKBOXLIST) and donation (type "5": quote SEARCHCOMMONBOX, order ADDCOMMONBOX).
 * Prices come from list "rents" (the first whose province is the address's, or whose province is
 * empty): renewal = monthmoney (a day's rent) × days; take-back and donation = kuaijifei; then
 * less the coupon (list "coupons"), which an order uses up.
 */
class WarehouseApi {

	static void register(final StubServer s) {
		s.on("storeBoxitemList.ashx", new StubServer.Endpoint() {
			public JsonObject handle(StubServer.Request req) {
				if (s.user(req) == null) {
					return StubServer.fail("请先登录");
				}
				JsonArray rows = new JsonArray();
				for (JsonElement e : s.list("boxes")) {
					JsonObject box = e.getAsJsonObject();
					if (str(box, "userlistId").equals(req.get("userlistId")) && str(box, "boxType").equals("2")) {
						rows.add(BoxApi.row(s, box));
					}
				}
				return StubServer.ok(rows);
			}
		});
		s.on("boxDetail.ashx", new StubServer.Endpoint() {
			public JsonObject handle(StubServer.Request req) {
				JsonObject q = renewal(s, req);
				return q.has("error") ? StubServer.fail(str(q, "error")) : StubServer.ok(q);
			}
		});
		s.on("payAgain.ashx", new StubServer.Endpoint() {
			public JsonObject handle(StubServer.Request req) {
				return order(s, req, renewal(s, req), "3", "XF");
			}
		});
		s.on("searchbackBoxList.ashx", new StubServer.Endpoint() {
			public JsonObject handle(StubServer.Request req) {
				JsonObject q = takeBack(s, req);
				return q.has("error") ? StubServer.fail(str(q, "error")) : StubServer.ok(q);
			}
		});
		s.on("takebackBoxList.ashx", new StubServer.Endpoint() {
			public JsonObject handle(StubServer.Request req) {
				JsonObject q = takeBack(s, req);
				if (!q.has("error") && str(q, "addressId").isEmpty()) {
					q.addProperty("error", "请选择收货地址");
				}
				return order(s, req, q, "4", "QH");
			}
		});
		s.on("searchcommonBox.ashx", new StubServer.Endpoint() {
			public JsonObject handle(StubServer.Request req) {
				JsonObject q = donation(s, req);
				return q.has("error") ? StubServer.fail(str(q, "error")) : StubServer.ok(q);
			}
		});
		s.on("addcommonBox.ashx", new StubServer.Endpoint() {
			public JsonObject handle(StubServer.Request req) {
				return order(s, req, donation(s, req), "5", "JZ");
			}
		});
	}

	/** Renewal of a warehouse box for yueshu days. */
	private static JsonObject renewal(StubServer s, StubServer.Request req) {
		JsonObject q = start(s, req, req.get("boxId"));
		if (q.has("error")) {
			return q;
		}
		int days;
		try {
			days = Integer.parseInt(req.get("yueshu"));
		} catch (NumberFormatException e) {
			days = 0;
		}
		if (days <= 0) {
			q.addProperty("error", "请选择续费时长");
			return q;
		}
		JsonObject box = s.find("boxes", "boxId", req.get("boxId"));
		q.addProperty("boxName", str(box, "boxName"));
		q.addProperty("barCode", str(box, "barCode"));
		q.addProperty("storeTime", str(box, "storeTime"));
		q.addProperty("areaid", str(box, "areaid"));
		q.addProperty("yueshu", String.valueOf(days));
		BigDecimal heji = new BigDecimal(str(rent(s, null), "monthmoney")).multiply(new BigDecimal(days));
		q.getAsJsonArray("buyBoxList").get(0).getAsJsonObject().addProperty("boxPrice", money(heji));
		q.addProperty("heji", money(heji));
		return price(q, heji, BigDecimal.ZERO);
	}

	/** Take-back of warehouse boxes to the user's address (addressId, else the default one). */
	private static JsonObject takeBack(StubServer s, StubServer.Request req) {
		JsonObject q = start(s, req, req.get("boxIds"));
		if (q.has("error")) {
			return q;
		}
		JsonObject address = null;
		for (JsonElement e : s.list("addresses")) {
			JsonObject a = e.getAsJsonObject();
			if (str(a, "userlistId").equals(req.get("userlistId")) && (str(a, "addressId").equals(req.get("addressId"))
					|| address == null && str(a, "isDefault").equals("1"))) {
				address = a;
			}
		}
		String full = address == null ? "" : str(address, "province") + str(address, "city") + str(address, "zone") + str(address, "roadName");
		q.addProperty("addressId", address == null ? "" : str(address, "addressId"));
		q.addProperty("userName", address == null ? "" : str(address, "userName"));
		q.addProperty("mobilPhone", address == null ? "" : str(address, "mobilPhone"));
		q.addProperty("address", full);
		q.addProperty("linkman", str(q, "userName"));
		q.addProperty("linktel", str(q, "mobilPhone"));
		q.addProperty("linkaddress", full);
		return price(q, BigDecimal.ZERO, new BigDecimal(str(rent(s, address), "kuaijifei")));
	}

	/** Donation of warehouse boxes to a charity project (commonId, else the user's default or the first). */
	private static JsonObject donation(StubServer s, StubServer.Request req) {
		JsonObject q = start(s, req, req.get("boxIds"));
		if (q.has("error")) {
			return q;
		}
		JsonObject common = s.find("commons", "commonId", req.get("commonId"));
		if (common == null) {
			common = s.find("commons", "commonId", str(s.user(req), "commonId"));
		}
		if (common == null && s.list("commons").size() > 0) {
			common = s.list("commons").get(0).getAsJsonObject();
		}
		if (common == null) {
			q.addProperty("error", "请选择公益项目");
			return q;
		}
		q.addProperty("commonId", str(common, "commonId"));
		q.addProperty("commonid", str(common, "commonId"));
		q.addProperty("commontitle", str(common, "title"));
		q.addProperty("commonpic", BoxApi.pic(s, common, "pic"));
		return price(q, BigDecimal.ZERO, new BigDecimal(str(rent(s, null), "kuaijifei")));
	}

	/** A quote for the user's warehouse boxes (ids joined by ","): their lines and the coupon; or {error}. */
	private static JsonObject start(StubServer s, StubServer.Request req, String boxIds) {
		JsonObject q = new JsonObject();
		JsonArray lines = new JsonArray();
		for (String id : boxIds.split(",")) {
			JsonObject box = s.find("boxes", "boxId", id);
			if (s.user(req) == null || box == null || !str(box, "userlistId").equals(req.get("userlistId"))
					|| !str(box, "boxType").equals("2")) {
				q.addProperty("error", "请选择自己仓库里的箱子");
				return q;
			}
			JsonObject line = new JsonObject();
			line.addProperty("boxId", id);
			line.addProperty("boxName", str(box, "boxName"));
			line.addProperty("boxPrice", "0");
			line.addProperty("buyNum", "1");
			lines.add(line);
		}
		q.add("buyBoxList", lines);
		q.addProperty("boxIds", boxIds);
		q.addProperty("boxNum", String.valueOf(lines.size()));
		JsonObject coupon = s.find("coupons", "couponlistId", req.get("couponid"));
		q.addProperty("couponid", coupon != null && str(coupon, "userlistId").equals(req.get("userlistId"))
				? str(coupon, "couponlistId") : "");
		q.addProperty("couponmoney", money(new BigDecimal(str(q, "couponid").isEmpty() ? "0" : str(coupon, "money"))));
		return q;
	}

	/** Adds the fee and the total: goods + fee − coupon, not below 0. */
	private static JsonObject price(JsonObject q, BigDecimal goods, BigDecimal fee) {
		BigDecimal total = goods.add(fee).subtract(new BigDecimal(str(q, "couponmoney"))).max(BigDecimal.ZERO);
		q.addProperty("sendFee", money(fee));
		q.addProperty("totalmoney", money(total));
		return q;
	}

	/** Makes the quote an unpaid order of the type; the reply is what Alipay is given. */
	private static JsonObject order(StubServer s, StubServer.Request req, JsonObject q, String type, String prefix) {
		if (q.has("error")) {
			return StubServer.fail(str(q, "error"));
		}
		String id = s.newId();
		q.addProperty("boxorderId", id);
		q.addProperty("userlistId", req.get("userlistId"));
		q.addProperty("type", type);
		q.addProperty("state", "0");
		q.addProperty("payStatus", "0");
		q.addProperty("code", prefix + id);
		q.addProperty("dealTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
		q.addProperty("creattime", str(q, "dealTime"));
		q.addProperty("buymode", "支付宝");
		q.addProperty("logiscompany", "");
		s.list("orders").add(q);
		s.list("coupons").remove(s.find("coupons", "couponlistId", str(q, "couponid")));
		JsonObject pay = new JsonObject();
		pay.addProperty("userid", req.get("userlistId"));
		pay.addProperty("totalmoney", str(q, "totalmoney"));
		pay.addProperty("orderNum", str(q, "code"));
		return StubServer.ok(pay);
	}

	/** The rent for an address (see the class comment); an empty object if none fits. */
	private static JsonObject rent(StubServer s, JsonObject address) {
		for (JsonElement e : s.list("rents")) {
			String p = str(e.getAsJsonObject(), "province");
			if (p.isEmpty() || address != null && p.equals(str(address, "province"))) {
				return e.getAsJsonObject();
			}
		}
		return new JsonObject();
	}

	private static String money(BigDecimal m) {
		return m.setScale(2, RoundingMode.HALF_UP).toPlainString();
	}

	private static String str(JsonObject o, String field) {
		return BoxApi.str(o, field);
	}
}
