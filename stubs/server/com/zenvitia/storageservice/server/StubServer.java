/*
 * Stand-in for the storage service's HTTP backend (not available here): a small working
 * replacement on the JDK's com.sun.net.httpserver, keeping its records in memory.
 * It answers POST /app/<name>.ashx with a JSON object {code, msg, data}, as the app reads it.
 * Catalogue data and the service's own records are loaded from a JSON data file, or from every
 * *.json file of a folder (their top-level arrays are joined). Each area of the app registers
 * its endpoints in its own *Api class.
 * Start: java ... com.zenvitia.storageservice.server.StubServer [port] [data file or folder]
 */
package com.zenvitia.storageservice.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public class StubServer {

	public interface Endpoint {
		JsonObject handle(Request req) throws Exception;
	}

	/** A form field or file part of a request. */
	public static class Request {
		public final Map<String, String> params = new HashMap<String, String>();
		public final Map<String, byte[]> files = new HashMap<String, byte[]>();
		public final Map<String, String> fileNames = new HashMap<String, String>();

		/** The field's value, "" when it was not sent. */
		public String get(String name) {
			String v = params.get(name);
			return v == null ? "" : v;
		}
	}

	public final JsonObject data;
	private final Map<String, Endpoint> endpoints = new HashMap<String, Endpoint>();
	private final Map<String, byte[]> stored = new HashMap<String, byte[]>();
	private final AtomicInteger ids = new AtomicInteger(100000);
	private HttpServer http;

	public StubServer(String dataPath) throws IOException {
		data = load(new File(dataPath));
		AccountApi.register(this);
		AddressApi.register(this);
		HomeApi.register(this);
		AlbumApi.register(this);
		BoxApi.register(this);
		WarehouseApi.register(this);
		OrderApi.register(this);
		CharityApi.register(this);
		BazaarApi.register(this);
		AuctionApi.register(this);
	}

	private static JsonObject load(File path) throws IOException {
		JsonObject all = new JsonObject();
		File[] files = path.isDirectory() ? path.listFiles() : new File[] { path };
		java.util.Arrays.sort(files);
		for (File f : files) {
			if (!f.getName().endsWith(".json")) {
				continue;
			}
			JsonObject one = JsonParser.parseString(new String(Files.readAllBytes(f.toPath()),
					StandardCharsets.UTF_8)).getAsJsonObject();
			for (Map.Entry<String, JsonElement> e : one.entrySet()) {
				if (all.has(e.getKey()) && e.getValue().isJsonArray()) {
					all.getAsJsonArray(e.getKey()).addAll(e.getValue().getAsJsonArray());
				} else {
					all.add(e.getKey(), e.getValue());
				}
			}
		}
		return all;
	}

	/** Registers an endpoint under its file name, as Constant names it ("login.ashx"). */
	public void on(String name, Endpoint endpoint) {
		endpoints.put(name.toLowerCase(), endpoint);
	}

	/** A list of records of the data, made empty when the data has none. */
	public synchronized JsonArray list(String name) {
		if (!data.has(name)) {
			data.add(name, new JsonArray());
		}
		return data.getAsJsonArray(name);
	}

	/** The first record of the list whose field has that value, or null. */
	public synchronized JsonObject find(String list, String field, String value) {
		for (JsonElement e : list(list)) {
			JsonObject o = e.getAsJsonObject();
			if (o.has(field) && o.get(field).getAsString().equals(value)) {
				return o;
			}
		}
		return null;
	}

	/** The records of the list whose field has that value. */
	public synchronized List<JsonObject> records(String list, String field, String value) {
		List<JsonObject> found = new ArrayList<JsonObject>();
		for (JsonElement e : list(list)) {
			if (str(e.getAsJsonObject(), field).equals(value)) {
				found.add(e.getAsJsonObject());
			}
		}
		return found;
	}

	/** Registers an endpoint that removes the record of the list whose key is the request's key. */
	public void onRemove(String name, final String list, final String key, final String missing) {
		on(name, new Endpoint() {
			public JsonObject handle(Request req) {
				JsonObject o = find(list, key, req.get(key));
				if (o == null) {
					return fail(missing);
				}
				list(list).remove(o);
				return ok(null);
			}
		});
	}

	/** The user that the request names with userlistId, or null. */
	public JsonObject user(Request req) {
		return find("users", "userlistId", req.get("userlistId"));
	}

	public String newId() {
		return String.valueOf(ids.incrementAndGet());
	}

	/** Keeps an uploaded file and returns the URL it is served back under. */
	public synchronized String store(byte[] content, String fileName) {
		String ext = fileName != null && fileName.contains(".") ? fileName.substring(fileName.lastIndexOf('.')) : ".jpg";
		String name = newId() + ext;
		stored.put(name, content);
		return url().replace("/app/", "/files/") + name;
	}

	/** The field as text, "" when the record has none. */
	static String str(JsonObject o, String field) {
		return o.has(field) && !o.get(field).isJsonNull() ? o.get(field).getAsString() : "";
	}

	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	public static JsonObject ok(JsonElement result) {
		JsonObject jo = new JsonObject();
		jo.addProperty("code", "1");
		jo.addProperty("msg", "成功");
		if (result != null) {
			jo.add("data", result);
		}
		return jo;
	}

	public static JsonObject fail(String msg) {
		JsonObject jo = new JsonObject();
		jo.addProperty("code", "0");
		jo.addProperty("msg", msg);
		return jo;
	}

	/** ok(quote), or fail with the quote's "error". */
	static JsonObject reply(JsonObject quote) {
		return quote.has("error") ? fail(str(quote, "error")) : ok(quote);
	}

	public StubServer start(int port) throws IOException {
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.createContext("/app/", new com.sun.net.httpserver.HttpHandler() {
			public void handle(HttpExchange ex) throws IOException {
				answer(ex);
			}
		});
		http.createContext("/files/", new com.sun.net.httpserver.HttpHandler() {
			public void handle(HttpExchange ex) throws IOException {
				byte[] body;
				synchronized (StubServer.this) {
					body = stored.get(ex.getRequestURI().getPath().substring("/files/".length()));
				}
				send(ex, body == null ? 404 : 200, body == null ? new byte[0] : body);
			}
		});
		http.setExecutor(java.util.concurrent.Executors.newCachedThreadPool());
		http.start();
		return this;
	}

	public void stop() {
		http.stop(0);
	}

	public int port() {
		return http.getAddress().getPort();
	}

	/** The address the app is pointed at: Constant.SERVER_URL's form. */
	public String url() {
		return "http://127.0.0.1:" + port() + "/app/";
	}

	private void answer(HttpExchange ex) throws IOException {
		String name = ex.getRequestURI().getPath().substring("/app/".length()).toLowerCase();
		Endpoint endpoint = endpoints.get(name);
		if (endpoint == null) {
			send(ex, 404, ("no endpoint " + name).getBytes(StandardCharsets.UTF_8));
			return;
		}
		JsonObject reply;
		try {
			Request req = parse(ex);
			synchronized (this) {
				reply = endpoint.handle(req);
			}
		} catch (Exception e) {
			e.printStackTrace();
			reply = fail("服务器错误: " + e);
		}
		ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		send(ex, 200, reply.toString().getBytes(StandardCharsets.UTF_8));
	}

	static void send(HttpExchange ex, int status, byte[] body) throws IOException {
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		OutputStream out = ex.getResponseBody();
		out.write(body);
		out.close();
	}

	private static Request parse(HttpExchange ex) throws IOException {
		Request req = new Request();
		String query = ex.getRequestURI().getRawQuery();
		if (query != null) {
			form(query, req);
		}
		InputStream in = ex.getRequestBody();
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		byte[] b = new byte[8192];
		for (int n; (n = in.read(b)) > 0;) {
			buf.write(b, 0, n);
		}
		byte[] body = buf.toByteArray();
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		if (type != null && type.startsWith("multipart/form-data")) {
			multipart(body, ("--" + type.substring(type.indexOf("boundary=") + 9).replace("\"", "")).getBytes(StandardCharsets.ISO_8859_1), req);
		} else {
			form(new String(body, StandardCharsets.UTF_8), req);
		}
		return req;
	}

	private static void form(String text, Request req) throws IOException {
		for (String pair : text.split("&")) {
			if (pair.isEmpty()) {
				continue;
			}
			int eq = pair.indexOf('=');
			String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
			String v = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
			req.params.put(k, v);
		}
	}

	private static void multipart(byte[] body, byte[] boundary, Request req) {
		int at = indexOf(body, boundary, 0);
		while (at >= 0) {
			int start = at + boundary.length + 2;
			int next = indexOf(body, boundary, start);
			if (next < 0) {
				break;
			}
			int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
			String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
			byte[] content = java.util.Arrays.copyOfRange(body, headEnd + 4, next - 2);
			String name = attribute(head, "name");
			String fileName = attribute(head, "filename");
			if (fileName != null) {
				req.files.put(name, content);
				req.fileNames.put(name, fileName);
			} else {
				req.params.put(name, new String(content, StandardCharsets.UTF_8));
			}
			at = next;
		}
	}

	private static String attribute(String head, String key) {
		java.util.regex.Matcher m = java.util.regex.Pattern.compile("[; ]" + key + "=\"([^\"]*)\"").matcher(head);
		return m.find() ? m.group(1) : null;
	}

	private static int indexOf(byte[] a, byte[] b, int from) {
		outer: for (int i = from; i <= a.length - b.length; i++) {
			for (int j = 0; j < b.length; j++) {
				if (a[i + j] != b[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8081;
		StubServer server = new StubServer(args.length > 1 ? args[1] : "stubs/server/data").start(port);
		System.out.println("server: " + server.url());
	}
}
