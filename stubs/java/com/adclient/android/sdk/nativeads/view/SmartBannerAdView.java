// Stand-in for the Epom AdClient SDK banner: an empty FrameLayout (no size, shows nothing) that never loads.
package com.adclient.android.sdk.nativeads.view;

import android.content.Context;
import android.widget.FrameLayout;

import com.adclient.android.sdk.type.ParamsType;

import java.util.Map;

public class SmartBannerAdView extends FrameLayout {

    public interface SmartBannerAdViewListener {
        void onBannerLoading(SmartBannerAdView view, boolean isLoaded, String message);

        void onBannerRefreshed(SmartBannerAdView view, String message);

        void onBannerImpression(SmartBannerAdView view);

        void onBannerFailed(SmartBannerAdView view, String message);

        void onBannerClicked(SmartBannerAdView view);
    }

    public SmartBannerAdView(Context context) {
        super(context);
    }

    public void setConfiguration(Map<ParamsType, Object> configuration) {
    }

    public void setAdSize(AdSize adSize) {
    }

    /** Nothing is requested, so the listener is not kept: it would hear nothing. */
    public void setListener(SmartBannerAdViewListener listener) {
    }

    public void load() {
    }

    public void pause() {
    }

    public void resume() {
    }

    public void destroy() {
    }
}
