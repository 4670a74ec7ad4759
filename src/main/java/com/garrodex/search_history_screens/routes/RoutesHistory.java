/*
 * Reads the route cache once in onCreate into a list of display strings, and the adapter wraps
 * that same list, so emptying the list and notifying the adapter empties the screen. A tap ends
 * the activity with RESULT_OK and the tapped text; the up arrow ends it with no result. Clear-all
 * wipes the stored JSON, the cache manager's in-memory copy and the shown list together, and the
 * activity stays open.
 */
package com.garrodex.search_history_screens.routes;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.garrodex.R;
import com.network.utils.RoutesCacheManager;
import com.ralterix.pojo.TrainScheduleResult;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Lists the trains whose routes were looked up before, newest first, and on a tap returns the
 * chosen one to the caller as "traincode" = "NUMBER -- NAME". The history is the route cache that
 * RoutesCacheManager keeps in the "myRoutesdata" preferences.
 */
public class RoutesHistory extends AppCompatActivity {

    /**
     * Preferences file and key under which the route cache is kept as JSON text; getAllItems and
     * clearCache both use them.
     */
    public static final String ROUTES_PREF = "myRoutesdata";
    public static final String ROUTES_CACHE_KEY = "routescache";
    private List<String> list;
    private ArrayAdapter<String> adp;

    private RelativeLayout rlNoDataAvailable;
    private ListView listview;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_routes_history);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar ab = getSupportActionBar();
        ab.setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.train_routes_history_screen_title);

        listview = (ListView) this.findViewById(R.id.list);
        rlNoDataAvailable = (RelativeLayout) this.findViewById(R.id.rlNoDataAvailable);
        list = getAllItems();
        // An empty history shows the placeholder and hides the list; the adapter is still set,
        // over the empty list.
        if (list.size() == 0) {
            rlNoDataAvailable.setVisibility(View.VISIBLE);
            listview.setVisibility(View.GONE);
            Toast.makeText(RoutesHistory.this, "No entries in history", Toast.LENGTH_SHORT).show();
        }
        // The adapter holds this same list object, which clearCache relies on when it empties the
        // list in place.
        adp = new ArrayAdapter<String>(RoutesHistory.this, android.R.layout.simple_list_item_1, list);
        listview.setAdapter(adp);

        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent returnIntent = new Intent();
                // The extra carries the shown text unchanged, e.g. "12345 -- NAME", with the
                // number trimmed and the name as stored.
                returnIntent.putExtra("traincode", adp.getItem(position));
                setResult(Activity.RESULT_OK, returnIntent);
                finish();
            }
        });

    }

    private void clearCache() {
        SharedPreferences settings = getSharedPreferences(ROUTES_PREF, Context.MODE_PRIVATE);
        // An empty string rather than a removed key; getAllItems skips any text of 20 characters
        // or fewer, so it reads as no history.
        settings.edit().putString(ROUTES_CACHE_KEY, "").commit();
        // The cache manager keeps the same entries in memory and writes them all back on its next
        // save, so they go too.
        RoutesCacheManager.data.clear();
        list.clear();
        adp.notifyDataSetChanged();
    }

    /**
     * One "NUMBER -- NAME" entry per cached route, newest first, each train once. Never returns
     * null; an unreadable cache gives an empty list.
     */
    private List<String> getAllItems() {
        List<String> arrList = new ArrayList<>();
        try {
            SharedPreferences settings = getSharedPreferences(ROUTES_PREF, Context.MODE_PRIVATE);
            String jsonCache = settings.getString(ROUTES_CACHE_KEY, "");
            // Texts of 20 characters or fewer, such as "" or "{}", are taken as holding no route.
            if (jsonCache.length() > 20) {
                Gson gson = new Gson();
                // The cache is a JSON object of keys to strings, each string itself JSON for one
                // TrainScheduleResult; LinkedHashMap keeps the stored order.
                LinkedHashMap<String, String> routes = gson.fromJson(jsonCache,
                        new TypeToken<LinkedHashMap<String, String>>() {
                        }.getType());
                for (Map.Entry<String, String> entry : routes.entrySet()) {
                    try {
                        // Each value is parsed on its own, so a bad entry is printed and skipped
                        // while the others still count.
                        TrainScheduleResult result = gson.fromJson(entry.getValue(), TrainScheduleResult.class);
                        if (result == null || result.trainNo == null) {
                            continue;
                        }
                        String item = result.trainNo.trim() + " -- " + result.trainName;
                        // Removing before adding moves a repeated train to its latest place:
                        // entries A, B, A give [B, A], and after the reverse [A, B].
                        arrList.remove(item);
                        arrList.add(item);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                Collections.reverse(arrList);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return arrList;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.train_routes_history_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            case R.id.clearall:
                clearCache();
                return true;
            // Ending without setResult leaves the result as RESULT_CANCELED, so the caller gets no
            // train.
            case android.R.id.home:
                finish();
                return true;

        }
        return super.onOptionsItemSelected(item);
    }

}
