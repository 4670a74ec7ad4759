// Stand-in for the Epom AdClient SDK banner: an empty FrameLayout (no size, shows nothing) that never loads.
package com.adclient.android.sdk.nativeads.view;

import android.content.Context;
import android.widget.FrameLayout;

import com.adclient.android.sdk.type.ParamsType;

import java.util.HashMap;
import java.util.Map;

public class SmartBannerAdView extends FrameLayout {

    public interface SmartBannerAdViewListener {
        void onBannerLoading(SmartBannerAdView view, boolean isLoaded, String message);

        void onBannerRefreshed(SmartBannerAdView view, String message);

        void onBannerImpression(SmartBannerAdView view);

        void onBannerFailed(SmartBannerAdView view, String message);

        void onBannerClicked(SmartBannerAdView view);
    }

    private final Map<ParamsType, Object> configuration = new HashMap<ParamsType, Object>();
    private AdSize adSize;
    private SmartBannerAdViewListener listener;

    public SmartBannerAdView(Context context) {
        super(context);
    }

    public void setConfiguration(Map<ParamsType, Object> configuration) {
        this.configuration.clear();
        this.configuration.putAll(configuration);
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public void setListener(SmartBannerAdViewListener listener) {
        this.listener = listener;
    }

    /** Nothing is requested, so the listener hears nothing. */
    public void load() {
    }

    public void pause() {
    }

    public void resume() {
    }

    public void destroy() {
        listener = null;
    }
}
