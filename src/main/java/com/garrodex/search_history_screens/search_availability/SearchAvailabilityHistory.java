/*
 * Keeps seat-availability searches as one JSON array of SearchAvailabilityHistoryItem in the
 * "searchavailabilityhistory" preferences. addHistoryItem is static and needs only an Activity, so
 * a search can be recorded by appending to that array without this screen being open. onCreate
 * reads the array back through getAllItems, which drops repeated searches, and CustomAdapter shows
 * two lines per search. A tap returns the item as JSON with RESULT_OK; clear-all empties both the
 * stored array and the list the adapter wraps.
 */
package com.garrodex.search_history_screens.search_availability;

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

/**
 * Shows the saved seat-availability searches (source, destination, date and class) and, on a tap,
 * returns the chosen entry to the caller as JSON under the "history" extra.
 */
public class SearchAvailabilityHistory extends AppCompatActivity {

    /**
     * Preferences file and key holding the JSON array; addHistoryItem, getAllItems and clearCache
     * all use them.
     */
    public static final String SEARCHAVAILABILITYHISTORY_PREF = "searchavailabilityhistory";
    public static final String HISTORYCACHE_KEY = "historycache";
    private List<SearchAvailabilityHistoryItem> list;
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
        getSupportActionBar().setTitle(R.string.search_availability_history_screen_title);

        listview = (ListView) this.findViewById(R.id.list);
        rlNoDataAvailable = (RelativeLayout) this.findViewById(R.id.rlNoDataAvailable);
        list = getAllItems();
        // An empty history shows the placeholder and hides the list; the adapter is still set,
        // over the empty list.
        if (list.size() == 0) {
            rlNoDataAvailable.setVisibility(View.VISIBLE);
            listview.setVisibility(View.GONE);
            Toast.makeText(SearchAvailabilityHistory.this, "No entries in history", Toast.LENGTH_SHORT).show();
        }
        // The adapter wraps this same list, so clearCache empties the screen by clearing it in
        // place; the layout id goes to the superclass, while getView inflates the row itself.
        adp = new CustomAdapter(SearchAvailabilityHistory.this, R.layout.train_search_history_two_line_list_item, list);
        listview.setAdapter(adp);

        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent returnIntent = new Intent();
                // The item goes back as Gson JSON, e.g.
                // {"source":"A","destn":"B","date":"dd/MM/yyyy","tktClass":"SL"}, so the caller
                // must parse it with the same class.
                returnIntent.putExtra("history", new Gson().toJson(adp.getItem(position)));
                setResult(Activity.RESULT_OK, returnIntent);
                finish();
            }
        });
    }

    private void clearCache() {
        SharedPreferences mSearchHistoryPref = getSharedPreferences(SEARCHAVAILABILITYHISTORY_PREF, Context.MODE_PRIVATE);
        // An empty string rather than a removed key; both readers treat text of 10 characters or
        // fewer as no history.
        mSearchHistoryPref.edit().putString(HISTORYCACHE_KEY, "").commit();
        list.clear();
        adp.notifyDataSetChanged();
    }

    /**
     * Appends one search to the stored JSON array. Failures are printed and the search is not
     * saved.
     */
    public static void addHistoryItem(String source, String destn, String date, String tktClass, Activity act) {
        try {
            List<SearchAvailabilityHistoryItem> arrList = new ArrayList<>();
            SharedPreferences mSearchHistoryPref = act.getSharedPreferences(SEARCHAVAILABILITYHISTORY_PREF, Context.MODE_PRIVATE);
            String jsonCache = mSearchHistoryPref.getString(HISTORYCACHE_KEY, "");
            Gson gson = new Gson();
            // Texts of 10 characters or fewer, such as "" or "[]", are skipped, so the list starts
            // empty.
            if (jsonCache.length() > 10) {
                // A corrupt stored array is printed and dropped; the new search then starts a
                // fresh array that overwrites the old text.
                try {
                    SearchAvailabilityHistoryItem[] cachedItems = gson.fromJson(jsonCache, SearchAvailabilityHistoryItem[].class);
                    arrList.addAll(Arrays.asList(cachedItems));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            SearchAvailabilityHistoryItem item = new SearchAvailabilityHistoryItem();
            item.setSource(source);
            item.setDestn(destn);
            item.setDate(date);
            item.setTktClass(tktClass);
            // Appended at the end even when the same search is already stored; repeats are removed
            // only when shown.
            arrList.add(item);
            // The whole array is written back on every call, and commit writes it before
            // returning.
            mSearchHistoryPref.edit().putString(HISTORYCACHE_KEY, gson.toJson(arrList)).commit();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Never returns null. Repeated searches are shown once, in no set order.
     */
    private List<SearchAvailabilityHistoryItem> getAllItems() {
        List<SearchAvailabilityHistoryItem> arrList = new ArrayList<>();
        try {
            SharedPreferences mSearchHistoryPref = getSharedPreferences(SEARCHAVAILABILITYHISTORY_PREF, Context.MODE_PRIVATE);
            String jsonCache = mSearchHistoryPref.getString(HISTORYCACHE_KEY, "");
            Gson gson = new Gson();
            if (jsonCache.length() > 10) {
                // Text longer than 10 characters that is not a JSON array throws here, and the
                // catch below leaves an empty list.
                SearchAvailabilityHistoryItem[] cachedItems = gson.fromJson(jsonCache, SearchAvailabilityHistoryItem[].class);
                arrList.addAll(Arrays.asList(cachedItems));
                // Returns a new list whose order is no longer the stored order.
                arrList = removeDuplicates(arrList);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return arrList;
    }

    /**
     * Two items are duplicates when their Gson JSON strings match. Order follows HashSet
     * iteration, not the input order.
     */
    private static List<SearchAvailabilityHistoryItem> removeDuplicates(List<SearchAvailabilityHistoryItem> list) {
        Set<String> unique = new HashSet<String>();
        Gson gson = new Gson();
        for (SearchAvailabilityHistoryItem item : list) {
            // Items with the same field values give the same JSON text, since Gson writes fields
            // in one fixed order and leaves out null fields; two searches A to B on the same date
            // and class make one string.
            unique.add(gson.toJson(item));
        }
        List<SearchAvailabilityHistoryItem> result = new ArrayList<>();
        for (String jsonItem : unique) {
            // Each kept search is a new object rebuilt from its JSON text.
            result.add(gson.fromJson(jsonItem, SearchAvailabilityHistoryItem.class));
        }
        return result;
    }


    /**
     * Rows are recycled: a new row stores its ViewHolder as the view's tag, and a reused row takes
     * the two TextViews from that tag instead of looking them up again.
     */
    public class CustomAdapter extends ArrayAdapter<SearchAvailabilityHistoryItem> {

        public CustomAdapter(Context context, int textViewResourceId, List<SearchAvailabilityHistoryItem> objects) {
            super(context, textViewResourceId, objects);
        }

        class ViewHolder {
            public TextView text1;
            public TextView text2;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            SearchAvailabilityHistoryItem item = getItem(position);

            ViewHolder viewHolder;
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.train_search_history_two_line_list_item, null);

                viewHolder = new ViewHolder();
                viewHolder.text1 = (TextView) convertView.findViewById(R.id.text1);
                viewHolder.text2 = (TextView) convertView.findViewById(R.id.text2);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            // For example "NDLS --> BCT" and "15/08/2016  SL".
            viewHolder.text1.setText(item.getSource() + " --> " + item.getDestn());
            // Two spaces separate the date from the class code.
            viewHolder.text2.setText(item.getDate() + "  " + item.getTktClass());
            return convertView;
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        MenuInflater inflater = getMenuInflater();
        // Reuses the routes history menu, so its clear-all item drives clearCache here too.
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
            // search.
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

}
