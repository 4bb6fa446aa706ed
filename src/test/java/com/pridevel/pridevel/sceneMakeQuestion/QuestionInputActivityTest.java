/*
 * Drives the question editor through the QuizScreens helpers and checks both the refusals it shows
 * and the rows it writes to questionTable and answerTable. The tests cover each question type,
 * features gated by a purchase (speech recognition, answer images, audio), camera capture, audio
 * recording and playback, an MP3 picked through a content provider, a recorder that cannot be
 * prepared, the language pickers, and a recreate. AppProcess.reset runs before and after every
 * test so no purchase carries over, and closeScreens closes the screens after each test. Two
 * nested classes supply the editor's input: a provider that serves one file, and a recorder shadow
 * whose prepare throws.
 */
package com.pridevel.pridevel.sceneMakeQuestion;

import static com.pridevel.pridevel.sceneMakeQuiz.QuizScreens.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import ac.topgrade.android.course.R;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.pridevel.pridevel.AppProcess;
import com.pridevel.pridevel.sceneMakeQuiz.QuizSelectedActivity;
import com.pridevel.pridevel.utils.Languages;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class QuestionInputActivityTest {

    /**
     * Started before the application, so calls made at start-up reach it.
     */
    @BeforeClass
    public static void startBackend() throws IOException {
        BackendServer.start();
    }

    /** PlayerStore caches the preferences it read first: each test starts unpaid, and leaves no purchase to the next. */
    @Before
    public void notPurchased() throws ReflectiveOperationException {
        AppProcess.reset();
    }

    @After
    public void leaveScreens() throws ReflectiveOperationException {
        // Runs after a failed test as well, so no open editor or purchase is left for the next
        // test.
        closeScreens();
        AppProcess.reset();
    }

    /**
     * Nothing reaches the database until save is pressed, so every row check follows a save.
     */
    private static void save(Activity editor) {
        editor.findViewById(R.id.buttonSave).performClick();
    }

    /**
     * Expects the latest dialog to have the standard message view.
     */
    private static String latestDialogMessage() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void multipleChoiceIsRefusedWithoutQuestionOrIncorrectAnswerThenSaved() {
        QuizSelectedActivity quiz = openQuiz(newQuiz("Cells"));
        QuestionInputActivity editor = addQuestion(quiz, R.id.multipleChoiceTypeButton);
        // With the language setting off, the language row stays hidden.
        assertEquals(View.GONE, editor.findViewById(R.id.langLL).getVisibility());
        View answers = editor.findViewById(R.id.myAnswersTableLayout);
        String addText = editor.getString(R.string.add_text);

        // Saving with no title is refused with a toast.
        save(editor);
        assertEquals(editor.getString(R.string.you_did_not_enter_a_question), ShadowToast.getTextOfLatestToast());
        setText(editor, R.id.questionTitleEditText, "Powerhouse of the cell?");
        // The first answer added is the correct one, as the stored 1 for Mitochondria shows below.
        find(answers, Button.class, addText, 0).performClick();
        answerField(editor, 0).setText("Mitochondria");
        save(editor);
        assertEquals(editor.getString(R.string.you_need_to_enter_atleast_one_incorrect_answer), ShadowToast.getTextOfLatestToast());
        // A refused save writes no question row.
        assertEquals(Collections.emptyList(), rows("SELECT * FROM questionTable"));

        // A second answer row holds the incorrect answer; with only the correct one, the save
        // above was refused.
        find(answers, Button.class, addText, 1).performClick();
        answerField(editor, 1).setText("Ribosome");
        save(editor);
        assertTrue(editor.isFinishing());
        // No time was entered, so the default 60 is stored.
        assertEquals(Arrays.asList("Powerhouse of the cell?|multipleChoice|60"), rows("SELECT question_title, type, time FROM questionTable"));
        // Rows come in insertion order: Mitochondria marked true (1), then Ribosome marked false
        // (0).
        assertEquals(Arrays.asList("Mitochondria|1|0", "Ribosome|0|0"),
                rows("SELECT answer_text, answer_is_true_value, answer_type FROM answerTable ORDER BY _id"));
    }

    @Test
    public void trueFalseDialogFillsTheStatementAndItsTwoAnswers() {
        QuizSelectedActivity quiz = openQuiz(newQuiz("Space"));
        QuestionInputActivity editor = addQuestion(quiz, R.id.trueFalseTypeButton);
        // Lets the true/false dialog open before it is read.
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        find(dialog.getWindow().getDecorView(), EditText.class, null, 0).setText("The sun is a planet");
        // The negative button marks the statement false. The stored rows show this as the answer
        // "False" being the true one.
        clickDialogButton(android.R.id.button2);
        save(editor);

        // True/false is saved as multiple choice with exactly two answers.
        assertEquals(Arrays.asList("The sun is a planet|multipleChoice"), rows("SELECT question_title, type FROM questionTable"));
        assertEquals(Arrays.asList("False|1", "True|0"),
                rows("SELECT answer_text, answer_is_true_value FROM answerTable ORDER BY answer_text"));
    }

    @Test
    public void fillInTheBlanksNeedsABlankedOutAnswer() {
        QuestionInputActivity editor = addQuestion(openQuiz(newQuiz("Cells")), R.id.fillInTheBlanksTypeButton);
        answerField(editor, 0).setText("mitochondria");
        // Text alone does not count as a blank, so this save is refused.
        save(editor);
        assertEquals(editor.getString(R.string.you_need_a_blanked_out_answer_text_press_showing_to_blank_out_an_answer),
                ShadowToast.getTextOfLatestToast());
        assertEquals(Collections.emptyList(), rows("SELECT * FROM questionTable"));

        // Marks the typed answer as the blank, after which the save succeeds.
        editor.findViewById(R.id.blankButton).performClick();
        save(editor);
        // With no title typed, the fill-in-the-blanks label becomes the title.
        assertEquals(Arrays.asList(editor.getString(R.string.fill_in_the_blanks) + "|fillInTheBlanks"),
                rows("SELECT question_title, type FROM questionTable"));
        assertEquals(Arrays.asList("mitochondria|1"), rows("SELECT answer_text, answer_is_blank FROM answerTable"));
    }

    @Test
    public void matchingOrderingAndFlashcardQuestionsSaveTheirAnswers() {
        QuizSelectedActivity quiz = openQuiz(newQuiz("Animals"));
        QuestionInputActivity editor = addQuestion(quiz, R.id.matchingTypeButton);
        answerField(editor, 0).setText("Cat");
        setText(editor, R.id.answerSecondEditText, "Kitten");
        save(editor);

        editor = addQuestion(quiz, R.id.orderingTypeButton);
        answerField(editor, 0).setText("Egg");
        find(editor.findViewById(R.id.myAnswersTableLayout), Button.class, editor.getString(R.string.Add_Another), 0).performClick();
        answerField(editor, 1).setText("Chick");
        save(editor);

        // isQuiz false makes a flashcard deck. Its id is then read back from entry by its title.
        fillNewQuiz(new Intent().putExtra("isQuiz", false), "Words", 6);
        QuizSelectedActivity deck = openQuiz(Integer.parseInt(rows("SELECT _id FROM entry WHERE title = 'Words'").get(0)));
        deck.findViewById(R.id.fab_new_flashcard).performClick();
        editor = startNext(deck, QuestionInputActivity.class);
        // Only the deck's editor shows the back-of-card field.
        assertEquals(View.VISIBLE, editor.findViewById(R.id.flashCardBackLinearLayout).getVisibility());
        setText(editor, R.id.questionTitleEditText, "Bonjour");
        setText(editor, R.id.flashCardBackEditText, "Hello");
        save(editor);

        assertEquals(Arrays.asList("matching", "ordering", "flashcard"), rows("SELECT type FROM questionTable ORDER BY _id"));
        // Matching stores both halves with order 0. Ordering stores Egg at 0 and Chick at 1. The
        // flashcard back "Hello" is stored as an answer with true value 1 and no order.
        assertEquals(Arrays.asList("Cat|Kitten|0|null", "Egg|null|0|null", "Chick|null|1|null", "Hello|null|null|1"),
                rows("SELECT answer_text, answer_text_second_half, answer_order_number, answer_is_true_value FROM answerTable ORDER BY _id"));
    }

    @Test
    public void speechRecognitionAndAnswerImagesOpenOnlyAfterThePurchase() {
        QuizSelectedActivity quiz = openQuiz(newQuiz("French"));
        quiz.findViewById(R.id.fab_new_flashcard).performClick();
        idle();
        // Speech recognition is refused without the purchase: no editor starts, and the dialog
        // names the feature.
        ShadowDialog.getLatestDialog().findViewById(R.id.speechRecognitionTypeButton).performClick();
        idle();
        assertNull(shadowOf(quiz).getNextStartedActivity());
        assertTrue(latestDialogMessage().contains("Speech Recognition"));
        QuestionInputActivity editor = addQuestion(quiz, R.id.multipleChoiceTypeButton);
        View answers = editor.findViewById(R.id.myAnswersTableLayout);
        find(answers, Button.class, editor.getString(R.string.add_image), 0).performClick();
        assertEquals(editor.getString(R.string.upgrade_to_a_professional_account_to_add_images_as_answers), latestDialogMessage());

        // After the purchase, the same button opens the image-source dialog instead of the upgrade
        // message.
        AppProcess.setPurchased(quiz);
        find(answers, Button.class, editor.getString(R.string.add_image), 0).performClick();
        assertEquals(editor.getString(R.string.choose_the_image_source), latestDialogMessage());
        editor = addQuestion(quiz, R.id.speechRecognitionTypeButton);
        setText(editor, R.id.questionTitleEditText, "Say hello");
        answerField(editor, 0).setText("Bonjour");
        save(editor);
        // Joined on answer_corresponding_question to pair the question with its single answer.
        assertEquals(Arrays.asList("Say hello|speechRecognition|Bonjour"), rows("SELECT question_title, type, answer_text"
                + " FROM questionTable JOIN answerTable ON answer_corresponding_question = questionTable._id"));
    }

    @Test
    public void editingAQuestionChangesOnlyThatQuestionAndKeepsTheOthersAnswers() {
        int quizId = newQuiz("Cells");
        QuizSelectedActivity quiz = openQuiz(quizId);
        addOrderingQuestion(quiz, "First", "A1");
        addOrderingQuestion(quiz, "Second", "B1");
        // Reopened so the list shows both saved questions.
        quiz = openQuiz(quizId);
        ListView list = quiz.findViewById(R.id.lvItems);

        // List positions are one higher than indexes in listedTitles, hence the 1 +.
        clickRow(list, 1 + listedTitles(list).indexOf("Second"));
        // The negative button of the row dialog leads to the editor, loaded with that question.
        clickDialogButton(android.R.id.button2);
        QuestionInputActivity editor = startNext(quiz, QuestionInputActivity.class);
        assertEquals("Second", ((EditText) editor.findViewById(R.id.questionTitleEditText)).getText().toString());
        assertEquals("B1", answerField(editor, 0).getText().toString());
        setText(editor, R.id.questionTitleEditText, "Second, edited");
        answerField(editor, 0).setText("B2");
        save(editor);

        // The question not opened keeps its title and its answer A1.
        assertEquals(Arrays.asList("First|A1", "Second, edited|B2"), rows("SELECT question_title, answer_text FROM questionTable"
                + " JOIN answerTable ON answer_corresponding_question = questionTable._id ORDER BY questionTable._id"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aCameraImageIsScaledAndSavedWithTheQuestion() throws Exception {
        // Native graphics mode lets Bitmap.compress write real JPEG bytes that the editor can
        // decode and scale.
        QuestionInputActivity editor = addQuestion(openQuiz(newQuiz("Cells")), R.id.orderingTypeButton);
        answerField(editor, 0).setText("Prophase");
        PackageManager packages = editor.getPackageManager();
        // Declares a camera feature and an activity that answers ACTION_IMAGE_CAPTURE, so the
        // editor finds a camera to launch.
        shadowOf(packages).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        ComponentName camera = new ComponentName("camera.app", "camera.app.Capture");
        shadowOf(packages).addActivityIfNotPresent(camera);
        IntentFilter captures = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        captures.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(packages).addIntentFilterForActivity(camera, captures);

        editor.findViewById(R.id.imageButton).performClick();
        clickDialogButton(android.R.id.button1);
        Intent capture = shadowOf(editor).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        // The camera app writes its JPEG into the file the editor made for it.
        File[] photos = new File(editor.getFilesDir(), "public").listFiles();
        // Writes a 1400 by 700 JPEG into the first file of the public directory, the one created
        // for the capture.
        try (FileOutputStream out = new FileOutputStream(photos[0])) {
            Bitmap.createBitmap(1400, 700, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The result carries no data; the editor reads the image from its own file.
        shadowOf(editor).receiveResult(capture, Activity.RESULT_OK, null);
        // The loop sleeps real time as well as idling the looper, so it can wait for work done off
        // the main looper, up to 400 × 25 ms = 10 s.
        for (int i = 0; i < 400 && editor.findViewById(R.id.imageCardView).getVisibility() != View.VISIBLE; i++) {
            Thread.sleep(25);
            idle();
        }
        assertEquals(View.VISIBLE, editor.findViewById(R.id.imageCardView).getVisibility());
        save(editor);

        String imagePath = rows("SELECT image_path FROM questionTable").get(0);
        // The image is saved as a non-empty photo.png, whatever format the camera wrote.
        assertTrue(imagePath, imagePath.endsWith("photo.png") && new File(imagePath).length() > 0);
    }

    @Test
    public void audioIsRecordedAndSavedWithTheQuestionOnlyAfterThePurchase() {
        QuestionInputActivity editor = addQuestion(openQuiz(newQuiz("Cells")), R.id.orderingTypeButton);
        answerField(editor, 0).setText("Prophase");
        String upgrade = editor.getString(R.string.you_need_to_upgrade_to_a_professional_account_to_add_audio);
        // Both audio sources, button1 and button3, are refused without the purchase.
        for (int button : new int[] {android.R.id.button1, android.R.id.button3}) {
            editor.findViewById(R.id.audioButton).performClick();
            assertEquals(editor.getString(R.string.choose_the_audio_source), latestDialogMessage());
            clickDialogButton(button);
            assertEquals(upgrade, latestDialogMessage());
        }
        // A refused source neither starts a picker nor asks for a permission.
        assertNull(shadowOf(editor).getNextStartedActivity());
        assertNull(shadowOf(editor).getLastRequestedPermission());

        AppProcess.setPurchased(editor);
        editor.findViewById(R.id.audioButton).performClick();
        clickDialogButton(android.R.id.button3);
        // 2018 is the request code the editor uses for the microphone. The test answers it
        // directly with a grant.
        assertEquals(2018, shadowOf(editor).getLastRequestedPermission().requestCode);
        editor.onRequestPermissionsResult(2018, new String[] {Manifest.permission.RECORD_AUDIO},
                new int[] {PackageManager.PERMISSION_GRANTED});
        assertEquals(editor.getString(R.string.recording_in_progress), latestDialogMessage());
        // Back does not dismiss the recording dialog; only its button ends the recording.
        ShadowDialog.getLatestDialog().onBackPressed();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        clickDialogButton(android.R.id.button1);
        assertEquals(View.VISIBLE, editor.findViewById(R.id.audioCardView).getVisibility());

        // Play, stop, play again: the stopped player is released.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        List<MediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        // Play, stop, play. The first player has to end in state END.
        for (int i = 0; i < 3; i++) editor.findViewById(R.id.playAudioButton).performClick();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(0)).getState());
        save(editor);

        String audioPath = rows("SELECT audio_path FROM questionTable").get(0);
        // The recording is stored as an .aac file.
        assertTrue(audioPath, audioPath.endsWith(".aac"));
    }

    /** The media store as the picker hands it on: one MP3 with its size and type, opened as a file. */
    public static class PickedAudio extends ContentProvider {
        /**
         * Static because Robolectric creates the provider instance; the test sets the file before
         * any query.
         */
        static File file;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // Columns follow the requested projection, but the values always come as path, size,
            // type, so the caller must ask for three columns in that order.
            MatrixCursor cursor = new MatrixCursor(projection);
            cursor.addRow(new Object[] {file.getPath(), file.length(), "audio/mpeg"});
            return cursor;
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            // Opened read-only on the same file, so the editor copies exactly these bytes.
            return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
        }

        @Override
        public String getType(Uri uri) {
            return "audio/mpeg";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    @Test
    public void anMp3FromTheGalleryIsCopiedAndSavedWithTheQuestion() throws IOException {
        QuestionInputActivity editor = addQuestion(openQuiz(newQuiz("Cells")), R.id.orderingTypeButton);
        answerField(editor, 0).setText("Prophase");
        byte[] mp3 = "ID3 picked from the media store".getBytes(StandardCharsets.US_ASCII);
        PickedAudio.file = new File(editor.getCacheDir(), "song.mp3");
        Files.write(PickedAudio.file.toPath(), mp3);
        Robolectric.setupContentProvider(PickedAudio.class, "media");
        AppProcess.setPurchased(editor);
        editor.findViewById(R.id.audioButton).performClick();
        clickDialogButton(android.R.id.button1);
        Intent pick = shadowOf(editor).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        // Only the authority matters here, since the provider ignores the rest of the URI.
        shadowOf(editor).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/audio/media/9")));
        assertEquals(View.VISIBLE, editor.findViewById(R.id.audioCardView).getVisibility());
        save(editor);

        String audioPath = rows("SELECT audio_path FROM questionTable").get(0);
        // The stored file must be a byte-for-byte copy of the picked one.
        assertArrayEquals(mp3, Files.readAllBytes(new File(audioPath).toPath()));
    }

    /** A microphone that another app holds: the recorder cannot be prepared. */
    @Implements(MediaRecorder.class)
    public static class BusyMicrophone extends ShadowMediaRecorder {
        @Override
        @Implementation
        protected void prepare() {
            // The type argument RuntimeException lets a checked IOException leave prepare(), which
            // declares no checked exception.
            BusyMicrophone.<RuntimeException>raise(new IOException("microphone in use"));
        }

        @SuppressWarnings("unchecked")
        private static <T extends Throwable> void raise(Throwable e) throws T {
            // The cast is erased at run time, so the IOException propagates unchanged.
            throw (T) e;
        }
    }

    @Test
    @Config(shadows = BusyMicrophone.class)
    public void aRecorderThatCannotBePreparedShowsAnErrorInsteadOfTheRecordingDialog() {
        QuestionInputActivity editor = addQuestion(openQuiz(newQuiz("Cells")), R.id.orderingTypeButton);
        AppProcess.setPurchased(editor);
        editor.findViewById(R.id.audioButton).performClick();
        clickDialogButton(android.R.id.button3);
        // Permission is granted, so the failure comes from prepare() alone.
        editor.onRequestPermissionsResult(2018, new String[] {Manifest.permission.RECORD_AUDIO},
                new int[] {PackageManager.PERMISSION_GRANTED});
        // A failed prepare shows a toast, and the source dialog stays the latest one, with no
        // recording dialog after it.
        assertEquals(editor.getString(R.string.something_went_wrong), ShadowToast.getTextOfLatestToast());
        assertEquals(editor.getString(R.string.choose_the_audio_source), latestDialogMessage());
    }

    @Test
    public void languagePickerShowsWhenTheSettingIsOnAndStoresTheChosenLanguage() {
        QuizSelectedActivity quiz = openQuiz(newQuiz("French"));
        // commit writes synchronously, so the setting is in place before the editor opens.
        quiz.getSharedPreferences("PrideVelPreferences", Activity.MODE_PRIVATE).edit().putBoolean("languageEditSettings", true).commit();
        QuestionInputActivity editor = addQuestion(quiz, R.id.orderingTypeButton);
        answerField(editor, 0).setText("Un");
        View answerLanguage = find(editor.findViewById(R.id.myAnswersTableLayout), TextView.class, editor.getString(R.string.Default), 0);
        assertEquals(View.VISIBLE, editor.findViewById(R.id.langLL).getVisibility());

        // The locale's index is used as the spinner position, which assumes the spinner lists
        // languages in supportedLocales order.
        int french = Languages.supportedLocales.indexOf("fr-FR");
        // The same check runs for the question's language label and for the first answer's label.
        for (View label : new View[] {editor.findViewById(R.id.innerCurrentLangTextView), answerLanguage}) {
            label.performClick();
            idle();
            ((Spinner) ShadowDialog.getLatestDialog().findViewById(R.id.languagesSpinner)).setSelection(french);
            idle();
            assertEquals("French", ((TextView) label).getText().toString());
            // Dismissed so that the next label's dialog becomes the latest.
            ShadowDialog.getLatestDialog().dismiss();
        }
        save(editor);

        assertEquals(Arrays.asList("fr-FR"), rows("SELECT question_lang FROM questionTable"));
        // Question and answer each keep their own language code.
        assertEquals(Arrays.asList("Un|fr-FR"), rows("SELECT answer_text, answer_lang FROM answerTable"));
    }

    @Test
    public void aMatchingPairWithAnEmptyHalfLeavesTheLaterPairsWhole() {
        QuestionInputActivity editor = addQuestion(openQuiz(newQuiz("Animals")), R.id.matchingTypeButton);
        View answers = editor.findViewById(R.id.myAnswersTableLayout);
        find(answers, Button.class, editor.getString(R.string.Add_pair), 0).performClick();
        answerField(editor, 0).setText("Cat");
        answerField(editor, 1).setText("Dog");
        // The fourth field, index 3, is the second half of the second pair. Cat's empty half drops
        // the first pair, and Dog with Puppy is stored whole with order 0.
        find(answers, EditText.class, null, 3).setText("Puppy");
        save(editor);

        assertEquals(Arrays.asList("Dog|Puppy|0"),
                rows("SELECT answer_text, answer_text_second_half, answer_order_number FROM answerTable"));
    }

    @Test
    public void theTimeFieldChecksTheNumberItWillHold() {
        QuestionInputActivity editor = addQuestion(openQuiz(newQuiz("Cells")), R.id.orderingTypeButton);
        EditText time = editor.findViewById(R.id.questionTimeSecondsEditText);
        time.setText("100");
        // "9100" would be too large, so the insert is rejected and "100" stays.
        time.getText().insert(0, "9");
        assertEquals("100", time.getText().toString());
        // Replacing all three characters with "45" gives a number the field accepts.
        time.getText().replace(0, 3, "45");
        assertEquals("45", time.getText().toString());
    }

    @Test
    public void theLanguagePickerOutlivesARotation() {
        QuizSelectedActivity quiz = openQuiz(newQuiz("French"));
        quiz.getSharedPreferences("PrideVelPreferences", Activity.MODE_PRIVATE).edit().putBoolean("languageEditSettings", true).commit();
        quiz.findViewById(R.id.fab_new_flashcard).performClick();
        idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.orderingTypeButton).performClick();
        idle();
        // Built here instead of through the helpers so the test keeps the controller and can
        // recreate the editor.
        ActivityController<QuestionInputActivity> editor =
                Robolectric.buildActivity(QuestionInputActivity.class, shadowOf(quiz).getNextStartedActivity()).setup();
        editor.get().findViewById(R.id.innerCurrentLangTextView).performClick();
        idle();
        // Recreating the editor tears it down and rebuilds it, yet the open picker dialog has to
        // be showing afterwards.
        editor.recreate();
        idle();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // Built outside the helpers, so the editor is torn down here.
        editor.pause().stop().destroy();
    }

}
