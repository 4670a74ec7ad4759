/*
 * Keeps string pairs in one map, stored as a single JSON string under the key "pnr" in the
 * "mypnrdata" preferences file. Every call reads and parses the whole JSON. Writes change the map
 * in memory and rewrite the whole JSON. If the stored JSON fails to parse, it is handled as an
 * empty map. For addData and deleteData, that means the rewrite keeps only the new change.
 */
package com.ralterix.storage.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

/**
*  This  class  stores  PNR  data  as  a  JSON  map  in  shared  preferences
 * */

public class GenericStorageManager {

	private SharedPreferences getPreference(Context context) {
		return context.getSharedPreferences("mypnrdata", Context.MODE_PRIVATE);
	}

	/**
	 * A missing key and a stored empty string both return "", so callers can't tell the two apart.
	 */
	public String getData(String name, Context context) {
		Map<String, String> mypnr = new HashMap<String, String>();
		Gson gson = new Gson();
		String json = getPreference(context).getString("pnr", "");
		// No stored JSON reads as an empty map.
		if (json.length() > 0) {
			try {
				mypnr.putAll((gson.fromJson(json, HashMap.class)));
			} catch (Exception e) {
				e.printStackTrace();
				mypnr.clear(); // reset hashmap
			}
		}
		String value = mypnr.get(name);
		if (value != null) {
			if (value.length() >= 1) {
				return value;
			} else {
				return "";
			}
		} else {
			return "";
		}
	}

	// addData() and deleteData() lock the class: each caller makes its own instance, and the PNR
	// trackers write in parallel.
	public void addData(String name, String value, Context context) {
		synchronized (GenericStorageManager.class) {
			Map<String, String> mypnr = new HashMap<String, String>();
			Gson gson = new Gson();
			String json = getPreference(context).getString("pnr", "");
			if (json.length() > 0) {
				try {
					mypnr.putAll((gson.fromJson(json, HashMap.class)));
				} catch (Exception e) {
					e.printStackTrace();
					mypnr.clear(); // reset hashmap
				}
			}
			mypnr.put(name, value);
			// commit() writes synchronously, so the next reader inside or after this lock sees the
			// new JSON.
			getPreference(context).edit().putString("pnr", gson.toJson(mypnr))
					.commit();
		}
	}

	public void deleteData(String name, Context context) {
		synchronized (GenericStorageManager.class) {
			Map<String, String> mypnr = new HashMap<String, String>();
			Gson gson = new Gson();
			String json = getPreference(context).getString("pnr", "");
			if (json.length() > 0) {
				try {
					mypnr.putAll((gson.fromJson(json, HashMap.class)));
				} catch (Exception e) {
					e.printStackTrace();
					mypnr.clear(); // reset hashmap
				}
			}
			mypnr.remove(name);
			getPreference(context).edit().putString("pnr", gson.toJson(mypnr))
					.commit();
		}
	}

	/**
	 * Returns only the values, not the keys, in HashMap order, which has no fixed sequence.
	 */
	public ArrayList<String> getAllData(Context context) {
		Map<String, String> mypnr = new HashMap<String, String>();
		Gson gson = new Gson();
		String json = getPreference(context).getString("pnr", "");
		if (json.length() > 0) {
			try {
				mypnr.putAll((gson.fromJson(json, HashMap.class)));
			} catch (Exception e) {
				e.printStackTrace();
				mypnr.clear(); // reset hashmap
			}
		}
		return new ArrayList<String>(mypnr.values());
	}

	/**
	 * Formats the current time in the device's default time zone and locale as day, abbreviated
	 * month name, and 24-hour hours and minutes.
	 */
	public static String getCurrentTime() {

		String DATE_FORMAT = "dd-MMM HH:mm";
		Calendar c = Calendar.getInstance();
		SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT);

		return sdf.format(c.getTime());

	}
}
