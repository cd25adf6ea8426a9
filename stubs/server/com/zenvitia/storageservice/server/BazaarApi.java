package com.zenvitia.storageservice.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import static com.zenvitia.storageservice.server.StubServer.str;

/**
 * Endpoints of the backend replacement for the ten-yuan bazaar (拾元), see StubServer: goods from
 * the data file (list "buyitems", status "在售" while on sale), the users' cart lines
 * ("buycart"), and the bazaar (type "2") and auction (type "1") orders ("itemorders"), which both
 * order lists and the order detail read.
 */
class BazaarApi {

	static void register(final StubServer s) {
		// 查询项目箱子: the goods whose name holds the search text (all when none)
		s.on("searchBuyItemList.ashx", new StubServer.Endpoint() {
			public JsonObject handle(StubServer.Request req) {
				JsonArray goods = new JsonArray();
				for (JsonElement e : s.list("buyitems")) {
					if (e.getAsJsonObject().get("itemName").getAsString().contains(req.get("name").trim())) {
						goods.add(e.deepCopy());
					}
				}
				return StubServer.ok(goods);
			}
		});
		// 商品详情, with isAdd: 1 when the item is in the user's cart
		s.on("buyItemDetail.ashx", new StubServer.Endpoint() {
			public JsonObject handle(StubServer.Request req) {
				JsonObject item = s.find("buyitems", "buyitemlistId", req.get("buyitemlistId"));
				if (item == null) {
					return StubServer.fail("商品不存在");
				}
				JsonObject detail = item.deepCopy();
				detail.addProperty("isAdd", cartLine(s, req.get("userlistId"), item) == null ? 0 : 1);
				return StubServer.ok(detail);
			}
		});
		s.on("addBuyItemCar.ashx", new StubServer.Endpoint() {
			public JsonObject handle(StubServer.Request req) {
				JsonObject item = s.find("buyitems", "buyitemlistId", req.get("buyitemlistId"));
				if (s.user(req) == null) {
					return StubServer.fail("请先登录");
				} else if (item == null || !onSale(item)) {
					return StubServer.fail("商品已售出");
				} else if (cartLine(s, req.get("userlistId"), item) != null) {
					return StubServer.fail("商品已在购物车中");
				}
				JsonObject line = new JsonObject();
				line.addProperty("buyorderitemId", s.newId());
				line.addProperty("userlistId", req.get("userlistId"));
				line.addProperty("buyitemlistId", req.get("buyitemlistId"));
				s.list("buycart").add(line);
				return message(StubServer.ok(null), "已加入购物车");
			}
		});
		// 移出购物车 (the detail page's button)
		s.on("delBuyItemCarNow.ashx", new StubServer.Endpoint() {
			public JsonObject handle(StubServer.Request req) {
				JsonObject item = s.find("buyitems", "buyitemlistId", req.get("buyitemlistId"));
				JsonObject line = item == null ? null : cartLine(s, req.get("userlistId"), item);
				if (line == null) {
					return StubServer.fail("商品不在购物车中");
				}
				s.list("buycart").remove(line);
				return message(StubServer.ok(null), "已移出购物车");
			}
		});
		s.on("selectBuyitemCar.ashx", new StubServer.Endpoint() {
			public JsonObject handle(StubServer.Request req) {
				if (s.user(req) == null) {
					return StubServer.fail("请先登录");
				}
				JsonArray lines = new JsonArray();
				for (JsonObject line : s.records("buycart", "userlistId", req.get("userlistId"))) {
					lines.add(cartRow(s, line));
				}
				return StubServer.ok(lines);
			}
		});
		s.on("delBuyitemCar.ashx", new StubServer.Endpoint() {
			public JsonObject handle(StubServer.Request req) {
				List<JsonObject> lines = cartLines(s, req, "buyorderitemIds");
				if (lines == null) {
					return StubServer.fail("请选择要删除的商品");
				}
				for (JsonObject line : lines) {
					s.list("buycart").remove(line);
				}
				return message(StubServer.ok(null), "删除成功");
			}
		});
		// 结算预览: the chosen cart lines, the address, the fee and the total
		s.on("listBuyitemOrder.ashx", new StubServer.Endpoint() {
			public JsonObject handle(StubServer.Request req) {
				List<JsonObject> rows = settleRows(s, req);
				return rows == null ? StubServer.fail("请选择在售的商品")
						: StubServer.ok(order(s, req, rows, s.data.get("bazaarSendFee").getAsString()));
			}
		});
		// 生成订单: the lines leave the cart and the goods are no longer on sale
		s.on("dealBuyitemOrder.ashx", new StubServer.Endpoint() {
			public JsonObject handle(StubServer.Request req) {
				List<JsonObject> rows = settleRows(s, req);
				if (rows == null) {
					return StubServer.fail("请选择在售的商品");
				}
				JsonObject order = order(s, req, rows, s.data.get("bazaarSendFee").getAsString());
				if (order.get("addrId").getAsString().isEmpty()) {
					return StubServer.fail("请选择收货地址");
				}
				for (JsonObject line : cartLines(s, req, "ids")) {
					s.list("buycart").remove(line);
					s.find("buyitems", "buyitemlistId", line.get("buyitemlistId").getAsString()).addProperty("status", "已售");
				}
				return StubServer.ok(create(s, req, "2", order));
			}
		});
		// 订单列表: the user's orders of the type ("1" auction, "2" bazaar), newest first
		s.on("lookBuyitemOrderList.ashx", new StubServer.Endpoint() {
			public JsonObject handle(StubServer.Request req) {
				if (s.user(req) == null) {
					return StubServer.fail("请先登录");
				}
				JsonArray orders = new JsonArray();
				for (JsonElement e : s.list("itemorders")) {
					JsonObject o = e.getAsJsonObject();
					if (o.get("userlistId").getAsString().equals(req.get("userlistId"))
							&& o.get("type").getAsString().equals(req.get("type"))) {
						orders.add(o.deepCopy());
					}
				}
				JsonArray newestFirst = new JsonArray();
				for (int i = orders.size() - 1; i >= 0; i--) {
					newestFirst.add(orders.get(i));
				}
				return StubServer.ok(newestFirst);
			}
		});
		// 订单详情 (of either type)
		s.on("buyItemList.ashx", new StubServer.Endpoint() {
			public JsonObject handle(StubServer.Request req) {
				JsonObject order = userOrder(s, req);
				return order == null ? StubServer.fail("订单不存在") : StubServer.ok(order.deepCopy());
			}
		});
		// 确认收货: a paid order (status 1) becomes received (status 2)
		s.on("confirmGet.ashx", new StubServer.Endpoint() {
			public JsonObject handle(StubServer.Request req) {
				JsonObject order = userOrder(s, req);
				if (order == null) {
					return StubServer.fail("订单不存在");
				} else if (order.get("status").getAsInt() != 1) {
					return StubServer.fail(order.get("status").getAsInt() == 0 ? "订单未支付" : "订单已收货");
				}
				order.addProperty("status", 2);
				return message(StubServer.ok(null), "已确认收货");
			}
		});
	}

	static JsonObject message(JsonObject reply, String msg) {
		reply.addProperty("msg", msg);
		return reply;
	}

	static String money(BigDecimal m) {
		return m.stripTrailingZeros().toPlainString();
	}

	private static boolean onSale(JsonObject item) {
		return "在售".equals(item.get("status").getAsString());
	}

	private static JsonObject cartLine(StubServer s, String userlistId, JsonObject item) {
		for (JsonElement e : s.list("buycart")) {
			JsonObject line = e.getAsJsonObject();
			if (line.get("userlistId").getAsString().equals(userlistId)
					&& line.get("buyitemlistId").equals(item.get("buyitemlistId"))) {
				return line;
			}
		}
		return null;
	}

	private static JsonObject cartRow(StubServer s, JsonObject line) {
		JsonObject item = s.find("buyitems", "buyitemlistId", line.get("buyitemlistId").getAsString());
		JsonObject row = new JsonObject();
		row.add("buyorderitemId", line.get("buyorderitemId"));
		row.add("img", item.get("img"));
		row.add("itemName", item.get("itemName"));
		row.add("price", item.get("price"));
		return row;
	}

	/** The user's cart lines named by the comma-joined ids of the field, or null when one is not. */
	private static List<JsonObject> cartLines(StubServer s, StubServer.Request req, String field) {
		List<JsonObject> lines = new ArrayList<JsonObject>();
		for (String id : req.get(field).split(",")) {
			JsonObject line = s.find("buycart", "buyorderitemId", id.trim());
			if (line == null || !line.get("userlistId").getAsString().equals(req.get("userlistId"))) {
				return null;
			}
			lines.add(line);
		}
		return lines;
	}

	/** The rows of the chosen cart lines ("ids"), or null when one is not the user's or is sold. */
	private static List<JsonObject> settleRows(StubServer s, StubServer.Request req) {
		List<JsonObject> lines = s.user(req) == null ? null : cartLines(s, req, "ids");
		if (lines == null) {
			return null;
		}
		List<JsonObject> rows = new ArrayList<JsonObject>();
		for (JsonObject line : lines) {
			if (!onSale(s.find("buyitems", "buyitemlistId", line.get("buyitemlistId").getAsString()))) {
				return null;
			}
			rows.add(cartRow(s, line));
		}
		return rows;
	}

	/**
	 * An order's preview as the settle screens read it (AuctionOrderBean): the rows (img, itemName,
	 * price), the fee, the total, and the address: the one named by addressId, else the user's
	 * default one, else the first; "" fields when the user has none.
	 */
	static JsonObject order(StubServer s, StubServer.Request req, List<JsonObject> rows, String sendFee) {
		JsonObject address = null;
		for (JsonElement e : s.list("addresses")) {
			JsonObject a = e.getAsJsonObject();
			if (!str(a, "userlistId").equals(req.get("userlistId"))) {
				continue;
			}
			if (!req.get("addressId").isEmpty() && str(a, "addressId").equals(req.get("addressId"))) {
				address = a;
				break;
			}
			if (address == null || "1".equals(str(a, "isDefault")) && !"1".equals(str(address, "isDefault"))) {
				address = a;
			}
		}
		BigDecimal total = new BigDecimal(sendFee);
		JsonArray items = new JsonArray();
		for (JsonObject row : rows) {
			total = total.add(new BigDecimal(row.get("price").getAsString()));
			items.add(row);
		}
		JsonObject order = new JsonObject();
		order.addProperty("orderCode", "");
		order.addProperty("totalmoney", money(total));
		order.addProperty("sendFee", sendFee);
		if (address == null) {
			address = new JsonObject();
		}
		order.addProperty("addrId", str(address, "addressId"));
		order.addProperty("address", str(address, "province") + str(address, "city") + str(address, "zone") + str(address, "roadName"));
		order.addProperty("realName", str(address, "userName"));
		order.addProperty("mobilPhone", str(address, "mobilPhone"));
		order.add("buyitemList", items);
		return order;
	}

	/** Keeps the previewed order as an unpaid order of the type; returns what the payment needs. */
	static JsonObject create(StubServer s, StubServer.Request req, String type, JsonObject order) {
		String id = s.newId();
		Date now = new Date();
		String code = new SimpleDateFormat("yyyyMMddHHmmss").format(now) + id;
		order.addProperty("paiorderId", id);
		order.addProperty("userlistId", req.get("userlistId"));
		order.addProperty("type", type);
		order.addProperty("status", 0);
		order.addProperty("itemNum", String.valueOf(order.getAsJsonArray("buyitemList").size()));
		order.addProperty("code", code);
		order.addProperty("orderCode", code);
		order.addProperty("creatime", new SimpleDateFormat(AuctionApi.TIME).format(now));
		s.list("itemorders").add(order);
		JsonObject pay = new JsonObject();
		pay.addProperty("paiorderId", id);
		pay.addProperty("orderCode", code);
		pay.add("totalmoney", order.get("totalmoney"));
		return pay;
	}

	private static JsonObject userOrder(StubServer s, StubServer.Request req) {
		JsonObject order = s.find("itemorders", "paiorderId", req.get("paiorderId"));
		return order != null && order.get("userlistId").getAsString().equals(req.get("userlistId"))
				&& (req.get("type").isEmpty() || order.get("type").getAsString().equals(req.get("type"))) ? order : null;
	}
}
