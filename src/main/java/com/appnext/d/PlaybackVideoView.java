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
public final class PlaybackVideoView extends VideoView {

    public PlaybackVideoView(final Context context) {
        super(context);
    }

    public PlaybackVideoView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public PlaybackVideoView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * This is only callable on API 21 and up, where VideoView has the four-argument constructor.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public PlaybackVideoView(final Context context, final AttributeSet attrs, final int defStyleAttr,
                           final int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Listener for play and pause calls; null means none is notified, so both overrides check it
     * first.
     */
    private PlaybackListener playbackListener;

    /**
     * Notifies only after the base pause has run, so the listener sees the paused state.
     */
    @Override
    public final void pause() {
        // The base pause always runs, with or without a listener.
        super.pause();
        if (playbackListener != null) {
            playbackListener.onPause();
        }
    }

    /**
     * Notifies only after the base start has run; a start call from inside onPlay would notify
     * again.
     */
    @Override
    public final void start() {
        super.start();
        if (playbackListener != null) {
            playbackListener.onPlay();
        }
    }

    /**
     * Sets the listener that is notified when playback is paused or started.
     */
    public final void setPlaybackListener(final PlaybackListener playbackListener) {
        // Replaces any earlier listener; passing null stops notifications.
        this.playbackListener = playbackListener;
    }

    /**
     * Represents a playback listener which listen to playback commands from
     * the system and triggers the relevant plays back events.
     */
    public interface PlaybackListener {
        /**
         * Called after start has run, each time start is called.
         */
        void onPlay();

        /**
         * Called after pause has run, each time pause is called.
         */
        void onPause();
    }


}
