/*
 * Rebuilds one fixed string by Base64-decoding three literal parts as UTF-8 and joining them with
 * hyphens.
 */
package com.pridevel.pridevel.utils;

import android.os.Build;
import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;

public class ConfigStrings {

  private static String decodeBase64(String str){
    String value = "";

    byte[] data2 = Base64.decode(str, Base64.DEFAULT);
    // StandardCharsets needs API 19. Older versions name the charset by string; every Java
    // platform supports UTF-8, so the empty catch is not reached in practice.
    if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ){
      value = new String(data2, StandardCharsets.UTF_8);
    }else{
      try{
        value =  new String(data2, "UTF-8");
      }catch (UnsupportedEncodingException e){
      }
    }

    return value;
  }

  public static String separator(){
    return "-";
  }

  // Joins the decoded parts with separators
  public static String buildString(){
    // The parts are decoded again on each call, and nothing is cached.
    return decodeBase64("QUl6YVN5Q1VXazlrMUg=") + separator() + decodeBase64("Q3VB") + separator() +decodeBase64("dHFhU1FFNkR5dzhMaDlCZGRLS3c=");
  }
}
