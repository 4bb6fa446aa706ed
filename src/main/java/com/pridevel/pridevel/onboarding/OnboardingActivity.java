/*
 * Shows a full-screen, three-slide onboarding sequence, then opens the main menu once the user
 * swipes past the last slide. onCreate builds the slides, wraps them in a PaperOnboardingFragment,
 * registers a right-out listener on it, and then adds the fragment to the layout's container in a
 * transaction.
 */
package com.pridevel.pridevel.onboarding;

import ac.topgrade.android.course.R;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentTransaction;

import com.ramotion.paperonboarding.PaperOnboardingFragment;
import com.ramotion.paperonboarding.PaperOnboardingPage;
import com.ramotion.paperonboarding.listeners.PaperOnboardingOnRightOutListener;

import com.pridevel.pridevel.sceneMainMenu.MainMenuActivity;

import java.util.ArrayList;

public class OnboardingActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Hides the status bar for the whole time the onboarding slides are on screen.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_onboarding);

        //Slide 1
        PaperOnboardingPage slide1 = new PaperOnboardingPage(
                "Heading 1",
                "Subheading 1",
                getResources().getColor(R.color.quizBlue),
                R.drawable.ic_public_24dp,
                R.drawable.ic_public_24dp
                );
        //Slide 2
        PaperOnboardingPage slide2 = new PaperOnboardingPage(
                "Heading 2",
                "Subheading 2",
                getResources().getColor(R.color.star_color),
                R.drawable.ic_public_24dp,
                R.drawable.ic_public_24dp
        );
        //Slide 3
        PaperOnboardingPage slide3 = new PaperOnboardingPage(
                "Heading 3",
                "Subheading 3",
                getResources().getColor(R.color.app_primary),
                R.drawable.ic_public_24dp,
                R.drawable.ic_public_24dp
        );
        // Slides appear in the order they are added to the list, so slide1 is shown first.
        ArrayList<PaperOnboardingPage> slideList = new ArrayList<>();
        slideList.add(slide1);
        slideList.add(slide2);
        slideList.add(slide3);

        PaperOnboardingFragment onboardingFragment = PaperOnboardingFragment.newInstance(slideList);

        // The activity is kept in a local because inside the anonymous listener `this` refers to
        // the listener, while the Intent needs the activity as its context.
        final Activity activity = this;
        onboardingFragment.setOnRightOutListener(new PaperOnboardingOnRightOutListener(){

            @Override
            public void onRightOut() {
                    // Calling finish() after startActivity takes onboarding off the back stack, so
                    // Back from the main menu does not return to the slides.
                    Intent intent = new Intent(activity, MainMenuActivity.class);
                    startActivity(intent);
                    finish();

            }
        });

        //Setting fragment in initial container
        RelativeLayout container = findViewById(R.id.fragment_container);
        // The fragment is added, not replaced, into the RelativeLayout; commit() schedules the
        // add, so the slides appear after onCreate returns.
        FragmentTransaction fragmentTranscation = getSupportFragmentManager().beginTransaction();
        fragmentTranscation.add(container.getId(), onboardingFragment);
        fragmentTranscation.commit();
    }
}
