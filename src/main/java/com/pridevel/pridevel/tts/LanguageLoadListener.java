/*
 * Receives the locales the speech engine offers once they are known.
 */
package com.pridevel.pridevel.tts;

import android.content.Context;

import java.util.ArrayList;
import java.util.Locale;

public interface LanguageLoadListener {
    void onLanguagesLoaded(Context context, ArrayList<Locale> locales);
}
