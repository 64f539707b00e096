/*
 * Sends form fields as a UTF-8 URL-encoded POST and returns the response body as a UTF-8 string.
 * It returns null on an IOException or on any status other than 200. The whole body is encoded
 * before the connection opens, so its exact byte length can be set for fixed-length streaming. The
 * connection is disconnected on every path out.
 */
package com.gk.SSReaderLib.net;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * HTTP通信クラス.
 */
public class HttpConnection {

	private static final String CHARSET = "UTF-8";

	/**
	 * フォームの値をPOSTし、レスポンスの本文を返す.
	 *
	 * @param url 送信先URL
	 * @param params フォームの値
	 * @return レスポンスの本文。通信に失敗したときはnull
	 */
	public String connectMethodPost(String url, HashMap<String, String> params) {
		HttpURLConnection connection = null;
		try {
			StringBuilder form = new StringBuilder();
			// Pairs are joined as key=value&key=value in the map's iteration order. An empty map
			// sends an empty body.
			for (Map.Entry<String, String> param : params.entrySet()) {
				if (form.length() > 0) {
					form.append('&');
				}
				form.append(URLEncoder.encode(param.getKey(), CHARSET)).append('=')
						.append(URLEncoder.encode(param.getValue(), CHARSET));
			}
			byte[] body = form.toString().getBytes(CHARSET);

			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=" + CHARSET);
			// This needs the byte count of the encoded body, which is why body.length is used and
			// not the form's character count.
			connection.setFixedLengthStreamingMode(body.length);
			OutputStream os = connection.getOutputStream();
			os.write(body);
			os.close();

			// An answer other than 200 counts as a failure.
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream is = connection.getInputStream();
			ByteArrayOutputStream answer = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int size;
			// Chunks of up to 4096 bytes are collected, and the text is decoded only once at the
			// end. A multibyte character split across two reads therefore stays whole.
			while ((size = is.read(buffer)) != -1) {
				answer.write(buffer, 0, size);
			}
			is.close();
			return answer.toString(CHARSET);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			// This runs after the null returns and the successful return alike.
			if (connection != null) {
				connection.disconnect();
			}
		}
	}
}
