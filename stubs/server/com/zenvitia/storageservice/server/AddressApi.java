package com.zenvitia.storageservice.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import static com.zenvitia.storageservice.server.StubServer.str;

/**
 * Endpoints of the backend replacement for one area of the app (see StubServer): the area
 * picker (list "areas": code, name, parentCode "0" for provinces), addresses (list "addresses"),
 * refund accounts (list "backcounts"), coupons (list "coupons") and the reminders drawn from the
 * user's boxes (list "boxes"). coupon, address and link serve the orders of other areas.
 */
class AddressApi {

	/** A box whose storage ends within this many days is due. */
	static final long DUE_DAYS = 30;

	static void register(final StubServer s) {
		s.on("distinctList.ashx", new StubServer.Endpoint() {
			public JsonObject handle(StubServer.Request req) {
				JsonArray areas = new JsonArray();
				for (JsonObject a : s.records("areas", "parentCode", req.get("parentCode"))) {
					JsonObject row = new JsonObject();
					row.addProperty("code", str(a, "code"));
					row.addProperty("name", str(a, "name"));
					areas.add(row);
				}
				return StubServer.ok(areas);
			}
		});
		s.on("addresslist.ashx", new StubServer.Endpoint() {
			public JsonObject handle(StubServer.Request req) {
				if (s.user(req) == null) {
					return StubServer.fail("请先登录");
				}
				return StubServer.ok(array(s.records("addresses", "userlistId", req.get("userlistId"))));
			}
		});
		s.on("addAddress.ashx", new StubServer.Endpoint() {
			public JsonObject handle(StubServer.Request req) {
				if (s.user(req) == null) {
					return StubServer.fail("请先登录");
				}
				JsonObject address = new JsonObject();
				address.addProperty("addressId", s.newId());
				address.addProperty("userlistId", req.get("userlistId"));
				String error = fillAddress(s, address, req);
				if (error != null) {
					return StubServer.fail(error);
				}
				address.addProperty("isDefault",
						s.records("addresses", "userlistId", req.get("userlistId")).isEmpty() ? "1" : "0");
				s.list("addresses").add(address);
				return StubServer.ok(null);
			}
		});
		s.on("editAddress.ashx", new StubServer.Endpoint() {
			public JsonObject handle(StubServer.Request req) {
				JsonObject address = s.find("addresses", "addressId", req.get("addressId"));
				if (address == null) {
					return StubServer.fail("地址不存在");
				}
				String error = fillAddress(s, address, req);
				return error == null ? StubServer.ok(null) : StubServer.fail(error);
			}
		});
		s.onRemove("delAddress.ashx", "addresses", "addressId", "地址不存在");
		s.on("chooseAddress.ashx", new StubServer.Endpoint() {
			public JsonObject handle(StubServer.Request req) {
				return choose(s, req, "addresses", "addressId", "地址不存在");
			}
		});
		s.on("backCountlist.ashx", new StubServer.Endpoint() {
			public JsonObject handle(StubServer.Request req) {
				if (s.user(req) == null) {
					return StubServer.fail("请先登录");
				}
				return StubServer.ok(array(s.records("backcounts", "userlistId", req.get("userlistId"))));
			}
		});
		s.on("addBackCount.ashx", new StubServer.Endpoint() {
			public JsonObject handle(StubServer.Request req) {
				if (s.user(req) == null) {
					return StubServer.fail("请先登录");
				}
				JsonObject account = new JsonObject();
				account.addProperty("backcountId", s.newId());
				account.addProperty("userlistId", req.get("userlistId"));
				account.addProperty("userId", req.get("userlistId"));
				String error = fillAccount(account, req);
				if (error != null) {
					return StubServer.fail(error);
				}
				account.addProperty("isDefault",
						s.records("backcounts", "userlistId", req.get("userlistId")).isEmpty() ? "1" : "0");
				s.list("backcounts").add(account);
				return StubServer.ok(null);
			}
		});
		s.on("editBackCount.ashx", new StubServer.Endpoint() {
			public JsonObject handle(StubServer.Request req) {
				JsonObject account = s.find("backcounts", "backcountId", req.get("backcountId"));
				if (account == null) {
					return StubServer.fail("账户不存在");
				}
				String error = fillAccount(account, req);
				return error == null ? StubServer.ok(null) : StubServer.fail(error);
			}
		});
		s.onRemove("delBackCount.ashx", "backcounts", "backcountId", "账户不存在");
		s.on("chooseBackCount.ashx", new StubServer.Endpoint() {
			public JsonObject handle(StubServer.Request req) {
				return choose(s, req, "backcounts", "backcountId", "账户不存在");
			}
		});
		s.on("voucherList.ashx", new StubServer.Endpoint() {
			public JsonObject handle(StubServer.Request req) {
				if (s.user(req) == null) {
					return StubServer.fail("请先登录");
				}
				JsonArray coupons = new JsonArray();
				for (JsonObject c : s.records("coupons", "userlistId", req.get("userlistId"))) {
					JsonObject row = new JsonObject();
					row.addProperty("couponlistId", str(c, "couponlistId"));
					row.addProperty("title", str(c, "title"));
					row.addProperty("money", str(c, "money"));
					coupons.add(row);
				}
				return StubServer.ok(coupons);
			}
		});
		// 到期提醒: the user's boxes whose storage ends within DUE_DAYS (or has ended)
		s.on("userBoxSaleList.ashx", new StubServer.Endpoint() {
			public JsonObject handle(StubServer.Request req) throws Exception {
				if (s.user(req) == null) {
					return StubServer.fail("请先登录");
				}
				String limit = new SimpleDateFormat("yyyy-MM-dd").format(
						new Date(System.currentTimeMillis() + DUE_DAYS * 24 * 3600 * 1000));
				JsonArray rows = new JsonArray();
				for (JsonObject box : s.records("boxes", "userlistId", req.get("userlistId"))) {
					String end = str(box, "endTime");
					if (!end.isEmpty() && end.compareTo(limit) <= 0) {
						rows.add(reminder(s, box));
					}
				}
				return StubServer.ok(rows);
			}
		});
		// 已卖提醒: the user's boxes given to charity (boxType "4")
		s.on("userCharitySaleList.ashx", new StubServer.Endpoint() {
			public JsonObject handle(StubServer.Request req) {
				if (s.user(req) == null) {
					return StubServer.fail("请先登录");
				}
				JsonArray rows = new JsonArray();
				for (JsonObject box : s.records("boxes", "userlistId", req.get("userlistId"))) {
					if (str(box, "boxType").equals("4")) {
						rows.add(reminder(s, box));
					}
				}
				return StubServer.ok(rows);
			}
		});
	}

	/** Sets the user's record as the one default of its list. */
	private static JsonObject choose(StubServer s, StubServer.Request req, String list, String idField, String missing) {
		JsonObject chosen = s.find(list, idField, req.get(idField));
		if (s.user(req) == null) {
			return StubServer.fail("请先登录");
		}
		if (chosen == null || !str(chosen, "userlistId").equals(req.get("userlistId"))) {
			return StubServer.fail(missing);
		}
		for (JsonObject o : s.records(list, "userlistId", req.get("userlistId"))) {
			o.addProperty("isDefault", o == chosen ? "1" : "0");
		}
		return StubServer.ok(null);
	}

	/** Copies the address form into the record; the error message, or null. */
	private static String fillAddress(StubServer s, JsonObject address, StubServer.Request req) {
		JsonObject zone = s.find("areas", "code", req.get("areaid"));
		JsonObject city = zone == null ? null : s.find("areas", "code", str(zone, "parentCode"));
		JsonObject province = city == null ? null : s.find("areas", "code", str(city, "parentCode"));
		if (province == null || !str(province, "parentCode").equals("0")) {
			return "请选择所在地区";
		}
		if (req.get("roadName").isEmpty() || req.get("userName").isEmpty() || req.get("mobilPhone").isEmpty()) {
			return "请将信息补充完整";
		}
		address.addProperty("areaId", str(zone, "code"));
		address.addProperty("province", str(province, "name"));
		address.addProperty("city", str(city, "name"));
		address.addProperty("zone", str(zone, "name"));
		address.addProperty("roadName", req.get("roadName"));
		address.addProperty("userName", req.get("userName"));
		address.addProperty("mobilPhone", req.get("mobilPhone"));
		return null;
	}

	private static String fillAccount(JsonObject account, StubServer.Request req) {
		if (req.get("bankname").isEmpty() || req.get("countname").isEmpty() || req.get("countno").isEmpty()) {
			return "请将信息补充完整";
		}
		account.addProperty("bankname", req.get("bankname"));
		account.addProperty("countname", req.get("countname"));
		account.addProperty("countno", req.get("countno"));
		return null;
	}

	/** A reminder row as DaoQiTiXing reads it (Daoqitixingliebiao). */
	private static JsonObject reminder(StubServer s, JsonObject box) {
		JsonObject row = new JsonObject();
		row.addProperty("boxId", str(box, "boxId"));
		row.addProperty("img1", BoxApi.row(s, box).get("img1").getAsString());
		row.addProperty("boxbarCode", str(box, "barCode"));
		row.addProperty("itemDetail", str(box, "itemDetail"));
		row.addProperty("endTime", str(box, "endTime"));
		return row;
	}

	private static JsonArray array(List<JsonObject> records) {
		JsonArray a = new JsonArray();
		for (JsonObject o : records) {
			a.add(o);
		}
		return a;
	}

	/** The request's coupon (couponid) when it is the user's, else null. */
	static JsonObject coupon(StubServer s, StubServer.Request req) {
		JsonObject coupon = s.find("coupons", "couponlistId", req.get("couponid"));
		return coupon != null && str(coupon, "userlistId").equals(req.get("userlistId")) ? coupon : null;
	}

	/** The user's address named by addressId, else the user's default one, or null. */
	static JsonObject address(StubServer s, StubServer.Request req) {
		JsonObject address = null;
		for (JsonObject a : s.records("addresses", "userlistId", req.get("userlistId"))) {
			if (str(a, "addressId").equals(req.get("addressId")) || address == null && str(a, "isDefault").equals("1")) {
				address = a;
			}
		}
		return address;
	}

	/** Sets an order's addressId, linkman, linktel and linkaddress from the address ("" when null). */
	static void link(JsonObject order, JsonObject address) {
		JsonObject a = address == null ? new JsonObject() : address;
		order.addProperty("addressId", str(a, "addressId"));
		order.addProperty("linkman", str(a, "userName"));
		order.addProperty("linktel", str(a, "mobilPhone"));
		order.addProperty("linkaddress", str(a, "province") + str(a, "city") + str(a, "zone") + str(a, "roadName"));
	}
}
