/*
 * Lists the supported locale tags and maps each one to an English language name, with fixed
 * fallback text for any other tag.
 */
package com.pridevel.pridevel.utils;

import java.util.Arrays;
import java.util.List;

public class Languages {

  /**
   * Arrays.asList returns a fixed-size list: set works, but add or remove throws, even though the
   * field itself is final.
   */
  public static final List<String> supportedLocales = Arrays.asList(
      "da-DK",
      "nl-NL",
      "en-US",
      "fr-FR",
      "de-DE",
      "is-IS",
      "it-IT",
      "ja-JP",
      "ko-KR",
      "nb-NO",
      "pl-PL",
      "pt-PT",
      "ro-RO",
      "ru-RU",
      "es-ES",
      "sv-SE",
      "tr-TR",
      "cy-GB"
  );

  public static String getLanguageName(String locale){

    // A String switch calls hashCode, so a null locale throws NullPointerException. Matching is
    // exact and case-sensitive, so "en-us" falls through to the fallback.
    switch(locale){

      case "da-DK": return "Danish";
      case "nl-NL": return "Dutch";
      case "en-US": return "English";
      case "fr-FR": return "French";
      case "de-DE": return "German";
      case "is-IS": return "Icelandic";
      case "it-IT": return "Italian";
      case "ja-JP": return "Japanese";
      case "ko-KR": return "Korean";
      case "nb-NO": return "Norwegian";
      case "pl-PL": return "Polish";
      case "pt-PT": return "Portuguese";
      case "ro-RO": return "Romanian";
      case "ru-RU": return "Russian";
      case "es-ES": return "Spanish";
      case "sv-SE": return "Swedish";
      case "tr-TR": return "Turkish";
      case "cy-GB": return "Welsh";

      default: break;

    }

    // Reached for any tag not listed, including a valid one such as "en-GB".
    return "Language Not Supported";
  }
}
