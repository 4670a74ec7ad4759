/*
 * Fetches and caches route query responses the same way, keeping up to 50 bodies in a static map
 * mirrored under "routescache". A download is stored only if Gson parses it into a
 * TrainScheduleResult whose routeInfoData array is non-empty. The parsed object serves only that
 * check; the raw body is what gets cached and returned. Any exception, including a parse failure,
 * yields "".
 */
package com.network.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.ralterix.pojo.TrainScheduleResult;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class RoutesCacheManager {

	/**
	 * Public and static, so every caller shares one map keyed by URL.
	 */
	public static MaxSizeHashMap<String, String> data = new MaxSizeHashMap<String, String>(
			50);

	public static String getCachedResponseString(String url, Context context) {
		Gson gson = new Gson();
		SharedPreferences settings = context.getSharedPreferences(
				"myRoutesdata", 0);
		String jsonCache = settings.getString("routescache", "");
		// Stored entries are merged in on each call; JSON of up to 20 characters is ignored, and
		// JSON that fails to parse clears the map.
		if (jsonCache.length() > 20) {
			try {
				data.putAll(gson.fromJson(jsonCache, HashMap.class));
			} catch (Exception e) {
				e.printStackTrace();
				data.clear();
			}
		}
		String cached = data.get(url);
		// A hit needs at least 30 characters; shorter cached bodies are fetched again.
		if (cached != null && cached.length() >= 30) {
			return cached;
		}
		try {
			HttpParams httpParameters = new BasicHttpParams();
			HttpConnectionParams
					.setConnectionTimeout(httpParameters, 15000);
			HttpConnectionParams.setSoTimeout(httpParameters, 20000);
			HttpClient httpclient = new DefaultHttpClient(httpParameters);
			HttpResponse response = httpclient.execute(new HttpGet(url));
			String body = readGzipData(response.getEntity()
					.getContent());
			TrainScheduleResult result = gson.fromJson(body,
					TrainScheduleResult.class);
			// only cache responses that actually contain route data
			if (result != null && result.routeInfoData.length > 0) {
				data.put(url, body);
				settings.edit()
						.putString("routescache", gson.toJson(data))
						.commit();
			}
			// A body without routes is still returned, just not cached, so the next call for that
			// URL downloads it again.
			return body;
		} catch (Exception ex) {
			return "";
		}

	}

	/**
	 * Gunzips the stream as UTF-8, ending every line with "\n", and returns "" on any read or
	 * format error.
	 */
	private static String readGzipData(InputStream content) {
		StringBuilder stringBuilder = new StringBuilder();
		try {
			GZIPInputStream gzip = new GZIPInputStream(content);
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					gzip, "UTF-8"));
			String line = null;
			while ((line = reader.readLine()) != null) {
				stringBuilder.append(line + "\n");
			}
		} catch (Exception e) {
			return "";
		}
		return stringBuilder.toString();
	}

	public static class MaxSizeHashMap<K, V> extends LinkedHashMap<K, V> {
		private final int maxSize;

		public MaxSizeHashMap(int maxSize) {
			this.maxSize = maxSize;
		}

		@Override
		protected boolean removeEldestEntry(Map.Entry<K, V> eldest) {
			if (this.size() > this.maxSize) {
				System.out.println("Removing Oldest Entry: " + eldest.getKey());
			}
			return this.size() > this.maxSize;
		}
	}
}
