/*
 * Lets the user search and pick one station from a local or metro network. The "type" extra
 * chooses one of three loader tasks, and each reads a bundled JSON asset in the background and
 * builds "Name - code" strings. Its onPostExecute assigns the shared adapter field, which both the
 * SearchView filter and the row-click handler use. Tapping a row returns that string as
 * "stationname" with RESULT_OK and closes the activity. A missing type finishes it immediately; an
 * unrecognised type leaves the screen without a list.
 */
package com.garrodex.locals_metros;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import androidx.core.view.MenuItemCompat;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.google.gson.Gson;
import com.garrodex.R;

import java.io.InputStream;
import java.util.ArrayList;

public class SearchLocalMetroStationsActivity extends AppCompatActivity implements AdapterView.OnItemClickListener{

	SearchView searchView;
	ArrayAdapter<String> adapter;
	ListView lvSearchStations;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_stations);
		setTitle("Stations");
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		Bundle bundle = getIntent().getExtras();
		// The type is matched case-insensitively against exact phrases, e.g. "Mumbai Locals" loads
		// the mumbai_local_stations asset.
		String type = bundle.getString("type");

		if (type != null) {

			if (type.equalsIgnoreCase("mumbai locals")) {
				new LoadMumbaiLocalStationsNames().execute("");

			} else if (type.equalsIgnoreCase("mumbai metros")) {
				new LoadMumbaiMetroStationsNames().execute("");
			} else if (type.equalsIgnoreCase("delhi metro")) {
				new LoadDelhiMetroStationsNames().execute("");
			}
		} else {
			finish();
		}

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.search_trains, menu);

		// The search box is the action view of the menu_search item. Its text filters the
		// adapter's displayed strings.
		searchView = (SearchView) MenuItemCompat.getActionView(menu
				.findItem(R.id.menu_search));

		searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

			public boolean onQueryTextChange(String newText) {
				// The adapter is created only after the asset has loaded; until then there is
				// nothing to filter.
				if (adapter != null)
					adapter.getFilter().filter(newText);
				return false;
			}

			public boolean onQueryTextSubmit(String query) {
				return false;
			}
		});

		return super.onCreateOptionsMenu(menu);
	}

	private class LoadMumbaiLocalStationsNames extends
			AsyncTask<String, Void, Stations[]> {

		/**
		 * This list is rebuilt in onPostExecute and becomes the backing data of the adapter.
		 */
		ArrayList<String> results = new ArrayList<String>();

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected Stations[] doInBackground(String... params) {
			return readStationsAsset();
		}

		/**
		 * The asset holds plain JSON. Each 32-byte chunk is decoded on its
		 * own, so a multi-byte character split across two chunks is decoded incorrectly.
		 */
		private Stations[] readStationsAsset() {

			try {
				InputStream inputStream = getAssets().open(
						"mumbai_local_stations");
				StringBuilder sb = new StringBuilder();
				byte[] b = new byte[32];
				int cnt;
				while ((cnt = inputStream.read(b)) != -1) {
					sb.append(new String(b, 0, cnt));
				}
				inputStream.close();

				// Gson maps a JSON array of objects with cd and nm fields onto Stations. Any read
				// or parse failure returns null.
				Stations[] stations = new Gson().fromJson(sb.toString(),
						Stations[].class);

				return stations;

			} catch (Exception e) {
				return null;
			}

		}

		@Override
		protected void onPostExecute(Stations[] stations) {
			try {

				// When loading failed, stations is null. The loop's exception is caught here and
				// the list is never attached.
				results.clear();
				for (Stations stn : stations) {
					// Hyphens are removed before capitalizing, e.g. name "AB-CD" with code "X"
					// becomes "Abcd - X".
					results.add(capitalizeString(stn.getNm().replace("-", ""))
							+ " - " + stn.getCd());
				}

				// Assigning the field here is what enables filtering and item clicks; until then
				// the query listener skips null.
				adapter = new ArrayAdapter<String>(
						SearchLocalMetroStationsActivity.this,
						android.R.layout.simple_list_item_1, results);

				lvSearchStations = (ListView) findViewById(R.id.lvSearchTrains);
				lvSearchStations.setAdapter(adapter);
				lvSearchStations.setOnItemClickListener(SearchLocalMetroStationsActivity.this);
			} catch (Exception ex) {
			}

		}
	}

	private class LoadMumbaiMetroStationsNames extends
			AsyncTask<String, Void, Stations[]> {

		ArrayList<String> results = new ArrayList<String>();

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected Stations[] doInBackground(String... params) {
			return readStationsAsset();
		}

		/**
		 * This is the same chunked asset read, applied to the metro asset.
		 */
		private Stations[] readStationsAsset() {

			try {
				InputStream inputStream = getAssets().open(
						"mumbai_metro_stations");
				StringBuilder sb = new StringBuilder();
				byte[] b = new byte[32];
				int cnt;
				while ((cnt = inputStream.read(b)) != -1) {
					sb.append(new String(b, 0, cnt));
				}
				inputStream.close();

				Stations[] stations = new Gson().fromJson(sb.toString(),
						Stations[].class);

				return stations;

			} catch (Exception e) {
				return null;
			}

		}

		@Override
		protected void onPostExecute(Stations[] stations) {
			try {

				results.clear();
				for (Stations stn : stations) {
					results.add(capitalizeString(stn.getNm().replace("-", ""))
							+ " - " + stn.getCd());
				}

				adapter = new ArrayAdapter<String>(
						SearchLocalMetroStationsActivity.this,
						android.R.layout.simple_list_item_1, results);

				lvSearchStations = (ListView) findViewById(R.id.lvSearchTrains);
				lvSearchStations.setAdapter(adapter);
				lvSearchStations.setOnItemClickListener(SearchLocalMetroStationsActivity.this);
			} catch (Exception ex) {
			}

		}
	}

	private class LoadDelhiMetroStationsNames extends
		AsyncTask<String, Void, DelhiStations[]> {
	
		ArrayList<String> results = new ArrayList<String>();
		
		@Override
		protected void onPreExecute() {
	
		}
	
		@Override
		protected DelhiStations[] doInBackground(String... params) {
			return readStationsAsset();
		}
	
		/**
		 * This is the same chunked read, but it parses the Delhi asset into DelhiStations.
		 */
		private DelhiStations[] readStationsAsset() {
	
			try {
				InputStream inputStream = getAssets().open(
					"delhi_metro_stations");
				StringBuilder sb = new StringBuilder();
				byte[] b = new byte[32];
				int cnt;
				while ((cnt = inputStream.read(b)) != -1) {
					sb.append(new String(b, 0, cnt));
				}
				inputStream.close();
	
				DelhiStations[] stations = new Gson().fromJson(sb.toString(),
						DelhiStations[].class);
	
				return stations;
	
			} catch (Exception e) {
				return null;
			}
	
		}
	
		@Override
		protected void onPostExecute(DelhiStations[] stations) {
			try {
	
				results.clear();
				// Delhi entries take their name and id from getName and getId, where the Mumbai
				// entries use nm and cd.
				for (DelhiStations stn : stations) {
					results.add(capitalizeString(stn.getName().replace("-", ""))
							+ " - " + stn.getId());
				}
	
				adapter = new ArrayAdapter<String>(
						SearchLocalMetroStationsActivity.this,
						android.R.layout.simple_list_item_1, results);
	
				lvSearchStations = (ListView) findViewById(R.id.lvSearchTrains);
				lvSearchStations.setAdapter(adapter);
				lvSearchStations.setOnItemClickListener(SearchLocalMetroStationsActivity.this);
			} catch (Exception ex) {
			}
	
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
		
		Intent returnIntent = new Intent();
		// After filtering, getItem returns the filtered entry at the tapped position, so the
		// returned string matches the row the user saw.
		returnIntent.putExtra("stationname", adapter.getItem(position));
		setResult(Activity.RESULT_OK, returnIntent);
		finish();

	}

	/**
	 * Lowercases the whole string and uppercases its first character; null gives "".
	 */
	private String capitalizeString(String string) {
		if (string == null)
			return "";
		String lowerCaseString = string.toLowerCase();

		return Character.toUpperCase(lowerCaseString.charAt(0))
				+ lowerCaseString.substring(1);
	}
}
