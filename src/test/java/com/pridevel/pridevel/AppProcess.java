package com.pridevel.pridevel;

import android.content.Context;

import com.pridevel.pridevel.database.PlayerStore;
import com.pridevel.pridevel.sceneOnlineResources.OnlineResourcesActivity;
import com.pridevel.pridevel.utils.DialogHelper;

import java.lang.reflect.Field;

/**
 * Robolectric gives each test a new application but keeps the app's statics for the whole run, as
 * one long process would. A test that needs a freshly started process clears them with reset().
 */
public final class AppProcess {

    /**
     * Forgets PlayerStore's cached preferences (so the test's own, unpaid ones are read), the
     * online screen's repository (built for an earlier test's backend) and DialogHelper's
     * "dialog shown" marks (cleared only when a dialog is dismissed).
     */
    public static void reset() throws ReflectiveOperationException {
        set(PlayerStore.class, "prefs", null);
        set(OnlineResourcesActivity.class, "resourceSyncer", null);
        for (String shown : new String[]{"cloudDialogShown", "contactDialogShown", "resourceDialogShown"}) {
            set(DialogHelper.class, shown, false);
        }
    }

    /** The purchase, set by the test's own call as a bought upgrade would set it. */
    public static void setPurchased(Context context) {
        context.getSharedPreferences("PrideVelPreferences", Context.MODE_PRIVATE).edit()
                .putBoolean("userHasPurchasedProfessionalUpgrade", true).commit();
    }

    private static void set(Class<?> type, String name, Object value) throws ReflectiveOperationException {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }
}
