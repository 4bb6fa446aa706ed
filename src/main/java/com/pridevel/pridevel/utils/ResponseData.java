package com.pridevel.pridevel.utils;

import java.io.InputStream;

/**
 * Plain holder. stream is null and sampleRate is 0 until a caller fills them.
 */
public class ResponseData {
  public int sampleRate;
  public InputStream stream;
}
