package com.sunny.test;

import org.json.JSONObject;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/** The tests' own requests to the backend stand-in: form POSTs as the app sends them, and fresh accounts. */
public final class Backend {

	public static String post(String url, String form) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		c.setDoOutput(true);
		try (OutputStream os = c.getOutputStream()) {
			os.write(form.getBytes(StandardCharsets.UTF_8));
		}
		try (InputStream is = c.getInputStream()) {
			return new String(is.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	/** Registers an account at the stand-in; returns its uid. */
	public static String register(String name, String password) throws Exception {
		return new JSONObject(post("https://oldapi.vendor.example/api/smtp.php?method=register",
				"username=" + enc(name) + "&password=" + enc(password))).getJSONArray("result").getJSONObject(0).getString("uid");
	}

	public static String enc(String s) throws Exception {
		return URLEncoder.encode(s, "UTF-8");
	}
}
