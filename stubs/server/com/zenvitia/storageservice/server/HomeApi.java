package com.zenvitia.storageservice.server;

import com.google.gson.JsonObject;

/** Endpoints of the backend replacement for the home page (see StubServer). */
class HomeApi {

	static void register(final StubServer s) {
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
	}
}
