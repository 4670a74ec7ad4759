package com.garrodex;

import com.ralterix.db.TrainsDb;

import java.io.IOException;
import java.util.List;

/**
 * Train picker: lists the trains of the bundled train database, narrowed as the user types in the
 * search box, and returns the chosen entry as "traincode" in the form "NUMBER NAME".
 */
public class SearchTrainsActivity extends SearchStationsActivity {

	/**
	 * This is used instead of the inherited db field, which stays null here. Every base use of db
	 * goes through the three overridden methods.
	 */
	TrainsDb trainsDb;

	public SearchTrainsActivity() {
		super("Trains", "Train number or name", "traincode");
	}

	@Override
	protected void openDataBase() {
		trainsDb = new TrainsDb(getApplicationContext());
		try {
			trainsDb.createDataBase();
		} catch (IOException ioe) {
			throw new Error("Unable to create database");
		}
		trainsDb.openDataBase();
	}

	@Override
	protected List<String> selectMatching(String text) {
		return trainsDb.selectTrainsMatching(text);
	}

	@Override
	protected void closeDataBase() {
		trainsDb.close();
	}
}
