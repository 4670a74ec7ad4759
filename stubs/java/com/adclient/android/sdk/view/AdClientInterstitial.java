// Stand-in for the Epom AdClient SDK interstitial: never loads (isAdLoaded() stays false), shows nothing.
package com.adclient.android.sdk.view;

import android.app.Activity;

import com.adclient.android.sdk.listeners.ClientAdListener;

public class AdClientInterstitial extends AbstractAdClientView {

    public AdClientInterstitial(Activity activity) {
    }

    /** Nothing is requested, so the listener is not kept: it would hear nothing. */
    public void addClientAdListener(ClientAdListener listener) {
    }

    public void load() {
    }

    public void show() {
    }

    public void pause() {
    }

    public void resume() {
    }

    public void destroy() {
    }
}
