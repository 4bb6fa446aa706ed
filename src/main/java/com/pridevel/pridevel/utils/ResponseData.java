package com.pridevel.pridevel.utils;

import java.io.InputStream;

/**
 * Plain holder. stream is null and responseCode is 0 until a caller fills them.
 */
public class ResponseData {
  public int responseCode;
  public InputStream stream;
}
