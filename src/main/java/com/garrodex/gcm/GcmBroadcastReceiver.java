package com.garrodex.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ralterix.pnr.manager.PNRTracker;

/**
 * Receives the push messages this app registered for (GCM, permission C2D_MESSAGE). The tracking
 * server pushes when a tracked PNR may have changed, so every tracked PNR is checked again.
 */
public class GcmBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // The message content is not read, so any push triggers a full check. The application
        // context is passed because the receiver's own context is short-lived.
        new PNRTracker().checkPNRsforChanges(context.getApplicationContext());
    }
}
