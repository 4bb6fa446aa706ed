/*
 * Forwards straight to CourseDashboardActivity on creation and then finishes itself, so pressing
 * back from the dashboard does not return to this screen.
 */
package com.pridevel.pridevel;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.pridevel.pridevel.mainMenu.CourseDashboardActivity;

public class SplashActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startActivity(new Intent(this, CourseDashboardActivity.class));
        finish();
    }
}
