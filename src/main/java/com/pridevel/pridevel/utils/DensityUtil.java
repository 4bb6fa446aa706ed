package com.pridevel.pridevel.utils;

import android.content.res.Resources;

public class DensityUtil {
  /**
   * Converts density-independent pixels to pixels at the screen's density, rounded to the nearest
   * pixel.
   */
  public static int dpToPx(int dp) {
    return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
  }
}
