package com.pridevel.pridevel.sceneOnlineResources;

import static org.junit.Assert.*;

import com.pridevel.pridevel.database.PlayerStore;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PrefsProbeTest {
    @Test public void a() {
        assertFalse(PlayerStore.hasProfessionalAccess(OnlineTestSupport.context()));
        OnlineTestSupport.setPurchased();
        assertTrue(PlayerStore.hasProfessionalAccess(OnlineTestSupport.context()));
    }
    @Test public void b() {
        System.out.println("PROBE b: " + PlayerStore.hasProfessionalAccess(OnlineTestSupport.context()));
        System.out.println("PROBE b ctx: " + OnlineTestSupport.context().getSharedPreferences("PrideVelPreferences", 0).getBoolean("userHasPurchasedProfessionalUpgrade", false));
    }
}
