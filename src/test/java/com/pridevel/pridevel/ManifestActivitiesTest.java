/*
 * Reads the activities the package manager reports for this app and skips the names in
 * NEED_EXTRAS. It drives each remaining activity through setup, pause, stop and destroy, with no
 * intent extras. A RuntimeException from any step is recorded rather than thrown, so one run
 * reports every failing activity together.
 */
package com.pridevel.pridevel;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Every activity the manifest declares opens with its layout and resources. The five that can only
 * be started with the records they show are opened with those in their own screens' tests.
 */
@RunWith(RobolectricTestRunner.class)
public class ManifestActivitiesTest {

    /**
     * Names are relative to the app package and must match exactly after that prefix is stripped
     * from each manifest name.
     */
    private static final List<String> NEED_EXTRAS = Arrays.asList(
            "sceneMakeQuiz.QuizSelectedActivity", "sceneMakeQuestion.QuestionInputActivity",
            "sceneScore.sceneScoreDetail.ScoreDetailActivity", "scenes.blocks.ViewLessonActivity",
            "scenes.lessons.ViewCourseActivity");

    @Test
    public void everyActivityOpens() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        List<String> failed = new ArrayList<>();
        for (ActivityInfo info : context.getPackageManager().getPackageInfo(
                context.getPackageName(), PackageManager.GET_ACTIVITIES).activities) {
            // For example, com.pridevel.pridevel.scenes.lessons.ViewCourseActivity becomes
            // scenes.lessons.ViewCourseActivity and is skipped; an activity outside that package
            // keeps its full name and is never skipped.
            if (NEED_EXTRAS.contains(info.name.replace("com.pridevel.pridevel.", ""))) continue;
            try {
                Robolectric.buildActivity(Class.forName(info.name).asSubclass(Activity.class))
                        .setup().pause().stop().destroy();
            } catch (RuntimeException e) {
                // Only RuntimeException is collected; a ClassNotFoundException from Class.forName
                // leaves the method and fails the test at once.
                failed.add(info.name + ": " + e);
            }
        }
        // The message is the collected list, so a failure names each activity with its exception.
        assertEquals(failed.toString(), 0, failed.size());
    }
}
