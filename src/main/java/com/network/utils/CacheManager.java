/*
 * Fetches a URL's response body through a cache held in a static map and mirrored in
 * SharedPreferences. getCachedResponseString merges the stored JSON into the map, answers from it
 * on a hit, and otherwise downloads over HTTP, gunzips the body with readGzipData, and on status
 * 200 stores it and writes the whole map back. Any failure yields an empty string.
 */
package com.network.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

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

public class CacheManager {
	
	/**
	 * Shared by every call, keyed by URL with the decoded body as value, and limited to 15
	 * entries.
	 */
	static MaxSizeHashMap<String, String> data = new MaxSizeHashMap<String, String>(15);
	
	// Synchronized: screens fetch in parallel tasks, and the cache map is not thread-safe.
	public static synchronized String getCachedResponseString(String url, Context context) {
		Gson gson = new Gson();
		SharedPreferences settings = context.getSharedPreferences("mydata", Context.MODE_PRIVATE);
		String jsonCache = settings.getString("cache", "");
		// Stored JSON of 20 characters or fewer counts as no cache; JSON that fails to parse
		// empties the map, so nothing half-read is served.
		if (jsonCache.length() > 20) {
			try {
				data.putAll(gson.fromJson(jsonCache, HashMap.class));
			} catch (Exception e) {
				e.printStackTrace();
				data.clear();
			}
		}
		String cached = data.get(url);
		// Cached bodies shorter than 10 characters count as misses and are fetched again.
		if (cached != null && cached.length() >= 10) {
			return cached;
		}
		try {
			HttpParams httpParameters = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(httpParameters, 15000);
			HttpConnectionParams.setSoTimeout(httpParameters, 20000);
			HttpClient httpclient = new DefaultHttpClient(httpParameters);
			HttpResponse response = httpclient.execute(new HttpGet(url));
			String body = readGzipData(response.getEntity().getContent());
			// An error reply's body is no data: it is neither cached nor returned.
			if (response.getStatusLine().getStatusCode() != 200) {
				return "";
			}
			data.put(url, body);
			// The whole bounded map is written back, so preferences hold at most the 15 entries
			// kept in memory.
			settings.edit().putString("cache", gson.toJson(data)).commit();
			return body; 
		} catch (Exception ex) {
			return "";
		}
	}

	/**
	 * Returns the gunzipped body decoded as UTF-8 with every line ending in "\n", or "" if the
	 * stream is not gzip or reading fails.
	 */
	private static String readGzipData(InputStream content) {
		StringBuilder stringBuilder = new StringBuilder();
		BufferedReader reader = null;
		try {
			GZIPInputStream gzip = new GZIPInputStream(content);
			reader = new BufferedReader(new InputStreamReader(gzip, "UTF-8"));
			String line = null;
			while ((line = reader.readLine()) != null) {
				stringBuilder.append(line + "\n");
			}
		} catch (Exception e) {
			return "";
		} finally {
			try {
				// Closing the reader also closes the gzip and response streams; if the reader was
				// never built, the raw stream is closed instead.
				if (reader != null) reader.close(); else content.close();
			} catch (Exception e) {}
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
	        if(this.size() > this.maxSize) {
	            System.out.println("Removing Oldest Entry: " + eldest.getKey());
	        }
	        return this.size() > this.maxSize;
	    }
	}

}
