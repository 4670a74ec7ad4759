/*
 * Runs a train search screen: the user picks source and destination stations through a station
 * search activity, optionally fixes a travel date, and the search button starts GetDataWorker,
 * whose background step calls getDataLocalApi. That method starts five worker threads, one per
 * ticket class plus one for passenger trains, turns each JSON reply into ArrivingTrain rows, then
 * merges the rows by train number and sorts them by time. The rows land in the shared
 * searchResults list, which both the list adapter and the share button read. Tapping a row offers
 * route, running status, seat availability or a delay lookup. Picking a destination also starts
 * GetDestinations, which decides whether the places menu item is shown.
 */
package com.garrodex;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import android.text.format.DateFormat;
import android.text.format.Time;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.gson.Gson;
import com.google.gson.annotations.Expose;
import com.garrodex.insights.StationTrendLoader;
import com.garrodex.interfaces.OnBackPressedListener;
import com.garrodex.search_history_screens.search_trains.SearchTrainsHistory;
import com.garrodex.search_history_screens.search_trains.SearchTrainsHistoryItem;
import com.garrodex.services.RailwayApiClient;
import com.ralterix.mironex.NearbyDestinationsFragment;
import com.ralterix.pojo.ArrivingTrain;
import com.ralterix.pojo.AvailabileTrainsResult;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.zip.GZIPInputStream;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;

/**
 * TrainSearch UI.
 */
public class SearchTrainsFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener, OnBackPressedListener {

    TextView tvSource;
    TextView tvDestination;
    TextView tvTravelDate;
    Button btnSearchTrains;
    TextView tvTotalTrains;
    ListView lvSearchResults;
    LinearLayout llResultArea;
    LinearLayout llNonResultArea;
    /**
     * Last searched source and destination codes; onCreateView writes them back into the text
     * views, so a recreated view shows the previous search.
     */
    String src = "";
    String dest = "";
    /**
     * Controls whether the places menu item is visible; GetDestinations clears it before its
     * lookup and sets it only when the lookup returns at least one destination.
     */
    private boolean showHiqMenu = false;

    /**
     * Holds the chosen travel date, starting at the moment the fragment is constructed; the date
     * picker and the history restore both update it.
     */
    Calendar cal = Calendar.getInstance();
    /**
     * Zero-based month as Calendar returns it (January is 0); onClick adds one before passing it
     * to the search, so 5 March is sent as day "5" and month "3".
     */
    int month = cal.get(Calendar.MONTH);
    int day = cal.get(Calendar.DAY_OF_MONTH);

    private CheckedTextView checkedTextView;
    SearchResultsAdapter srAdpt;
    View view;
    /**
     * Single list shared by the adapter, GetDataWorker and the share button; it is cleared and
     * refilled in place, so it outlives view recreation and onCreateView can show old results.
     */
    ArrayList<ArrivingTrain> searchResults = new ArrayList<ArrivingTrain>();
    DatePickerDialog dpd;
    private ProgressDialog progressDialog;
    private ImageView ivSwapSrcDest;
    /**
     * Gson text of the last nearby destination list, set by GetDestinations and handed to
     * NearbyDestinationsFragment when the places item is chosen.
     */
    private String nearbyDestinationJson;
    private ImageView imvUpDownArrow;
    private ImageView imageViewShare;
    private Tracker tracker;
    private RelativeLayout rlHeaderView;
    /**
     * Request code that marks a pick from the history screen, kept distinct from 101 (source
     * station) and 102 (destination station) in onActivityResult.
     */
    public static final int REQUEST_CODE_HISTORY = 458;

    public SearchTrainsFragment() {
        // Empty constructor required for fragment subclasses
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Every view lookup below depends on this layout; the fields are reassigned on each call,
        // so listeners always point at the current view tree.
        view = inflater.inflate(R.layout.train_search_fragment_nui, container, false);
        imageViewShare = (ImageView) view.findViewById(R.id.imageViewShare);
        imvUpDownArrow = (ImageView) view.findViewById(R.id.imvUpDownArrow);
        ivSwapSrcDest = (ImageView) view.findViewById(R.id.ivSwapSrcDest);
        llResultArea = (LinearLayout) view.findViewById(R.id.llResultArea);
        llNonResultArea = (LinearLayout) view.findViewById(R.id.llNonResultArea);

        tvSource = (TextView) view.findViewById(R.id.tvSource);
        tvDestination = (TextView) view.findViewById(R.id.tvDestination);
        // Restores the codes of the last search, or empty text on first creation.
        tvSource.setText(src);
        tvDestination.setText(dest);
        tvTravelDate = (TextView) view.findViewById(R.id.tvTravelDate);

        tvSource.setOnClickListener(this);
        tvDestination.setOnClickListener(this);
        tvTravelDate.setOnClickListener(this);

        // Shows today's date, or the date kept in cal, in the same dd/MM/yyyy form that the
        // history restore later parses.
        tvTravelDate.setText(DateFormat.format("dd/MM/yyyy", cal.getTimeInMillis()));
        // The picker opens on the date held in cal; onActivityResult rebuilds it after a history
        // pick so the picker follows the restored date.
        dpd = new DatePickerDialog(getActivity(), dateSetListener, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
        btnSearchTrains = (Button) view.findViewById(R.id.btnSearchTrains);

        checkedTextView = (CheckedTextView) view.findViewById(R.id.checkedTextView1);
        tvTotalTrains = (TextView) view.findViewById(R.id.tvTotalTrains);
        rlHeaderView = (RelativeLayout) view.findViewById(R.id.rlHeaderView);
        checkedTextView.setOnClickListener(this);
        btnSearchTrains.setOnClickListener(this);
        lvSearchResults = (ListView) view.findViewById(R.id.lvTrainSearchResults);
        // Wraps searchResults itself, not a copy, so clearing and refilling that list is what the
        // adapter shows.
        srAdpt = new SearchResultsAdapter(getActivity(), R.layout.two_line_list_item_search_trains, searchResults);
        lvSearchResults.setAdapter(srAdpt);
        lvSearchResults.setOnItemClickListener(this);

        // On a recreated view the earlier results are still in searchResults, so the result area
        // and count are shown again without a new search.
        if (searchResults != null && searchResults.size() > 0) {
            llResultArea.setVisibility(View.VISIBLE);
            tvTotalTrains.setText(getString(R.string.search_trains_result_total_trains) + searchResults.size());
        } else {
            llResultArea.setVisibility(View.INVISIBLE);

        }
        // Cancelling the picker unchecks the date box, because onClick checks it before the user
        // has chosen a date.
        dpd.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface arg0) {
                checkedTextView.setChecked(false);
            }
        });

        // Swaps only the displayed texts; src and dest change on the next search.
        ivSwapSrcDest.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String sourceText = tvSource.getText().toString();
                tvSource.setText(tvDestination.getText());
                tvDestination.setText(sourceText);
            }
        });
        // Tapping the result header folds or unfolds the search form, and the arrow image shows
        // which way it will move next.
        rlHeaderView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (llNonResultArea.getVisibility() == View.VISIBLE) {
                    hideOtherViews(true);
                } else {
                    hideOtherViews(false);
                }

            }

            // With hide set, the form is removed from layout (GONE) so the result list gets the
            // freed space; otherwise it is made visible again.
            private void hideOtherViews(boolean hide) {
                if (hide) {
                    imvUpDownArrow.setBackgroundResource(R.drawable.down_arrow_2);
                    llNonResultArea.setVisibility(View.GONE);
                } else {
                    imvUpDownArrow.setBackgroundResource(R.drawable.up_arrow_2);
                    llNonResultArea.setVisibility(View.VISIBLE);
                }

            }
        });
        // Sends one screen view hit through the application's shared Tracker each time the view is
        // created.
        tracker = ((GlobalClass) getActivity().getApplicationContext()).getTracker();
        tracker.setScreenName("Search Trains Fragment");
        tracker.send(new HitBuilders.AppViewBuilder().build());
        ((MainActivity) getActivity()).getSupportActionBar().setTitle(R.string.search_trains_screen_title);
        // Needed for onCreateOptionsMenu to be called, which adds the history and places items.
        setHasOptionsMenu(true);
        registerInterstitialsListners("Search trains Fragment");
        return view;
    }

    /**
     * Builds an options dialog for the tapped train; the chosen option either swaps in another
     * fragment or, for the fourth option, starts a delay lookup.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
        AlertDialog optionsDialog;
        AlertDialog.Builder optionsDialogBuilder = new AlertDialog.Builder(getActivity());
        // Three options by default; the fourth, delay at the source station, is added only if the
        // train number can be taken from the row.
        String[] items = {"Train Route info", "Train Current Status", "Seat Availability"};
        try {
            // The train number is the text before the first "/" in the display name, which
            // addToResult builds as "number / name", so "12345 / Some Express" gives "12345".
            String trainNumber = srAdpt.getItem(position).getTrainName().split("/")[0].trim();
            items = new String[]{"Train Route info", "Train Current Status", "Seat Availability", trainNumber + " average delay @ " + tvSource.getText().toString()};
        } catch (Exception e) {
        }
        optionsDialogBuilder.setTitle("Select from following options for more info on the selected train.");

        optionsDialogBuilder.setItems(items, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // getFragmentManager returns null once the fragment is detached, in which case the
                // tap does nothing.
                FragmentManager fmgr = getFragmentManager();
                if (fmgr != null) {
                    FragmentTransaction ft = fmgr.beginTransaction();
                    switch (which) {
                        case 0:
                            ((MainActivity) getActivity()).getSupportActionBar().setTitle(R.string.train_route_screen_title);
                            Bundle tbundle = new Bundle();
                            String traincode = srAdpt.getItem(position).getTrainName();
                            // split always returns at least one element, so this branch holds even
                            // for names without a "/", and the whole name is then passed as the
                            // code.
                            if (traincode.split("/").length > 0) {
                                traincode = traincode.split("/")[0].trim();
                                tbundle.putString("trainCode", traincode);
                            }
                            TrainRoutesFragment rfrag = new TrainRoutesFragment();
                            rfrag.setArguments(tbundle);
                            ft.replace(R.id.llFragmentReplace, rfrag);
                            break;

                        case 1:
                            ((MainActivity) getActivity()).getSupportActionBar().setTitle(R.string.running_status_screen_title);
                            Bundle bundle = new Bundle();
                            String tc = srAdpt.getItem(position).getTrainName();
                            if (tc.split("/").length > 0) {
                                tc = tc.split("/")[0].trim();
                                bundle.putString("trainCode", tc);
                            }
                            RunningStatusFragment rsfrag = new RunningStatusFragment();
                            rsfrag.setArguments(bundle);
                            ft.replace(R.id.llFragmentReplace, rsfrag);
                            break;
                        case 2:
                            ((MainActivity) getActivity()).getSupportActionBar().setTitle(R.string.single_seat_availability_screen_title);
                            Bundle sbundle = new Bundle();
                            // Seat availability gets the full train code from the reply, not the
                            // five character number, together with the date text exactly as shown,
                            // which may be "All days".
                            String specialTrainCode = srAdpt.getItem(position).getSpecialTrainCode();
                            sbundle.putString("date", tvTravelDate.getText().toString());
                            sbundle.putString("trainCode", specialTrainCode);
                            sbundle.putString("trainName", srAdpt.getItem(position).getTrainName());
                            SeatAvailabilityFragment saf = new SeatAvailabilityFragment();
                            saf.setArguments(sbundle);
                            ft.replace(R.id.llFragmentReplace, saf);
                            break;
                        case 3:
                            try {
                                String trainNumber = srAdpt.getItem(position).getTrainName().split("/")[0].trim();
                                // Passes the source station text for both station arguments of the
                                // loader.
                                StationTrendLoader stl = new StationTrendLoader(getActivity(), trainNumber, tvSource.getText().toString(), tvSource.getText().toString());
                                stl.execute();
                            } catch (Exception e) {
                            }
                            // The delay lookup starts a loader, not a fragment, so no transaction is committed.
                            return;
                    }
                    // Adding to the back stack lets the back button return to this screen with its
                    // results kept in searchResults.
                    ft.addToBackStack(null);
                    ft.commit();
                }
            }
        });
        optionsDialogBuilder.setCancelable(true);
        optionsDialog = optionsDialogBuilder.create();
        optionsDialog.show();
    }

    @SuppressLint("NewApi")
    @Override
    public void onClick(View v) {
        // One handler serves the search button, both station fields, the date field and the date
        // checkbox, told apart by view id.
        switch (v.getId()) {

            case R.id.btnSearchTrains:
                src = tvSource.getText().toString();
                dest = tvDestination.getText().toString();
                // Both stations are required; an empty field only shows a toast and starts no
                // request.
                if (src.length() == 0 || dest.length() == 0) {
                    Toast.makeText(getActivity(), R.string.search_trains_toast_error_check_inputs, Toast.LENGTH_SHORT).show();
                } else {
                    // A new worker per search, since an AsyncTask instance runs only once; the
                    // progress dialog is built here and shown by the worker's onPreExecute.
                    GetDataWorker gdw = new GetDataWorker(getActivity());
                    progressDialog = new ProgressDialog(getActivity());
                    progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                    progressDialog.setMessage(getString(R.string.search_trains_pdialog_please_wait));
                    // The hide button only dismisses the dialog; the search keeps running and
                    // onPostExecute still fills the list.
                    progressDialog.setButton(ProgressDialog.BUTTON_NEGATIVE, getString(R.string.progress_dialog_hide_button_label),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.dismiss();

                                }
                            }
                    );
                    tracker.send(new HitBuilders.EventBuilder().setCategory("Search Trains").setAction("Hit Get Trains")
                            .setLabel("Search Trains Fragment").setValue(1).build());
                    // From Honeycomb MR2 on, the thread pool executor lets this task run beside
                    // GetDestinations instead of queueing behind it; the four arguments are
                    // source, destination, day and one-based month.
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB_MR1) {
                        gdw.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, tvSource.getText().toString(),
                                tvDestination.getText().toString(), "" + day, "" + (month + 1));
                    } else {

                        gdw.execute(tvSource.getText().toString(), tvDestination.getText().toString(), "" + day, "" + (month + 1));
                    }
                    // History stores the date text as shown for a dated search and "All days"
                    // otherwise; onActivityResult reads it back in the same form.
                    SearchTrainsHistory.addHistoryItem(tvSource.getText().toString(), tvDestination.getText().toString(), checkedTextView.isChecked() ? tvTravelDate.getText().toString() : "All days", getActivity());
                }
                break;
            // Opens station search; the result comes back to onActivityResult under request code
            // 101, and 102 for the destination below.
            case R.id.tvSource:
                Intent in = new Intent(getActivity(), SearchStationsActivity.class);
                startActivityForResult(in, 101);
                break;
            case R.id.tvDestination:
                Intent in1 = new Intent(getActivity(), SearchStationsActivity.class);
                startActivityForResult(in1, 102);

                break;
            case R.id.tvTravelDate:
                dpd.show();
                break;

            // The checkbox selects between a dated search and an all-days search; getDataLocalApi
            // reads its state to choose which query each worker sends.
            case R.id.checkedTextView1:

                // Unchecking switches to all days and replaces the date text, which is also what
                // gets stored in history.
                if (checkedTextView.isChecked()) {
                    checkedTextView.setChecked(false);
                    tvTravelDate.setText("All days");
                } else {
                    dpd.show();
                    checkedTextView.setChecked(true);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Turns one class reply into rows keyed by train code, so a train listed twice in one reply is
     * kept once, the later entry winning.
     */
    private Map<String, ArrivingTrain> addToResult(String json) {
        Map<String, ArrivingTrain> rows = new HashMap<String, ArrivingTrain>();
        try {
            Gson g = new Gson();
            AvailabileTrainsResult r = new AvailabileTrainsResult();
            // Replies shorter than 30 characters, including the empty string readGzipData returns
            // on failure, are treated as holding no trains.
            if (json.length() < 30) {
                r.data = new AvailabileTrainsResult.ResultData[0];
            } else {
                r = g.fromJson(json, AvailabileTrainsResult.class);
            }
            // Rows are added one at a time, so if a later entry throws, for example a train code
            // shorter than five characters in substring, the rows built so far are still returned.
            for (AvailabileTrainsResult.ResultData data : r.data) {
                ArrivingTrain rt = new ArrivingTrain();
                rt.setDeptTimeExtra(data.getTrainArrivalTime());
                rt.setSpecialTrainCode(data.getTrainCode());
                // The display name is the first five characters of the code, " / ", then the name
                // with "+" removed; the merge in getDataLocalApi relies on the text before "/".
                rt.setTrainName(data.getTrainCode().substring(0, 5) + " / " + data.getTrainName().replace("+", ""));
                rt.setArrivingTime(getString(R.string.search_trains_result_dept_at_label) + data.getTrainArrivalTime()
                                + getString(R.string.search_trains_result_arr_at_label) + data.getTrainDeptTime());
                rt.setRunsOnDays(data.getRunsOn());
                // The sort key in getDataLocalApi starts with deptTimeExtra, which here is set
                // from getTrainArrivalTime.
                rows.put(data.getTrainCode(), rt);
            }
        } catch (Exception e) {
            // Parse failures are only logged; the caller gets whatever rows were collected.
            e.printStackTrace();
        }
        return rows;
    }

    /**
     * Same parsing as addToResult for the passenger train reply, but the name carries the full
     * code, the times are taken in the opposite order, and rows are keyed by train name.
     */
    private Map<String, ArrivingTrain> addToResultPassengerTrain(String json) {
        Map<String, ArrivingTrain> rows = new HashMap<String, ArrivingTrain>();
        try {
            Gson g = new Gson();
            AvailabileTrainsResult r = new AvailabileTrainsResult();
            if (json.length() < 30) {
                r.data = new AvailabileTrainsResult.ResultData[0];
            } else {
                r = g.fromJson(json, AvailabileTrainsResult.class);
            }
            for (AvailabileTrainsResult.ResultData data : r.data) {
                ArrivingTrain rt = new ArrivingTrain();
                // Here deptTimeExtra comes from getTrainDeptTime, which is what the time sort in
                // getDataLocalApi uses for these rows.
                rt.setDeptTimeExtra(data.getTrainDeptTime());
                rt.setSpecialTrainCode(data.getTrainCode());
                rt.setTrainName(data.getTrainCode() + " / " + data.getTrainName().replace("+", ""));
                rt.setArrivingTime(getString(R.string.search_trains_result_dept_at_label) + data.getTrainDeptTime()
                        + getString(R.string.search_trains_result_arr_at_label) + data.getTrainArrivalTime());
                rt.setRunsOnDays(data.getRunsOn());
                rows.put(data.getTrainName(), rt);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rows;
    }

    /**
     * Runs on the worker's background thread and blocks it while five threads fetch and parse
     * their replies, then merges and sorts the combined rows into the returned list.
     */
    private ArrayList<ArrivingTrain> getDataLocalApi(final String source, final String dest, final String day, final String month) {

        final Map<String, ArrivingTrain> tempHashTrainsAll = new HashMap<String, ArrivingTrain>();
        final ArrayList<ArrivingTrain> results = new ArrayList<ArrivingTrain>();
        // Sleeper class query; the checkbox decides between the dated and the all-days endpoint,
        // and the same pattern repeats for 1A, CC and 3A below.
        Thread t = new Thread(new Runnable() {

            @Override
            public void run() {
                String json = "";
                if (checkedTextView.isChecked()) {
                    json = new RailwayApiClient().getTrainsForDateRaw(source, dest, day, month, "SL");
                } else {
                    json = new RailwayApiClient().getAvailableTrainsWithoutDate(source, dest, "SL");
                }
                Map<String, ArrivingTrain> rows = addToResult(json);
                // several worker threads append to the same list
                synchronized (results) {
                    results.addAll(rows.values());
                }
            }
        });
        // Each thread is started as soon as it is built, so all five requests are in flight at
        // once.
        t.start();

        Thread t1 = new Thread(new Runnable() {

            @Override
            public void run() {
                String json = "";
                if (checkedTextView.isChecked()) {
                    json = new RailwayApiClient().getTrainsForDateRaw(source, dest, day, month, "1A");

                } else {
                    json = new RailwayApiClient().getAvailableTrainsWithoutDate(source, dest, "1A");
                }
                Map<String, ArrivingTrain> rows = addToResult(json);
                synchronized (results) {
                    results.addAll(rows.values());
                }
            }
        });
        t1.start();

        Thread t2 = new Thread(new Runnable() {

            @Override
            public void run() {
                String json = "";
                if (checkedTextView.isChecked()) {
                    json = new RailwayApiClient().getTrainsForDateRaw(source, dest, day, month, "CC");

                } else {
                    json = new RailwayApiClient().getAvailableTrainsWithoutDate(source, dest, "CC");
                }
                Map<String, ArrivingTrain> rows = addToResult(json);
                synchronized (results) {
                    results.addAll(rows.values());
                }
            }
        });
        t2.start();

        Thread t3 = new Thread(new Runnable() {

            @Override
            public void run() {
                String json = "";
                if (checkedTextView.isChecked()) {
                    json = new RailwayApiClient().getTrainsForDateRaw(source, dest, day, month, "3A");

                } else {
                    json = new RailwayApiClient().getAvailableTrainsWithoutDate(source, dest, "3A");
                }
                Map<String, ArrivingTrain> rows = addToResult(json);
                synchronized (results) {
                    results.addAll(rows.values());
                }
            }
        });
        t3.start();

        // Passenger trains use a different call that takes the year from cal when dated, and empty
        // day, month and year for an all-days search.
        Thread t4 = new Thread(new Runnable() {

            @Override
            public void run() {
                String json = "";
                if (checkedTextView.isChecked()) {
                    json = new RailwayApiClient().getPassengerTrainsBetween(source, dest, day, month, "" + cal.get(Calendar.YEAR));

                } else {
                    json = new RailwayApiClient().getPassengerTrainsBetween(source, dest, "", "", "");
                }
                Map<String, ArrivingTrain> rows = addToResultPassengerTrain(json);
                synchronized (results) {
                    results.addAll(rows.values());
                }
            }
        });
        t4.start();

        // The joins run one after another, so the wait is bounded by 60 seconds for the sleeper
        // thread plus 30 seconds for each of the other four, 180 seconds at most.
        try {
            // An interrupt or a timeout only stops waiting; the merge then uses whatever rows have
            // been added so far.
            t.join(60 * 1000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        try {
            t1.join(30 * 1000);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            t2.join(30 * 1000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        try {
            t3.join(30 * 1000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        try {
            t4.join(30 * 1000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        // The merge holds the list's lock, as the workers do, so a late worker waits for it.
        synchronized (results) {
            try {
                // First pass merges rows that share a train number, the text before "/" in the
                // display name; TreeMap keeps the keys ordered.
                Map<String, ArrivingTrain> tm = new TreeMap<String, ArrivingTrain>();
                for (ArrivingTrain art : results) {
                    String k = art.getTrainName().split("/")[0].trim();
                    if (tm.containsKey(k)) {
                        // Keeps the row with the longer special code, and a later row wins a tie;
                        // a row whose code has 7 characters replaces one with 5 for the same
                        // number, but not the other way round.
                        if (art.getSpecialTrainCode().length() >= tm.get(k).getSpecialTrainCode().length()) {
                            tm.put(k, art);
                        }
                    } else {
                        tm.put(k, art);
                    }
                }
                // The list is refilled in place, since the caller returns this same object.
                results.clear();
                results.addAll(tm.values());
            } catch (Exception e) {
            }
            try {
                // Second pass orders rows by time text followed by name; as strings, "08:15" sorts
                // before "21:40", and rows with identical keys collapse to the last one.
                Map<String, ArrivingTrain> tm = new TreeMap<String, ArrivingTrain>();
                for (ArrivingTrain art : results) {
                    String k = art.getDeptTimeExtra() + art.getTrainName();
                    tm.put(k, art);
                }
                results.clear();
                results.addAll(tm.values());
            } catch (Exception e) {
            }
        }
        // The returned list is never null, so GetDataWorker sees an empty list when no class
        // returned trains.
        return results;

    }

    /**
     * Sequential variant of the search: tries the train enquiry first for all-days searches, then
     * fetches the SL, 1A and CC classes one after another into a map keyed by train name.
     */
    private ArrayList<ArrivingTrain> getData(String source, String destination, String day, String month) {
        ArrivingTrain rt1, rt2, rt3;
        Map<String, ArrivingTrain> tempHashTrainsAll = new HashMap<String, ArrivingTrain>();
        ArrayList<ArrivingTrain> results = new ArrayList<ArrivingTrain>();
        String url1 = "";
        String query = "";
        String trainJsonResult = "";
        Gson gson = new Gson();

        try {

            // A dated search goes straight to the per-date endpoint and skips the enquiry.
            if (checkedTextView.isChecked()) {
                url1 = "http://railservice.example:8080/RailwayUtilsPNR/RailAvailableTrainsForDate?origin=";
            } else {
                // A non-empty enquiry result is returned as is and the class queries are not made.
                ArrayList<ArrivingTrain> results1 = getDataTrainEnquiry(source, destination, day, month);
                // if station enquiry didnot work try the old way
                if (results1.size() > 0) {
                    return results1;
                }
                // Enquiry didnot work run old
                url1 = "http://railservice.example:8080/RailwayUtilsPNR/RailAvailableTrainsWithoutDate?origin=";
            }
            // The same query string is built for each class, changing only the tktclass value; day
            // and month are sent even for the all-days endpoint.
            query = url1 + source + "&&destination=" + destination + "&&day=" + day + "&&month=" + month + "&&tktclass=" + "SL";
            query = "http://railservice.example/proxy/default.aspx?url=" + query;
            URL url = new URL(query);
            HttpURLConnection con = (HttpURLConnection) url.openConnection();
            con.setRequestMethod("GET");
            con.setDoOutput(false);
            // Read and connect timeouts are 100000 ms, 100 seconds per request.
            con.setReadTimeout(100000);
            con.setConnectTimeout(100000);
            con.setRequestProperty("Accept-Encoding", "gzip,deflate,sdch");
            con.setInstanceFollowRedirects(false);
            // Before API level 8 the keep-alive property is turned off for the whole process
            // before connecting.
            if (Integer.parseInt(Build.VERSION.SDK) < 8) {

                System.setProperty("http.keepAlive", "false");
            }
            con.connect();

            InputStream instream1 = con.getInputStream();
            // The reply is read as gzip; a plain reply makes readGzipData return "", which the
            // length check then treats as no trains.
            trainJsonResult = readGzipData(instream1);
            try {
                con.disconnect();
            } catch (Exception e) {
            }

            AvailabileTrainsResult r = new AvailabileTrainsResult();
            if (trainJsonResult.length() < 30) {
                r.data = new AvailabileTrainsResult.ResultData[0];
            } else {
                r = gson.fromJson(trainJsonResult, AvailabileTrainsResult.class);
            }
            // Rows keyed by train name, so a train found in several classes keeps the row of the
            // class fetched last.
            for (AvailabileTrainsResult.ResultData data : r.data) {
                rt1 = new ArrivingTrain();
                rt1.setSpecialTrainCode(data.getTrainCode());
                rt1.setTrainName(data.getTrainName().replace("+", ""));
                // Here the five character train number is put at the start of the time text rather
                // than in the name.
                rt1.setArrivingTime(data.getTrainCode().substring(0, 5) + " Dept at: " + data.getTrainArrivalTime()
                        + " Arr at: " + data.getTrainDeptTime());
                rt1.setRunsOnDays(data.getRunsOn());
                tempHashTrainsAll.put(data.getTrainName(), rt1);
            }
            // The 1A block always runs; it reuses the SL result object, so an empty reply replaces
            // only its data array.
            if (true) {
                query = url1 + source + "&&destination=" + destination + "&&day=" + day + "&&month=" + month + "&&tktclass=" + "1A";
                query = "http://railservice.example/proxy/default.aspx?url=" + query;
                url = new URL(query);
                con = (HttpURLConnection) url.openConnection();
                con.setRequestMethod("GET");
                con.setDoOutput(false);
                con.setReadTimeout(100000);
                con.setConnectTimeout(100000);
                con.setInstanceFollowRedirects(false);

                con.setRequestProperty("Accept-Encoding", "gzip,deflate,sdch");
                if (Integer.parseInt(Build.VERSION.SDK) < 8) {
                    System.setProperty("http.keepAlive", "false");
                }
                con.connect();
                InputStream instream2 = con.getInputStream();
                trainJsonResult = readGzipData(instream2);
                try {
                    con.disconnect();
                } catch (Exception e) {
                }
                if (trainJsonResult.length() < 30) {
                    r.data = new AvailabileTrainsResult.ResultData[0];
                } else {
                    r = gson.fromJson(trainJsonResult, AvailabileTrainsResult.class);
                }
                for (AvailabileTrainsResult.ResultData data : r.data) {
                    rt2 = new ArrivingTrain();
                    rt2.setSpecialTrainCode(data.getTrainCode());
                    rt2.setTrainName(data.getTrainName().replace("+", ""));
                    rt2.setArrivingTime(data.getTrainCode().substring(0, 5) + " Dept at: " + data.getTrainArrivalTime()
                            + " Arr at: " + data.getTrainDeptTime());
                    rt2.setRunsOnDays(data.getRunsOn());
                    tempHashTrainsAll.put(data.getTrainName(), rt2);
                }
            }

            // CC (AC chair car) class
            if (true) {
                query = url1 + source + "&&destination=" + destination + "&&day=" + day + "&&month=" + month + "&&tktclass=" + "CC";
                query = "http://railservice.example/proxy/default.aspx?url=" + query;
                url = new URL(query);
                con = (HttpURLConnection) url.openConnection();
                con.setRequestMethod("GET");
                con.setDoOutput(false);
                con.setReadTimeout(100000);
                con.setConnectTimeout(100000);
                con.setInstanceFollowRedirects(false);
                con.setRequestProperty("Accept-Encoding", "gzip,deflate,sdch");
                if (Integer.parseInt(Build.VERSION.SDK) < 8) {
                    System.setProperty("http.keepAlive", "false");
                }
                con.connect();

                InputStream instream3 = con.getInputStream();
                trainJsonResult = readGzipData(instream3);
                try {
                    con.disconnect();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (trainJsonResult.length() < 30) {
                    r.data = new AvailabileTrainsResult.ResultData[0];
                } else {
                    r = gson.fromJson(trainJsonResult, AvailabileTrainsResult.class);
                }
                for (AvailabileTrainsResult.ResultData data : r.data) {
                    rt3 = new ArrivingTrain();
                    rt3.setSpecialTrainCode(data.getTrainCode());
                    rt3.setTrainName(data.getTrainName().replace("+", ""));
                    rt3.setArrivingTime(data.getTrainCode().substring(0, 5) + " Dept at: " + data.getTrainArrivalTime()
                            + " Arr at: " + data.getTrainDeptTime());
                    rt3.setRunsOnDays(data.getRunsOn());
                    // CC rows overwrite earlier rows for the same train name, the same as 1A did
                    // over SL.
                    tempHashTrainsAll.put(data.getTrainName(), rt3);
                }
            }
            // Order follows the HashMap, so these results are not sorted.
            results.addAll(tempHashTrainsAll.values());

            return results;
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        // Any failure during the requests or parsing yields null, which GetDataWorker would show
        // as no trains found.
        return null;

    }

    /**
     * Asks the train enquiry endpoint for all trains between two stations, with no date or class,
     * and returns an empty list on any failure so getData can fall back.
     */
    private ArrayList<ArrivingTrain> getDataTrainEnquiry(String source, String destination, String day, String month) {
        ArrivingTrain rt1;
        ArrayList<ArrivingTrain> results = new ArrayList<ArrivingTrain>();
        String url1 = "";
        String query = "";
        String trainJsonResult = "";

        try {
            url1 = "http://railservice.example:8080/RailwayUtilsPNR/RailAvailableTrainsWithoutDateTrainEnquiry?origin=";
            // Only origin and destination are sent; day and month are not used by this query.
            query = url1 + source + "&&destination=" + destination;

            query = "http://railservice.example/proxy/default.aspx?url=" + query;
            URL url = new URL(query);
            HttpURLConnection con = (HttpURLConnection) url.openConnection();
            con.setRequestMethod("GET");
            con.setDoOutput(false);
            // Timeouts here are 20 seconds, shorter than the 100 seconds of the class queries that
            // getData falls back on.
            con.setReadTimeout(20000);
            con.setConnectTimeout(20000);
            con.setRequestProperty("Accept-Encoding", "gzip,deflate,sdch");
            con.setInstanceFollowRedirects(false);
            if (Integer.parseInt(Build.VERSION.SDK) < 8) {

                System.setProperty("http.keepAlive", "false");
            }
            con.connect();

            InputStream instream1 = con.getInputStream();
            trainJsonResult = readGzipData(instream1);
            try {
                con.disconnect();
            } catch (Exception e) {
            }

            AvailabileTrainsResult r = new AvailabileTrainsResult();
            Gson gson = new Gson();
            if (trainJsonResult.length() < 30) {
                r.data = new AvailabileTrainsResult.ResultData[0];
            } else {
                r = gson.fromJson(trainJsonResult, AvailabileTrainsResult.class);
            }
            for (AvailabileTrainsResult.ResultData data : r.data) {
                rt1 = new ArrivingTrain();
                // The special code joins train code, source and destination station codes with
                // "#", so it is longer than a bare code.
                rt1.setSpecialTrainCode(data.getTrainCode() + "#" + data.getSrcStationCode() + "#" + data.getDstStationCode());
                rt1.setTrainName(data.getTrainName().replace("+", ""));
                rt1.setArrivingTime(data.getTrainCode().substring(0, 5) + " Dept at: " + data.getTrainArrivalTime()
                        + " Arr at: " + data.getTrainDeptTime());
                String runsOn = data.getRunsOn();
                // "DAILY" in any case is expanded to all seven comma separated days, so
                // getRunDaysString passes it through unchanged.
                if (runsOn.equalsIgnoreCase("DAILY")) {
                    runsOn = "MON,TUE,WED,THU,FRI,SAT,SUN";
                }
                rt1.setRunsOnDays(runsOn);

                results.add(rt1);
            }

            return results;
        } catch (Exception e1) {
            // On failure the partial list is emptied, so the caller sees either every row or none.
            results.clear();
        }
        return results;

    }

    /**
     * Reads a plain text stream line by line and joins the lines with no separator; the stream is
     * not closed here.
     */
    private String readDataFromInputStream(InputStream instream1) throws IOException {
        BufferedReader buffreader = null;
        StringBuilder sb = new StringBuilder();
        buffreader = new BufferedReader(new InputStreamReader(instream1));
        String line = "";
        while ((line = buffreader.readLine()) != null) {
            sb.append(line);
        }
        return sb.toString();
    }

    @SuppressLint("NewApi")
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results arrive from three screens: station search for the source (101), station search
        // for the destination (102) and history (REQUEST_CODE_HISTORY).
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed pick leaves all fields unchanged.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 101:
                    // The returned station text is split on "-" and the second part kept, so "Name
                    // - CODE" sets "CODE"; a text without "-" throws.
                    tvSource.setText(data.getStringExtra("stationname").split("-")[1].trim());
                    break;
                case 102:
                    tvDestination.setText(data.getStringExtra("stationname").split("-")[1].trim());
                    // The source code goes with the destination lookup, blank when the source
                    // still shows its prompt text.
                    String code = tvSource.getText().toString();
                    if (code.equalsIgnoreCase("click here")) {
                        code = "";
                    }
                    // GetDestinations runs on the thread pool where available so it does not wait
                    // behind a running search.
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB_MR1) {
                        new GetDestinations(tvDestination.getText().toString(), code).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");

                    } else {
                        new GetDestinations(tvDestination.getText().toString(), code).execute("");
                    }
                    break;
                // Restores a saved search into the form without running it; the old result area is
                // hidden first.
                case REQUEST_CODE_HISTORY:
                    String json = data.getStringExtra("history");
                    try {
                        llResultArea.setVisibility(View.INVISIBLE);
                        SearchTrainsHistoryItem historyItem = new Gson().fromJson(json, SearchTrainsHistoryItem.class);
                        tvSource.setText(historyItem.getSource());
                        tvDestination.setText(historyItem.getDestination());
                        String date = historyItem.getDate();
                        tvTravelDate.setText(date);
                        // Parses the same dd/MM/yyyy text that was saved, in the calendar's time
                        // zone; any parse error is caught and logged.
                        SimpleDateFormat df = new SimpleDateFormat("dd/MM/yyyy");
                        // A saved "All days" entry unchecks the date box; any other text is parsed
                        // as a date and checks it.
                        if (date.toLowerCase().contains("all")) {
                            checkedTextView.setChecked(false);
                        } else {
                            checkedTextView.setChecked(true);
                            Date d1 = df.parse(date);
                            // cal, day and month are all updated so the next search and the picker
                            // both use the restored date.
                            cal.setTime(d1);
                            month = cal.get(Calendar.MONTH);
                            day = cal.get(Calendar.DAY_OF_MONTH);
                            dpd = new DatePickerDialog(getActivity(), dateSetListener, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                // The history case has no break and falls into default, which only breaks.
                default:
                    break;
            }
        }
    }

    /**
     * Turns a seven character Y/N flag string, Monday first, into comma separated day names:
     * "YNYNYNN" gives "MON,WED,FRI" and "NNNNNNN" gives "".
     */
    private String getRunDaysString(String runDaysChars) {
        // Any text that is not exactly seven characters, or already holds commas such as
        // "MON,TUE", is returned unchanged.
        if (runDaysChars.length() == 7 && !runDaysChars.contains(",")) {
            ArrayList<String> runDays = new ArrayList<String>();

            for (int i = 0; i < runDaysChars.length(); i++) {
                switch (i) {
                    case 0:
                        if (runDaysChars.charAt(i) == 'Y') {
                            runDays.add("MON");
                        }
                        break;
                    case 1:
                        if (runDaysChars.charAt(i) == 'Y') {
                            runDays.add("TUE");
                        }
                        break;
                    case 2:
                        if (runDaysChars.charAt(i) == 'Y') {
                            runDays.add("WED");
                        }
                        break;
                    case 3:
                        if (runDaysChars.charAt(i) == 'Y') {
                            runDays.add("THU");
                        }
                        break;
                    case 4:
                        if (runDaysChars.charAt(i) == 'Y') {
                            runDays.add("FRI");
                        }
                        break;
                    case 5:
                        if (runDaysChars.charAt(i) == 'Y') {
                            runDays.add("SAT");
                        }
                        break;
                    case 6:
                        if (runDaysChars.charAt(i) == 'Y') {
                            runDays.add("SUN");
                        }
                        break;

                    default:
                        break;
                }
            }
            StringBuilder sb = new StringBuilder();
            for (String dayName : runDays) {
                sb.append(dayName);
                sb.append(",");
            }

            // Drops the trailing comma; with no running days the builder is empty and "" is
            // returned.
            return sb.length() > 0 ? sb.substring(0, sb.length() - 1) : "";
        } else {
            return runDaysChars;
        }
    }

    /**
     * Decompresses a gzip stream as UTF-8 text, ending each line with "\n"; any error, including a
     * reply that is not gzip, returns "" and loses partial text.
     */
    private String readGzipData(InputStream is) {
        StringBuilder localStringBuilder = new StringBuilder();
        try {
            BufferedReader in = new BufferedReader(new InputStreamReader(new GZIPInputStream(is), "UTF-8"));
            String line = "";
            while ((line = in.readLine()) != null) {
                localStringBuilder.append(line + "\n");
            }
        } catch (Exception e) {
            return "";
        }

        return localStringBuilder.toString();
    }

    /**
     * Runs when the user confirms a date: it updates the shown text, cal, day and month, which the
     * next search reads.
     */
    DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {

        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            Time chosenDate = new Time();
            // Time.set takes the day first, then the zero-based month, then the year.
            chosenDate.set(dayOfMonth, monthOfYear, year);
            // toMillis(false) lets Time apply daylight saving rules when formatting the shown
            // dd/MM/yyyy text.
            tvTravelDate.setText(DateFormat.format("dd/MM/yyyy", chosenDate.toMillis(false)));
            // cal gets the same instant computed with the stored DST flag, so its date matches the
            // one shown.
            cal.setTimeInMillis(chosenDate.toMillis(true));
            day = dayOfMonth;
            month = monthOfYear;

        }
    };

    /**
     * Runs one search: onPreExecute and onPostExecute touch views on the main thread, while
     * doInBackground waits for getDataLocalApi.
     */
    private class GetDataWorker extends AsyncTask<String, Void, ArrayList<ArrivingTrain>> {

        Context context;

        GetDataWorker(Context context) {
            this.context = context;

        }

        @Override
        protected void onPreExecute() {
            // progressDialog must be built before execute, as onClick does, or this throws.
            progressDialog.show();
            llResultArea.setVisibility(View.INVISIBLE);
            searchResults.clear();
            // Clearing the shared list and binding a fresh adapter empties the screen while the
            // search runs.
            srAdpt = new SearchResultsAdapter(getActivity(), R.layout.two_line_list_item_search_trains, searchResults);
            lvSearchResults.setAdapter(srAdpt);
            srAdpt.notifyDataSetChanged();
        }

        @Override
        protected ArrayList<ArrivingTrain> doInBackground(String... arg0) {
            String source = arg0[0];
            String destination = arg0[1];
            String day = arg0[2];
            String month = arg0[3];

            // Arguments arrive in the order onClick passes them: source, destination, day,
            // one-based month.
            return getDataLocalApi(source, destination, day, month);
        }

        @Override
        protected void onPostExecute(ArrayList<ArrivingTrain> result) {
            // Null and empty results are handled the same way: dismiss the dialog and show the no
            // trains toast; the try keeps a detached fragment from crashing here.
            if (result == null) {
                try {
                    progressDialog.dismiss();
                    Toast.makeText(context, R.string.search_trains_error_toast_no_trains_found, Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                }

                return;
            }
            if (result.size() == 0) {
                try {
                    progressDialog.dismiss();
                    Toast.makeText(context, R.string.search_trains_error_toast_no_trains_found, Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                }
                return;
            }
            // From here at least one train was found; the arrow background is swapped to an
            // animation and started.
            llResultArea.setVisibility(View.VISIBLE);
            imvUpDownArrow.setBackgroundResource(R.drawable.test);
            ((AnimationDrawable) imvUpDownArrow.getBackground()).start();
            try {
                // searchResults is refilled in place so the share listener, which reads the same
                // list, shares what is on screen.
                searchResults.clear();

                progressDialog.dismiss();
                searchResults.addAll(result);
                tvTotalTrains.setText(getString(R.string.search_trains_result_header_total_trains_label) + result.size());
                // Binds a new adapter to searchResults, which the share button also reads.
                srAdpt = new SearchResultsAdapter(getActivity(), R.layout.two_line_list_item_search_trains_nui, searchResults);
                lvSearchResults.setAdapter(srAdpt);
                srAdpt.notifyDataSetChanged();
                // The share listener is set only after a successful search; before that the share
                // icon has no action.
                imageViewShare.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        try {
                            shareSearchResults(searchResults);
                            tracker.send(new HitBuilders.EventBuilder().setCategory("Share results").setAction("Hit share icon")
                                    .setLabel("Search trains").setValue(1).build());
                        } catch (Exception e) {
                        }
                    }
                });
            } catch (Exception e) {
                System.out.println("Saved the App from Crashing!");
            }

        }
    }

    /**
     * Adapter that shows the train name, time text and running days in a three line row with a
     * reused ViewHolder.
     */
    class SearchResultsAdapter extends ArrayAdapter<ArrivingTrain> {
        ArrayList<ArrivingTrain> trains;

        public SearchResultsAdapter(Context context, int textViewResourceId, ArrayList<ArrivingTrain> objects) {
            // The list given here is stored as trains and also backs ArrayAdapter, so both see
            // every change made to searchResults.
            super(context, textViewResourceId, objects);
            trains = objects;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Rows are inflated only when no recycled view is offered; recycled views keep their
            // holder in the tag.
            if (convertView == null) {
                holder = new ViewHolder();
                // getView always inflates this layout, whichever resource id was passed to the
                // constructor.
                convertView = getActivity().getLayoutInflater().inflate(R.layout.two_line_list_item_search_trains_nui, null);
                holder.tvTrainName = (TextView) convertView.findViewById(R.id.text1);
                holder.tvArrivingTime = (TextView) convertView.findViewById(R.id.text2);
                holder.tvRundays = (TextView) convertView.findViewById(R.id.textRunDays);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            ArrivingTrain rt = trains.get(position);
            if (rt != null) {
                holder.tvTrainName.setText(rt.getTrainName());
                holder.tvArrivingTime.setText(rt.getArrivingTime());
                // Running days pass through getRunDaysString, so Y/N flags show as day names.
                holder.tvRundays.setText(getString(R.string.search_trains_result_runs_on_label) + getRunDaysString(rt.getRunsOnDays()));
            } else {
                holder.tvTrainName.setText("");
                holder.tvArrivingTime.setText("");
                holder.tvRundays.setText(getString(R.string.search_trains_result_runs_on_label));
            }
            return convertView;
        }

        class ViewHolder {
            TextView tvTrainName;
            TextView tvArrivingTime;
            TextView tvRundays;
        }
    }

    /**
     * The places item is shown or hidden from showHiqMenu each time the menu is built;
     * GetDestinations calls supportInvalidateOptionsMenu to rebuild it.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.search_train_fragment_menu, menu);
        MenuItem placesItem = menu.findItem(R.id.places);
        placesItem.setVisible(showHiqMenu);

    }

    /**
     * History opens the saved searches for a result; places replaces this screen with the nearby
     * destinations list.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection

        switch (item.getItemId()) {
            // The picked entry comes back as JSON under "history" and is restored in
            // onActivityResult.
            case R.id.history:
                Intent in = new Intent(getActivity(), SearchTrainsHistory.class);
                startActivityForResult(in, REQUEST_CODE_HISTORY);
                return true;
            case R.id.places:
                tracker.send(new HitBuilders.EventBuilder().setCategory("Hiq Destinations").setAction("Hit get nearby places")
                        .setLabel("HIQ").setValue(1).build());
                FragmentManager fragmentManagerNDF = getFragmentManager();
                if (fragmentManagerNDF != null) {
                    FragmentTransaction ft = fragmentManagerNDF.beginTransaction();
                    ft.setCustomAnimations(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
                    Bundle bundle = new Bundle();
                    // Passes the JSON stored by GetDestinations and the destination code shown
                    // now.
                    bundle.putString("dataJson", getNearbyDestinationJson());
                    bundle.putString("code", tvDestination.getText().toString());
                    NearbyDestinationsFragment ndf = new NearbyDestinationsFragment();
                    ndf.setArguments(bundle);
                    ft.replace(R.id.llFragmentReplace, ndf);
                    ft.addToBackStack(null);
                    ft.commit();
                }

                return true;

            default:

                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Looks up destinations mapped to the chosen destination station on a background thread and
     * shows the places item only when some are found.
     */
    private class GetDestinations extends AsyncTask<String, Void, ArrayList<NearbyDestination>> {

        String stationCode;
        String sourceStnCode;

        /**
         * Returns the parsed destinations, or null when the request, decompression or parsing
         * fails or the reply parses to nothing.
         */
        private ArrayList<NearbyDestination> getDestinations(String stationCode1, String sourceStnCode1) {

            // The link carries the destination code, a fixed "search" marker and the source code,
            // and is encoded before being wrapped in the proxy address.
            String link = "http://railservice.example:8080/HIQApi/GetMappingByCode" + "?code=" + stationCode1 + "&s=search" + "&src=" + sourceStnCode1;
            String encodedUrl = RailwayApiClient.encodeUrl(link);
            String queryUrl = "http://railservice.example/proxy/default.aspx?url=" + encodedUrl;

            HttpResponse response;
            try {
                BasicHttpParams httpParams = new BasicHttpParams();
                // Connection timeout of 15 seconds, separate from the 20 second socket read
                // timeout set below.
                int timeoutConnection = 15000;
                HttpConnectionParams.setConnectionTimeout(httpParams, timeoutConnection);
                // Set the default socket timeout (SO_TIMEOUT)
                // in milliseconds which is the timeout for waiting for data.
                int timeoutSocket = 20000;
                HttpConnectionParams.setSoTimeout(httpParams, timeoutSocket);

                DefaultHttpClient hc = new DefaultHttpClient(httpParams);

                HttpGet get = new HttpGet(queryUrl);
                response = hc.execute(get);

                InputStream is = null;
                is = response.getEntity().getContent();

                // The body is read as gzip; a failed read gives "", which Gson parses to null and
                // the method returns null.
                String json = readGzipData(is);
                Gson gson = new Gson();
                NearbyDestination[] destinations = gson.fromJson(json, NearbyDestination[].class);
                if (destinations == null) {
                    return null;
                }
                return new ArrayList<NearbyDestination>(Arrays.asList(destinations));

            } catch (Exception e) {
            }
            return null;
        }

        /**
         * Holds the destination code and the source code, possibly blank, used for the lookup.
         */
        GetDestinations(String stnCode, String sourceStnCode1) {
            stationCode = stnCode;
            sourceStnCode = sourceStnCode1;
        }

        /**
         * Hides the places item for the duration of the lookup so stale destinations from a
         * previous station are not offered.
         */
        @Override
        protected void onPreExecute() {
            showHiqMenu = false;
            getActivity().supportInvalidateOptionsMenu();

        }

        @Override
        protected ArrayList<NearbyDestination> doInBackground(String... arg0) {
            return getDestinations(stationCode, sourceStnCode);

        }

        @Override
        protected void onPostExecute(ArrayList<NearbyDestination> result) {
            try {
                if (result == null) {
                    return;
                }
                // An empty list keeps the item hidden, the same as null.
                if (result.size() == 0) {
                    return;
                }
                Gson g = new Gson();
                // The list is stored as JSON text so it can be passed in a Bundle to
                // NearbyDestinationsFragment.
                setNearbyDestinationJson(g.toJson(result));

                showHiqMenu = true;
                getActivity().supportInvalidateOptionsMenu();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

    }

    public class NearbyDestination {
        @Expose
        private String dsID;
        @Expose
        private String dsName;
        @Expose
        private String dsTyp;

        /**
         * @return The dsID
         */
        public String getDsID() {
            return dsID;
        }

        /**
         * @param dsID The dsID
         */
        public void setDsID(String dsID) {
            this.dsID = dsID;
        }

        /**
         * @return The dsName
         */
        public String getDsName() {
            return dsName;
        }

        /**
         * @param dsName The dsName
         */
        public void setDsName(String dsName) {
            this.dsName = dsName;
        }

        /**
         * @return The dsTyp
         */
        public String getDsTyp() {
            return dsTyp;
        }

        /**
         * @param dsTyp The dsTyp
         */
        public void setDsTyp(String dsTyp) {
            this.dsTyp = dsTyp;
        }
    }

    public String getNearbyDestinationJson() {
        return nearbyDestinationJson;
    }

    public void setNearbyDestinationJson(String nearbyDestinationJson) {
        this.nearbyDestinationJson = nearbyDestinationJson;
    }

    /**
     * Builds a plain text summary of the search fields and every row, three lines per train, and
     * hands it to the share chooser; an empty or null list shares nothing.
     */
    private void shareSearchResults(ArrayList<ArrivingTrain> resultArray) {

        if (resultArray == null || resultArray.size() == 0) {
            return;
        }
        StringBuilder body = new StringBuilder();
        body.append("Shared via Indian Railways App. Download from https://download.example/app");
        body.append("\n");
        body.append("\n");
        body.append("Train search enquiry :-\n");

        body.append("Source : " + tvSource.getText() + "\n");
        body.append("Destination : " + tvDestination.getText() + "\n");
        body.append("Date : " + tvTravelDate.getText() + "\n\n");
        body.append("Train search result:-\n");

        // Rows are shared in the list's order, with running days expanded the same way as on
        // screen.
        for (ArrivingTrain ar : resultArray) {
            body.append(ar.getTrainName() + "\n");
            body.append(ar.getArrivingTime() + "\n");
            body.append("Runs on: " + getRunDaysString(ar.getRunsOnDays()) + "\n");
            body.append("\n");
        }
        shareResultsMessage(body.toString(), "");
    }

    /**
     * Sends the text through ACTION_SEND with a chooser; the subject argument is not put into the
     * intent.
     */
    private void shareResultsMessage(String shareBody, String subject) {

        // to share text
        Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
        startActivity(Intent.createChooser(sharingIntent, "Share using"));

    }

    /**
     * Takes no action, so this fragment does nothing when the activity passes it a back press.
     */
    @Override
    public void onBackPressed() {

    }

    /**
     * Alternates between false and true on successive calls, storing the count in default shared
     * preferences: the stored value starts at 1, so the first call returns false, the second true,
     * the third false.
     */
    private boolean isInterstitialsAdsCanBeShown() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        int counter = preferences.getInt("inter_search_trains", 1);
        // The counter is incremented and committed on both branches, so every call moves the
        // sequence forward.
        if (counter % 2 == 0) {
            preferences.edit().putInt("inter_search_trains", ++counter)
                    .commit();
            return true;
        } else {
            preferences.edit().putInt("inter_search_trains", ++counter)
                    .commit();
            return false;
        }

    }

    /**
     * Asks the activity for a new interstitial only when it already has one set.
     */
    private void registerInterstitialsListners(String eventName) {

        if (((MainActivity) getActivity()).interstitialMain != null) {
            ((MainActivity) getActivity()).requestNewInterstitialEpom();
        }

    }

}
