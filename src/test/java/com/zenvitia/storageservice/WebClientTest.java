package com.zenvitia.storageservice;

import com.google.gson.JsonObject;
import com.lidroid.xutils.BusinessResponse;
import com.lidroid.xutils.WebClient;
import com.lidroid.xutils.http.RequestParams;
import com.sun.net.httpserver.HttpServer;
import com.zenvitia.storageservice.utils.Constant;

import org.apache.http.impl.cookie.BasicClientCookie;
import org.json.JSONObject;
import org.junit.Test;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** WebClient's public calls against the backend replacement, through the xUtils replacement. */
public class WebClientTest extends AppTestBase {

	/** A bean as a caller would send: a null field is left out. */
	public static class UserBean {
		private String userlistId = "1001";
		private String nickname = "豆豆";
		private String sex;

		public String getUserlistId() {
			return userlistId;
		}

		public String getNickname() {
			return nickname;
		}

		public String getSex() {
			return sex;
		}
	}

	/** Keeps the reply the listener got. */
	static class Reply implements BusinessResponse {
		volatile String url;
		volatile JSONObject jo;

		public void OnMessageResponse(String url, JSONObject jo) {
			this.jo = jo;
			this.url = url;
		}
	}

	@Test
	public void beanFieldsGoOutAndReplyReachesListener() throws Exception {
		WebClient.getInstance().setIPAddress(server.url());
		Reply reply = new Reply();
		WebClient.getInstance().httpClientSend(new UserBean(), Constant.UPDATEUSER, reply);
		waitFor(() -> reply.url != null);
		assertEquals(Constant.UPDATEUSER, reply.url);
		assertEquals("1", reply.jo.getString("code"));
		JsonObject user = server.find("users", "userlistId", "1001");
		assertEquals("豆豆", user.get("nickName").getAsString());
		assertEquals("1", user.get("sex").getAsString());
	}

	@Test
	public void transportFailureReachesListenerAsNull() throws Exception {
		WebClient.getInstance().setIPAddress("http://127.0.0.1:1/app/");
		Reply reply = new Reply();
		WebClient.getInstance().httpClientSend(reply, new RequestParams(), Constant.USERINFO);
		waitFor(() -> reply.url != null);
		assertNull(reply.jo);
	}

	@Test
	public void fileGoesOutWithItsParameters() throws Exception {
		File picture = new File(context().getCacheDir(), "head.jpg");
		Files.write(picture.toPath(), new byte[] { 1, 2, 3, 4 });
		RequestParams params = new RequestParams();
		params.addBodyParameter("userlistId", "1002");
		Reply reply = new Reply();
		class Uploader extends WebClient {
			void upload(Reply reply, RequestParams params, File file) {
				httpClientSendFile(reply, params, Constant.UPFILEHEADPIC, file);
			}
		}
		Uploader uploader = new Uploader();
		uploader.setIPAddress(server.url());
		uploader.upload(reply, params, picture);
		waitFor(() -> reply.url != null);
		assertEquals("1", reply.jo.getString("code"));
		assertEquals(reply.jo.getString("data"),
				server.find("users", "userlistId", "1002").get("headPic").getAsString());
	}

	@Test
	public void cookieGoesWithNextRequest() throws Exception {
		final String[] cookie = new String[1];
		HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		http.createContext("/", ex -> {
			cookie[0] = ex.getRequestHeaders().getFirst("Cookie");
			byte[] body = "{\"code\":\"1\"}".getBytes("UTF-8");
			ex.sendResponseHeaders(200, body.length);
			OutputStream out = ex.getResponseBody();
			out.write(body);
			out.close();
		});
		http.start();
		WebClient client = WebClient.getInstance();
		try {
			client.setIPAddress("http://127.0.0.1:" + http.getAddress().getPort() + "/");
			client.cleanCookies();
			client.setCookie(new BasicClientCookie("session", "abc"));
			Reply reply = new Reply();
			client.httpClientSend(reply, new RequestParams(), "any.ashx");
			waitFor(() -> reply.url != null);
			assertEquals("session=abc", cookie[0]);
		} finally {
			client.cleanCookies();
			http.stop(0);
		}
	}
}
