package com.garrodex;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import androidx.core.view.MenuItemCompat;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.ralterix.db.StationsDb;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Station picker: lists the stations of the bundled station database, narrowed as the user types
 * in the search box, and returns the chosen entry as "stationname" in the form "Name - CODE".
 */
public class SearchStationsActivity extends AppCompatActivity implements AdapterView.OnItemClickListener {

	SearchView searchView;
	ArrayAdapter<String> adapter;
	ListView lvSearchStations;
	StationsDb db;
	List<String> results = new ArrayList<String>();
	/**
	 * These are fixed per subclass through the constructor, and used for the title, the search
	 * hint and the result extra key.
	 */
	private final String title, hint, resultKey;

	/**
	 * Android starts activities through a public no-argument constructor.
	 */
	public SearchStationsActivity() {
		this("Stations", "Station name or code", "stationname");
	}

	/** For a picker of another list: its title, search hint and the extra it returns. */
	protected SearchStationsActivity(String title, String hint, String resultKey) {
		this.title = title;
		this.hint = hint;
		this.resultKey = resultKey;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_stations);
		setTitle(title);
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		// The database must be open before showStations below queries it.
		openDataBase();

		// The adapter wraps the results list itself, so showStations changes that list in place
		// and never replaces it.
		adapter = new ArrayAdapter<String>(SearchStationsActivity.this,
				android.R.layout.simple_list_item_1, results);
		lvSearchStations = (ListView) findViewById(R.id.lvSearchTrains);
		lvSearchStations.setAdapter(adapter);
		lvSearchStations.setOnItemClickListener(this);

		// An empty filter fills the list before anything is typed.
		showStations("");
	}

	/**
	 * Overridden by SearchTrainsActivity to open the train database instead; selectMatching and
	 * closeDataBase follow the same pattern.
	 */
	protected void openDataBase() {
		db = new StationsDb(getApplicationContext());
		try {
			// A failure here is fatal: an Error ends the app.
			db.createDataBase();
		} catch (IOException ioe) {
			throw new Error("Unable to create database");
		}
		db.openDataBase();
	}

	/** The stations whose name or code contains the text. */
	protected List<String> selectMatching(String text) {
		return db.selectStationsMatching(text);
	}

	protected void closeDataBase() {
		db.close();
	}

	/**
	 * Replaces the list with the entries that contain the typed text.
	 */
	private void showStations(String text) {
		results.clear();
		// Leading and trailing spaces are dropped, so " nd " matches as "nd".
		results.addAll(selectMatching(text.trim()));
		adapter.notifyDataSetChanged();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.search_trains, menu);

		MenuItem searchItem = menu.findItem(R.id.menu_search);
		searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
		searchView.setQueryHint(hint);

		searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

			public boolean onQueryTextChange(String newText) {
				showStations(newText);
				return true;
			}

			public boolean onQueryTextSubmit(String query) {
				showStations(query);
				return true;
			}
		});

		// The search box opens at once, so the user can start typing.
		searchItem.expandActionView();

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
		Intent returnIntent = new Intent();
		// The returned value is the entry text exactly as shown in the list.
		returnIntent.putExtra(resultKey, adapter.getItem(position));
		setResult(Activity.RESULT_OK, returnIntent);
		finish();
	}

	@Override
	protected void onDestroy() {
		// This runs before the base onDestroy; subclasses close their own database by overriding
		// closeDataBase.
		closeDataBase();
		super.onDestroy();
	}
}
