// Stand-in for the Epom AdClient SDK interstitial: never loads (isAdLoaded() stays false), shows nothing.
package com.adclient.android.sdk.view;

import android.app.Activity;

import com.adclient.android.sdk.listeners.ClientAdListener;

public class AdClientInterstitial extends AbstractAdClientView {

    private ClientAdListener listener;

    public AdClientInterstitial(Activity activity) {
    }

    public void addClientAdListener(ClientAdListener listener) {
        this.listener = listener;
    }

    /** Nothing is requested, so the listener hears nothing. */
    public void load() {
    }

    public void show() {
    }

    public void pause() {
    }

    public void resume() {
    }

    public void destroy() {
        listener = null;
    }
}
