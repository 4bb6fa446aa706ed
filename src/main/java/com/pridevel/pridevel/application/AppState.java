/*
 * Fixed feature switches: each static getter returns a constant Boolean, and only the first
 * feature is on.
 */
package com.pridevel.pridevel.application;

public class AppState {

    public static Boolean isFeatureOne(){
        return true;
    }

    public static Boolean isFeatureTwo(){
        return false;
    }

    public static Boolean isFeatureThree(){
        return false;
    }

    public static Boolean isFeatureFour(){
        return false;
    }

}
