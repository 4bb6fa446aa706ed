package com.pridevel.pridevel.application;

import ac.topgrade.android.course.R;

import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.os.Build;

import androidx.multidex.MultiDexApplication;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.InterstitialAd;
import com.pridevel.pridevel.database2.DatabaseHelper;
import com.pridevel.pridevel.database.PlayerStore;
import com.pridevel.pridevel.data.SyncController;

/**
 * Sets up the shared database helper, the first sync, ads and default preferences once per
 * process.
 */
public class MainApplication extends MultiDexApplication {

    public static DatabaseHelper dataManager;
    public static InterstitialAd adManager;

    private SyncController syncController = new SyncController();

    // Editor used to write the default settings
    SharedPreferences.Editor preferencesEditor;

    // The reference to the preferences file as a whole
    private SharedPreferences preferences;

    @Override
    public void onCreate() {
        super.onCreate();

        // Stored in a static field, so every component shares this single instance.
        dataManager = new DatabaseHelper(getBaseContext());

        // Starts the token check and course load in the background before the rest of onCreate
        // runs.
        syncController.sync(getBaseContext());

        adManager = new InterstitialAd(this);

        Resources resources = getResources();

        // Initialize the Mobile Ads SDK.
        MobileAds.initialize(this, resources.getString(R.string.ADMOB_APP_ID));

        adManager.setAdUnitId(resources.getString(R.string.ADMOB_AD_UNIT_ID));
        adManager.loadAd(new AdRequest.Builder().build());

        // Retrieve the preferences
        preferences = getApplicationContext().getSharedPreferences("PrideVelPreferences", MODE_PRIVATE);

        // Check if settings exist
        if(!preferences.contains("wordByWordHighlight")) {

            // If we dont, create them using an editor object...

            // 1) Get an editor to modify the preferences file
            preferencesEditor = preferences.edit();

            // Word highlighting defaults to on only on Android 8.0 (API 26) and later.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                preferencesEditor.putBoolean("wordByWordHighlight", true);
            } else {
                preferencesEditor.putBoolean("wordByWordHighlight", false);
            }

            // 2) Save changes made to the preferences file
            preferencesEditor.commit();
        }

        // Check if settings exist
        if(!preferences.contains("audioPlayButtonShow")) {

            // If we dont, create them using an editor object...

            // 1) Get an editor to modify the preferences file
            preferencesEditor = preferences.edit();

            preferencesEditor.putBoolean("audioPlayButtonShow", true);

            // 2) Save changes made to the preferences file
            preferencesEditor.commit();
        }

        // Check if settings exist
        if(!preferences.contains("languageEditSettings")) {

            // If we dont, create them using an editor object...

            // 1) Get an editor to modify the preferences file
            preferencesEditor = preferences.edit();

            preferencesEditor.putBoolean("languageEditSettings", false);

            // 2) Save changes made to the preferences file
            preferencesEditor.commit();
        }

        // Logs the professional-access status on every launch.
        PlayerStore.logProfessionalStatus(this, PlayerStore.hasProfessionalAccess(getApplicationContext()));
        Cursor cursor = PlayerStore.getCurrentPlayerCursor();
        if (cursor != null) {
            // An empty cursor skips the logging. getColumnIndex returns -1 if the column is
            // missing.
            if (cursor.moveToFirst()) {
                PlayerStore.logAnonymousId(this, cursor.getString(cursor.getColumnIndex("player_remote_id")));
            }
            // Closed whenever it is non-null, whether or not a row was read.
            cursor.close();
        }
    }
}
