package com.google.android.youtube.player;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

/**
 * Stand-in for the standalone player of the YouTube Android Player API, which no registry serves.
 * Only the member the app calls: an Intent that views the video's watch page, naming the video in
 * its address.
 */
public class YouTubeStandalonePlayer {

    public static Intent createVideoIntent(Activity activity, String developerKey, String videoId,
                                           int timeMillis, boolean autoplay, boolean lightboxMode) {
        return new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://www.youtube.com/watch?v=" + videoId + "&t=" + timeMillis / 1000));
    }
}
