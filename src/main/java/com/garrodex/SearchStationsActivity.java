package com.garrodex;

import android.app.Activity;
import android.content.Intent;
import android.database.SQLException;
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

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_stations);
		setTitle("Stations");
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		db = new StationsDb(getApplicationContext());
		try {
			db.createDataBase();
		} catch (IOException ioe) {
			throw new Error("Unable to create database");
		}
		try {
			db.openDataBase();
		} catch (SQLException sqle) {
			throw sqle;
		}

		adapter = new ArrayAdapter<String>(SearchStationsActivity.this,
				android.R.layout.simple_list_item_1, results);
		lvSearchStations = (ListView) findViewById(R.id.lvSearchTrains);
		lvSearchStations.setAdapter(adapter);
		lvSearchStations.setOnItemClickListener(this);

		showStations("");
	}

	/**
	 * Replaces the list with the stations whose name or code contains the typed text.
	 */
	private void showStations(String text) {
		results.clear();
		results.addAll(db.selectStationsMatching(text.trim()));
		adapter.notifyDataSetChanged();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.search_trains, menu);

		MenuItem searchItem = menu.findItem(R.id.menu_search);
		searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
		searchView.setQueryHint("Station name or code");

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
		returnIntent.putExtra("stationname", adapter.getItem(position));
		setResult(Activity.RESULT_OK, returnIntent);
		finish();
	}

	@Override
	protected void onDestroy() {
		db.close();
		super.onDestroy();
	}
}
