/*
 * Keeps a history of train searches (source, destination, date) as one JSON array in private
 * shared preferences and shows it as a two-line list. Other code appends entries through the
 * static addHistoryItem. onCreate loads them with getAllItems, which drops duplicates, and hands
 * the list to CustomAdapter. Tapping a row returns that entry as JSON in the activity result and
 * closes the screen. The clear-all menu item empties both the stored cache and the shown list. The
 * list field and the adapter share one List object, so onCreate must run before clearCache.
 */
package com.garrodex.search_history_screens.search_trains;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.garrodex.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class SearchTrainsHistory extends AppCompatActivity {

    /**
     * Preferences file and key under which the whole history lives as a single JSON string;
     * addHistoryItem, getAllItems and clearCache must all use the same pair.
     */
    public static final String SEARCHTRAINSHISTORY_PREF = "searchtrainshistory";
    public static final String HISTORYCACHE_KEY = "historycache";
    /**
     * The same List object the adapter displays, so clearing it in place empties the screen once
     * notifyDataSetChanged is called.
     */
    private List<SearchTrainsHistoryItem> list;
    private CustomAdapter adp;

    private RelativeLayout rlNoDataAvailable;
    private ListView listview;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_trains_history);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar ab = getSupportActionBar();
        ab.setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.search_trains_history_screen_title);


        listview = (ListView) this.findViewById(R.id.list);
        rlNoDataAvailable = (RelativeLayout) this.findViewById(R.id.rlNoDataAvailable);
        list = getAllItems();
        // With no stored entries the list is hidden and a placeholder layout is shown instead; the
        // adapter is still attached, so clearCache works either way.
        if (list.size() == 0) {
            rlNoDataAvailable.setVisibility(View.VISIBLE);
            listview.setVisibility(View.GONE);
            Toast.makeText(SearchTrainsHistory.this, "No entries in history", Toast.LENGTH_SHORT).show();
        }
        adp = new CustomAdapter(SearchTrainsHistory.this, R.layout.train_search_history_two_line_list_item, list);
        listview.setAdapter(adp);

        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent returnIntent = new Intent();
                // The chosen item goes back serialized with Gson under the "history" extra, so the
                // activity that started this one for a result must parse it back into a
                // SearchTrainsHistoryItem.
                returnIntent.putExtra("history", new Gson().toJson(adp.getItem(position)));
                setResult(Activity.RESULT_OK, returnIntent);
                finish();
            }
        });

    }

    private void clearCache() {
        SharedPreferences mSearchHistoryPref = getSharedPreferences(SearchTrainsHistory.SEARCHTRAINSHISTORY_PREF, Context.MODE_PRIVATE);
        // An empty string is stored rather than removing the key, and the length check in
        // getAllItems treats it as no history; commit writes synchronously before the list is
        // cleared.
        mSearchHistoryPref.edit().putString(HISTORYCACHE_KEY, "").commit();
        list.clear();
        adp.notifyDataSetChanged();
    }

    /**
     * Reads the current JSON array, appends the new entry at the end and writes the whole array
     * back. Duplicates are not checked here; getAllItems filters them when reading. If the cached
     * JSON cannot be parsed, it is dropped and the cache is overwritten with only the new item.
     * Any other error is printed and swallowed.
     */
    public static void addHistoryItem(String source, String dest, String date, Activity act) {
        try {
            List<SearchTrainsHistoryItem> arrList = new ArrayList<>();
            SharedPreferences mSearchHistoryPref = act.getSharedPreferences(SearchTrainsHistory.SEARCHTRAINSHISTORY_PREF, Context.MODE_PRIVATE);
            String jsonCache = mSearchHistoryPref.getString(HISTORYCACHE_KEY, "");
            SearchTrainsHistoryItem[] cachedItems = null;
            Gson gson = new Gson();
            // Cached text of ten characters or fewer, such as the empty string written by
            // clearCache, is treated as no history.
            if (jsonCache.length() > 10) {
                try {
                    // Already cache available, add new item to it
                    cachedItems = gson.fromJson(jsonCache, SearchTrainsHistoryItem[].class);
                    arrList.addAll(Arrays.asList(cachedItems));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }


            SearchTrainsHistoryItem item = new SearchTrainsHistoryItem();
            item.setDate(date);
            item.setDestination(dest);
            item.setSource(source);
            arrList.add(item);
            mSearchHistoryPref.edit().putString(HISTORYCACHE_KEY, gson.toJson(arrList)).commit();


        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * Returns the stored entries with duplicates removed, or an empty list when the cache is
     * absent, short or unparsable; it never returns null.
     */
    private List<SearchTrainsHistoryItem> getAllItems() {
        List<SearchTrainsHistoryItem> arrList = new ArrayList<>();
        try {

            SharedPreferences mSearchHistoryPref = getSharedPreferences(SearchTrainsHistory.SEARCHTRAINSHISTORY_PREF, Context.MODE_PRIVATE);
            String jsonCache = mSearchHistoryPref.getString(HISTORYCACHE_KEY, "");
            SearchTrainsHistoryItem[] cachedItems = null;
            Gson gson = new Gson();
            if (jsonCache.length() > 10) {
                try {
                    // Cache available, load its items
                    cachedItems = gson.fromJson(jsonCache, SearchTrainsHistoryItem[].class);
                    arrList.addAll(Arrays.asList(cachedItems));
                    // removeDuplicates runs here and again below; a second pass over an already
                    // unique list can change only the order.
                    arrList = removeDuplicates(arrList);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            if (arrList == null) arrList = new ArrayList<>();
            else {
                arrList = removeDuplicates(arrList);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return arrList;
    }

    /**
     * Two items count as duplicates only when their Gson JSON is identical, so every serialized
     * field must match; two entries from A to B on the same date become one. The list is cleared
     * and refilled in place from a HashSet, so the order afterwards is unspecified, and the same
     * list object is returned.
     */
    private static List<SearchTrainsHistoryItem> removeDuplicates(List<SearchTrainsHistoryItem> list) {
        try {
            Set<String> setToReturn = new HashSet<String>();
            Gson gson = new Gson();
            for (SearchTrainsHistoryItem item : list) {
                setToReturn.add(gson.toJson(item));
            }

            list.clear();
            for (String jsonItem : setToReturn) {
                list.add(gson.fromJson(jsonItem, SearchTrainsHistoryItem.class));
            }
        } catch (Exception e) {
        }
        return list;
    }


    /**
     * Adapter over the shared history list; getView reuses recycled rows through a ViewHolder
     * stored as the row's tag, so findViewById runs only when a row is first inflated.
     */
    public class CustomAdapter extends ArrayAdapter<SearchTrainsHistoryItem> {

        private Activity activity;

        public CustomAdapter(Context context, int textViewResourceId, List<SearchTrainsHistoryItem> objects) {
            super(context, textViewResourceId, objects);

            // The context is cast to Activity, so the adapter can only be built with an Activity.
            activity = (Activity) context;
        }

        class ViewHolder {
            public TextView text1;
            public TextView text2;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            SearchTrainsHistoryItem item = getItem(position);

            SearchTrainsHistory.CustomAdapter.ViewHolder viewHolder;
            if (convertView == null) {

                LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.train_search_history_two_line_list_item, null);

                viewHolder = new SearchTrainsHistory.CustomAdapter.ViewHolder();
                viewHolder.text1 = (TextView) convertView.findViewById(R.id.text1);
                viewHolder.text2 = (TextView) convertView.findViewById(R.id.text2);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (SearchTrainsHistory.CustomAdapter.ViewHolder) convertView.getTag();
            }

            // The first line reads like "A --> B" for source A and destination B; the second shows
            // the date string as stored.
            viewHolder.text1.setText(item.getSource() + " --> " + item.getDestination());
            viewHolder.text2.setText(item.getDate());
            return convertView;
        }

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


            // clearall clears both storage and list. The home button closes the screen without
            // setting a result, so the caller gets RESULT_CANCELED.
            case R.id.clearall:
                clearCache();
                return true;
            case android.R.id.home:
                finish();
                return true;

        }
        return super.onOptionsItemSelected(item);
    }


}
