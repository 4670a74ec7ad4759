// Stand-in for Google Cloud Messaging registration (Google Play services): register() hands back
// a token made from the package name and the sender ids; nothing is sent anywhere.
package com.google.android.gms.gcm;

import android.content.Context;

import java.io.IOException;
import java.util.UUID;

public class GoogleCloudMessaging {

    private final String packageName;

    private GoogleCloudMessaging(Context context) {
        this.packageName = context.getPackageName();
    }

    public static GoogleCloudMessaging getInstance(Context context) {
        return new GoogleCloudMessaging(context);
    }

    /** The same package and senders always get the same token. */
    public String register(String... senderIds) throws IOException {
        // Never throws, unlike Play services with no service reachable.
        StringBuilder key = new StringBuilder(packageName);
        for (String senderId : senderIds) {
            key.append(':').append(senderId);
        }
        return "standin-" + UUID.nameUUIDFromBytes(key.toString().getBytes("UTF-8"));
    }
}
