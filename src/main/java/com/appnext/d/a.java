package com.appnext.d;

import android.content.Context;
import android.os.Build;
import androidx.annotation.RequiresApi;
import android.util.AttributeSet;
import android.widget.VideoView;

/**
 * A dedicated implementation of {@link VideoView} for specifying a more precise
 * control of the video playback.
 */
public final class a extends VideoView {

    public a(final Context context) {
        super(context);
    }

    public a(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public a(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public a(final Context context, final AttributeSet attrs, final int defStyleAttr,
                           final int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Listener for play and pause calls; null means none is notified, so both overrides check it
     * first.
     */
    private a_2 ng;

    /**
     * Notifies only after the base pause has run, so the listener sees the paused state.
     */
    @Override
    public final void pause() {
        super.pause();
        if (ng != null) {
            ng.onPause();
        }
    }

    /**
     * Notifies only after the base start has run; a start call from inside onPlay would notify
     * again.
     */
    @Override
    public final void start() {
        super.start();
        if (ng != null) {
            ng.onPlay();
        }
    }

    /**
     * Sets the listener that is notified when playback is paused or started.
     */
    public final void a(final a_2 ng) {
        // Replaces any earlier listener; passing null stops notifications.
        this.ng = ng;
    }

    /**
     * Represents a playback listener which listen to playback commands from
     * the system and triggers the relevant plays back events.
     */
    public interface a_2 {
        void onPlay();

        void onPause();
    }


}
