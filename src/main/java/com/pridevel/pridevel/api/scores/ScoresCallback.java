/*
 * Reports the outcome of a scores request: the HTTP status code, or -1 when no response arrived.
 */
package com.pridevel.pridevel.api.scores;

import android.content.Context;

public interface ScoresCallback {

    void onResult(Context context, int responseCode);
}
