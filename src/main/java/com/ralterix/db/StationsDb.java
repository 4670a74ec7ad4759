package com.ralterix.db;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.ralterix.pojo.ArrivingTrain;
import com.ralterix.pojo.TrainStatus;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Read-only station table (code, name, latitude, longitude) shipped in assets as stations.db and
 * copied into the app's databases folder on first use. Call createDataBase() and then
 * openDataBase() before any select.
 */
public class StationsDb extends SQLiteOpenHelper {

	private static final String DB_NAME = "stations.db";
	/**
	 * Raising this only runs the empty onUpgrade. A changed asset never replaces a copy already on
	 * the device, because createDataBase copies only when the file is absent.
	 */
	private static final int DB_VERSION = 1;

	private final Context myContext;
	private SQLiteDatabase myDataBase;

	public StationsDb(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
		this.myContext = context;
	}

	/**
	 * Copies the database out of assets unless an earlier run already did.
	 */
	public void createDataBase() throws IOException {
		if (!checkDataBase()) {
			copyDataBase();
		}
	}

	private boolean checkDataBase() {
		return myContext.getDatabasePath(DB_NAME).exists();
	}

	private void copyDataBase() throws IOException {
		File dbFile = myContext.getDatabasePath(DB_NAME);
		// The databases folder may not exist before any database has been opened. Without it,
		// FileOutputStream throws FileNotFoundException.
		dbFile.getParentFile().mkdirs();
		InputStream myInput = myContext.getAssets().open(DB_NAME);
		OutputStream myOutput = new FileOutputStream(dbFile);
		byte[] buffer = new byte[1024];
		int length;
		while ((length = myInput.read(buffer)) > 0) {
			myOutput.write(buffer, 0, length);
		}
		myOutput.flush();
		myOutput.close();
		myInput.close();
	}

	public void openDataBase() throws SQLException {
		// Must follow createDataBase(). Opening first makes the helper create an empty file at
		// this path, and that file then stops the copy from ever running. The helper picks
		// onCreate or onUpgrade by the file's user_version, and both do nothing here.
		myDataBase = getReadableDatabase();
	}

	/**
	 * Returns the station's name, or the code itself when the table has no such station.
	 */
	public String selectByCode(String stnCode) {
		// Throws NullPointerException if openDataBase() has not run.
		Cursor cursor = myDataBase.rawQuery("SELECT name FROM stations WHERE code = ?",
				new String[] { stnCode });
		try {
			if (cursor.moveToFirst()) {
				return cursor.getString(0);
			}
			// An unknown code falls back to the code itself, so callers always get text to show.
			return stnCode;
		} finally {
			cursor.close();
		}
	}

	/**
	 * Station code to "lat#lon" for the stations of a route; each ArrivingTrain carries the
	 * station code in its special train code. Stations not in the table are left out.
	 */
	public HashMap<String, String> selectRouteLocations(ArrayList<ArrivingTrain> stations) {
		// Keyed by code, so a station that appears twice yields one entry. Each station costs one
		// query.
		HashMap<String, String> result = new HashMap<String, String>();
		for (ArrivingTrain station : stations) {
			putLocation(result, station.getSpecialTrainCode());
		}
		return result;
	}

	/**
	 * Station code to "lat#lon" for the stations of a running status. Stations not in the table
	 * are left out.
	 */
	public HashMap<String, String> selectStatusLocations(ArrayList<TrainStatus> stations) {
		HashMap<String, String> result = new HashMap<String, String>();
		for (TrainStatus station : stations) {
			putLocation(result, station.getStationCode());
		}
		return result;
	}

	private void putLocation(HashMap<String, String> result, String stnCode) {
		Cursor cursor = myDataBase.rawQuery(
				"SELECT latitude, longitude FROM stations WHERE code = ?",
				new String[] { stnCode });
		try {
			if (cursor.moveToFirst()) {
				// Example: latitude 12.5 and longitude 77.25 give "12.5#77.25".
				result.put(stnCode, cursor.getString(0) + "#" + cursor.getString(1));
			}
		} finally {
			cursor.close();
		}
	}

	/**
	 * Every station whose name or code contains text, ignoring case ("" gives all), as
	 * "Name - CODE" with any dash removed from the name, ordered by name.
	 */
	public List<String> selectStationsMatching(String text) {
		List<String> result = new ArrayList<String>();
		// SQLite LIKE ignores case only for ASCII letters, and a % or _ in the text acts as a
		// wildcard. Example: "pun" becomes "%pun%".
		String pattern = "%" + text + "%";
		Cursor cursor = myDataBase.rawQuery(
				"SELECT name, code FROM stations WHERE name LIKE ? OR code LIKE ? ORDER BY name",
				new String[] { pattern, pattern });
		try {
			while (cursor.moveToNext()) {
				// Every dash is removed from the name, so the first " - " marks where the code
				// begins.
				result.add(cursor.getString(0).replace("-", "") + " - " + cursor.getString(1));
			}
		} finally {
			cursor.close();
		}
		return result;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// The table comes ready-made from assets.
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
