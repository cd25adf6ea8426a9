// Stand-in for xUtils 2.x RequestParams: the form fields of a request. Text fields go out
// url-encoded in UTF-8; once a file is added the body is multipart/form-data.
package com.lidroid.xutils.http;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class RequestParams {

	private final List<String[]> fields = new ArrayList<String[]>();
	private final List<Object[]> files = new ArrayList<Object[]>();
	private final String boundary = "----xutils" + System.nanoTime();

	public void addBodyParameter(String name, String value) {
		fields.add(new String[] { name, value });
	}

	public void addBodyParameter(String name, File file) {
		files.add(new Object[] { name, file });
	}

	/** The fields as name=value&..., url-encoded in UTF-8 (used for a GET query and a plain POST). */
	public String toQueryString() {
		StringBuilder sb = new StringBuilder();
		try {
			for (String[] f : fields) {
				if (sb.length() > 0) {
					sb.append('&');
				}
				sb.append(URLEncoder.encode(f[0], "UTF-8")).append('=');
				sb.append(URLEncoder.encode(f[1] == null ? "" : f[1], "UTF-8"));
			}
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
		return sb.toString();
	}

	public String getContentType() {
		if (files.isEmpty()) {
			return "application/x-www-form-urlencoded; charset=UTF-8";
		}
		return "multipart/form-data; boundary=" + boundary;
	}

	public void writeBody(OutputStream out) throws IOException {
		if (files.isEmpty()) {
			out.write(toQueryString().getBytes("UTF-8"));
			return;
		}
		for (String[] f : fields) {
			writeText(out, "--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + f[0]
					+ "\"\r\nContent-Type: text/plain; charset=UTF-8\r\n\r\n" + (f[1] == null ? "" : f[1]) + "\r\n");
		}
		for (Object[] p : files) {
			File file = (File) p[1];
			String type = URLConnection.guessContentTypeFromName(file.getName());
			if (type == null) {
				type = "application/octet-stream";
			}
			writeText(out, "--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + p[0]
					+ "\"; filename=\"" + file.getName() + "\"\r\nContent-Type: " + type + "\r\n\r\n");
			InputStream in = new FileInputStream(file);
			try {
				byte[] buf = new byte[8192];
				int n;
				while ((n = in.read(buf)) != -1) {
					out.write(buf, 0, n);
				}
			} finally {
				in.close();
			}
			writeText(out, "\r\n");
		}
		writeText(out, "--" + boundary + "--\r\n");
	}

	private static void writeText(OutputStream out, String s) throws IOException {
		out.write(s.getBytes("UTF-8"));
	}
}
