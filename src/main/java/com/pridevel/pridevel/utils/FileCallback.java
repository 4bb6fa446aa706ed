/*
 * Receives the saved recording from AudioRecorder, either after Save or when the size limit is
 * reached.
 */
package com.pridevel.pridevel.utils;

import java.io.File;

public interface FileCallback {
  public void onFileReady(File file);
}
