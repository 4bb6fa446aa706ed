/*
 * Checks reading aloud through TtsPlayer under Robolectric's TextToSpeech shadow: that it needs
 * professional access, that word highlighting follows the engine's range callbacks only while a
 * preference is on, that a tap made before the engine starts is answered on the button that made
 * it, and that a language chosen in settings is saved and set on the engine. TtsPlayer keeps its
 * engine in static fields, so before each test reflection clears them and the purchase state is
 * reset. engineReady finishes the engine's start by calling its init listener with SUCCESS and
 * then running the main looper.
 */
package com.pridevel.pridevel.scenePlay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import ac.topgrade.android.course.R;

import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.facebook.FacebookSdk;
import com.facebook.internal.FacebookInitProvider;
import com.pridevel.pridevel.AppProcess;
import com.pridevel.pridevel.database.PlayerStore;
import com.pridevel.pridevel.model.User;
import com.pridevel.pridevel.sceneMisc.SettingsActivity;
import com.pridevel.pridevel.tts.TtsPlayer;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ReadAloudTest.EngineWithLanguages.class)
public class ReadAloudTest {

    /** Robolectric's engine lists no languages; this one offers two. */
    @Implements(TextToSpeech.class)
    public static class EngineWithLanguages extends ShadowTextToSpeech {
        @Implementation
        protected Set<Locale> getAvailableLanguages() {
            return new HashSet<>(Arrays.asList(Locale.FRANCE, Locale.ITALY));
        }
    }

    @BeforeClass
    public static void closeBackend() throws IOException {
        PlayRows.closeBackend();
    }

    @AfterClass
    public static void clearBackend() {
        System.clearProperty("backend.url");
    }

    /** The player's engine lives as long as the process: each test starts a new one. */
    @Before
    public void newProcessEngine() throws Exception {
        // The names must match fields declared on TtsPlayer, or getDeclaredField throws and every
        // test fails in setup; setting null works only because these fields are static.
        for (String name : new String[]{"tts", "prefs", "availableLocales", "pendingListener"}) {
            Field field = TtsPlayer.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, null);
        }
        AppProcess.reset();
        Field initialized = TtsPlayer.class.getDeclaredField("initialized");
        initialized.setAccessible(true);
        initialized.set(null, false);
    }

    private static void engineReady() {
        // Init is delivered to the last engine created, which is the one TtsPlayer made; the idle
        // runs work the listener posted to the main thread.
        shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static boolean highlighted(TextView view) {
        CharSequence text = view.getText();
        // Any BackgroundColorSpan over the whole text counts as highlighted.
        return text instanceof Spanned && ((Spanned) text).getSpans(0, text.length(), BackgroundColorSpan.class).length > 0;
    }

    @Test
    public void readAloudIsProAndHighlightsWordByWordOnlyWhenTheSettingIsOn() {
        long quizId = PlayRows.quiz("Read");
        long q = PlayRows.question(quizId, "multipleChoice", "Hello world", 0);
        PlayRows.answer(q, "yes", null, 1, 0, 0);
        PlayRows.player("Ada", 1);
        // The preference is off before the activity starts, so the first range callback must not
        // highlight.
        RuntimeEnvironment.getApplication().getSharedPreferences("PrideVelPreferences", 0).edit()
                .putBoolean("wordByWordHighlight", false).commit();
        PlayQuizActivity activity = Robolectric.buildActivity(PlayQuizActivity.class,
                new Intent().putExtra("mOfflineQuizDbIndex", (int) quizId).putExtra("gameMode", "Standard")).setup().get();
        TextView question = PlayRows.findText(activity.findViewById(R.id.questionLL), "Hello world");
        ImageButton speaker = PlayRows.find(activity.findViewById(R.id.questionLL), ImageButton.class);

        speaker.performClick();
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        // Without professional access the speaker shows a dialog and creates no engine.
        assertNull(ShadowTextToSpeech.getLastTextToSpeechInstance());

        User pro = new User();
        pro.name = "Pro";
        pro.goldMember = "true";
        PlayerStore.savePlayer(activity, pro, true);
        speaker.performClick();
        engineReady();
        TextToSpeech engine = ShadowTextToSpeech.getLastTextToSpeechInstance();
        // Once the engine is ready, the question's title is spoken.
        assertEquals("Hello world", shadowOf(engine).getLastSpokenText());

        UtteranceProgressListener progress = shadowOf(engine).getUtteranceProgressListener();
        // Range 6 to 11 of "Hello world" is "world"; with the setting off no span appears.
        progress.onRangeStart("id", 6, 11, 0);
        assertFalse(highlighted(question));
        activity.getSharedPreferences("PrideVelPreferences", 0).edit().putBoolean("wordByWordHighlight", true).commit();
        // After the preference is turned on the same callback highlights, once the posted update
        // runs on the main looper.
        progress.onRangeStart("id", 6, 11, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(highlighted(question));
        assertEquals("world", question.getText().subSequence(
                ((Spanned) question.getText()).getSpanStart(((Spanned) question.getText()).getSpans(0, 11, BackgroundColorSpan.class)[0]), 11).toString());
        // onDone removes the highlight, again through the main looper.
        progress.onDone("id");
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(highlighted(question));
    }

    @Test
    public void textQueuedBeforeTheEngineIsReadyIsSpokenWithTheButtonThatQueuedIt() {
        long quizId = PlayRows.quiz("Read");
        PlayRows.answer(PlayRows.question(quizId, "multipleChoice", "Hello world", 0), "yes", null, 1, 0, 0);
        PlayRows.player("Ada", 1);
        // The purchase is set directly, so both screens have access to reading aloud.
        AppProcess.setPurchased(RuntimeEnvironment.getApplication());
        // Two quiz screens, each with its own player, are tapped before the engine answers.
        ImageButton[] speakers = new ImageButton[2];
        // Each screen is built and its speaker tapped in turn, while the engine still has not
        // reported init.
        for (int i = 0; i < 2; i++) {
            PlayQuizActivity activity = Robolectric.buildActivity(PlayQuizActivity.class,
                    new Intent().putExtra("mOfflineQuizDbIndex", (int) quizId).putExtra("gameMode", "Standard")).setup().get();
            speakers[i] = PlayRows.find(activity.findViewById(R.id.questionLL), ImageButton.class);
            speakers[i].performClick();
        }
        engineReady();
        shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getUtteranceProgressListener().onStart("id");
        shadowOf(Looper.getMainLooper()).idle();
        // After onStart only the second speaker, the last one tapped, carries the tag 1; the first
        // keeps no tag.
        assertEquals(1, speakers[1].getTag());
        assertNull(speakers[0].getTag());
    }

    @Test
    public void theLanguageChosenInSettingsIsSavedAndSpoken() {
        // Robolectric starts no provider of the manifest; Android starts this one before the app.
        Robolectric.setupContentProvider(FacebookInitProvider.class, "ac.topgrade.android.course.FacebookInitProvider");
        // The language dialog opens from the settings screen's read-aloud language button.
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        settings.findViewById(R.id.readAloudLanguageButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ((DialogFragment) settings.getFragmentManager().findFragmentByTag("dialog")).getDialog();
        // The positive button stays disabled until the engine reports its languages.
        assertFalse(dialog.getButton(DialogInterface.BUTTON_POSITIVE).isEnabled());

        engineReady();
        Spinner languages = dialog.findViewById(R.id.languagesSpinner);
        // The shadow's two languages fill the spinner, with Italy's display name at position 1.
        assertEquals(2, languages.getCount());
        assertEquals(Locale.ITALY.getDisplayName(), languages.getItemAtPosition(1));
        languages.setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // Saved through the SDK's application context, which the dialog uses (the first test's, in a shared JVM).
        assertEquals(Locale.ITALY.getDisplayName(), FacebookSdk.getApplicationContext()
                .getSharedPreferences("PrideVelPreferences", 0).getString("chosenTtsLocalName", null));
        // Besides saving the choice, confirming sets Italy as the engine's current language.
        assertEquals(Locale.ITALY, shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getCurrentLanguage());
    }
}
