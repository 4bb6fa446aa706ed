/*
 * Shows one image full screen. The path comes from the "questionImagePath" intent extra and is
 * loaded by Picasso into the image view, with the ic_image drawable shown if loading fails.
 * Tapping the surrounding layout or the toolbar's up arrow finishes the activity.
 */
package com.pridevel.pridevel.scenePlay;

import ac.topgrade.android.course.R;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

public class ImageActivity extends AppCompatActivity
{
    ImageView imageView;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_image);

        Toolbar toolbar = findViewById(R.id.toolbar);

        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_18dp);
        setSupportActionBar(toolbar);
        // The action bar can be null, so the up arrow is enabled only when one exists.
        if (getSupportActionBar() != null)
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        //find image view
        imageView = findViewById(R.id.imageView);

        //get filepath
        String stringQuestionImagePath = getIntent().getStringExtra("questionImagePath");

        //create requestCreator to handle image
        RequestCreator requestCreator = Picasso.with(this.getBaseContext()).load(stringQuestionImagePath);

        //set drawable backup image
        requestCreator.error(getResources().getDrawable(R.drawable.ic_image));

        //into our imageview
        requestCreator.into(imageView);

        // The whole layout acts as a close target, so a tap anywhere on it ends the activity.
        LinearLayout linearLayout = findViewById(R.id.linearLayout);
        linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            case android.R.id.home:
            {
                finish();
                // Returning true marks the up press as handled here.
                return true;
            }
            default:
                // Any other menu item goes to the default handling.
                return super.onOptionsItemSelected(item);
        }
    }
}
