package com.zenvitia.storageservice.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.nio.file.Files;

/**
 * Endpoints of the backend replacement for the home page (see StubServer), and the download of
 * the update package: HomePageFragment fetches it from a fixed address on port 80, whose host a
 * run resolves to this machine (e.g. -Djdk.net.hosts.file); when the system property
 * storageservice.update names a package file, it is served there.
 */
class HomeApi {
	/** The update package's download, one per JVM (the port is fixed by the app's address). */
	private static HttpServer download;

	static void register(final StubServer s) throws IOException {
		// 版本检测: the newest version code and name, from the data file
		s.on("valsys.ashx", new StubServer.Endpoint() {
			public JsonObject handle(StubServer.Request req) {
				JsonObject version = s.data.getAsJsonObject("version");
				JsonObject jo = new JsonObject();
				jo.addProperty("code", version.get("code").getAsInt());
				jo.addProperty("name", version.get("name").getAsString());
				return jo;
			}
		});
		// 服务社区 / 用户指南: a news page of the data file, by newsid
		s.on("shownews.ashx", new StubServer.Endpoint() {
			public JsonObject handle(StubServer.Request req) {
				JsonObject page = s.find("news", "newsid", req.get("newsid"));
				return page == null ? StubServer.fail("没有该页面") : StubServer.ok(page);
			}
		});
		// 扫一扫: the scanned code is the box number (barCode) of one of the user's boxes
		s.on("skanresult.ashx", new StubServer.Endpoint() {
			public JsonObject handle(StubServer.Request req) {
				JsonObject user = s.user(req);
				if (user == null) {
					return StubServer.fail("请先登录");
				}
				for (JsonElement e : s.list("boxes")) {
					JsonObject box = e.getAsJsonObject();
					if (box.has("barCode") && box.get("barCode").getAsString().equals(req.get("barCode"))
							&& box.get("userlistId").getAsString().equals(req.get("userlistId"))) {
						return StubServer.ok(box);
					}
				}
				return StubServer.fail("没有找到箱号为" + req.get("barCode") + "的箱子");
			}
		});
		serveUpdate();
	}

	private static synchronized void serveUpdate() throws IOException {
		if (download != null || System.getProperty("storageservice.update") == null) {
			return;
		}
		try {
			download = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
		} catch (BindException e) {
			// port 80 taken (e.g. by this class's copy in another Robolectric sandbox) or not allowed
			System.err.println("update download not served here: " + e);
			return;
		}
		download.createContext("/download/StorageServiceAndroid.apk", new HttpHandler() {
			public void handle(HttpExchange ex) throws IOException {
				File apk = new File(System.getProperty("storageservice.update"));
				byte[] body = apk.isFile() ? Files.readAllBytes(apk.toPath()) : new byte[0];
				StubServer.send(ex, body.length == 0 ? 404 : 200, body);
			}
		});
		download.start();
	}
}
