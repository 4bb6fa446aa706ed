/*
 * Receives word ranges to highlight in a TextView during speech, and clears them.
 */
package com.pridevel.pridevel.tts;

import android.widget.TextView;

public interface HighlightCallback {
    void highlightRange(TextView view, int startIndex, int endIndex, int frame);

    void clearHighlight(TextView view);
}
