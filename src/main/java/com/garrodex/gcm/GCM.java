package com.garrodex.gcm;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.util.UUID;

/**
 * Registers the app for push messages once and keeps the token in the "ralterix" preferences under
 * "registration_id", where the PNR tracking requests read it. Until a token is stored, those
 * requests fall back to getUUID.
 */
public class GCM {

    /**
     * Sender id of the push project.
     */
    private static final String SENDER_ID = "YOUR_GCM_SENDER_ID";

    private static final String PREFS_NAME = "ralterix";
    private static final String PROPERTY_REG_ID = "registration_id";
    /**
     * The id is kept under its own key, so it stays after a registration succeeds.
     */
    private static final String PROPERTY_UUID = "uuid";

    private Context context;

    /**
     * Starts a registration in the background when no token is stored yet; otherwise does nothing.
     */
    public GCM(Context context) {
        // The application context is kept because the background task can outlive the caller.
        this.context = context.getApplicationContext();
        SharedPreferences prefs = this.context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // An empty value, whether stored or the default, means there is no token yet.
        if (prefs.getString(PROPERTY_REG_ID, "").isEmpty()) {
            new RegisterTask().execute();
        }
    }

    /**
     * A random id made on first use and kept in the "ralterix" preferences, so it stays the same for
     * this install.
     */
    public static String getUUID(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String uuid = prefs.getString(PROPERTY_UUID, "");
        if (uuid.isEmpty()) {
            uuid = UUID.randomUUID().toString();
            // commit writes at once, so later calls in this install read the same id.
            prefs.edit().putString(PROPERTY_UUID, uuid).commit();
        }
        return uuid;
    }

    private class RegisterTask extends AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... params) {
            try {
                // register is a blocking network call, which is why it runs on the background
                // thread.
                return GoogleCloudMessaging.getInstance(context).register(SENDER_ID);
            } catch (Exception e) {
                e.printStackTrace();
                // Any failure becomes null, and onPostExecute stores nothing for it.
                return null;
            }
        }

        @Override
        protected void onPostExecute(String registrationId) {
            // A failed registration stores nothing, so the next GCM instance tries again.
            if (registrationId != null && registrationId.length() > 0) {
                context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit()
                        .putString(PROPERTY_REG_ID, registrationId).commit();
            }
        }
    }
}
