package com.jalrivex.fun;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.talmevan.net.utils.HttpUtil;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import static java.nio.charset.StandardCharsets.UTF_8;

/** A plain form POST of name/value pairs to the API server stand-in, outside the app; returns its JSON reply. */
public final class Api {
	/**
	 * Takes name, value pairs; an odd count throws. Only values are URL-encoded, names go in as
	 * they are.
	 */
	public static JsonObject post(String... kv) throws Exception {
		StringBuilder body = new StringBuilder();
		for (int i = 0; i < kv.length; i += 2) {
			body.append(i == 0 ? "" : "&").append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
		}
		HttpURLConnection c = (HttpURLConnection) new URL(HttpUtil.BASE_URL).openConnection();
		// A body makes this a POST; an error status makes getInputStream throw instead of
		// returning JSON.
		c.setDoOutput(true);
		try (OutputStream out = c.getOutputStream()) {
			out.write(body.toString().getBytes(UTF_8));
		}
		return JsonParser.parseString(new String(c.getInputStream().readAllBytes(), UTF_8)).getAsJsonObject();
	}
}
