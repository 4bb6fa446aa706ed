/*
 * Returns the last path segment with any query removed, e.g. "a/b/c.mp3?v=1" gives "c.mp3"; if
 * nothing matches, the input comes back unchanged.
 */
package com.pridevel.pridevel.utils;

public class UrlUtils {

  public static String getFileNameFromUrl(String url) {
    return url.replaceFirst(".*/([^/?]+).*", "$1");
  }
}
