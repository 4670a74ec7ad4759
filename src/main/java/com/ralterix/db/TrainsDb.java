package com.ralterix.db;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Read-only train table (number, name) shipped in assets as trains.db and copied into the app's
 * databases folder on first use. Call createDataBase() and then openDataBase() before any select.
 */
public class TrainsDb extends SQLiteOpenHelper {

	private static final String DB_NAME = "trains.db";
	/**
	 * Raising this runs only the empty onUpgrade, so an updated trains.db asset never replaces an
	 * existing copy.
	 */
	private static final int DB_VERSION = 1;

	private final Context myContext;
	private SQLiteDatabase myDataBase;

	public TrainsDb(Context context) {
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
		// The databases folder may be missing on first run, and FileOutputStream would then throw.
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
		// Call only after createDataBase(). Opening first creates an empty file here, and the
		// asset is then never copied.
		myDataBase = getReadableDatabase();
	}

	/**
	 * Returns the train's name, or the number itself when the table has no such train.
	 */
	public String selectByCode(String trainNo) {
		Cursor cursor = myDataBase.rawQuery("SELECT name FROM trains WHERE number = ?",
				new String[] { trainNo });
		try {
			if (cursor.moveToFirst()) {
				return cursor.getString(0);
			}
			// An unknown number comes back unchanged, so the caller always has text to show.
			return trainNo;
		} finally {
			cursor.close();
		}
	}

	/**
	 * Every train as "NUMBER NAME", ordered by number.
	 */
	public List<String> selectAll() {
		// "" becomes "%%", which matches every non-NULL number or name.
		return selectTrainsMatching("");
	}

	/**
	 * Every train whose number or name contains text, ignoring case ("" gives all), as
	 * "NUMBER NAME", ordered by number.
	 */
	public List<String> selectTrainsMatching(String text) {
		List<String> result = new ArrayList<String>();
		// Case is ignored for ASCII letters only, and a % or _ in the text acts as a wildcard.
		String pattern = "%" + text + "%";
		Cursor cursor = myDataBase.rawQuery(
				"SELECT number, name FROM trains WHERE number LIKE ? OR name LIKE ? ORDER BY number",
				new String[] { pattern, pattern });
		try {
			while (cursor.moveToNext()) {
				result.add(cursor.getString(0) + " " + cursor.getString(1));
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
