/*
 * Fetches one train's delay trend in the background and opens the chart screen for one station of
 * it. The constructor builds a StationFetchTask with a spinner dialog, and execute starts it. The
 * worker thread downloads the trend JSON through TrendFetcher and picks the station matching
 * stationCode. Back on the UI thread the dialog is dismissed, and either RunningStatusTrendViewer
 * starts with the station as JSON or a toast is shown.
 */
package com.garrodex.insights;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.widget.Toast;

import com.google.gson.Gson;
import com.garrodex.insights.pojos.Station;
import com.garrodex.insights.pojos.TrendPojo;

import java.util.List;

public class StationTrendLoader{

    StationFetchTask fetchTask;
    /**
     * Text whose trimmed length is under 50 characters, such as a failed fetch's empty result,
     * counts as missing and triggers a new download.
     */
    String cachedJson = "";

    @SuppressLint("NewApi")
    public StationTrendLoader(Context context, String trainNo, String stationCode, String stationName) {
        fetchTask = new StationFetchTask(context,trainNo, stationCode, stationName);
    }

    @SuppressLint("NewApi")
    public void execute() {
        // An AsyncTask can execute only once, so a loader supports a single execute call.
        // executeOnExecutor needs API 11, and the thread pool avoids the serial default of newer
        // versions.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.HONEYCOMB_MR1) {
            fetchTask.execute("");
        }else{
            fetchTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
        }
    }

    private class StationFetchTask extends AsyncTask<String, Void, Station> {
        ProgressDialog progressDialog;
        Context context;
        String trainNo;
        String stationCode;
        String stationName;

        StationFetchTask(Context context, String trainNo, String stationCode, String stationName) {
            this.context = context;
            this.trainNo = trainNo;
            this.stationCode = stationCode;
            this.stationName = stationName;

            progressDialog = new ProgressDialog(context);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setMessage("Please Wait...");
            // Hide only dismisses the dialog; the fetch goes on and its result is still handled.
            progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Hide",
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
         * Runs on the worker thread and returns the first station whose code matches ignoring
         * case. No match, a parse failure or a missing station list gives null.
         */
        protected Station fetchStation(String... api) {
            if (cachedJson==null || cachedJson.trim().length()<50) {
                cachedJson = new TrendFetcher().fetchTrend(trainNo);
            }
            try {
                List<Station> stations = new Gson().fromJson(cachedJson,TrendPojo.class).getStations();
                for (Station station : stations) {
                    if (station.getStationCode().equalsIgnoreCase(stationCode)) {
                        return station;
                    }
                }

                return null;
            }catch (Exception e){
                return null;
            }
        }

        protected void showResult(Station station){
            if (progressDialog!=null) {
                try {
                    progressDialog.dismiss();
                    // The viewer opens only for a found station that reports data, and anything
                    // else gives the toast. Exceptions here are swallowed.
                    if (station != null && station.isDataAvail()) {
                        Intent intent = new Intent(context, RunningStatusTrendViewer.class);
                        intent.putExtra("stationName", stationName);
                        intent.putExtra("trainNo", trainNo);
                        intent.putExtra("stationData", new Gson().toJson(station));
                        context.startActivity(intent);
                    }else{
                        Toast.makeText(context,"Data unavailable for the station",Toast.LENGTH_SHORT).show();
                    }
                }catch (Exception e){
                }
            }
        }

        @Override
        protected Station doInBackground(String... params) {
            return fetchStation(params);
        }

        @Override
        protected void onPostExecute(Station result) {
            showResult(result);
        }

    }
}
