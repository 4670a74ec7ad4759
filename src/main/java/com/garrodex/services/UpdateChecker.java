/*
 * Checks once, in the background, whether a newer build of the app is published, and if so posts a
 * notification that opens its store listing. Constructing UpdateChecker starts UpdateCheckTask at
 * once. The task downloads version JSON off the main thread, then compares its version ID with the
 * installed versionCode on the main thread. Network or parse failures end the check with no
 * notification.
 */
package com.garrodex.services;

import android.annotation.SuppressLint;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import androidx.core.app.NotificationCompat;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.gson.Gson;
import com.garrodex.GlobalClass;
import com.garrodex.R;
import com.ralterix.pojo.LatestVersionInfo;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class UpdateChecker {


    @SuppressLint("NewApi")
    public UpdateChecker(Context context) {
        // Devices above API 12 get the thread-pool executor, so the check runs alongside other
        // AsyncTasks rather than queued behind them; older ones use plain execute.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.HONEYCOMB_MR1) {
            new UpdateCheckTask(context).execute("");
        } else {
            new UpdateCheckTask(context).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
        }
    }

    class UpdateCheckTask extends AsyncTask<String, Void, LatestVersionInfo> {


        Context context;

        public UpdateCheckTask(Context context) {
            this.context = context;
        }

        protected LatestVersionInfo doInBackground(String... param) {
            return fetchLatestVersionInfo();

        }

        public int getCurrentVersionCode() {
            try {
                // Returns 0 when the package lookup fails, so any positive published version then
                // counts as newer.
                return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
                return 0;
            }
        }

        @Override
        protected void onPostExecute(LatestVersionInfo result) {
            checkVersion(result);
        }

        protected void checkVersion(LatestVersionInfo info) {

            // A null result means the download or parse failed, so nothing is shown.
            if (info == null) return;

            try {
                int latestVersionCode = info.getVersionID();
                int currentVersionCode = getCurrentVersionCode();

                // Only a strictly higher published version ID triggers the notification; an equal
                // or lower one does nothing. Any exception, such as one from a null description in
                // showUpdateNotification, is printed and swallowed.
                if (currentVersionCode < latestVersionCode) {
                    showUpdateNotification(info.getDescp());

                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        @Override
        protected void onPreExecute() {

        }

        private void showUpdateNotification(String description) {

            NotificationManager notificationManager = (NotificationManager) context.getSystemService(context.NOTIFICATION_SERVICE);

            // The current time in milliseconds, cast to int, serves only as the PendingIntent
            // request code, so each notification gets its own pending intent.
            int notificationId = (int) System.currentTimeMillis();
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("market://details?id=com.garrodex"));

            PendingIntent resultPendingIntent;


            resultPendingIntent = PendingIntent.getActivity(context, notificationId, intent, 0);


            description = description.concat("\n\nClick here to update now.");

            // Report the update notification to Google Analytics
            Tracker tracker = ((GlobalClass)context.getApplicationContext()).getTracker();
            tracker.setScreenName("New update notification");
            tracker.send(new HitBuilders.AppViewBuilder().build());


            NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                    .setSmallIcon(getNotificationIcon())
                    .setContentTitle("Indian Railways Update")
                    .setStyle(new NotificationCompat.BigTextStyle()
                            .bigText(description))
                    .setContentText(description)
                    ;
            builder.setAutoCancel(true);
            builder.setContentIntent(resultPendingIntent);


            // The notification ID is fixed at 1, so a later update notice replaces an earlier one
            // instead of stacking.
            notificationManager.notify(1, builder.build());
        }

        private int getNotificationIcon() {
            // From Lollipop on, a separate drawable is used; older versions get the launcher icon.
            boolean whiteIcon = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP);
            return whiteIcon ? R.drawable.notify_icon_lolipop : R.drawable.ic_launcher;
        }

        /**
         * Runs on the background thread and returns null on any network or JSON error, which
         * checkVersion treats as no update.
         */
        private LatestVersionInfo fetchLatestVersionInfo() {
            LatestVersionInfo resultObj = null;

            try {

                HttpClient httpclient = new DefaultHttpClient();
                HttpGet httpget;
                httpget = new HttpGet("http://updates.example/AndroidAppAlert/VersionData/data.txt");
                HttpResponse response = httpclient.execute(httpget);
                HttpEntity resEntity = response.getEntity();
                String resultStr = EntityUtils.toString(resEntity);
                Gson gson = new Gson();
                resultObj = gson.fromJson(resultStr, LatestVersionInfo.class);

            } catch (Exception e) {
                e.printStackTrace();
            }
            return resultObj;
        }


    }
}
