package com.zenvitia.storageservice.shouye.zhifubao;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import android.util.Base64;

/**
 * Builds and signs (RSA2, SHA256withRSA) the order string of an Alipay app payment
 * (alipay.trade.app.pay).
 */
public class OrderInfoUtil2_0 {

	/**
	 * The order parameters: the order number ordercode, the amount totalmoney (yuan), and userid
	 * passed back to the server with the payment notice.
	 */
	public static Map<String, String> buildOrderParamMap(String app_id, String userid, String totalmoney,
			String ordercode) {
		Map<String, String> keyValues = new LinkedHashMap<String, String>();
		keyValues.put("app_id", app_id);
		keyValues.put("biz_content", "{\"timeout_express\":\"30m\",\"product_code\":\"QUICK_MSECURITY_PAY\","
				+ "\"total_amount\":\"" + totalmoney + "\",\"subject\":\"储物宝订单\",\"body\":\"储物宝订单"
				+ ordercode + "\",\"out_trade_no\":\"" + ordercode + "\",\"passback_params\":\"" + userid + "\"}");
		keyValues.put("charset", "utf-8");
		keyValues.put("method", "alipay.trade.app.pay");
		keyValues.put("sign_type", "RSA2");
		keyValues.put("timestamp", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date()));
		keyValues.put("version", "1.0");
		return keyValues;
	}

	/** key=value pairs with URL-encoded values, joined by "&". */
	public static String buildOrderParam(Map<String, String> map) {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> entry : map.entrySet()) {
			if (sb.length() > 0) {
				sb.append("&");
			}
			sb.append(entry.getKey()).append("=").append(encode(entry.getValue()));
		}
		return sb.toString();
	}

	/**
	 * "sign=<URL-encoded signature>" over the parameters sorted by key; the signature is empty when
	 * the key is not a usable PKCS#8 RSA private key.
	 */
	public static String getSign(Map<String, String> map, String rsaKey) {
		List<String> keys = new ArrayList<String>(map.keySet());
		Collections.sort(keys);
		StringBuilder content = new StringBuilder();
		for (String key : keys) {
			if (content.length() > 0) {
				content.append("&");
			}
			content.append(key).append("=").append(map.get(key));
		}
		return "sign=" + encode(sign(content.toString(), rsaKey));
	}

	private static String sign(String content, String rsaKey) {
		if (rsaKey == null || rsaKey.length() == 0) {
			return "";
		}
		try {
			PrivateKey key = KeyFactory.getInstance("RSA")
					.generatePrivate(new PKCS8EncodedKeySpec(Base64.decode(rsaKey, Base64.DEFAULT)));
			Signature signature = Signature.getInstance("SHA256withRSA");
			signature.initSign(key);
			signature.update(content.getBytes("UTF-8"));
			return Base64.encodeToString(signature.sign(), Base64.NO_WRAP);
		} catch (Exception e) {
			return "";
		}
	}

	private static String encode(String value) {
		try {
			return URLEncoder.encode(value == null ? "" : value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return "";
		}
	}
}
