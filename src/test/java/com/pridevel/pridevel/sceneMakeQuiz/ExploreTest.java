package com.pridevel.pridevel.sceneMakeQuiz;

import static org.robolectric.Shadows.shadowOf;

import ac.topgrade.android.course.R;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.pridevel.pridevel.sceneMainMenu.MainMenuActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ExploreTest {
    @Test
    public void explore() {
        MainMenuActivity home = Robolectric.buildActivity(MainMenuActivity.class).setup().get();
        home.findViewById(R.id.fab_new_quiz).performClick();
        Intent next = shadowOf(home).getNextStartedActivity();
        System.out.println("NEXT " + next);
        NewQuizActivity nq = Robolectric.buildActivity(NewQuizActivity.class, next).setup().get();
        nq.findViewById(R.id.fab_new_quiz).performClick();
        System.out.println("TOAST " + ShadowToast.getTextOfLatestToast());
        ((EditText) nq.findViewById(R.id.quizTitleField)).setText("Cells");
        nq.findViewById(R.id.fab_new_quiz).performClick();
        ListView lv = nq.findViewById(R.id.newQuizCategoriesListView);
        View row = lv.getAdapter().getView(1, null, lv);
        lv.performItemClick(row, 1, 1);
        System.out.println("FINISH " + nq.isFinishing());
        Intent i = new Intent().putExtra("dBRowSelected", 1);
        QuizSelectedActivity qs = Robolectric.buildActivity(QuizSelectedActivity.class, i).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("MENU " + qs.findViewById(R.id.fab_new_quiz).getVisibility() + " FAB " + qs.findViewById(R.id.fab_new_flashcard).getVisibility() + " h=" + qs.findViewById(R.id.quizSelectedRL).getHeight());
    }
}
