package com.zenvitia.storageservice.server;

/** Endpoints of the backend replacement for one area of the app (see StubServer). */
class WarehouseApi {

	static void register(final StubServer s) {
	}
}
