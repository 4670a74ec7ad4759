/*
 * Lets the user pick a train number from a local train database and lists the delay trend of each
 * station for that train. onCreateView opens TrainsDb and StationsDb, fills an autocomplete with
 * train numbers and hides the check button. Picking a suggestion clears the list and calls
 * fetchTrend, which starts a TrainTrendTask. The task downloads and parses the trend JSON off the
 * UI thread, then installs a StationTrendAdapter whose card taps come back to the task and open
 * RunningStatusTrendViewer for that station. StationsDb stays open for name lookups.
 */
package com.garrodex.insights.delay_trend_screen;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.gson.Gson;
import com.garrodex.GlobalClass;
import com.garrodex.MainActivity;
import com.garrodex.R;
import com.garrodex.SearchTrainsActivity;
import com.garrodex.insights.RunningStatusTrendViewer;
import com.garrodex.insights.TrendFetcher;
import com.garrodex.insights.pojos.Station;
import com.garrodex.insights.pojos.TrendPojo;
import com.ralterix.db.StationsDb;
import com.ralterix.db.TrainsDb;

import java.util.ArrayList;
import java.util.List;

public class TrainDelayTrendInsightsFragment extends Fragment implements View.OnClickListener{

    View rootView;
    AutoCompleteTextView trainNumberInput;
    private Button checkButton;
    private StationTrendAdapter trendAdapter;
    private StationsDb stationsDb;

    private ProgressDialog progressDialog;
    private RecyclerView recyclerView;
    private Tracker tracker;

    /**
     * Backing list for the autocomplete adapter, filled from TrainsDb.selectAll.
     */
    ArrayList<String> trainNumbers = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.train_delay_insights_fragment,container,false);
        trainNumberInput = (AutoCompleteTextView) rootView.findViewById(R.id.etTrainNumber);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        checkButton = (Button)rootView.findViewById(R.id.btnCheck);
        // With the button hidden, picking a suggestion is what starts a fetch.
        checkButton.setVisibility(View.GONE);
        //init analytics
        tracker = ((GlobalClass) getActivity().getApplicationContext()).getTracker();
        // The application context must be a GlobalClass or the cast throws. The tracker is kept
        // for the event that fetchTrend sends.
        tracker.setScreenName("Train Delay Trend Insights Fragment");
        tracker.send(new HitBuilders.AppViewBuilder().build());
        //init train num input
        final TrainsDb database = new TrainsDb(getActivity());
        stationsDb = new StationsDb(getActivity());
        try{
            database.createDataBase();
            database.openDataBase();
            stationsDb.createDataBase();
            stationsDb.openDataBase();
            // The list outlives the view, so a recreated view fills it afresh.
            trainNumbers.clear();
            trainNumbers.addAll(database.selectAll());
            ArrayAdapter<String> trainNumsAdapter = new ArrayAdapter<String>(this.getActivity(), android.R.layout.simple_dropdown_item_1line, trainNumbers);
            trainNumberInput.setAdapter(trainNumsAdapter);
            // A threshold of 1 shows suggestions after the first typed character.
            trainNumberInput.setThreshold(1);
        }catch (Exception e){
            // A failed database step is only logged; the view is still returned, possibly with no
            // suggestions.
            e.printStackTrace();
        }finally {
            database.close();
        }
        trainNumberInput.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String trainNo = trainNumbers.get(position);

                // An empty adapter with a do-nothing listener replaces the previous train's list
                // at once, so old stations are not shown while the new fetch runs.
                trendAdapter = new StationTrendAdapter(new ArrayList<Station>(),getActivity(), new StationClickListener() {
                    @Override
                    public void onStationClick(int pos, Station station, StationTrendAdapter.StationViewHolder holder) {
                    }
                }, stationsDb);

                recyclerView.setAdapter(trendAdapter);

                InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(trainNumberInput.getApplicationWindowToken(), 0);

                // fetchTrend reads the text field, which the selected suggestion has already
                // filled.
                fetchTrend();
            }
        });

        //Set action bar title
        ((MainActivity) getActivity()).getSupportActionBar().setTitle(R.string.train_delay_trend_insights_fragment_title);

        return rootView;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btnCheck:
                fetchTrend();
                break;
            case R.id.btnWhat:
                Intent intent = new Intent(getActivity(), SearchTrainsActivity.class);
                startActivityForResult(intent, 103);
                break;

        }
    }

    private void fetchTrend() {
        hideKeyboard();

        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage(getString(R.string.progress_dialog_please_wait_label));
        progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.progress_dialog_hide_button_label),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        // The event is sent on every attempt, including one with an empty field that is then
        // rejected.
        tracker.send(new HitBuilders.EventBuilder()
                .setCategory("Train Delay Trend Insights")
                .setAction("Hit Get Trend")
                .setLabel("Train Delay Trend Insights Fragment")
                .setValue(1)
                .build());


        // Whitespace-only input counts as empty and gives a toast. Otherwise the untrimmed text
        // goes to the task, which cuts it down to a train number.
        if (trainNumberInput.getText().toString().trim().length() != 0) {
            TrainTrendTask trendTask = new
                    TrainTrendTask(getActivity(), trainNumberInput.getText().toString());
            // Same version split as StationTrendLoader.execute: executeOnExecutor needs API 11,
            // and the explicit thread pool keeps this task from queueing behind other AsyncTasks.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.HONEYCOMB_MR1) {
                trendTask.execute("");
            }else{
                trendTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
            }
        } else {
            //train number not supplied
            Toast.makeText(getActivity(), R.string.train_route_train_no_error_toast_message, Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Hide the keyboard from the screen
     */
    private void hideKeyboard(){
        // Failures are only logged, so the fetch goes on with the keyboard still showing.
        try {
            FragmentActivity fragmentActivity = getActivity();
            // No activity means the fragment is detached, so there is nothing to hide.
            if (fragmentActivity == null)
                return;

            View v = fragmentActivity.getCurrentFocus();
            // With nothing focused there is no window token, and the keyboard is left as is.
            if (v != null) {
                InputMethodManager imm = (InputMethodManager) fragmentActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Fetches and parses one train's trend, then installs the adapter with itself as the click
     * listener. A tap then reaches onStationClick with this task's trainNo and context.
     */
    private class TrainTrendTask extends AsyncTask<String, Void, List<Station>> implements StationClickListener{
        ProgressDialog progressDialog;
        Context context;
        String trainNo;

        /**
         * Starts null, so fetchStations always downloads on the task's single run.
         */
        String cachedJson;

        TrainTrendTask(Context context, String trainNo) {
            this.context = context;
            // Keeps the text before the first whitespace character, so "12345 Express" becomes
            // "12345".
            this.trainNo = trainNo.split("\\s")[0];

            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setMessage(getString(R.string.progress_dialog_please_wait_label));
            progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.progress_dialog_hide_button_label),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });

        }

        protected void onPreExecute() {
            progressDialog.show();
        }

        /**
         * Runs on the worker thread. On a network failure TrendFetcher returns an empty string,
         * Gson parses it to null, getStations throws and the catch returns null. An empty station
         * list is passed on and gives an empty screen without a toast.
         */
        protected List<Station> fetchStations(String... api) {
            if (cachedJson==null || cachedJson.trim().length()<50) {
                cachedJson = new TrendFetcher().fetchTrend(trainNo);
            }
            try {
                return new Gson().fromJson(cachedJson,TrendPojo.class).getStations();
            }catch (Exception e){
                e.printStackTrace();
                return null;
            }
        }

        protected void showStations(List<Station> stations){
            // The constructor always builds the dialog, so this check passes. Hide does not cancel
            // the task, so results still arrive after the dialog is hidden.
            if (progressDialog!=null) {
                try {
                    progressDialog.dismiss();
                    if (stations != null) {
                        // The task itself is the listener, wiring card taps to onStationClick
                        // below.
                        trendAdapter = new StationTrendAdapter(stations, getActivity(), this, stationsDb);
                        recyclerView.setAdapter(trendAdapter);
                    } else {
                        Toast.makeText(context, R.string.train_delay_trend_insights_train_error, Toast.LENGTH_SHORT).show();
                    }
                }catch (Exception e){
                    e.printStackTrace();
                    // Any exception while installing the list ends in the same error toast as a
                    // null result.
                    Toast.makeText(context, R.string.train_delay_trend_insights_train_error, Toast.LENGTH_SHORT).show();
                }
            }
        }

        @Override
        protected List<Station> doInBackground(String... params) {
            return fetchStations(params);
        }

        @Override
        protected void onPostExecute(List<Station> result) {
            showStations(result);
        }

        @Override
        public void onStationClick(int pos, Station station, StationTrendAdapter.StationViewHolder holder) {
            Intent intent = new Intent(context, RunningStatusTrendViewer.class);
            String stationCode = station.getStationCode();
            try{
                // Looks up the display name for the code, keeping the code if the lookup throws;
                // the viewer uses it in its title text.
                stationCode = stationsDb.selectByCode(stationCode);
            }catch (Exception e){
                e.printStackTrace();
            }
            intent.putExtra("stationName", stationCode);
            intent.putExtra("trainNo", trainNo);
            // These three extras are the keys RunningStatusTrendViewer reads; the station travels
            // as Gson JSON and is parsed back there.
            intent.putExtra("stationData", new Gson().toJson(station));
            // Fragment.startActivity requires the fragment to still be attached when the card is
            // tapped.
            startActivity(intent);
        }
    }
}
