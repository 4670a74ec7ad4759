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

import com.ralterix.db.TrainsDb;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Train picker: lists the trains of the bundled train database, narrowed as the user types in the
 * search box, and returns the chosen entry as "traincode" in the form "NUMBER NAME".
 */
public class SearchTrainsActivity extends AppCompatActivity implements AdapterView.OnItemClickListener {

	SearchView searchView;
	ArrayAdapter<String> adapter;
	ListView lvSearchTrains;
	TrainsDb db;
	List<String> results = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_stations);
		setTitle("Trains");
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		db = new TrainsDb(getApplicationContext());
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

		adapter = new ArrayAdapter<String>(SearchTrainsActivity.this,
				android.R.layout.simple_list_item_1, results);
		lvSearchTrains = (ListView) findViewById(R.id.lvSearchTrains);
		lvSearchTrains.setAdapter(adapter);
		lvSearchTrains.setOnItemClickListener(this);

		showTrains("");
	}

	/**
	 * Replaces the list with the trains whose number or name contains the typed text.
	 */
	private void showTrains(String text) {
		results.clear();
		results.addAll(db.selectTrainsMatching(text.trim()));
		adapter.notifyDataSetChanged();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.search_trains, menu);

		MenuItem searchItem = menu.findItem(R.id.menu_search);
		searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
		searchView.setQueryHint("Train number or name");

		searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

			public boolean onQueryTextChange(String newText) {
				showTrains(newText);
				return true;
			}

			public boolean onQueryTextSubmit(String query) {
				showTrains(query);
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
		returnIntent.putExtra("traincode", adapter.getItem(position));
		setResult(Activity.RESULT_OK, returnIntent);
		finish();
	}

	@Override
	protected void onDestroy() {
		db.close();
		super.onDestroy();
	}
}
