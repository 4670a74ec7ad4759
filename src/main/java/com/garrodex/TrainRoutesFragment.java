/*
 * Lets the user enter a train number, fetches that train's station-by-station route and shows it
 * as a header plus a station list. onClick builds the shared progress dialog and starts
 * GetDataWorker, whose background getData turns the cached or fetched JSON into ArrivingTrainPlus
 * rows; onPostExecute copies them into alRoute, the same list object TrainRouteAdapter draws from.
 * Tapping a row opens a two-choice dialog: a per-station delay trend loaded by
 * GetTrainDelayDataWorker and cached per train in fragment fields, or TrainsArrivingFragment for
 * that station. Results can be shared as plain text or opened on a map, and train numbers can
 * arrive from the search screen or route history through onActivityResult. GetRackPositions with
 * getRacksData loads coach positions and passes them to CoachPositionDisplayFragment.
 */
package com.garrodex;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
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
import com.google.gson.annotations.SerializedName;
import com.garrodex.insights.RunningStatusTrendViewer;
import com.garrodex.insights.TrendFetcher;
import com.garrodex.insights.pojos.Station;
import com.garrodex.insights.pojos.TrendPojo;
import com.garrodex.interfaces.OnBackPressedListener;
import com.garrodex.search_history_screens.routes.RoutesHistory;
import com.garrodex.services.RailwayApiClient;
import com.ralterix.pojo.ArrivingTrain;
import com.ralterix.pojo.TrainScheduleResult;
import com.network.utils.RoutesCacheManager;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.zip.GZIPInputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Must be hosted by MainActivity, since onCreateView and registerInterstitialsListners cast the
 * activity to it.
 */
public class TrainRoutesFragment extends Fragment implements
        View.OnClickListener, OnBackPressedListener {

    /**
     * Analytics tracker taken from the GlobalClass application object in onCreateView; onClick and
     * the share handler use it, so they must not run before the view is created.
     */
    private Tracker tracker;

    ListView lvRouteStations;

    RelativeLayout btnGetTrainCode;

    TrainRouteAdapter trAdpt;

    View view;

    TextView trainName, trainRunDays, trainStartsFrom;

    /**
     * Request code for RoutesHistory; onActivityResult fills the train number from its result and
     * fetches the route at once.
     */
    public static final int REQUEST_CODE_HISTORY = 121;

    /**
     * Route rows currently shown. The adapter keeps a reference to this same list, so
     * onPostExecute clears and refills it in place rather than replacing it.
     */
    ArrayList<ArrivingTrainPlus> alRoute = new ArrayList<ArrivingTrainPlus>();

    EditText etTrainCode;

    Button btnViewRoute, btnMap;

    /**
     * Spinner shared by GetDataWorker and GetRackPositions. GetDataWorker never creates it and
     * calls show() in onPreExecute, so onClick must assign it before the task starts.
     */
    private ProgressDialog progressDialog;

    LinearLayout llResultArea;

    private ImageView imageViewShare;

    ImageView mapView;

    RelativeLayout rlMapView1;

    /**
     * Raw delay-trend JSON for one train. GetDataWorker empties it on every route search, so the
     * next delay request fetches it again.
     */
    String trainDelayInsightData;
    /** The train whose trend trainDelayInsightData holds. */
    String trainDelayInsightTrainNo;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // The inflated view is kept in a field so other methods can reach it after this returns.
        view = inflater.inflate(R.layout.train_route_fragment_nui, container,
                false);

        btnGetTrainCode = (RelativeLayout) view.findViewById(R.id.btnWhat);

        rlMapView1 = (RelativeLayout) view.findViewById(R.id.rlMapView1);

        llResultArea = (LinearLayout) view.findViewById(R.id.llResultArea);

        btnViewRoute = (Button) view.findViewById(R.id.btnViewRoute);

        mapView = (ImageView) view.findViewById(R.id.imageView1);

        imageViewShare = (ImageView) view.findViewById(R.id.imageViewShare);

        etTrainCode = (EditText) view.findViewById(R.id.etTrainCode);

        trainName = (TextView) view.findViewById(R.id.tvTrainName);

        trainRunDays = (TextView) view.findViewById(R.id.tvTrainRunson);

        trainStartsFrom = (TextView) view.findViewById(R.id.tvTrainStartsFrom);

        btnGetTrainCode.setOnClickListener(this);

        btnViewRoute.setOnClickListener(this);

        lvRouteStations = (ListView) view
                .findViewById(R.id.lvTrainRouteStations);

        // The layout id passed here does not shape the rows, because getView always inflates its
        // own row layout.
        trAdpt = new TrainRouteAdapter(getActivity(),
                R.layout.two_line_list_item_old, alRoute);

        lvRouteStations.setAdapter(trAdpt);

        // alRoute is a fragment field, so when the view is rebuilt for the same fragment instance
        // it still holds the earlier rows and the result area is shown again.
        if (alRoute == null || alRoute.size() <= 0) {

            llResultArea.setVisibility(View.INVISIBLE);

        } else {

            llResultArea.setVisibility(View.VISIBLE);
        }

        // A "trainCode" argument only fills the input box; the route is not fetched until the user
        // taps the button.
        Bundle bundle = getArguments();
        if (bundle != null) {
            String code = bundle.getString("trainCode");
            if (code != null) {
                etTrainCode.setText(code);
            }
        }

        tracker = ((GlobalClass) getActivity().getApplicationContext())
                .getTracker();
        tracker.setScreenName("Train Routes Fragment");
        tracker.send(new HitBuilders.AppViewBuilder().build());

        ((MainActivity) (getActivity())).getSupportActionBar().setTitle(
                R.string.train_route_screen_title);

        // The screen name is passed but the call depends only on whether the host activity already
        // has an interstitial.
        registerInterstitialsListners("train route fragment");

        // Required for onCreateOptionsMenu to be called, which adds the history entry.
        setHasOptionsMenu(true);

        return view;
    }

    @Override
    @SuppressLint("NewApi")
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.btnViewRoute:
                closeKeyboard();

                // A new dialog is built on every tap, even when the input turns out to be empty.
                // Its Hide button only dismisses the spinner; the running task continues and still
                // updates the screen.
                progressDialog = new ProgressDialog(getActivity());
                progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                progressDialog.setMessage(getString(R.string.progress_dialog_please_wait_label));
                progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.progress_dialog_hide_button_label),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                dialog.dismiss();
                            }
                        });
                tracker.send(new HitBuilders.EventBuilder().setCategory("Trains Routes")
                        .setAction("Hit Get Route").setLabel("Trains Routes Fragment")
                        .setValue(1).build());

                // Blank or whitespace-only input shows a toast and starts no task.
                if (etTrainCode.getText().toString().trim().length() == 0) {

                    Toast.makeText(getActivity(), R.string.train_route_train_no_error_toast_message,
                            Toast.LENGTH_SHORT).show();

                } else {

                    GetDataWorker worker = new GetDataWorker(getActivity());

                    // Up to HONEYCOMB_MR1, execute() already runs tasks in parallel; on later
                    // versions execute() runs them one at a time, so the thread pool executor is
                    // named to keep this fetch from waiting behind other tasks.
                    if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.HONEYCOMB_MR1)
                        worker.execute(etTrainCode.getText().toString());
                    else
                        worker.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                                etTrainCode.getText().toString());
                }
                break;

            case R.id.btnWhat:

                // Request code 103 is handled in onActivityResult, which fills the input box but
                // does not fetch.
                Intent intent = new Intent(getActivity(), SearchTrainsActivity.class);
                startActivityForResult(intent, 103);

                break;

            default:

                break;

        }

    }

    /**
     * Wraps the coach-position URL inside the proxy URL, runs the GET and always reads the body as
     * gzip. Bodies under 15 characters and any exception both give "", which GetRackPositions
     * treats as no data.
     */
    private String getRacksData(String trainno) {

        HttpClient client = new DefaultHttpClient();

        String url = "http://railinfo-server.example:8080/RailwayPassengerTrains/GetTrainCoachPosition?trainNo="
                + trainno;

        url = "http://railinfo-server.example/proxy/default.aspx?url=" + url;

        HttpGet get = new HttpGet(url);

        try {
            String response = "";

            HttpResponse httpResponse = client.execute(get);

            HttpEntity entity = httpResponse.getEntity();

            response = readGzipData(entity.getContent());

            if (response.length() >= 15) {

                return response;
            } else {

                return "";
            }
        } catch (Exception ex) {

        }

        return "";
    }

    /**
     * Runs on the worker thread. The response comes from RoutesCacheManager keyed by the full
     * proxy URL, so the same train number can be answered without a new request.
     */
    private ArrayList<ArrivingTrainPlus> getData(String query) {

        ArrayList<ArrivingTrainPlus> rows = new ArrayList<ArrivingTrainPlus>();

        HttpClient client = new DefaultHttpClient();

        // The inner route URL is encoded before being appended as the proxy's url parameter, so
        // its own query string survives.
        String url = "http://railinfo-server.example/proxy/default.aspx?url="
                + RailwayApiClient
                .encodeUrl("http://railinfo-server.example:8080//RailwayUtilsPNR/RailTrainRoutes?trainNo="
                        + query);

        HttpGet get = new HttpGet(url);

        try {

            String json = RoutesCacheManager.getCachedResponseString(url, getActivity().getApplicationContext());

            // A body under 30 characters counts as no route. A null body throws on length() and
            // also ends in null through the catch below.
            if (json.length() < 30)
                return null;

            TrainScheduleResult result = new Gson().fromJson(json,
                    TrainScheduleResult.class);

            // Each route entry becomes one row. The train-level name, run days and start station
            // are copied onto every row because the header later reads them from row 0.
            for (TrainScheduleResult.RouteInfo info : result.routeInfoData) {

                ArrivingTrainPlus plus = new ArrivingTrainPlus();

                plus.setTrainOriginalName(result.trainName);

                plus.setRunsOnDays(result.runsOn);

                plus.setStartingStation(result.runsFromStation);

                // ArrivingTrain fields are reused: trainName holds the station name and
                // specialTrainCode holds the station code, which the adapter, share text and delay
                // lookup all rely on.
                plus.setTrainName(info.getStnName());

                plus.setSpecialTrainCode(info.getStnCode());

                plus.setArrivingTime(getString(R.string.train_route_result_label_arrives_at)
                                + info.getArrTime()
                                + "  --->  "
                                + getString(R.string.train_route_result_label_dept_at)
                                + info.getDeptTime());

                // Third line: distance, then the km/day label, then the day number of the journey.
                plus.setThirdLine(getString(R.string.train_route_result_label_distance)

                        + info.getDistance() + getString(R.string.train_route_result_label_km_day) + info.getDay());

                rows.add(plus);

            }

            return rows;

        } catch (Exception ex) {

            // Any parse failure, including a null routeInfoData, makes the method return null,
            // which onPostExecute reports as no data.
            ex.printStackTrace();
        }

        return null;
    }

    /**
     * Route loader: the UI callbacks run on the main thread around getData on a background thread,
     * and write the fragment's views and alRoute directly.
     */
    private class GetDataWorker extends
            AsyncTask<String, Void, ArrayList<ArrivingTrainPlus>> {

        Context context;

        GetDataWorker(Context context) {

            this.context = context;
        }

        @Override
        protected void onPreExecute() {

            // Clears the cached delay trend so delay lookups after a new search fetch fresh data.
            trainDelayInsightData = "";
            progressDialog.show();
            // Hidden until a result arrives; on failure it stays hidden because onPostExecute
            // returns before showing it.
            llResultArea.setVisibility(View.INVISIBLE);
        }

        @Override
        protected ArrayList<ArrivingTrainPlus> doInBackground(String... params) {

            return getData(params[0]);

        }

        @Override
        protected void onPostExecute(ArrayList<ArrivingTrainPlus> result) {

            // Both null (error or short body) and an empty station list take this path.
            if (result == null || result.size() == 0) {
                progressDialog.dismiss();

                try {
                    Toast.makeText(context, "Sorry no data Available for this train", Toast.LENGTH_SHORT)
                            .show();
                } catch (Exception e) {

                    e.printStackTrace();
                }

                return;

            }

            // Shown before the header is filled; an exception below leaves it visible.
            llResultArea.setVisibility(View.VISIBLE);

            rlMapView1.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    Bundle bundle = new Bundle();

                    // The map screen gets the whole row list as JSON under "stations", captured
                    // from this result rather than from alRoute.
                    bundle.putString("stations", new Gson().toJson(result));

                    Intent intent = new Intent(getActivity(),
                            MapViewForRoutes.class);

                    intent.putExtras(bundle);

                    startActivity(intent);

                }
            });

            // Any failure while filling the header or list is swallowed after closing the progress
            // dialog. In that case the result area may already be visible with stale content.
            try {

                // Header values come from the first row, which holds the train-level data that
                // getData copied onto every row.
                trainName.setText(getString(R.string.train_route_result_label_name)
                        + result.get(0).getTrainOriginalName());

                // getShortRunsOn throws on a null run-days value, which lands in the catch below.
                trainRunDays.setText(getString(R.string.train_route_result_label_days)
                        + getShortRunsOn(result.get(0).getRunsOnDays()));

                trainStartsFrom.setText(getString(R.string.train_route_result_label_from)
                        + result.get(0).getStartingStation());

                // Cleared in place because the adapter holds this same list object.
                alRoute.clear();

                progressDialog.dismiss();

                alRoute.addAll(result);

                // A new adapter is set so the list is rebound from position 0 with the new rows.
                trAdpt = new TrainRouteAdapter(getActivity(),
                        R.layout.two_line_list_item_tap_button_routes_nui, alRoute);

                lvRouteStations.setAdapter(trAdpt);

                trAdpt.notifyDataSetChanged();

                imageViewShare.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        try {

                            // The share title is the typed train number, " / ", then the train
                            // name from the first row.
                            shareRouteResults(etTrainCode.getText().toString()
                                    + " / "
                                    + result.get(0).getTrainOriginalName(),
                                    result);

                            tracker.send(new HitBuilders.EventBuilder()
                                    .setCategory("Share results")
                                    .setAction("Hit share icon")
                                    .setLabel("Trains Routes").setValue(1).build());

                        } catch (Exception ex) {

                        }

                    }
                });

            } catch (Exception ex) {

                progressDialog.dismiss();
                System.out.println("Saved the App from Crashing!");

            }

        }

    }

    ;

    /**
     * Route row: inherits station name, code and arrival text slots from ArrivingTrain and adds
     * the distance and day line.
     */
    class ArrivingTrainPlus extends ArrivingTrain {

        private String thirdLine;

        public String getThirdLine() {

            return thirdLine;
        }

        public void setThirdLine(String thirdLine) {

            this.thirdLine = thirdLine;
        }

    }

    /**
     * Row adapter over alRoute that also sends row taps to handleOnclickResultItem.
     */
    class TrainRouteAdapter extends ArrayAdapter<ArrivingTrainPlus> {

        /**
         * Same list reference the constructor receives, so changes to alRoute show up after
         * notifyDataSetChanged.
         */
        ArrayList<ArrivingTrainPlus> alAt;

        public TrainRouteAdapter(Context context, int textViewResourceId,
                                 ArrayList<ArrivingTrainPlus> objects) {

            super(context, textViewResourceId, objects);

            alAt = objects;

        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {

            ViewHolder holder;

            // Rows are inflated once and their three TextViews cached in a ViewHolder tag;
            // recycled rows reuse them.
            if (view == null) {

                holder = new ViewHolder();

                LayoutInflater inflater = getActivity()
                        .getLayoutInflater();

                // The row layout is fixed here, whatever id the constructor got.
                view = inflater
                        .inflate(
                                R.layout.two_line_list_item_tap_button_routes_nui,
                                null);

                holder.tvTrainName = (TextView) view.findViewById(R.id.text1);

                holder.tvArrivingTime = (TextView) view.findViewById(R.id.text2);

                holder.tvThirdLine = (TextView) view.findViewById(R.id.text3);

                view.setTag(holder);

            } else {

                holder = (ViewHolder) view.getTag();
            }

            ArrivingTrainPlus at = alAt.get(position);

            final String stationName;

            String name = at.getTrainName();

            // A blank station name falls back to the station code, the same rule the share text
            // and the tap dialog use.
            if (name != null && name.trim().length() != 0) {
                stationName = name;
            } else {

                stationName = at.getSpecialTrainCode();
            }

            // The listener is replaced on every bind, so a recycled row always opens the dialog
            // for its current station.
            view.setOnClickListener(new View.OnClickListener() {

                @Override
                @SuppressLint("NewApi")
                public void onClick(View v) {

                    handleOnclickResultItem(at);
                }
            });

            holder.tvTrainName.setText(stationName);

            holder.tvArrivingTime.setText(at.getArrivingTime());

            holder.tvThirdLine.setText(at.getThirdLine());

            return view;

        }

        class ViewHolder {

            TextView tvTrainName, tvArrivingTime, tvThirdLine;

        }

    }

    /**
     * Coach-position loader: fetches with getRacksData, checks the body parses as a non-empty
     * coach array, and on success opens the coach screen with the raw JSON string.
     */
    private class GetRackPositions extends AsyncTask<String, Void, String> {

        private String trainNo;

        Context context;

        GetRackPositions(Context context, String trainNo) {

            this.trainNo = trainNo;

            this.context = context;
        }

        @Override
        protected void onPreExecute() {

            // Reuses the shared spinner when onClick already built one; otherwise builds one with
            // fixed English texts.
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(getActivity());
                progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                progressDialog.setMessage("Please Wait...");
                progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE,
                        "Hide", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                dialog.dismiss();
                            }
                        });
            }

            progressDialog.show();
        }

        @Override
        protected String doInBackground(String... params) {

            return getRacksData(trainNo);

        }

        @Override
        protected void onPostExecute(String result) {

            progressDialog.dismiss();

            if (result == null || result.length() == 0) {

                try {
                    Toast.makeText(context,
                            "Sorry,coach position for queried train is not available.",
                            Toast.LENGTH_SHORT).show();

                } catch (Exception e) {

                }

            } else {

                CoachItem[] jsonData = null;

                try {

                    // A body that is not a JSON array fails here and jsonData stays null, giving
                    // the same toast as an empty array.
                    jsonData = new Gson().fromJson(result, CoachItem[].class);

                } catch (Exception ex) {

                }

                if (jsonData == null || jsonData.length <= 0) {

                    try {

                        Toast.makeText(
                                context,
                                "Sorry,coach position for queried train is not available.",
                                Toast.LENGTH_SHORT).show();

                    } catch (Exception e) {

                    }

                } else {

                    // The train number comes from the input box, not from the trainNo the task was
                    // built with, and the unparsed JSON is what the next screen receives.
                    goToRackPositionsScreen(etTrainCode.getText().toString(), result);
                }

            }

        }

        /**
         * Gson mapping for one coach: "name" and "srNo" keys. Here it serves only to check that
         * the body parses.
         */
        class CoachItem {

            @Expose
            @SerializedName(value = "name")
            private String name;

            @Expose
            @SerializedName(value = "srNo")
            private String srNo;

            public String getSrNo() {

                return srNo;
            }

            public void setSrNo(String srNo) {

                this.srNo = srNo;
            }

            public String getName() {

                return name;
            }

            public void setName(String name) {

                this.name = name;
            }

        }

    }

    ;

    /**
     * Replaces the llFragmentReplace container and adds the step to the back stack, so Back
     * returns here. With no fragment manager nothing happens.
     */
    private void goToRackPositionsScreen(String trainNo, String json) {

        FragmentManager fm = getFragmentManager();

        if (fm != null) {

            FragmentTransaction ft = fm.beginTransaction();

            ft.setCustomAnimations(R.anim.slide_in_from_right,
                    R.anim.slide_out_to_left);

            CoachPositionDisplayFragment coachFragment = new CoachPositionDisplayFragment();

            Bundle bundle = new Bundle();

            bundle.putString("trainCode", trainNo);

            bundle.putString("json", json);

            coachFragment.setArguments(bundle);

            ft.replace(R.id.llFragmentReplace, coachFragment);

            ft.addToBackStack(null);

            ft.commit();
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        // Check which request we're responding to
        if (resultCode == Activity.RESULT_OK) {

            switch (requestCode) {

                case REQUEST_CODE_HISTORY:

                    // Keeps the text before the first "--", trimmed: "12345 -- Some Express" gives
                    // "12345". The click that follows starts the route fetch.
                    etTrainCode.setText(data.getStringExtra("traincode").split(
                            "--")[0].trim());

                    btnViewRoute.performClick();

                    break;

                case 103:

                    // Keeps only the first space-separated token, so "12345 Some Express" gives
                    // "12345", and does not fetch.
                    etTrainCode.setText(""
                            + data.getStringExtra("traincode").split(" ")[0]);
            }

        }

    }

    /**
     * Shortens a comma list of run days. No comma returns the text unchanged; seven entries return
     * "Daily". Otherwise each matched day in "MON,TUE,WED,THU,FRI,SAT,SUN" becomes its letter
     * code, every remaining three-letter day becomes "-", and commas become spaces. Example:
     * "MON,WED,FRI" gives "M,TUE,W,THU,F,SAT,SUN", then "M,-,W,-,F,-,-", then "M - W - F - -".
     */
    private String getShortRunsOn(String runsOn) {

        if (!runsOn.contains(","))
            return runsOn;

        String allDays = "MON,TUE,WED,THU,FRI,SAT,SUN";
        String shortDays = allDays;

        String temp[] = runsOn.split(",");

        if (temp.length == 7) {

            return "Daily";
        }

        if (runsOn.contains(",") && temp.length > 0) {

            for (int i = 0; i < temp.length; i++) {

                // The match ignores case but replace() uses the token's own text, so a lower-case
                // token such as "mon" is not found in the upper-case list and that day ends up as
                // "-".
                if (temp[i].equalsIgnoreCase("mon")) {
                    shortDays = shortDays.replace(temp[i], "M");
                } else if (temp[i].equalsIgnoreCase("mon")) {
                    shortDays = shortDays.replace(temp[i], "M");
                } else if (temp[i].equalsIgnoreCase("tue")) {
                    shortDays = shortDays.replace(temp[i], "T");
                } else if (temp[i].equalsIgnoreCase("wed")) {
                    shortDays = shortDays.replace(temp[i], "W");
                } else if (temp[i].equalsIgnoreCase("thu")) {
                    shortDays = shortDays.replace(temp[i], "Th");
                } else if (temp[i].equalsIgnoreCase("fri")) {
                    shortDays = shortDays.replace(temp[i], "F");
                } else if (temp[i].equalsIgnoreCase("sat")) {
                    shortDays = shortDays.replace(temp[i], "S");
                } else if (temp[i].equalsIgnoreCase("sun")) {
                    shortDays = shortDays.replace(temp[i], "Su");
                }

            }

        }

        // The codes "Th" and "Su" are only two characters, so this three-character pattern leaves
        // them and the one-letter codes alone.
        shortDays = shortDays.replaceAll("\\w{3}", "-");

        shortDays = shortDays.replace(",", " ");

        return shortDays;
    }

    /**
     * The body is always read as gzip. Lines are rejoined with "\n", so the text gains a trailing
     * newline. Any read or decode error returns "", because text is only assigned after the whole
     * stream has been read.
     */
    private String readGzipData(InputStream in) {
        String text = "";

        StringBuilder sb = new StringBuilder();

        String line = "";

        try {

            BufferedReader reader = new BufferedReader(new InputStreamReader(
                    new GZIPInputStream(in), "UTF-8"));

            while ((line = reader.readLine()) != null) {

                sb.append(line + "\n");

            }

            text = sb.toString();

        } catch (Exception ex) {

        }

        return text;
    }

    /**
     * Hides the soft keyboard for whichever view has focus, first with flags 0, then with
     * HIDE_NOT_ALWAYS. With no activity or no focused view it does nothing, and any exception is
     * only printed.
     */
    private void closeKeyboard() {

        try {
            FragmentActivity activity = getActivity();

            if (activity == null)
                return;

            View view = activity.getCurrentFocus();

            if (view != null) {

                InputMethodManager inputMethodManager = (InputMethodManager) activity
                        .getSystemService(Activity.INPUT_METHOD_SERVICE);

                inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(),
                        0);
                inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
            }
        } catch (Exception ex) {

            ex.printStackTrace();
        }

    }

    /* Functions for Share button */
    private void shareRouteResults(String train,
                                   ArrayList<ArrivingTrainPlus> result) {

        // With no rows nothing is shared and no chooser opens.
        if (result == null || result.size() == 0) {

            return;
        }

        StringBuilder sb = new StringBuilder();

        sb.append("Shared via Indian Railways App. Download from https://app-download.example/railways");

        sb.append("\n");

        sb.append("\n");

        sb.append("Route for Train : " + train);

        sb.append("\n");

        // Each station adds a blank line, a "Station:" line (name or, if blank, code) and its
        // arrival/departure line; the distance line is left out.
        for (int i = 0; i < result.size(); i++) {

            ArrivingTrainPlus item = result.get(i);

            String stationName = item.getTrainName();

            if (stationName == null || stationName.trim().length() == 0)
                stationName = item.getSpecialTrainCode();

            sb.append("\n");

            sb.append("Station: " + stationName);

            sb.append("\n");

            sb.append(item.getArrivingTime());

            sb.append("\n");
        }

        shareResultsMessage(sb.toString(), train);
    }

    /**
     * Sends the text as a plain-text ACTION_SEND through a chooser titled "Share using"; only the
     * message goes into the intent.
     */
    private void shareResultsMessage(String message, String title) {

        Intent sendIntent = new Intent();

        sendIntent.setAction(Intent.ACTION_SEND);

        sendIntent.setType("text/plain");

        sendIntent.putExtra(Intent.EXTRA_TEXT, message);

        startActivity(Intent.createChooser(sendIntent, "Share using"));
    }

    /**
     * Shows a two-item dialog for the tapped station; the first item's label is built from the
     * input-box text and the station name.
     */
    @SuppressLint("InlinedApi")
    private void handleOnclickResultItem(final ArrivingTrainPlus at) {

        String stationName = at.getTrainName();

        if (stationName == null || stationName.trim().length() == 0)
            stationName = at.getSpecialTrainCode();

        String delayItem = etTrainCode.getText().toString() + "'s average delay @ " + stationName;

        CharSequence[] items = {delayItem, getString(R.string.train_route_more_info_dialog_item2)};

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        builder.setTitle(R.string.train_route_more_info_dialog_title);

        builder.setItems(items, new DialogInterface.OnClickListener() {

            @SuppressLint("NewApi")
            @Override
            public void onClick(DialogInterface dialog, int position) {

                // The station name is worked out again inside the listener because the local
                // variable outside is not final.
                String stnName = at.getTrainName();

                if (stnName == null || stnName.trim().length() == 0)
                    stnName = at.getSpecialTrainCode();

                switch (position) {

                    case 0:

                        // The train number is read from the input box at tap time, so editing the
                        // box after a search changes which train's trend is fetched.
                        GetTrainDelayDataWorker work = new GetTrainDelayDataWorker(getActivity(), etTrainCode.getText().toString().trim(),
                                at.getSpecialTrainCode(), stnName);
                        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.HONEYCOMB_MR1)
                            work.execute("");
                        else
                            work.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");

                        break;

                    case 1:

                        FragmentManager fm = getFragmentManager();

                        if (fm != null) {
                            FragmentTransaction ft = fm
                                    .beginTransaction();

                            Bundle bundle = new Bundle();

                            // TrainsArrivingFragment receives the station as "Name- CODE" under
                            // "stnCode".
                            bundle.putString("stnCode", stnName + "- "
                                    + at.getSpecialTrainCode());

                            TrainsArrivingFragment arrivingFragment = new TrainsArrivingFragment();
                            arrivingFragment.setArguments(bundle);

                            ft.replace(R.id.llFragmentReplace, arrivingFragment);

                            ft.addToBackStack(null);
                            ft.commit();
                        }

                        break;

                }

            }
        });

        builder.setCancelable(true);

        AlertDialog dialog = builder.create();

        dialog.show();

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        inflater.inflate(R.menu.train_routes_fragment_menu, menu);

    }

    /**
     * The history item opens RoutesHistory; its result comes back through onActivityResult under
     * REQUEST_CODE_HISTORY.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            case R.id.history:

                Intent intent = new Intent(getActivity(), RoutesHistory.class);

                startActivityForResult(intent, REQUEST_CODE_HISTORY);

                return true;

            default:

                return super.onOptionsItemSelected(item);

        }

    }

    // Interstitials section start

    private boolean isInterstitialsAdsCanBeShown() {

        SharedPreferences settings = PreferenceManager
                .getDefaultSharedPreferences(getActivity());

        // A counter stored under "inter_routes", starting at 1 and raised on every call. It
        // returns true only when the stored value is even: the first call reads 1 and returns
        // false, the second reads 2 and returns true, and so on.
        int counter = settings.getInt("inter_routes", 1);

        if (counter % 2 == 0) {
            settings.edit().putInt("inter_routes", counter + 1).commit();
            return true;
        }
        settings.edit().putInt("inter_routes", counter + 1).commit();
        return false;
    }

    private void registerInterstitialsListners(String screenName) {

        // Asks for a new interstitial only when MainActivity already holds one.
        if (((MainActivity) getActivity()).interstitialMain != null)
            ((MainActivity) getActivity()).requestNewInterstitialEpom();

    }

    @Override
    public void onBackPressed() {
    }

    /**
     * Delay-trend loader for one station: fetches or reuses the train's trend JSON, picks the
     * station by code, and opens RunningStatusTrendViewer when that station has data.
     */
    private class GetTrainDelayDataWorker extends AsyncTask<String, Void, Station> {

        Context context;

        String trainNo;

        String stnCode;

        String stationName;

        ProgressDialog pd;

        GetTrainDelayDataWorker(Context context, String trainNo, String stnCode, String stnName) {

            this.context = context;

            this.trainNo = trainNo;

            this.stnCode = stnCode;

            this.stationName = stnName;

            // Built in the constructor with getActivity(), so the task must be created while the
            // fragment is attached.
            pd = new ProgressDialog(getActivity());
            pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            pd.setMessage(getString(R.string.progress_dialog_please_wait_label));
            pd.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.progress_dialog_hide_button_label),
                    new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int which) {

                            dialog.dismiss();
                        }
                    });
        }

        @Override
        protected void onPreExecute() {

            pd.show();
        }

        @Override
        protected Station doInBackground(String... params) {

            Station stationData = null;

            // A trend of under 50 characters counts as missing and is fetched again. A longer one
            // is reused for every station of the same train.
            if (trainDelayInsightData == null || trainDelayInsightData.trim().length() < 50
                    || !trainNo.equals(trainDelayInsightTrainNo)) {


                // Both shared fields are written from the background thread; the train number is
                // stored so a trend is never reused for a different train.
                trainDelayInsightData = new TrendFetcher().fetchTrend(trainNo);
                trainDelayInsightTrainNo = trainNo;
            }

            try {

                // Stations are matched by code ignoring case; a missing code leaves stationData
                // null. A parse error, a null trend or a station without a code ends the same way
                // through the catch.
                TrendPojo pojo = new Gson().fromJson(trainDelayInsightData, TrendPojo.class);

                for (Station s : pojo.getStations()) {

                    if (s.getStationCode().equalsIgnoreCase(stnCode)) {
                        stationData = s;
                        break;

                    }

                }

            } catch (Exception e) {

            }

            return stationData;
        }

        @Override
        protected void onPostExecute(Station result) {

            if (pd != null) {

                try {

                    pd.dismiss();

                    // No station, or a station whose isDataAvail() is false, gives the error toast
                    // instead of opening the viewer.
                    if (result == null || !result.isDataAvail()) {
                        Toast.makeText(context,
                                R.string.delay_trend_screen_error_toast, Toast.LENGTH_SHORT).show();

                    } else {

                        Intent intent = new Intent(context, RunningStatusTrendViewer.class);

                        intent.putExtra("stationName", stationName);

                        intent.putExtra("trainNo", trainNo);

                        // The matched station is passed to the viewer as JSON, together with the
                        // station name and train number.
                        intent.putExtra("stationData", new Gson().toJson(result));

                        startActivity(intent);

                    }

                } catch (Exception e) {

                }
            }

        }
    }

}
