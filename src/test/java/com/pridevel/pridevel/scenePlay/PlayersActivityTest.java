/*
 * Opens PlayersActivity for a quiz row id under Robolectric and drives it by clicks, raw touches
 * and dialog buttons. It checks adding, leaving out and deleting players, the refusal to start a
 * game with nobody included, the long press that offers deletion, and which game modes start
 * PlayQuizActivity with and without professional access. The backend points at a closed port for
 * the whole class, and the purchase state is reset before each test.
 */
package com.pridevel.pridevel.scenePlay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import ac.topgrade.android.course.R;

import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.SeekBar;

import com.pridevel.pridevel.AppProcess;
import com.pridevel.pridevel.database.PlayerStore;
import com.pridevel.pridevel.model.User;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class PlayersActivityTest {

    @BeforeClass
    public static void closeBackend() throws IOException {
        PlayRows.closeBackend();
    }

    @AfterClass
    public static void clearBackend() {
        System.clearProperty("backend.url");
    }

    @Before
    public void notPurchased() throws Exception {
        // Each test starts without a purchase; the mode test grants professional access later
        // through a gold-member player.
        AppProcess.reset();
    }

    private static PlayersActivity open(long quizId) {
        // The quiz row id travels as an int extra named "dBRowSelected".
        Intent intent = new Intent().putExtra("dBRowSelected", (int) quizId);
        return Robolectric.buildActivity(PlayersActivity.class, intent).setup().get();
    }

    private static ListView players(PlayersActivity activity) {
        ListView list = activity.findViewById(R.id.lvItems);
        // Robolectric does not lay out the list's rows by itself; populateItems creates them so
        // getChildAt works, and it is called again after each change to see fresh rows.
        shadowOf(list).populateItems();
        return list;
    }

    @Test
    public void addLeaveOutAndDeletePlayersAndRefuseAGameWithNobodyIncluded() {
        PlayersActivity activity = open(PlayRows.quiz("Quiz"));
        activity.findViewById(R.id.createPlayerButton).performClick();
        ((PlayerEditText) activity.findViewById(R.id.playerNameEditText)).setText("Ada");
        activity.findViewById(R.id.addNewPlayerBtn).performClick();

        ListView list = players(activity);
        // A newly added player starts included, so its check box is ticked.
        assertEquals(1, list.getCount());
        assertTrue(((CheckBox) list.getChildAt(0).findViewById(R.id.playingCheckBox)).isChecked());

        // Leaving the only player out refuses the game.
        list.performItemClick(list.getChildAt(0), 0, 0);
        list = players(activity);
        assertTrue(!((CheckBox) list.getChildAt(0).findViewById(R.id.playingCheckBox)).isChecked());
        activity.findViewById(R.id.playButton).performClick();
        // With nobody included, play shows this toast and opens no mode dialog.
        assertEquals("No players included. Please create or include a player.", ShadowToast.getTextOfLatestToast());
        assertNull(activity.getFragmentManager().findFragmentByTag("dialog"));

        list.getChildAt(0).findViewById(R.id.removeButton).performClick();
        // Removing asks for confirmation first; the idle runs the work the positive button queued
        // before the list is read again.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, players(activity).getCount());
    }

    @Test
    public void aLongPressOffersToDeleteAndLeavesThePlayerIncluded() {
        PlayRows.player("Ada", 1);
        PlayersActivity activity = open(PlayRows.quiz("Quiz"));
        ListView list = players(activity);
        // On the row's check box, which leaves touches to the list.
        View row = list.getChildAt(0), box = row.findViewById(R.id.playingCheckBox);
        // x is the middle of the check box and y the middle of the row, so the touch lands on the
        // box in the list's coordinates.
        float x = box.getLeft() + box.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // Holding for twice the long-press timeout lets the long press fire before the finger
        // lifts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() * 2L));
        list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        // The long press opens the delete dialog but does not toggle the player's included state.
        assertTrue(((CheckBox) players(activity).getChildAt(0).findViewById(R.id.playingCheckBox)).isChecked());
    }

    @Test
    public void gameModesStandardForAllSmartAndQuickOnlyForProfessionalAccess() {
        long quizId = PlayRows.quiz("Quiz");
        // Four questions, which the quick-mode seek bar below takes as its maximum.
        for (int i = 0; i < 4; i++) PlayRows.question(quizId, "multipleChoice", "Q" + i, 0);
        PlayRows.player("Ada", 1);
        PlayersActivity activity = open(quizId);

        activity.findViewById(R.id.playButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ((DialogFragment) activity.getFragmentManager().findFragmentByTag("dialog")).getDialog();
        dialog.findViewById(R.id.quickModeButton).performClick();
        // Without professional access the quick button starts nothing, while standard starts the
        // game with the quiz index.
        assertNull(shadowOf(activity).getNextStartedActivity());
        dialog.findViewById(R.id.standardModeButton).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(PlayQuizActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("Standard", started.getStringExtra("gameMode"));
        assertEquals((int) quizId, started.getIntExtra("mOfflineQuizDbIndex", -1));

        User pro = new User();
        pro.name = "Pro";
        pro.goldMember = "true";
        // A saved player with goldMember "true" gives professional access to the open activity
        // without reopening it.
        PlayerStore.savePlayer(activity, pro, true);
        activity.findViewById(R.id.playButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        dialog = (AlertDialog) ((DialogFragment) activity.getFragmentManager().findFragmentByTag("dialog")).getDialog();
        assertEquals(4, ((SeekBar) dialog.findViewById(R.id.questionSeekBar)).getMax());
        dialog.findViewById(R.id.quickModeButton).performClick();
        started = shadowOf(activity).getNextStartedActivity();
        assertNotNull(started);
        assertEquals("Quick", started.getStringExtra("gameMode"));
        // With the seek bar untouched, quick mode passes a question count of 2.
        assertEquals(2, started.getIntExtra("questionCount", 0));
    }
}
