package com.google.android.youtube.player;

import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the thumbnail loader of the YouTube Android Player API, which no registry serves.
 * It fetches nothing: setVideo shows a plain play sign as the thumbnail and then reports the video
 * to the listener on the main thread, so a listener set after setVideo still hears of it.
 */
public class YouTubeThumbnailLoader {

    public enum ErrorReason {
        NETWORK_ERROR
    }

    public interface OnThumbnailLoadedListener {
        void onThumbnailLoaded(YouTubeThumbnailView view, String videoId);

        void onThumbnailError(YouTubeThumbnailView view, ErrorReason errorReason);
    }

    private final YouTubeThumbnailView view;
    private OnThumbnailLoadedListener listener;

    YouTubeThumbnailLoader(YouTubeThumbnailView view) {
        this.view = view;
    }

    public void setOnThumbnailLoadedListener(OnThumbnailLoadedListener listener) {
        this.listener = listener;
    }

    /** Frees the loader; a released loader reports nothing more. */
    public void release() {
        listener = null;
    }

    public void setVideo(final String videoId) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                view.setImageResource(android.R.drawable.ic_media_play);
                if (listener != null) listener.onThumbnailLoaded(view, videoId);
            }
        });
    }
}
