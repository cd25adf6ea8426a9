package com.zenvitia.storageservice.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Endpoints of the backend replacement for the falling-price auction (分分拍), see StubServer:
 * projects and items from the data file (lists "paiprojects", "paiitems"; an item has a start
 * price, a drop per minute and a lowest price), the users' joins ("paijoins"), the items they
 * grabbed that wait for settlement ("paipending"), and their orders (type "1" in "itemorders",
 * see BazaarApi).
 */
class AuctionApi {

	static final String TIME = "yyyy-MM-dd HH:mm:ss";

	static void register(final StubServer s) {
		// 拍卖项目列表, with the number of items, of users who joined one, and of items grabbed
		s.on("paiProjectList.ashx", new StubServer.Endpoint() {
			public JsonObject handle(StubServer.Request req) {
				JsonArray projects = new JsonArray();
				for (JsonElement e : s.list("paiprojects")) {
					JsonObject p = e.getAsJsonObject().deepCopy();
					int num = 0, paied = 0;
					Set<String> users = new HashSet<String>();
					for (JsonElement i : s.list("paiitems")) {
						JsonObject item = i.getAsJsonObject();
						if (item.get("paiprojectId").equals(p.get("paiprojectId"))) {
							num++;
							paied += item.has("buyer") ? 1 : 0;
							for (JsonObject join : joins(s, item, null)) {
								users.add(join.get("userlistId").getAsString());
							}
						}
					}
					p.addProperty("num", String.valueOf(num));
					p.addProperty("joinusernum", String.valueOf(users.size()));
					p.addProperty("paiednum", String.valueOf(paied));
					projects.add(p);
				}
				return StubServer.ok(projects);
			}
		});
		StubServer.Endpoint items = new StubServer.Endpoint() {
			public JsonObject handle(StubServer.Request req) {
				JsonArray list = new JsonArray();
				for (JsonElement e : s.list("paiitems")) {
					JsonObject item = e.getAsJsonObject();
					if (item.get("paiprojectId").getAsString().equals(req.get("paiprojectId"))
							&& item.get("itemName").getAsString().contains(req.get("name").trim())) {
						JsonObject row = item.deepCopy();
						row.addProperty("status", joins(s, item, req.get("userlistId")).isEmpty() ? 0 : 1);
						list.add(row);
					}
				}
				return StubServer.ok(list);
			}
		};
		// 项目下的拍品 (status 1: joined by the user), and the same searched by name
		s.on("paiItemList.ashx", items);
		s.on("searchPaiItemList.ashx", items);
		s.on("paiItemDetail.ashx", new StubServer.Endpoint() {
			public JsonObject handle(StubServer.Request req) {
				JsonObject item = s.find("paiitems", "paiitemlistId", req.get("paiitemlistId"));
				if (item == null) {
					return StubServer.fail("拍品不存在");
				}
				JsonObject detail = item.deepCopy();
				detail.addProperty("isadd", joins(s, item, req.get("userlistId")).isEmpty() ? 0 : 1);
				detail.addProperty("joinusernum", String.valueOf(joins(s, item, null).size()));
				return StubServer.ok(detail);
			}
		});
		s.on("joinPaiItem.ashx", new StubServer.Endpoint() {
			public JsonObject handle(StubServer.Request req) {
				JsonObject item = s.find("paiitems", "paiitemlistId", req.get("paiitemlistId"));
				if (s.user(req) == null) {
					return StubServer.fail("请先登录");
				} else if (item == null || phase(item) == 3) {
					return StubServer.fail("拍卖已结束");
				} else if (!joins(s, item, req.get("userlistId")).isEmpty()) {
					return StubServer.fail("已参与该拍品");
				}
				JsonObject join = new JsonObject();
				join.addProperty("paiitemlistId", req.get("paiitemlistId"));
				join.addProperty("userlistId", req.get("userlistId"));
				s.list("paijoins").add(join);
				return BazaarApi.message(StubServer.ok(null), "参与成功");
			}
		});
		s.on("cancelJoinPaiItem.ashx", new StubServer.Endpoint() {
			public JsonObject handle(StubServer.Request req) {
				JsonObject item = s.find("paiitems", "paiitemlistId", req.get("paiitemlistId"));
				List<JsonObject> mine = item == null ? new ArrayList<JsonObject>() : joins(s, item, req.get("userlistId"));
				if (mine.isEmpty()) {
					return StubServer.fail("未参与该拍品");
				}
				s.list("paijoins").remove(mine.get(0));
				return BazaarApi.message(StubServer.ok(null), "已取消参与");
			}
		});
		// 我参与的拍品, status: 1 预告, 2 拍卖中, 3 结束
		s.on("userJoinPaiItemList.ashx", new StubServer.Endpoint() {
			public JsonObject handle(StubServer.Request req) {
				if (s.user(req) == null) {
					return StubServer.fail("请先登录");
				}
				JsonArray list = new JsonArray();
				for (JsonElement e : s.list("paiitems")) {
					if (!joins(s, e.getAsJsonObject(), req.get("userlistId")).isEmpty()) {
						JsonObject row = e.getAsJsonObject().deepCopy();
						row.addProperty("status", phase(e.getAsJsonObject()));
						list.add(row);
					}
				}
				return StubServer.ok(list);
			}
		});
		// 拍下: a joined user takes a running item at the falling price of this moment; it waits
		// for settlement for a day
		s.on("paiJoinPaiItem.ashx", new StubServer.Endpoint() {
			public JsonObject handle(StubServer.Request req) {
				JsonObject item = s.find("paiitems", "paiitemlistId", req.get("paiitemlistId"));
				List<JsonObject> mine = item == null ? new ArrayList<JsonObject>() : joins(s, item, req.get("userlistId"));
				if (mine.isEmpty()) {
					return StubServer.fail("请先参与该拍品");
				} else if (phase(item) == 1) {
					return StubServer.fail("拍卖尚未开始");
				} else if (phase(item) == 3) {
					return StubServer.fail("拍卖已结束");
				}
				item.addProperty("buyer", req.get("userlistId"));
				s.list("paijoins").remove(mine.get(0));
				JsonObject pending = new JsonObject();
				pending.addProperty("paiorderitemId", s.newId());
				pending.addProperty("userlistId", req.get("userlistId"));
				pending.add("img", item.get("img"));
				pending.add("itemName", item.get("itemName"));
				pending.addProperty("price", BazaarApi.money(price(item)));
				pending.addProperty("endtime", new SimpleDateFormat(TIME).format(new Date(System.currentTimeMillis() + 24 * 3600 * 1000L)));
				s.list("paipending").add(pending);
				return BazaarApi.message(StubServer.ok(null), "已拍下，请在结算截止前结算");
			}
		});
		// 待结算
		s.on("userTodealPaiItemList.ashx", new StubServer.Endpoint() {
			public JsonObject handle(StubServer.Request req) {
				if (s.user(req) == null) {
					return StubServer.fail("请先登录");
				}
				JsonArray list = new JsonArray();
				for (JsonObject pending : s.records("paipending", "userlistId", req.get("userlistId"))) {
					list.add(pending.deepCopy());
				}
				return StubServer.ok(list);
			}
		});
		// 结算预览 of the chosen pending items ("ids")
		s.on("searchPaiitemOrder.ashx", new StubServer.Endpoint() {
			public JsonObject handle(StubServer.Request req) {
				List<JsonObject> rows = pending(s, req);
				return rows == null ? StubServer.fail("请选择要结算的拍品")
						: StubServer.ok(BazaarApi.order(s, req, rows, s.data.get("auctionSendFee").getAsString()));
			}
		});
		// 生成拍卖订单: the chosen items leave the pending list
		s.on("dealPaiitemOrder.ashx", new StubServer.Endpoint() {
			public JsonObject handle(StubServer.Request req) {
				List<JsonObject> rows = pending(s, req);
				if (rows == null) {
					return StubServer.fail("请选择要结算的拍品");
				}
				JsonObject order = BazaarApi.order(s, req, rows, s.data.get("auctionSendFee").getAsString());
				if (order.get("addrId").getAsString().isEmpty()) {
					return StubServer.fail("请选择收货地址");
				}
				for (JsonObject row : rows) {
					s.list("paipending").remove(row);
				}
				return StubServer.ok(BazaarApi.create(s, req, "1", order));
			}
		});
	}

	/** The item's joins, by the user or (null) by anyone. */
	private static List<JsonObject> joins(StubServer s, JsonObject item, String userlistId) {
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (JsonElement e : s.list("paijoins")) {
			JsonObject join = e.getAsJsonObject();
			if (join.get("paiitemlistId").equals(item.get("paiitemlistId"))
					&& (userlistId == null || join.get("userlistId").getAsString().equals(userlistId))) {
				list.add(join);
			}
		}
		return list;
	}

	/** The user's pending items named by "ids", or null when one is not. */
	private static List<JsonObject> pending(StubServer s, StubServer.Request req) {
		List<JsonObject> rows = new ArrayList<JsonObject>();
		for (String id : req.get("ids").split(",")) {
			JsonObject row = s.find("paipending", "paiorderitemId", id.trim());
			if (row == null || s.user(req) == null || !row.get("userlistId").getAsString().equals(req.get("userlistId"))) {
				return null;
			}
			rows.add(row);
		}
		return rows;
	}

	static long time(JsonObject item, String field) {
		try {
			return new SimpleDateFormat(TIME).parse(item.get(field).getAsString()).getTime();
		} catch (ParseException e) {
			throw new IllegalStateException(e);
		}
	}

	/** 1 before the start, 2 while running, 3 after the end or once taken. */
	static int phase(JsonObject item) {
		long now = System.currentTimeMillis();
		return now < time(item, "starttime") ? 1 : now >= time(item, "endtime") || item.has("buyer") ? 3 : 2;
	}

	/** Now: the start price less the drop per whole minute since the start, not below the lowest price. */
	static BigDecimal price(JsonObject item) {
		long minutes = (System.currentTimeMillis() - time(item, "starttime")) / 1000 / 60;
		BigDecimal price = new BigDecimal(item.get("startprice").getAsString())
				.subtract(new BigDecimal(item.get("downprice").getAsString()).multiply(new BigDecimal(minutes)));
		return price.max(new BigDecimal(item.get("lowestprice").getAsString()));
	}
}
