/*
 * Builds the editor screen for a single question in one of six types (multiple choice, fill in the
 * blanks, matching, ordering, flashcard and speech recognition) and writes it to questionTable,
 * with its answers in answerTable. onCreate reads the type and ids from the launching intent and
 * wires the shared title, explanation, time, image and audio controls. It then calls the type's
 * setup method to build fixed heading and button rows, and for an existing question calls
 * loadQuestion to insert saved answer rows between them. Each answer input is registered in
 * primaryAnswerViews or secondaryAnswerViews as it is added, and validation and saving walk those
 * lists rather than the layout. Image and audio picks come back through onActivityResult by
 * request code, and the save button replaces the question's whole answer set.
 */
package com.pridevel.pridevel.sceneMakeQuestion;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.InputFilter;
import android.util.TypedValue;
import android.view.Display;
import android.view.MenuItem;
import android.view.Surface;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;

import ac.topgrade.android.course.R;
import com.pridevel.pridevel.application.AppState;
import com.pridevel.pridevel.application.BaseActivity;
import com.pridevel.pridevel.application.MainApplication;
import com.pridevel.pridevel.database2.DatabaseHelper;
import com.pridevel.pridevel.database2.AnswerColumns;
import com.pridevel.pridevel.database.PlayerStore;
import com.pridevel.pridevel.database.QuizEntryStore;
import com.pridevel.pridevel.sceneMakeQuestion.dialog.LanguagePickerDialog;
import com.pridevel.pridevel.sceneMakeQuiz.dialog.OnAnswerListener;
import com.pridevel.pridevel.sceneMakeQuiz.dialog.TrueFalseDialog;
import com.pridevel.pridevel.utils.AudioHelper;
import com.pridevel.pridevel.utils.AudioPlayer;
import com.pridevel.pridevel.utils.AudioRecorder;
import com.pridevel.pridevel.utils.FileCallback;
import com.pridevel.pridevel.utils.Languages;
import com.pridevel.pridevel.utils.ResponseData;
import com.pridevel.pridevel.utils.UpgradeDialogs;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

/**
 * Implements OnAnswerListener so the true/false dialog can fill in the question and its two
 * answers, and FileCallback so the audio recorder can hand back a finished recording through
 * onFileReady.
 */
public class QuestionInputActivity extends BaseActivity implements OnAnswerListener, FileCallback{
    /**
     * Type key taken from the intent. Every switch and check in this class compares it with the
     * same six literal strings. A value that matches none gets no setup rows, no answer save and
     * no answer check.
     */
    private String questionType;
    /**
     * What the lists hold depends on the type. For multiple choice they are correct and incorrect
     * answers; for matching they are first and second halves, kept at equal indexes; other types
     * use only the primary list. Entries are EditTexts, or the RelativeLayout image card for image
     * answers, in the order they were added.
     */
    private List<View> primaryAnswerViews, secondaryAnswerViews;
    private LinearLayout answersTableLayout;
    private EditText questionTitleEditText, questionExplanationEditText, timeSecondsEditText, flashCardBackEditText;
    private LinearLayout flashCardBackLayout;
    /**
     * -1 marks a new question. After the first insert this field holds the new row id, so the
     * answers saved right after point at that row.
     */
    private long questionId;
    private String questionTitle;
    /**
     * Absolute path of the most recent file created for a camera shot. Within this class only
     * createImageFile sets it.
     */
    String cameraImagePath;
    /**
     * quizIndex is the id of the quiz that owns this question; it is written to
     * question_corresponding_quiz and used to look up the quiz row. defaultTime seeds the time
     * field only for new questions.
     */
    private int defaultTime, quizIndex;
    private TextView currentLangTextView;
    private CardView imageCardView, audioCardView;
    private ImageView removeImageButton, removeAudioButton;
    /**
     * Read from preferences in onCreate. When true, answer and title inputs accept several lines;
     * when false they are forced to a single line.
     */
    private Boolean paragraphsEnabled;
    private TrueFalseDialog trueFalseDialog;
    /**
     * imagePath is the question image path that save writes to image_path, and null means no
     * image. questionTypeLabel is the localized type name shown as the action bar title.
     */
    private String questionTypeLabel, imagePath;
    private AudioPlayer audioPlayer;
    private AudioRecorder audioRecorder;
    private SharedPreferences prefs;
    /**
     * Starts false and is replaced by the preference in onCreate. Language rows for the title and
     * for text answers are visible only when it is true.
     */
    private Boolean languageSettingsEnabled = false;

    /**
     * Both storage permissions are requested together by requestStoragePermission before the
     * gallery picker opens.
     */
    private static String[] storagePermissions = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    /**
     * Creates an empty, uniquely named .png file in a "public" folder under the app's files
     * directory for the camera to write into, and records its absolute path in cameraImagePath.
     * File.createTempFile adds generated characters after the timestamp prefix, so two shots in
     * the same second still get separate files. An IOException from creating the file propagates
     * to the camera click handler, which shows a message.
     */
    private File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = timeStamp + "_";
        // The folder is created on first use. If it is still missing, createTempFile throws the
        // IOException the caller handles.
        File storageDir = new File(getFilesDir(), "public");

        if (!storageDir.exists()) {
            storageDir.mkdirs();
        }
        File image = File.createTempFile(
                imageFileName,  /* prefix */
                ".png",         /* suffix */
                storageDir      /* directory */
        );

        cameraImagePath = image.getAbsolutePath();
        return image;
    }

    /**
     * Checks that the answer rows for the current type hold enough content to be saved, showing a
     * toast that explains any gap. It returns true only when the type's rule is met. The save
     * handler calls it before checking the title and time fields.
     */
    private boolean validateAnswers() {
        boolean output = false;
        // Multiple choice: both loops always run, so a form with no answers at all shows both
        // toasts. The result is true only when each list has at least one non-empty entry. For
        // image answers getEditText returns the hidden field holding the image path, so an image
        // counts as filled.
        if (questionType.equals("multipleChoice")) {
            boolean correctAnswerFound = false;
            for (View answerInputView : primaryAnswerViews) {
                EditText editText = getEditText(answerInputView);
                if (!editText.getText().toString().equals("")) {
                    correctAnswerFound = true;
                }
            }
            if (!correctAnswerFound) {
                Toast.makeText(getApplicationContext(), R.string.you_need_to_enter_atleast_one_correct_answer, Toast.LENGTH_LONG).show();
            }
            boolean atleastOneIncorrectAnswerFound = false;
            for (View answerInputView : secondaryAnswerViews) {
                EditText editText = getEditText(answerInputView);
                if (!editText.getText().toString().equals("")) {
                    atleastOneIncorrectAnswerFound = true;
                }
            }
            if (!atleastOneIncorrectAnswerFound) {
                Toast.makeText(getApplicationContext(), R.string.you_need_to_enter_atleast_one_incorrect_answer, Toast.LENGTH_LONG).show();
            } else {
                output = correctAnswerFound;
            }
        }
        else if (questionType.equals("speechRecognition")) {
            boolean correctAnswerFound = false;
            for (View answerInputView : primaryAnswerViews) {
                EditText editText = getEditText(answerInputView);
                if (!editText.getText().toString().equals("")) {
                    correctAnswerFound = true;
                }
            }
            if (!correctAnswerFound) {
                Toast.makeText(getApplicationContext(), R.string.You_need_to_enter_an_answer, Toast.LENGTH_LONG).show();
            } else {
                output = true;
            }
        }
        else if (questionType.equals("fillInTheBlanks")) {
            boolean answerFound = false;
            for (View answerInputView : primaryAnswerViews) {
                EditText editText = getEditText(answerInputView);

                // The EditText sits two levels inside the row layout, so its grandparent is the
                // row whose blankButton carries the blanked state as its tag.
                LinearLayout answerInputLayout = (LinearLayout) editText.getParent().getParent();
                ImageView toggleBlankOutButton = (ImageView) answerInputLayout.findViewById(R.id.blankButton);

                // A row counts only when it has text and its toggle is in the HIDE (blanked)
                // state. A question made only of visible text is rejected. The tag is compared by
                // identity with the same string literal that setBlankToggleState stores.
                if (!editText.getText().toString().equals("") && toggleBlankOutButton.getTag() == "HIDE") {
                    answerFound = true;
                }
            }
            if (!answerFound) {
                Toast.makeText(getApplicationContext(), R.string.you_need_a_blanked_out_answer_text_press_showing_to_blank_out_an_answer, Toast.LENGTH_LONG).show();
            } else {
                output = true;
            }
        } else if (questionType.equals("ordering")) {
            boolean answerFound = false;
            for (View answerInputView : primaryAnswerViews) {
                EditText editText = getEditText(answerInputView);
                if (!editText.getText().toString().equals("")) {
                    answerFound = true;
                }
            }
            if (!answerFound) {
                Toast.makeText(getApplicationContext(), R.string.you_need_atleast_one_answer_with_text, Toast.LENGTH_LONG).show();
            } else {
                output = true;
            }
        } else if (questionType.equals("matching")) {
            // Pairs are matched by list index. This holds because addMatchingPair registers both
            // halves together and the remove handler deletes both. A row with only one half filled
            // does not count.
            boolean atleastOneAnswerPairFound = false;
            int index = 0;
            for (View answerInputView : primaryAnswerViews) {
                EditText first = getEditText(answerInputView);
                String second = getEditText(secondaryAnswerViews.get(index)).getText().toString();
                if (!first.getText().toString().equals("") && !second.equals("")) {
                    atleastOneAnswerPairFound = true;
                }
                index++;
            }
            if (!atleastOneAnswerPairFound) {
                Toast.makeText(getApplicationContext(), R.string.you_need_to_answer_atleast_one_answer_pair_with_text, Toast.LENGTH_LONG).show();
            } else {
                output = true;
            }
        } else {
            output = true;
        }
        return output;
    }

    /**
     * Binds the question title's language label. The row is shown only when language editing is
     * enabled in preferences. The picker dialog receives both the label and the title field, and
     * the save button later reads the language code from the label's langLocal tag.
     */
    private void setupLanguageSelector() {
        View questionLL = findViewById(R.id.questionLL);
        LinearLayout langLL = (LinearLayout) questionLL.findViewById(R.id.langLL);
        currentLangTextView = (TextView) langLL.findViewById(R.id.innerCurrentLangTextView);
        if (languageSettingsEnabled) {
            langLL.setVisibility(View.VISIBLE);
        } else {
            langLL.setVisibility(View.GONE);
        }

        currentLangTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LanguagePickerDialog newFragment = LanguagePickerDialog.newInstance();
                newFragment.selectedLanguageText = currentLangTextView;
                newFragment.targetInputField = questionTitleEditText;
                newFragment.show(getFragmentManager(), "dialog");
            }
        });
    }

    /**
     * Rewrites the "1) ", "2) " prefixes after a deletion so the labels match list positions. For
     * example, deleting the second of three rows turns labels 1 and 3 into 1 and 2. The label is
     * searched inside the EditText's direct parent, so orderingTextView must be a descendant of
     * that parent.
     */
    private void renumberOrderingAnswers() {
        for (View answerInputView : primaryAnswerViews) {
            LinearLayout answerInputLayout = (LinearLayout) answerInputView.getParent();
            int index = primaryAnswerViews.indexOf(answerInputView);

            String observedIndex = Integer.toString(index + 1) + ") ";

            TextView textView = (TextView) answerInputLayout.findViewById(R.id.orderingTextView);
            textView.setText(observedIndex);
        }
    }

    /**
     * Builds the fixed rows of the multiple choice list. With p correct and s incorrect answers,
     * the children are: the correct title at 0, correct answers at 1..p, the add-text and
     * add-image buttons at p+1 and p+2, the divider at p+3, the incorrect title at p+4, incorrect
     * answers from p+5, then the two incorrect add buttons. Here p and s are 0, which gives seven
     * children. addMultipleChoiceAnswer computes its insert positions from this arrangement.
     */
    protected void setupMultipleChoiceViews() {
        answersTableLayout = (LinearLayout) findViewById(R.id.myAnswersTableLayout);

        primaryAnswerViews = new ArrayList<>();
        secondaryAnswerViews = new ArrayList<>();

        answersTableLayout.addView(createTitleRow(getString(R.string.enter_correct_answers), R.drawable.ic_check_black_24dp, true),0);
        answersTableLayout.addView(createAddRow(0, true), primaryAnswerViews.size() + 1);
        answersTableLayout.addView(createAddRow(1, true), primaryAnswerViews.size() + 2);

        // Appended at the end, which at this point is index 3, right after the two correct add
        // buttons.
        answersTableLayout.addView(getLayoutInflater().inflate(R.layout.partial_divider_view, null));

        // Index 4 (p+4 with p = 0). The two rows that follow land at 5 and 6, leaving the
        // incorrect answers to be inserted at p+5 onward.
        answersTableLayout.addView(createTitleRow(getString(R.string.enter_incorrect_answers), R.drawable.ic_clear_black_24dp, false), primaryAnswerViews.size() + 4);
        answersTableLayout.addView(createAddRow(0, false), primaryAnswerViews.size() + 5 + secondaryAnswerViews.size());
        answersTableLayout.addView(createAddRow(1, false), primaryAnswerViews.size() + 6 + secondaryAnswerViews.size());
    }

    /**
     * Prefills the title with a stock instruction, puts a heading at index 0, then adds one blank
     * row for a new question and finally the add button after the rows. Ordering rows are always
     * primary; secondaryAnswerViews is created only so that shared code sees an empty list.
     */
    protected void setupOrderingViews() {
        EditText titleEditText = (EditText) findViewById(R.id.questionTitleEditText);
        titleEditText.setText(R.string.put_the_following_in_order);

        answersTableLayout = (LinearLayout) findViewById(R.id.myAnswersTableLayout);
        primaryAnswerViews = new ArrayList<>();
        secondaryAnswerViews = new ArrayList<>();

        LinearLayout headingLayout = new LinearLayout(this);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );

        headingLayout.setOrientation(LinearLayout.VERTICAL);
        // 8dp converted to pixels for the current screen density, used for the heading's top
        // padding and the sub-header's spacing.
        int dp8 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics());
        headingLayout.setPadding(0, dp8, 0, 0);
        headingLayout.setLayoutParams(params);

        TextView header = new TextView(this);
        header.setText(getString(R.string.Answers));
        header.setTextAppearance(this, android.R.style.TextAppearance_Large);
        header.setTextColor(getResources().getColor(R.color.myCustomTextColor));

        TextView subHeader = new TextView(this);
        subHeader.setText(getString(R.string.enter_answers_correctly_ordered));
        subHeader.setTextAppearance(this, android.R.style.TextAppearance_Small);
        subHeader.setTextColor(getResources().getColor(R.color.myCustomTextColor));
        subHeader.setPadding(0, dp8, 0, dp8);

        headingLayout.addView(header);
        headingLayout.addView(subHeader);
        answersTableLayout.addView(headingLayout, 0);

        // Only a new question gets a blank first row here; an existing one is filled later by
        // loadQuestion. Because this row is added first, the button below lands at index 2 instead
        // of 1.
        if(questionId == -1) {
            addOrderingAnswer(null, null, false);
        }

        TableRow buttonRow = new TableRow(this);
        TableRow.LayoutParams buttonRowParams = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT);
        buttonRow.setLayoutParams(buttonRowParams);

        Button addAnotherButton = new Button(this);
        addAnotherButton.setText(R.string.Add_Another);
        addAnotherButton.setTextAppearance(this, android.R.style.TextAppearance_Medium);
        addAnotherButton.setTextColor(Color.WHITE);
        addAnotherButton.setBackgroundColor(getResources().getColor(R.color.app_primary));
        addAnotherButton.setTransformationMethod(null);
        addAnotherButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Rows added by the button request focus so the keyboard opens on the new field.
                addOrderingAnswer(null, null, true);
            }
        });
        buttonRow.addView(addAnotherButton);
        // Placed right after the heading and the current rows, so later rows inserted at
        // primaryAnswerViews.size() always fall between the heading and this button.
        answersTableLayout.addView(buttonRow, primaryAnswerViews.size() + 1);
    }

    /**
     * Speech uses only primaryAnswerViews. After these calls the children are the title (0), the
     * hint header (1) and the divider (2). Because an answer's position is
     * primaryAnswerViews.size() taken after it is registered, the first answer box goes to index
     * 1, between the title and the hint.
     */
    protected void setupSpeechViews() {
        answersTableLayout = (LinearLayout) findViewById(R.id.myAnswersTableLayout);

        primaryAnswerViews = new ArrayList<>();

        TableRow headingRow = createHeaderRow(getString(R.string.this_is_the_answer_that_should_be_spoken_by_the_student));
        answersTableLayout.addView(headingRow, 0);

        answersTableLayout.addView(createTitleRow(getString(R.string.Answer), R.drawable.ic_mic_black_24dp, true),0);

        answersTableLayout.addView(getLayoutInflater().inflate(R.layout.partial_divider_view, null));
    }

    // Locks the screen to the orientation it currently has
    void lockOrientation() {
        // Display rotation is relative to the device's natural orientation, so each rotation maps
        // to a different lock depending on whether the current size is wide or tall. For example,
        // a phone that is naturally tall reports a wide size at ROTATION_90 and locks to
        // LANDSCAPE, while ROTATION_270 with a wide size locks to REVERSE_LANDSCAPE. ROTATION_0
        // and any other value fall to the default branch.
        Display display = getWindowManager().getDefaultDisplay();
        int rotation = display.getRotation();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;
        int height = size.y;
        int orientation;
        switch (rotation) {
            case Surface.ROTATION_90:
                if (width > height) {
                    orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                } else {
                    orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
                }
                break;
            case Surface.ROTATION_180:
                if (width > height) {
                    orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
                } else {
                    orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
                }
                break;
            case Surface.ROTATION_270:
                if (width > height) {
                    orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
                } else {
                    orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                }
                break;
            default:
                if (width > height) {
                    orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                } else {
                    orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                }
        }

        // Fixes the activity in the computed orientation, so turning the device no longer rotates
        // this screen.
        setRequestedOrientation(orientation);
    }

    /**
     * Inserts one answerTable row per non-empty blank row, in list order. answer_is_blank is 1
     * when the row's toggle is HIDE and 0 when it is SHOW. Empty rows are skipped. Like the other
     * save methods, it expects questionId to already hold the saved question's id and the old
     * answers to have been removed by the save handler.
     */
    protected void saveFillInTheBlanks() {
        for (View answerInputView : primaryAnswerViews) {
            if (answerInputView instanceof EditText) {
                EditText answerView = (EditText) answerInputView;
                String answerString = answerView.getText().toString();
                if (!answerString.equals("")) {
                    ContentValues cv = new ContentValues();
                    cv.put("answer_text", answerView.getText().toString());
                    putLanguages(answerView, cv, null);

                    LinearLayout outerView = (LinearLayout) answerView.getParent().getParent();
                    ImageView toggleBlankOutButton = (ImageView) outerView.findViewById(R.id.blankButton);
                    if (toggleBlankOutButton.getTag() == "SHOW") {
                        cv.put("answer_is_blank", 0);
                    } else {
                        cv.put("answer_is_blank", 1);
                    }

                    cv.put("answer_corresponding_question", questionId);
                    MainApplication.dataManager.getWritableDatabase().insert("answerTable", null, cv);
                }
            }
        }
    }

    /**
     * The back side is stored as a single answer marked true, and nothing is written when it is
     * empty. Depends on the flashcard branch in onCreate, which is the only place
     * flashCardBackEditText is assigned.
     */
    protected void saveFlashcard() {
        if (!flashCardBackEditText.getText().toString().equals("")) {
            ContentValues cv = new ContentValues();
            putLanguages(flashCardBackEditText, cv, null);
            cv.put("answer_text", flashCardBackEditText.getText().toString());
            cv.put("answer_is_true_value", 1);
            cv.put("answer_corresponding_question", questionId);
            MainApplication.dataManager.getWritableDatabase().insert("answerTable", null, cv);
        }
    }

    /**
     * Saves each pair where both halves have text as one row with both texts and both languages.
     * answer_order_number counts only saved pairs, so rows "a/b", "c/" and "e/f" are stored with
     * numbers 0 and 1, and the half-empty pair is dropped.
     */
    protected void saveMatching() {
        int index = 0;
        for (View answerInputView : primaryAnswerViews) {
            // indexOf gives this first half's position, and the second half at the same index is
            // its partner.
            View second = secondaryAnswerViews.get(primaryAnswerViews.indexOf(answerInputView));
            if (answerInputView instanceof EditText && second instanceof EditText) {
                EditText answerInputEditText = (EditText) answerInputView;
                EditText secondHalfEditText = (EditText) second;
                String secondHalfText = secondHalfEditText.getText().toString();
                if (!answerInputEditText.getText().toString().equals("") && !secondHalfText.equals("")) {
                    ContentValues cv = new ContentValues();

                    //language
                    putLanguages(answerInputEditText, cv, secondHalfEditText);

                    //text
                    cv.put("answer_text", answerInputEditText.getText().toString());
                    cv.put("answer_text_second_half", secondHalfText);
                    cv.put("answer_order_number", index);
                    cv.put("answer_corresponding_question", questionId);
                    MainApplication.dataManager.getWritableDatabase().insert("answerTable", null, cv);

                    index = index + 1;
                }
            }
        }
    }

    /**
     * Correct answers are stored with answer_is_true_value 1 and incorrect ones with 0, correct
     * first.
     */
    protected void saveMultipleChoice() {
        saveAnswerViews(true, primaryAnswerViews);
        saveAnswerViews(false, secondaryAnswerViews);
    }

    /**
     * answer_order_number follows the on-screen order and counts only saved rows: rows "A", "" and
     * "B" are stored as A = 0 and B = 1. Loading re-adds the rows in cursor order and renumbers
     * them from the list size.
     */
    protected void saveOrdering() {
        int index = 0;
        for (View answerInputView : primaryAnswerViews) {
            if (answerInputView instanceof EditText) {
                EditText answerView = (EditText) answerInputView;
                String answerString = answerView.getText().toString();
                if (!answerString.equals("")) {
                    ContentValues cv = new ContentValues();
                    putLanguages(answerView, cv, null);
                    cv.put("answer_text", answerView.getText().toString());
                    cv.put("answer_order_number", index);
                    cv.put("answer_corresponding_question", questionId);
                    MainApplication.dataManager.getWritableDatabase().insert("answerTable", null, cv);
                    index = index + 1;
                }
            }
        }
    }

    /**
     * Every non-empty speech box becomes its own answer row, with no order number or truth flag.
     */
    protected void saveSpeech() {
        for (View answerInputView : primaryAnswerViews) {
            if (answerInputView instanceof EditText) {
                EditText answerView = (EditText) answerInputView;
                String answerString = answerView.getText().toString();
                if (!answerString.equals("")) {
                    ContentValues cv = new ContentValues();
                    cv.put("answer_text", answerView.getText().toString());
                    putLanguages(answerView, cv, null);
                    cv.put("answer_corresponding_question", questionId);
                    MainApplication.dataManager.getWritableDatabase().insert("answerTable", null, cv);
                }
            }
        }
    }

    /**
     * Request codes come from showImageSourceDialog and the audio picker. Codes 1 to 3 are camera
     * shots for the question image, a correct answer image and an incorrect answer image; 4, 6 and
     * 5 are the gallery versions of those three; 7 is a picked audio file. Camera results do not
     * check data because the photo was sent to the file passed as EXTRA_OUTPUT, and they are
     * handed to ImageDecodeThread with the same code.
     */
    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            if ((requestCode == 1 || requestCode == 2 || requestCode == 3) && (resultCode == RESULT_OK)) {

                new ImageDecodeThread(this, requestCode).start();
            } else if ((requestCode == 4 || requestCode == 5 || requestCode == 6) && (resultCode == RESULT_OK) && data != null) {
                Uri mImageUri = data.getData();

                if (mImageUri != null) {

                    // Asks the provider for the image's file path and stored dimensions so that
                    // the path-based loader can size the image without decoding it first.
                    String[] projection = {MediaStore.Images.Media.DATA, MediaStore.Images.Media.WIDTH, MediaStore.Images.Media.HEIGHT};
                    Cursor cursor = getContentResolver().query(mImageUri, projection, null, null, MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME);

                    if(cursor != null) {
                        cursor.moveToFirst();

                        String imageLocation = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
                        String widthString = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.WIDTH));
                        String heightString = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.HEIGHT));

                        // Without a file path, only URIs beginning with the content prefix below
                        // are read, by decoding the stream straight into a bitmap for
                        // ImageScaleThread. Other path-less URIs produce no result and no message.
                        if (imageLocation == null) {
                            if (mImageUri.toString().startsWith("content://com.google.android.apps.photos.content")) {
                                try {
                                    InputStream is = getBaseContext().getContentResolver().openInputStream(mImageUri);
                                    if (is != null) {
                                        Bitmap pictureBitmap = BitmapFactory.decodeStream(is);
                                        new ImageScaleThread(this, pictureBitmap, requestCode).start();
                                    }
                                } catch (FileNotFoundException e) {
                                    String message = getString(R.string.invalid_image_data) + e.getLocalizedMessage();
                                    postToast(message);
                                }
                            }
                        } else {
                            float width, height;
                            // When the provider gives no width or height, decoding with
                            // inJustDecodeBounds reads only the image header to fill outWidth and
                            // outHeight, without allocating pixel memory.
                            if(widthString != null && heightString != null) {
                                width = Float.valueOf(widthString);
                                height = Float.valueOf(heightString);
                            } else {
                                BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
                                bitmapOptions.inJustDecodeBounds = true;
                                BitmapFactory.decodeFile(imageLocation, bitmapOptions);
                                width = bitmapOptions.outWidth;
                                height = bitmapOptions.outHeight;
                            }
                            cursor.close();
                            // Receives the path, the measured size and the request code;
                            // handleCapturedImage later uses the code to decide whether the
                            // picture is the question image or an answer.
                            new ImagePathLoadThread(this, imageLocation, width, height, requestCode).start();
                        }
                    }
                } else {
                    Toast.makeText(this, R.string.invalid_image_data, Toast.LENGTH_LONG).show();
                }
            } else if ((requestCode == 7) && (resultCode == RESULT_OK) && data != null) {
                Uri mUri = data.getData();

                if (mUri != null) {
                    // The Images.Media column constants resolve to the generic media column names
                    // shared by all media types, so the same projection also works on an audio
                    // URI.
                    String[] projection = {MediaStore.Images.Media.DATA, MediaStore.Images.Media.SIZE, MediaStore.Images.Media.MIME_TYPE};
                    Cursor cursor = getContentResolver().query(mUri, projection, null, null, MediaStore.Audio.Media.TITLE_KEY);

                    if(cursor != null) {
                        cursor.moveToFirst();

                        long fileSize = cursor.getLong(cursor.getColumnIndex(MediaStore.Images.Media.SIZE));
                        String mimeType = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.MIME_TYPE));

                        // 2097152 bytes is 2 × 1024 × 1024, the 2 MB limit named in the message.
                        // Below that, MPEG, WAV and an empty MIME type are accepted and anything
                        // else is refused.
                        if (fileSize > 2097152 ) {
                            String message = "" + getString(R.string.the_mp3_file_must_be_smaller_than_2mb);
                            Toast.makeText(this, message, Toast.LENGTH_LONG).show();
                        } else if (mimeType != null && (mimeType.equals("audio/mpeg") || mimeType.equals("audio/x-wav") || mimeType.equals(""))) {
                            // The file is copied into app storage first, and the copy's path, not
                            // the picked URI, is what the question keeps.
                            String fileLocation = saveAudioFile(mimeType, mUri);
                            setAudio(fileLocation);
                        } else {
                            Toast.makeText(this, R.string.audio_type_not_supported, Toast.LENGTH_LONG).show();
                        }
                        cursor.close();
                    }
                }
            } else {
                if (requestCode == 7) {
                    Toast.makeText(this, R.string.you_havent_picked_an_mp3, Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(this, R.string.you_havent_picked_an_image, Toast.LENGTH_LONG).show();
                }
            }
        } catch(NullPointerException e) {
            Toast.makeText(this, R.string.you_need_to_allow_file_access, Toast.LENGTH_LONG).show();
        } catch(Exception e) {
            Toast.makeText(this, R.string.something_went_wrong, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters in the rest of this method. The extras are read first, the language
        // selector needs questionTitleEditText, and the type's setup must create the answer lists
        // and fixed rows before loadQuestion or the default speech box inserts rows among them.
        super.onCreate(savedInstanceState);

        //audio local
        String audioName = UUID.randomUUID().toString() +"";
        // Each visit gets a fresh random recording name. This activity is passed as the
        // FileCallback, so a finished recording arrives through onFileReady.
        audioRecorder = new AudioRecorder(audioName, this, this);

        Intent intent = getIntent();
        questionType = intent.getStringExtra("questionType");
        quizIndex = intent.getIntExtra("quizUnderEditingIndex",-1);
        // -1 is the "new" marker for both ids; questionId keeps it until the first save inserts a
        // row.
        questionId = intent.getLongExtra("questionUnderEditingIndex",-1);
        // The true/false dialog is shown before the layout exists. Its onAnswer callback runs only
        // after the user responds, by which point onCreate has finished and the type's setup has
        // built the rows it adds to.
        if(intent.hasExtra("trueFalseOption") && intent.getBooleanExtra("trueFalseOption",false)) {
            trueFalseDialog = TrueFalseDialog.newInstance(this);
            trueFalseDialog.show(getFragmentManager(), "dialog");
        }
        setContentView(R.layout.activity_question_input);
        // Called right after setContentView, so the screen keeps whatever orientation it opened
        // in.
        lockOrientation();

        audioPlayer = new AudioPlayer(this,(ImageView) findViewById(R.id.playAudioButton), null);
        // The same preferences file supplies the paragraphs and language-edit settings here and
        // the default time for new questions further down.
        prefs = getSharedPreferences("PrideVelPreferences", MODE_PRIVATE);
        paragraphsEnabled = prefs.getBoolean("enableParagraphs", false);
        languageSettingsEnabled = prefs.getBoolean("languageEditSettings", false);

        // The quiz row decides whether this editor works as a flashcard front/back editor. If no
        // row is found, both that branch and the single-line settings below are skipped.
        Cursor cursor = QuizEntryStore.getEntryById(String.valueOf(quizIndex));
        TextView titleLabel = (TextView) findViewById(R.id.questionTitleLabelTV);
        questionTitleEditText = (EditText) findViewById(R.id.questionTitleEditText);
        questionExplanationEditText = (EditText) findViewById(R.id.questionExplanationEditText);
        setupLanguageSelector();

        final QuestionInputActivity activity = this;

        findViewById(R.id.audioButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AudioHelper.showAudioSourceDialog(activity, audioRecorder);
            }
        });

        audioCardView = (CardView) findViewById(R.id.audioCardView);

        removeAudioButton = (ImageView) findViewById(R.id.removeAudioButton);
        removeAudioButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(activity);
                builder.setIcon(R.drawable.ic_remove_circle_24dp);
                builder.setTitle(getString(R.string.remove_audio));
                builder.setMessage(getString(R.string.would_you_like_to_remove_this_audio));
                builder.setNegativeButton(getString(R.string.cancel), null);
                builder.setPositiveButton(getString(R.string.Remove), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        setAudio(null);
                    }
                });
                builder.create().show();
            }
        });

        imageCardView = (CardView) findViewById(R.id.imageCardView);

        findViewById(R.id.imageButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showImageSourceDialog(1);
            }
        });

        removeImageButton = (ImageView) findViewById(R.id.removeImageButton);
        removeImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(activity);
                builder.setIcon(R.drawable.ic_remove_circle_24dp);
                builder.setTitle(getString(R.string.remove_image));
                builder.setMessage(getString(R.string.would_you_like_to_remove_this_image));

                builder.setNegativeButton(getString(R.string.cancel), null);
                builder.setPositiveButton(getString(R.string.Remove), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        setImage(null);
                    }
                });
                builder.create().show();
            }
        });

        findViewById(R.id.cancelButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        if (cursor != null && cursor.moveToFirst()) {
            int isQuiz = cursor.getInt(cursor.getColumnIndex("quiz_is_quiz"));
            // Operator precedence makes this featureThree OR (featureOne AND not a quiz). In that
            // case the front/back card layout replaces the answers card, and only this branch
            // assigns flashCardBackLayout and flashCardBackEditText, which saveFlashcard and
            // loadFlashcardAnswer then use.
            if (AppState.isFeatureThree() || AppState.isFeatureOne() && isQuiz == 0) {
                flashCardBackLayout = (LinearLayout) findViewById(R.id.flashCardBackLinearLayout);
                flashCardBackLayout.setVisibility(View.VISIBLE);

                View cv = findViewById(R.id.answersCardView);
                cv.setVisibility(View.GONE);

                flashCardBackEditText = (EditText) findViewById(R.id.flashCardBackEditText);

                if (paragraphsEnabled) {
                    flashCardBackEditText.setSingleLine(false);
                } else {
                    flashCardBackEditText.setSingleLine(true);
                }

                // Turning off horizontal scrolling and lifting the line cap lets long text wrap
                // onto as many lines as it needs; IME_ACTION_DONE gives the keyboard a Done key.
                flashCardBackEditText.setHorizontallyScrolling(false);
                flashCardBackEditText.setMaxLines(Integer.MAX_VALUE);
                flashCardBackEditText.setImeOptions(EditorInfo.IME_ACTION_DONE);

                LinearLayout langLL = (LinearLayout) flashCardBackLayout.findViewById(R.id.langLL);
                TextView currentLangTextView = (TextView) langLL.findViewById(R.id.innerCurrentLangTextView);
                // Type 0, so the back side's language row follows languageSettingsEnabled. A saved
                // language is applied later by loadFlashcardAnswer.
                applyLanguage(currentLangTextView, flashCardBackEditText, 0, langLL, null);
                titleLabel.setText(getString(R.string.the_card_s_front));
                titleLabel.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.ic_visibility_black_24dp), null, null, null);
                questionTitleEditText.setHint(getString(R.string.enter_the_card_s_front_text));
            } else {
                titleLabel.setText(getString(R.string.Question));
                questionTitleEditText.setHint(getString(R.string.Enter_the_question_text));
            }

            // The explanation is multi-line in both cases; only the title follows the paragraphs
            // setting.
            if (paragraphsEnabled) {
                questionTitleEditText.setSingleLine(false);
                questionExplanationEditText.setSingleLine(false);
            } else {
                questionTitleEditText.setSingleLine(true);
                questionExplanationEditText.setSingleLine(false);
            }
        }

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        timeSecondsEditText = (EditText) findViewById(R.id.questionTimeSecondsEditText);
        // RangeInputFilter is given the bounds 1 and 6000 as strings for the seconds field.
        timeSecondsEditText.setFilters(new InputFilter[]{ new RangeInputFilter("1", "6000")});

        // The same six keys as the other switches; an unmatched type leaves questionTypeLabel
        // null.
        switch(questionType){
            case "multipleChoice":
                questionTypeLabel = getString(R.string.multiple_choice); break;
            case "fillInTheBlanks":
                questionTypeLabel = getString(R.string.Fill_In_The_Blank); break;
            case "matching":
                questionTypeLabel = getString(R.string.Matching); break;
            case "ordering":
                questionTypeLabel = getString(R.string.Ordering); break;
            case "flashcard":
                questionTypeLabel = getString(R.string.Flashcard); break;
            case "speechRecognition":
                questionTypeLabel = getString(R.string.Speech_Recognition); break;
        }
        getSupportActionBar().setTitle(questionTypeLabel);

        Button buttonSave = (Button) findViewById(R.id.buttonSave);

        // Validation runs first and may show its own toasts even when the title or time check then
        // stops the save. A new question is inserted and its id kept in questionId. An existing
        // one is updated and all of its answer rows are deleted, so the type's save method
        // rebuilds the full answer set from the views. The screen closes only after a successful
        // save.
        buttonSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EditText questionExplanationEditText = (EditText) findViewById(R.id.questionExplanationEditText);
                EditText questionTimeEditText = (EditText) findViewById(R.id.questionTimeSecondsEditText);
                Boolean isAnswerValid = validateAnswers();
                if(questionTitleEditText.getText().toString().equals("")){
                    questionTitleEditText.setBackgroundColor(getResources().getColor(android.R.color.holo_red_dark));
                    Toast.makeText(getApplicationContext() ,R.string.you_did_not_enter_a_question , Toast.LENGTH_LONG).show();
                } else if(questionTimeEditText.getText().toString().equals("")){
                    questionTimeEditText.setBackgroundColor(getResources().getColor(android.R.color.holo_red_dark));
                    Toast.makeText(getApplicationContext() ,R.string.you_did_not_set_a_time , Toast.LENGTH_LONG).show();
                }
                else if(isAnswerValid) {
                    questionTitle = questionTitleEditText.getText().toString();
                    // parseInt needs the field to hold a whole number; the empty case is already
                    // rejected above.
                    int seconds = Integer.parseInt(questionTimeEditText.getText().toString());
                    String questionExplanation = questionExplanationEditText.getText().toString();

                    //save question
                    ContentValues cv = new ContentValues();
                    cv.put("question_title", questionTitle);
                    cv.put("question_corresponding_quiz", quizIndex);
                    cv.put("type", questionType);
                    cv.put("time", seconds);
                    cv.put("question_explanation", questionExplanation);

                    //language
                    Object langAsObject = currentLangTextView.getTag(R.string.langLocal);
                    if (langAsObject != null && langAsObject instanceof String) {
                        String lang = (String) langAsObject;
                        cv.put("question_lang", lang);
                    }

                    // image_path and audio_path are written as explicit NULLs when cleared, so
                    // removing media from an existing question also clears the stored columns.
                    if (imagePath != null) {
                        cv.put("image_path", imagePath);
                    } else {
                        cv.putNull("image_path");
                    }

                    if (audioPlayer.audioPath != null) {
                        cv.put("audio_path", audioPlayer.audioPath);
                    } else {
                        cv.putNull("audio_path");
                    }

                    if (questionId == -1) {
                        // insert returns the new row id (or -1 on failure), and the answer save
                        // methods below write that id into answer_corresponding_question.
                        questionId = MainApplication.dataManager.getWritableDatabase().insert("questionTable", null, cv);
                    } else {
                        String filter = "_id = " + questionId;
                        MainApplication.dataManager.getWritableDatabase().update("questionTable", cv, filter, null);

                        // Existing answers are found through a separate read handle and then
                        // deleted one id at a time through the shared writable handle, before the
                        // new set is inserted.
                        DatabaseHelper databaseHelper = new DatabaseHelper(getApplicationContext());
                        SQLiteDatabase database = databaseHelper.getReadableDatabase();

                        String answerTableWhere = "answer_corresponding_question = " + questionId;
                        Cursor cursorAnswer = database.query(true, "answerTable", new String[] {"_id", "answer_corresponding_question"} , answerTableWhere , null, null, null, null, null);

                        cursorAnswer.moveToFirst();
                        while (!cursorAnswer.isAfterLast()) {
                            int selectedAnswerID = cursorAnswer.getInt(cursorAnswer.getColumnIndex("_id"));
                            String answerIDToBeDeleted = "_id = " + selectedAnswerID;
                            MainApplication.dataManager.getWritableDatabase().delete("answerTable", answerIDToBeDeleted, null);
                            cursorAnswer.moveToNext();
                        }
                        cursorAnswer.close();
                    }

                    //answers
                    switch(questionType){
                        case "multipleChoice":
                            saveMultipleChoice();
                            break;
                        case "fillInTheBlanks":
                            saveFillInTheBlanks();
                            break;
                        case "matching":
                            saveMatching();
                            break;
                        case "ordering":
                            saveOrdering();
                            break;
                        case "flashcard":
                            saveFlashcard();
                            break;
                        case "speechRecognition":
                            saveSpeech();
                            break;
                    }

                    Toast.makeText(getApplicationContext() , R.string.question_saved , Toast.LENGTH_LONG).show();
                    finish();
                }
            }

        });

        // Lets the title and explanation wrap onto unlimited lines instead of scrolling sideways.
        EditText titleEditText = (EditText) findViewById(R.id.questionTitleEditText);
        titleEditText.setHorizontallyScrolling(false);
        titleEditText.setMaxLines(Integer.MAX_VALUE);

        EditText explanationEditText = (EditText) findViewById(R.id.questionExplanationEditText);
        explanationEditText.setHorizontallyScrolling(false);
        explanationEditText.setMaxLines(Integer.MAX_VALUE);

        // Must run before loadQuestion, which inserts rows relative to the fixed rows built here.
        // Flashcard builds no answer rows, because its back-side field comes from the layout
        // branch above.
        switch(questionType){
            case "multipleChoice":
                setupMultipleChoiceViews();
                break;
            case "fillInTheBlanks":
                setupFillInTheBlanksViews();
                break;
            case "matching":
                setupMatchingViews();
                break;
            case "ordering":
                setupOrderingViews();
                break;
            case "flashcard":
                break;
            case "speechRecognition":
                setupSpeechViews();
                break;
        }

        // Editing loads the stored question and answers into the freshly built rows. A new
        // question instead gets the preferred default time (60 when unset) and, for speech, one
        // empty answer box, since setupSpeechViews adds none.
        if(questionId != -1){
            loadQuestion();
        } else {
            defaultTime = prefs.getInt("defaultTimeForQuestions",60);
            timeSecondsEditText.setText(Integer.toString(defaultTime));

            if(questionType.equals("speechRecognition")) {
                addSpeechAnswer("", null, false);
            }
        }
    }

    /**
     * Every menu item, including the up arrow enabled in onCreate, closes the screen without
     * saving.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        finish();
        return true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        audioPlayer.stopIfPlaying();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        audioRecorder.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Reads the question row, fills the shared fields, image and audio, then queries the answers
     * and hands the cursor, already on its first row, to the type's loader, which walks it to the
     * end and closes it. Precondition: a questionTable row with questionId exists, and the type's
     * setup has already run so that the answer lists and anchor rows exist.
     */
    protected void loadQuestion(){
        DatabaseHelper databaseHelper = new DatabaseHelper(getApplicationContext());
        SQLiteDatabase database = databaseHelper.getReadableDatabase();
        String questionTableWhere = "_id = " + questionId;
        Cursor cursor = database.query(true, "questionTable", AnswerColumns.QUESTION_COLUMNS, questionTableWhere, null, null, null, null, null);
        cursor.moveToFirst();
        String title = cursor.getString(cursor.getColumnIndex("question_title"));
        EditText editQuestionTitle = (EditText) findViewById(R.id.questionTitleEditText);
        editQuestionTitle.setText(title);
        String time = Integer.toString(cursor.getInt(cursor.getColumnIndex("time")));
        EditText editQuestionTime = (EditText) findViewById(R.id.questionTimeSecondsEditText);
        editQuestionTime.setText(time);
        String explanation = cursor.getString(cursor.getColumnIndex("question_explanation"));
        questionExplanationEditText.setText(explanation);

        //language
        String lang = cursor.getString(cursor.getColumnIndex("question_lang"));
        // An empty or missing code shows the Default label and clears the tag, so a later save
        // writes no question_lang.
        if(lang != null && !lang.isEmpty()){
            currentLangTextView.setText(Languages.getLanguageName(lang));
            currentLangTextView.setTag(R.string.langLocal, lang);
        } else {
            currentLangTextView.setText(getString(R.string.Default));
            currentLangTextView.setTag(R.string.langLocal, null);
        }

        //Image
        String imagePath = cursor.getString(cursor.getColumnIndex("image_path"));
        // A null path hides the image card and restores the add-image label, the same as removing
        // the image.
        setImage(imagePath);

        //Audio
        String audioPath = cursor.getString(cursor.getColumnIndex("audio_path"));
        setAudio(audioPath);

        cursor.close();
        databaseHelper = new DatabaseHelper(getApplicationContext());
        database = databaseHelper.getReadableDatabase();
        String answersTableWhere = "answer_corresponding_question=" + questionId;
        // A fresh read handle is opened for the answer query; the cursor is positioned on its
        // first row before being handed to the type's loader.
        cursor = database.query(true, "answerTable" , AnswerColumns.ANSWER_COLUMNS, answersTableWhere, null, null, null, null, null);
        cursor.moveToFirst();

        switch(questionType){
            case "multipleChoice":
                loadMultipleChoiceAnswers(cursor);
                break;
            case "fillInTheBlanks":
                loadFillInTheBlanksAnswers(cursor);
                break;
            case "matching":
                loadMatchingAnswers(cursor);
                break;
            case "ordering":
                loadOrderingAnswers(cursor);
                break;
            case "flashcard":
                loadFlashcardAnswer(cursor);
                break;
            case "speechRecognition":
                loadSpeechAnswers(cursor);
                break;
        }
    }

    /**
     * Prefills the title with a stock instruction and adds a heading that explains the eye toggle.
     * For a new question it then adds one blank row, and finally the add button at
     * primaryAnswerViews.size() + 1, after the heading and the rows. Rows loaded later are
     * inserted before that button.
     */
    protected void setupFillInTheBlanksViews() {
        EditText titleEditText = (EditText) findViewById(R.id.questionTitleEditText);
        titleEditText.setText(R.string.fill_in_the_blanks);

        answersTableLayout = (LinearLayout) findViewById(R.id.myAnswersTableLayout);

        primaryAnswerViews = new ArrayList<>();
        secondaryAnswerViews = new ArrayList<>();

        LinearLayout headingLayout = new LinearLayout(this);
        headingLayout.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );

        int dp8 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics());
        headingLayout.setPadding(0, dp8, 0, dp8);
        headingLayout.setLayoutParams(params);

        TextView header = new TextView(this);
        header.setText(getString(R.string.Answers));
        header.setTextAppearance(this, android.R.style.TextAppearance_Large);
        header.setTextColor(getResources().getColor(R.color.myCustomTextColor));

        TextView hint = new TextView(this);
        hint.setText(R.string.to_blank_out_an_answer_tap_the_eye_icon);
        hint.setTextAppearance(this, android.R.style.TextAppearance_Small);
        hint.setTextColor(getResources().getColor(R.color.myCustomTextColor));
        hint.setPadding(0, dp8, 0, dp8);

        headingLayout.addView(header);
        headingLayout.addView(hint);

        answersTableLayout.addView(headingLayout, 0);

        if(questionId == -1) {
            // The first row starts in the SHOW state (not blanked) and does not take focus.
            addFillInTheBlankAnswer(null, false, null, false);
        }

        TableRow buttonRow = new TableRow(this);
        TableRow.LayoutParams buttonRowParams = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT);
        buttonRow.setLayoutParams(buttonRowParams);
        buttonRow.setPadding(0, dp8, 0, dp8);

        Button addAnotherButton = new Button(this);
        addAnotherButton.setText(R.string.add_more_text);
        addAnotherButton.setTextAppearance(this, android.R.style.TextAppearance_Medium);
        addAnotherButton.setTextColor(Color.WHITE);
        addAnotherButton.setBackgroundColor(getResources().getColor(R.color.app_primary));
        addAnotherButton.setTransformationMethod(null);
        addAnotherButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Button-added rows start visible and take focus so that typing can begin at once.
                addFillInTheBlankAnswer(null, false, null, true);
            }
        });
        buttonRow.addView(addAnotherButton);
        answersTableLayout.addView(buttonRow, primaryAnswerViews.size() + 1);
    }

    /**
     * Prefills the title with a stock instruction, adds the heading, a first empty pair for a new
     * question, and then the add-pair button after the existing rows. Each pair registers its
     * first half in primaryAnswerViews and its second half in secondaryAnswerViews, keeping the
     * two lists the same length.
     */
    protected void setupMatchingViews() {
        EditText titleEditText = (EditText) findViewById(R.id.questionTitleEditText);
        titleEditText.setText(R.string.match_the_following_pairs);

        answersTableLayout = (LinearLayout) findViewById(R.id.myAnswersTableLayout);
        primaryAnswerViews = new ArrayList<>();
        secondaryAnswerViews = new ArrayList<>();

        LinearLayout headingLayout = new LinearLayout(this);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );

        headingLayout.setOrientation(LinearLayout.VERTICAL);
        int dp8 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics());
        headingLayout.setPadding(0, dp8, 0, 0);
        headingLayout.setLayoutParams(params);

        TextView header = new TextView(this);
        header.setText(getString(R.string.Answers));
        header.setTextAppearance(this, android.R.style.TextAppearance_Large);
        header.setTextColor(getResources().getColor(R.color.myCustomTextColor));

        TextView subHeader = new TextView(this);
        subHeader.setText(R.string.Enter_answers_correctly_paired);
        subHeader.setTextAppearance(this, android.R.style.TextAppearance_Small);
        subHeader.setTextColor(getResources().getColor(R.color.myCustomTextColor));
        subHeader.setPadding(0, dp8, 0, dp8);

        headingLayout.addView(header);
        headingLayout.addView(subHeader);

        answersTableLayout.addView(headingLayout, 0);

        if(questionId == -1) {
            addMatchingPair(null,null,null,null,false);
        }

        TableRow buttonRow = new TableRow(this);
        TableRow.LayoutParams buttonRowParams = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT);
        buttonRow.setLayoutParams(buttonRowParams);

        Button addAnotherButton = new Button(this);
        addAnotherButton.setText(R.string.Add_pair);
        addAnotherButton.setTextAppearance(this, android.R.style.TextAppearance_Medium);
        addAnotherButton.setTextColor(Color.WHITE);
        addAnotherButton.setBackgroundColor(getResources().getColor(R.color.app_primary));
        addAnotherButton.setTransformationMethod(null);
        addAnotherButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addMatchingPair(null,null,null,null,true);
            }
        });
        buttonRow.addView(addAnotherButton);
        answersTableLayout.addView(buttonRow, primaryAnswerViews.size() + 1);
    }

    /**
     * Converts density-independent pixels to whole pixels, truncating; for example, 16dp at
     * density 2.0 gives 32.
     */
    private int dpToPx(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    /**
     * Posts the toast to the main looper, so callers on any thread can show a message.
     */
    final void postToast(final String message) {
        Handler handler = new Handler(getApplicationContext().getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Request code 1 is the question image and is always allowed. Answer images (2 correct, 3
     * incorrect) need professional access; otherwise an upgrade dialog opens instead. The camera
     * button launches with the code itself, while the gallery button uses its partner code: 1→4,
     * 2→6, 3→5. onActivityResult and handleCapturedImage depend on this mapping to decide where
     * the picture goes.
     */
    public void showImageSourceDialog(final int requestCode){
        if(requestCode == 1 || PlayerStore.hasProfessionalAccess(this)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);

            int startRequestCode = 0;
            if (requestCode == 1) {
                builder.setTitle(getString(R.string.add_question_image));
                startRequestCode = 4;
            } else if (requestCode == 2) {
                builder.setTitle(getString(R.string.add_correct_answer_image));
                startRequestCode = 6;
            } else if (requestCode == 3) {
                builder.setTitle(getString(R.string.add_incorrect_answer_image));
                startRequestCode = 5;
            }

            builder.setMessage(R.string.choose_the_image_source);

            builder.setNegativeButton(R.string.close, null);

            builder.setPositiveButton(R.string.camera, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {

                    // No activity is started when the device lacks a camera, when no app handles
                    // the capture intent, or when the output file could not be created; only the
                    // first and last cases show a message.
                    if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)) {

                        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
                            // Create the File where the photo should go
                            File photoFile = null;

                            Uri outputFileUri = null;
                            try {
                                photoFile = createImageFile();
                                // The file is shared through the app's FileProvider authority, so
                                // the camera app writes to a content URI rather than a raw path.
                                outputFileUri = FileProvider.getUriForFile(QuestionInputActivity.this, "ac.topgrade.android.course.share", photoFile);
                            } catch (IOException ex) {
                                Toast.makeText(QuestionInputActivity.this, R.string.unable_to_save_an_image, Toast.LENGTH_SHORT).show();
                            } catch(Exception e) {
                                Toast.makeText(QuestionInputActivity.this, R.string.something_went_wrong, Toast.LENGTH_LONG).show();
                            }

                            if(outputFileUri != null) {
                                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);
                                takePictureIntent.putExtra("return-data", true);
                                startActivityForResult(takePictureIntent, requestCode);
                            }
                        }
                    } else {
                        Toast.makeText(QuestionInputActivity.this, R.string.you_dont_have_a_camera, Toast.LENGTH_SHORT).show();
                    }
                }
            });

            final int finalStartRequestCode = startRequestCode;

            builder.setNeutralButton(R.string.gallery, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {

                    // The permission request is asynchronous, so the picker opens right away,
                    // whether or not the user grants it.
                    requestStoragePermission(QuestionInputActivity.this);

                    Intent pickImageIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    startActivityForResult(pickImageIntent, finalStartRequestCode);
                }
            });

            builder.create().show();
        } else {
            UpgradeDialogs.showImageAnswerUpgrade(this);
        }
    }

    /**
     * Asks for both storage permissions only when write access is not already granted, using
     * request code 1.
     */
    public static void requestStoragePermission(Activity activity) {
        if (androidx.core.content.ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity, storagePermissions, 1);
        }
    }

    /**
     * Fits the bitmap inside maxWidth × maxHeight while keeping its aspect ratio. For example,
     * 400×200 into 100×100 has ratio 2 against 1, so the height becomes 100 / 2 = 50 and the
     * result is 100×50; 200×400 gives width 100 × 0.5 = 50 and 50×100. A zero or negative bound
     * returns the bitmap unchanged.
     */
    static Bitmap scaleBitmap(Bitmap bm, int maxWidth, int maxHeight) {
        if (maxHeight > 0 && maxWidth > 0) {
            int width = bm.getWidth();
            int height = bm.getHeight();
            float ratioBitmap = (float) width / (float) height;
            float ratioMax = (float) maxWidth / (float) maxHeight;

            int finalWidth = maxWidth;
            int finalHeight = maxHeight;
            if (ratioMax > ratioBitmap) {
                finalWidth = (int) ((float)maxHeight * ratioBitmap);
            } else {
                finalHeight = (int) ((float)maxWidth / ratioBitmap);
            }
            bm = Bitmap.createScaledBitmap(bm, finalWidth, finalHeight, true);
            return bm;
        } else {
            return bm;
        }
    }

    /**
     * Stores the path for saving and updates the preview. A non-null path shows the card and the
     * remove button, loads the file through Picasso and relabels the button "change"; null hides
     * both and restores the "add" label.
     */
    private void setImage(String iPath) {
        this.imagePath = iPath;
        ImageView questionImage = (ImageView) findViewById(R.id.imageView);
        Button imageButton = (Button) findViewById(R.id.imageButton);
        if(iPath != null) {
            imageCardView.setVisibility(View.VISIBLE);
            removeImageButton.setVisibility(View.VISIBLE);
            Picasso.with(getApplicationContext()).load("file://" + iPath).into(questionImage);
            String changeImageText = getString(R.string.change_image);
            imageButton.setText(changeImageText);
        } else {
            imageCardView.setVisibility(View.GONE);
            removeImageButton.setVisibility(View.GONE);
            String addImageText = getString(R.string.add_image);
            imageButton.setText(addImageText);
        }
    }

    /**
     * Re-adds the rows in cursor order. answer_is_true_value 0 goes to the incorrect list and any
     * other value to the correct list. answer_type is read as text and counts as an image only
     * when it parses to 1; null or other numbers mean text.
     */
    protected void loadMultipleChoiceAnswers(Cursor cursor){

        while(!cursor.isAfterLast()){

            String answerString = cursor.getString(cursor.getColumnIndex("answer_text"));
            String answerTypeString = cursor.getString(cursor.getColumnIndex("answer_type"));
            String answerLang = cursor.getString(cursor.getColumnIndex("answer_lang"));
            int answerType = 0;
            if(answerTypeString != null && Integer.parseInt(answerTypeString) == 1){
                answerType = 1;
            }
            int answerTrueValue = cursor.getInt(cursor.getColumnIndex("answer_is_true_value"));

            if(answerTrueValue == 0) {
                addMultipleChoiceAnswer(false, answerString, answerType, answerLang, false);
            } else {
                addMultipleChoiceAnswer(true, answerString, answerType, answerLang, false);
            }

            cursor.moveToNext();
        }
        cursor.close();
    }

    /**
     * A full-width row holding a single medium black caption, with 16dp below it.
     */
    protected TableRow createHeaderRow(String text){
        TableRow headerRow = new TableRow(this);
        TableRow.LayoutParams rowParams = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT);
        int dp16 = dpToPx(16);
        headerRow.setPadding(0, 0, 0, dp16);
        headerRow.setLayoutParams(rowParams);

        TextView titleTextView = new TextView(this);
        titleTextView.setText(text);
        titleTextView.setTextAppearance(this, android.R.style.TextAppearance_Medium);
        titleTextView.setTextColor(getResources().getColor(R.color.black));
        headerRow.addView(titleTextView);

        return headerRow;
    }

    /**
     * Uses the multiple choice row layout but attaches no remove handler. It inserts at the list
     * size after registration, which places the first box at index 1 of the speech layout.
     */
    private void addSpeechAnswer(String text, String lang, Boolean requestFocus) {
        LinearLayout answerInputLayout = (LinearLayout) getLayoutInflater().inflate(R.layout.partial_multiple_choice_answer_input, null);
        String hint = getString(R.string.enter_answer_for_example_bonjour);

        int type = 0;
        EditText answerInput = (EditText) answerInputLayout.findViewById(R.id.answerEditText);
        configureLanguageHalves(answerInputLayout, lang, type, answerInput, false, null, null);
        configureAnswerInput(answerInputLayout, hint, getResources().getColor(R.color.black), true, text, type, false, requestFocus);

        Integer position = primaryAnswerViews.size();
        answersTableLayout.addView(answerInputLayout, position.intValue());
    }

    /**
     * Adds one box per stored answer. A question without saved answers still gets one empty box,
     * so there is always a field to type into.
     */
    protected void loadSpeechAnswers(Cursor cursor){
        Boolean found = false;
        while(!cursor.isAfterLast()){
            String answerString = cursor.getString(cursor.getColumnIndex("answer_text"));
            String answerLang = cursor.getString(cursor.getColumnIndex("answer_lang"));
            addSpeechAnswer(answerString, answerLang, false);
            found = true;

            cursor.moveToNext();
        }
        cursor.close();
        //make sure to always provide an answer box
        if(!found){
            addSpeechAnswer("", null, false);
        }
    }

    /**
     * If several rows exist, each overwrites the back field and its language, so the last row read
     * is the one shown.
     */
    protected void loadFlashcardAnswer(Cursor cursor) {
        while (!cursor.isAfterLast()) {
            String answerString = cursor.getString(cursor.getColumnIndex("answer_text"));
            String answerLang = cursor.getString(cursor.getColumnIndex("answer_lang"));
            flashCardBackEditText.setText(answerString);

            LinearLayout langLL = (LinearLayout) flashCardBackLayout.findViewById(R.id.langLL);
            TextView currentLangTextView = (TextView) langLL.findViewById(R.id.innerCurrentLangTextView);
            applyLanguage(currentLangTextView, flashCardBackEditText, 0, langLL, answerLang);
            cursor.moveToNext();
        }
        cursor.close();
    }

    /**
     * Labels are assigned from the list size as rows are added, so they follow the cursor's row
     * order.
     */
    protected void loadOrderingAnswers(Cursor cursor){
        while(!cursor.isAfterLast()){
            String answerString = cursor.getString(cursor.getColumnIndex("answer_text"));
            String answerLang = cursor.getString(cursor.getColumnIndex("answer_lang"));
            addOrderingAnswer(answerString, answerLang, false);
            cursor.moveToNext();
        }
        cursor.close();
    }

    /**
     * Copies the picked audio into the app-private audioDir under a random UUID name and returns
     * the copy's absolute path, which setAudio then stores for saving.
     */
    private String saveAudioFile(String mimeType, Uri mUri) throws IOException {
        String extension = "";
        if(mimeType.equals("audio/x-wav") || mimeType.equals("")) {
            extension = "";
        }

        File directory = new ContextWrapper(getApplicationContext()).getDir("audioDir", Context.MODE_PRIVATE);
        String fileName = UUID.randomUUID().toString();
        File mypath = new File(directory,fileName + extension);
        copyUriToFile(mimeType, getApplicationContext(), mUri, mypath);
        return mypath.getAbsolutePath();
    }

    /**
     * Streams the content URI into the destination in 1024-byte chunks, closing the output and
     * then the input even when a write throws. A null stream returns quietly without creating a
     * file. A mimeType equal to "x-wav" instead passes the stream to AudioHelper for encoding at a
     * 44100 Hz sample rate.
     */
    public static void copyUriToFile(String mimeType, Context context, Uri uri, File destination) throws IOException {
        InputStream input = context.getContentResolver().openInputStream(uri);
        if(mimeType.equals("x-wav")) {
            ResponseData responseData = new ResponseData();
            responseData.sampleRate = 44100;
            responseData.stream = input;

            AudioHelper audioHelper = new AudioHelper();
            audioHelper.encodeAacFile(responseData, destination);
        } else {
            if(input == null) {
                return;
            }

            try {
                OutputStream output = new FileOutputStream(destination);
                try {
                    byte[] buffer = new byte[1024];
                    int read;

                    while ((read = input.read(buffer)) > 0) {
                        output.write(buffer, 0, read);
                    }
                } finally {
                    output.close();
                }
            } finally {
                input.close();
            }
        }
    }

    /**
     * Stops any playback before switching files. The path is kept on audioPlayer.audioPath, which
     * the save handler reads. A non-null path shows the audio card and remove button and hides the
     * add button; null does the reverse.
     */
    private void setAudio(String fileUrl) {
        audioPlayer.stopIfPlaying();
        audioPlayer.audioPath = fileUrl;

        Button audioButton = (Button)findViewById(R.id.audioButton);
        if(fileUrl != null) {
            audioCardView.setVisibility(View.VISIBLE);
            removeAudioButton.setVisibility(View.VISIBLE);
            audioButton.setVisibility(View.GONE);
        } else {
            audioCardView.setVisibility(View.GONE);
            removeAudioButton.setVisibility(View.GONE);
            audioButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Each stored row restores one pair with both texts and both languages; adding them in cursor
     * order keeps the primary and secondary lists aligned by index.
     */
    protected void loadMatchingAnswers(Cursor cursor){
        while(!cursor.isAfterLast()){
            String answerString = cursor.getString(cursor.getColumnIndex("answer_text"));
            String secondHalfString = cursor.getString(cursor.getColumnIndex("answer_text_second_half"));
            String lang = cursor.getString(cursor.getColumnIndex("answer_lang"));
            String langSecondHalf = cursor.getString(cursor.getColumnIndex("answer_lang_second_half"));

            addMatchingPair(answerString, secondHalfString, lang, langSecondHalf, false);

            cursor.moveToNext();
        }
        cursor.close();
    }

    /**
     * Loads the file through Picasso at a reduced size chosen from the actual size and factor. The
     * longer side (height when it divides larger) is fixed at 700, and the other side becomes that
     * other actual length divided by (longer actual length / factor). The result is center-cropped
     * to that box. get() blocks until the bitmap is ready, and Picasso refuses that call on the
     * main thread.
     */
    Bitmap loadScaledImage(String imagePath, float actualWidth, float actualHeight, int factor) throws IOException {
        RequestCreator iWant = Picasso.with(getApplicationContext()).load("file://" + imagePath);

        float desiredWidthDivided = actualWidth / factor;
        float desiredHeightDivided = actualHeight / factor;

        float desiredHeight = 700.0f;
        float desiredWidth;

        if(desiredHeightDivided > desiredWidthDivided) {
            desiredWidth = actualWidth / desiredHeightDivided;
        } else {
            desiredHeight = actualHeight / desiredWidthDivided;
            desiredWidth = 700.0f;
        }

        iWant.resize((int) desiredWidth, (int) desiredHeight);
        iWant.centerCrop();

        return iWant.get();
    }

    /**
     * A null bitmap means decoding failed and only shows a message. Codes 1 and 4 set the question
     * image. Codes 2 and 6 add a correct image answer, and 3 and 5 add an incorrect one; in each
     * case the bitmap is first written to a file whose path becomes the answer text.
     */
    void handleCapturedImage(Bitmap bitmap, int requestCode){
        if(bitmap == null) {
            Toast.makeText(this, R.string.you_cant_take_an_image_in_that_orientation, Toast.LENGTH_SHORT).show();
        } else {
            if (requestCode == 1 || requestCode == 4) {
                ImageView myImageView = (ImageView) findViewById(R.id.imageView);
                myImageView.setImageBitmap(bitmap);
                imagePath = saveBitmapToFile(bitmap);
                setImage(imagePath);
            } else if (requestCode == 6 || requestCode == 5 || requestCode == 3 || requestCode == 2) {
                String imagePath = saveBitmapToFile(bitmap);
                Boolean isCorrect = false;
                if(requestCode == 6 || requestCode == 2) {
                    isCorrect = true;
                }
                addMultipleChoiceAnswer(isCorrect, imagePath, 1, null, false);
            }
        }
    }

    /**
     * Writes the bitmap as PNG into the app-private imageDir, named by the current second. The
     * quality argument has no effect for lossless PNG. The returned path is what the question
     * image and image answers store.
     */
    private String saveBitmapToFile(Bitmap bitmap){
        File directory = new ContextWrapper(getApplicationContext()).getDir("imageDir", Context.MODE_PRIVATE);
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String fileName = timeStamp + "photo.png";
        File mypath = new File(directory, fileName);
        try {
            FileOutputStream fos = new FileOutputStream(mypath);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
        } catch (Exception e) {
        }
        return mypath.getAbsolutePath();
    }

    /**
     * Fills one answer row and registers the view that stands for it. For an image (type 1) that
     * view is the outerImageInCardRL card: the plain field is hidden, the path goes into the
     * card's hidden innerEditTextView and the picture is loaded from the file. For text it is the
     * answer field, or the second field when isSecondHalf is set, configured for wrapping, hint,
     * color and focus.
     */
    private void configureAnswerInput(LinearLayout answerInputLayout, String hint, int textColor, Boolean isMainAnswer, String textValue, int type, Boolean isSecondHalf, Boolean requestFocus) {
        View informationView;

        if(type == 1) {
            informationView = answerInputLayout.findViewById(R.id.outerImageInCardRL);
            informationView.setVisibility(View.VISIBLE);
            View editTextView = answerInputLayout.findViewById(R.id.answerEditText);
            editTextView.setVisibility(View.GONE);

            EditText textEditText = (EditText) answerInputLayout.findViewById(R.id.innerEditTextView);
            textEditText.setText(textValue);

            ImageView innerImageInCard = (ImageView) answerInputLayout.findViewById(R.id.innerImageView);
            Picasso.with(getApplicationContext()).load("file://" + textValue).into(innerImageInCard);
        } else {
            informationView = (EditText) answerInputLayout.findViewById(R.id.answerEditText);
            if(isSecondHalf) {
                informationView = (EditText) answerInputLayout.findViewById(R.id.answerSecondEditText);
            }
            EditText informationEditText = (EditText) informationView;

            if(paragraphsEnabled) {
                informationEditText.setSingleLine(false);
            } else {
                informationEditText.setSingleLine(true);
            }

            informationEditText.setHorizontallyScrolling(false);
            informationEditText.setMaxLines(Integer.MAX_VALUE);
            informationEditText.setFocusable(true);
            informationEditText.setFocusableInTouchMode(true);
            informationEditText.setHint(hint);
            informationEditText.setTextAppearance(this, android.R.style.TextAppearance_Medium);
            informationEditText.setTextColor(textColor);
            informationEditText.setImeOptions(EditorInfo.IME_ACTION_DONE);

            // Used for rows added by a button. Focus is requested and the soft keyboard is forced
            // open so the user can type at once.
            if (requestFocus) {
                informationEditText.setFocusableInTouchMode(true);
                informationEditText.requestFocus();
                informationEditText.requestFocusFromTouch();
                InputMethodManager inputManager = ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE));
                if(inputManager != null) {
                    inputManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
                }
            }

            // A null textValue leaves the field empty so the hint shows.
            if (textValue != null) {
                informationEditText.setText(textValue);
            }
        }

        // Registration happens here, before callers compute their insert positions from the list
        // sizes, so those sizes already count the new row.
        if(isMainAnswer) {
            primaryAnswerViews.add(informationView);
        } else {
            secondaryAnswerViews.add(informationView);
        }
    }

    /**
     * Builds one colored add button: green for correct answers and dark red for incorrect ones.
     * addImage 1 opens the image source dialog with code 2 (correct) or 3 (incorrect); any other
     * value adds an empty text answer that takes focus. The same layout params object, with 4dp
     * margins and weight 1, is set on both the row and the button.
     */
    protected LinearLayout createAddRow(final int addImage, final Boolean isPrimary) {
        TableRow buttonRow = new TableRow(this);
        TableRow.LayoutParams buttonRowParams = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT, 1);
        final int dp4 = dpToPx(4);
        buttonRowParams.setMargins(dp4, dp4, dp4, dp4);
        buttonRow.setLayoutParams(buttonRowParams);

        Button addAnotherButton = new Button(this);

        if(addImage == 1) {
            addAnotherButton.setText(getString(R.string.add_image));
        } else {
            addAnotherButton.setText(getString(R.string.add_text));
        }

        addAnotherButton.setTextAppearance(this, android.R.style.TextAppearance_Medium);
        addAnotherButton.setTransformationMethod(null);
        addAnotherButton.setTextColor(Color.WHITE);
        if(isPrimary){
            addAnotherButton.setBackgroundColor(getResources().getColor(R.color.green_light));
        } else {
            addAnotherButton.setBackgroundColor(getResources().getColor(R.color.darkRed));
        }

        addAnotherButton.setLayoutParams(buttonRowParams);

        addAnotherButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(addImage == 1) {
                    if(isPrimary) {
                        showImageSourceDialog(2);
                    } else {
                        showImageSourceDialog(3);
                    }
                } else {
                    addMultipleChoiceAnswer(isPrimary, null, addImage, null, true);
                }
            }
        });
        buttonRow.addView(addAnotherButton);
        return buttonRow;
    }

    /**
     * Inserts one correct or incorrect answer row. After configureAnswerInput has registered it, a
     * correct answer goes at primaryAnswerViews.size(), which is directly after the last correct
     * answer, since the title occupies index 0. An incorrect one goes at p + 4 + s: for example,
     * with 2 correct answers and this being the first incorrect one, 2 + 4 + 1 = 7, just after the
     * incorrect title at 6.
     */
    private void addMultipleChoiceAnswer(Boolean isPrimary, String defaultAnswerValue, int type, String lang, Boolean requestFocus){
        LinearLayout answerInputLayout = (LinearLayout) getLayoutInflater().inflate(R.layout.partial_multiple_choice_answer_input, null);
        int position;

        String hint = getString(R.string.enter_correct_answer_text);
        if(!isPrimary) {
            hint = getString(R.string.enter_incorrect_answer_text);
        }

        View image = answerInputLayout.findViewById(R.id.outerImageInCardRL);
        View editText = answerInputLayout.findViewById(R.id.answerEditText);

        // The remove handler must target the same view that configureAnswerInput registers (the
        // image card for type 1, the EditText otherwise), so that removing it from the list
        // succeeds.
        if(type == 1) {
            addRemoveButton(answerInputLayout, image, null, isPrimary, false, false);
        } else {
            addRemoveButton(answerInputLayout, editText, null, isPrimary, false, false);
        }
        configureLanguageHalves(answerInputLayout, lang, type, (EditText) answerInputLayout.findViewById(R.id.answerEditText), false, null, null);

        configureAnswerInput(answerInputLayout, hint, getResources().getColor(R.color.black), isPrimary, defaultAnswerValue, type, false, requestFocus);

        if(isPrimary) {
            position = primaryAnswerViews.size();
        } else {
            int space = 4;
            position = primaryAnswerViews.size() + space + secondaryAnswerViews.size();
        }
        answersTableLayout.addView(answerInputLayout, position);
    }

    /**
     * Sets up one language label per row, or two for matching pairs, where each half has its own
     * RelativeLayout holding its own label and language row.
     */
    private void configureLanguageHalves(LinearLayout answerInputLayout, String langValue, int type, EditText firstHalf, Boolean hasSecondHalf, EditText secondHalf, String secondHalfLangValue) {
        if(hasSecondHalf) {
            RelativeLayout langLinearLayoutFirstHalf = (RelativeLayout) answerInputLayout.findViewById(R.id.langFirstHalfRL);
            TextView currentLangTextView = (TextView) langLinearLayoutFirstHalf.findViewById(R.id.innerCurrentLangTextView);
            applyLanguage(currentLangTextView, firstHalf, type, langLinearLayoutFirstHalf.findViewById(R.id.langLL), langValue);
            RelativeLayout langLinearLayoutSecondHalf = (RelativeLayout) answerInputLayout.findViewById(R.id.langSecondHalfRL);
            TextView secondHalfCurrentLangTextView = (TextView) langLinearLayoutSecondHalf.findViewById(R.id.innerCurrentLangTextView);
            applyLanguage(secondHalfCurrentLangTextView, secondHalf, type, langLinearLayoutSecondHalf.findViewById(R.id.langLL), secondHalfLangValue);
        } else {
            TextView currentLangTextView = (TextView) answerInputLayout.findViewById(R.id.innerCurrentLangTextView);
            applyLanguage(currentLangTextView, firstHalf, type, answerInputLayout.findViewById(R.id.langLL), langValue);
        }
    }

    /**
     * The language code is stored under the langLocal tag on both the label and the answer field;
     * putLanguage later reads it from the field. The picker dialog receives both views. The row is
     * visible only when language editing is enabled and the answer is text (type 0), so image
     * answers never show it.
     */
    private void applyLanguage(final TextView langTextView, final EditText answerEditText, int type, View langLayout, String langString) {
        if (langString != null) {
            langTextView.setText(Languages.getLanguageName(langString));
            langTextView.setTag(R.string.langLocal, langString);
            answerEditText.setTag(R.string.langLocal, langString);
        } else {
            langTextView.setText(R.string.Default);
            langTextView.setTag(R.string.langLocal, null);
            answerEditText.setTag(R.string.langLocal, null);
        }

        langTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LanguagePickerDialog newFragment = LanguagePickerDialog.newInstance();
                newFragment.selectedLanguageText = langTextView;
                newFragment.targetInputField = answerEditText;

                newFragment.show(getFragmentManager(), "dialog");
            }
        });

        if(languageSettingsEnabled && type == 0) {
            langLayout.setVisibility(View.VISIBLE);
        } else {
            langLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Attaches a confirm-then-delete handler to the row's remove button. On confirmation the
     * registered view or views leave their lists and the row leaves the layout, so later saves,
     * validation and insert positions no longer count it. Matching rows drop both halves together;
     * ordering rows renumber the labels that remain.
     */
    protected void addRemoveButton(LinearLayout answerInputLayout, final View answerInput, final View secondHalfInput, final Boolean isPrimary, final Boolean hasSecondHalf, final Boolean reorder){
        final LinearLayout fullLayout = answerInputLayout;
        final QuestionInputActivity activity = this;
        fullLayout.findViewById(R.id.removeButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(activity);
                builder.setIcon(R.drawable.ic_remove_circle_24dp);
                builder.setTitle(getString(R.string.Delete_Answer));
                builder.setMessage(getString(R.string.would_you_like_to_delete_this_answer));

                builder.setNegativeButton(getString(R.string.cancel), null);
                builder.setPositiveButton(getString(R.string.delete), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        if(hasSecondHalf) {
                            primaryAnswerViews.remove(answerInput);
                            secondaryAnswerViews.remove(secondHalfInput);
                        } else if(isPrimary) {
                            primaryAnswerViews.remove(answerInput);
                        } else {
                            secondaryAnswerViews.remove(answerInput);
                        }

                        answersTableLayout.removeView(fullLayout);

                        if(reorder) {
                            renumberOrderingAnswers();
                        }
                    }
                });
                builder.create().show();
            }
        });
    }

    /**
     * Section title with an icon. The incorrect-answers title gets 32dp of top padding to separate
     * it from the divider above, while the correct one starts flush; both have 16dp below.
     */
    protected TableRow createTitleRow(String text, int drawable, Boolean isPrimary){
        TableRow tempRow = new TableRow(this);
        TableRow.LayoutParams rowParams = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT);

        int dp0 = dpToPx(0);
        int dp32 = dpToPx(32);
        int dp16 = dpToPx(16);

        if(isPrimary) {
            tempRow.setPadding(0, dp0, 0, dp16);
        } else {
            tempRow.setPadding(0, dp32, 0, dp16);
        }
        tempRow.setLayoutParams(rowParams);

        TextView titleTextView = new TextView(this);
        titleTextView.setText(text);

        // JELLY_BEAN is API 16, so the icon is added only from API 17 on.
        if(Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
            titleTextView.setCompoundDrawablePadding(dp16);
            titleTextView.setCompoundDrawablesWithIntrinsicBounds(drawable, 0, 0, 0);
        }
        titleTextView.setTextAppearance(this, android.R.style.TextAppearance_Large);
        titleTextView.setTextColor(getResources().getColor(R.color.black));
        tempRow.addView(titleTextView);

        return tempRow;
    }

    /**
     * Sets the starting state and makes each tap flip between SHOW and HIDE. The tag string is the
     * state that validateAnswers and saveFillInTheBlanks read.
     */
    private void setupBlankToggle(ImageView imageView, Boolean hide) {
        setBlankToggleState(imageView, hide);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ImageView iv = (ImageView) v;

                if (iv.getTag() == "SHOW") {
                    setBlankToggleState(iv, true);
                } else {
                    setBlankToggleState(iv , false);
                }
            }
        });
    }

    /**
     * HIDE means the text is blanked out for the student (red crossed eye, saved as
     * answer_is_blank 1); SHOW means it stays visible (green eye, saved as 0).
     */
    private void setBlankToggleState(ImageView view, Boolean hideState) {
        if (hideState) {
            view.setTag("HIDE");
            view.setImageDrawable(getResources().getDrawable(R.drawable.ic_visibility_off_red_24dp));
        } else {
            view.setTag("SHOW");
            view.setImageDrawable(getResources().getDrawable(R.drawable.ic_visibility_green_24dp));
        }
    }

    /**
     * Builds a fill-in-the-blank row with its toggle, remove handler and language row, then
     * inserts it at primaryAnswerViews.size() after registration. That is just after the heading
     * and any earlier rows, and before the add button.
     */
    private void addFillInTheBlankAnswer(String text, Boolean hide, String lang, Boolean requestFocus){
        LinearLayout answerInputLayout = (LinearLayout) getLayoutInflater().inflate(R.layout.partial_fill_in_the_blanks_answer_input, null);
        Integer position;
        ImageView toggleButton = (ImageView) answerInputLayout.findViewById(R.id.blankButton);

        setupBlankToggle(toggleButton, hide);

        int type = 0;
        View view = answerInputLayout.findViewById(R.id.answerEditText);
        addRemoveButton(answerInputLayout, view, null, true, false, false);
        configureLanguageHalves(answerInputLayout, lang, type, (EditText) answerInputLayout.findViewById(R.id.answerEditText), false, null, null);
        configureAnswerInput(answerInputLayout, getString(R.string.Add_answer_text), getResources().getColor(R.color.black), true, text, type, false, requestFocus);

        position = primaryAnswerViews.size();
        answersTableLayout.addView(answerInputLayout, position.intValue());
    }

    /**
     * Both halves share one row and one remove handler, which takes both out of their lists. Only
     * the first half may take focus. The row is inserted at primaryAnswerViews.size(), the same
     * scheme as the other single-list types.
     */
    private void addMatchingPair(String text, String secondHalfString, String lang, String langSecondHalfString, Boolean requestFocus) {
        LinearLayout answerInputLayout = (LinearLayout) getLayoutInflater().inflate(R.layout.partial_matchings_answer_input, null);
        int position;

        EditText firstHalfView = (EditText) answerInputLayout.findViewById(R.id.answerEditText);
        EditText secondHalfView = (EditText) answerInputLayout.findViewById(R.id.answerSecondEditText);
        addRemoveButton(answerInputLayout, firstHalfView, secondHalfView, true, true, false);

        configureLanguageHalves(answerInputLayout, lang, 0, (EditText) answerInputLayout.findViewById(R.id.answerEditText), true, (EditText) answerInputLayout.findViewById(R.id.answerSecondEditText), langSecondHalfString);

        configureAnswerInput(answerInputLayout, getString(R.string.First_half), getResources().getColor(R.color.black), true, text, 0, false, requestFocus);
        configureAnswerInput(answerInputLayout, getString(R.string.Second_half), getResources().getColor(R.color.black), false, secondHalfString, 0, true, false);

        position = primaryAnswerViews.size();
        answersTableLayout.addView(answerInputLayout, position);
    }

    /**
     * The number label uses the list size after registration, so the first row reads "1) " and the
     * third "3) ". Removal triggers renumberOrderingAnswers to keep the labels in sequence.
     */
    private void addOrderingAnswer(String defaultAnswerValue, String lang, Boolean requestFocus){
        LinearLayout answerInputLayout = (LinearLayout) getLayoutInflater().inflate(R.layout.partial_orderings_answer_input, null);
        int position;
        EditText answerEditText = (EditText) answerInputLayout.findViewById(R.id.answerEditText);
        addRemoveButton(answerInputLayout, answerEditText, null, true, false, true);

        int type = 0;
        configureLanguageHalves(answerInputLayout, lang, type, (EditText) answerInputLayout.findViewById(R.id.answerEditText), false, null, null);

        configureAnswerInput(answerInputLayout, getString(R.string.Enter_answer_text), getResources().getColor(R.color.black), true, defaultAnswerValue, type, false, requestFocus);

        String observedIndex = Integer.toString(primaryAnswerViews.size()) + ") ";

        TextView textView = (TextView) answerInputLayout.findViewById(R.id.orderingTextView);
        textView.setText(observedIndex);

        position = primaryAnswerViews.size();
        answersTableLayout.addView(answerInputLayout, position);
    }

    /**
     * Inserts one row per filled answer in the given list, with the truth flag taken from
     * correctness. answer_type is 1 for image cards and 0 for plain text; for images, answer_text
     * is the saved file path read from the card's hidden field.
     */
    private void saveAnswerViews(Boolean correctness, List<View> answerViews) {
        int correctnessInt = 0;
        if(correctness) {
            correctnessInt = 1;
        }
        for (View answerInputView : answerViews) {
            EditText answerView = getEditText(answerInputView);

            // Image answers are wrapped in a layout instead of a plain EditText
            int type = 0;
            if(!(answerInputView instanceof EditText)) {
                type = 1;
            }

            // A missing or empty field skips the row, so blank answer boxes never reach the table.
            if (answerView == null || answerView.getText().toString().equals("")) {
                continue;
            }
            ContentValues cv = new ContentValues();

            //language
            putLanguages(answerView, cv, null);

            //text
            cv.put("answer_text", answerView.getText().toString());
            cv.put("answer_is_true_value", correctnessInt);
            cv.put("answer_corresponding_question", questionId);
            cv.put("answer_type", type);

            MainApplication.dataManager.getWritableDatabase().insert("answerTable", null, cv);
        }
    }

    /**
     * The second-half language is written only for matching pairs, where a second field is passed.
     */
    private void putLanguages(EditText answerView, ContentValues cv, EditText answerSecondView) {
        //language
        putLanguage(answerView, cv, "answer_lang");

        if(answerSecondView != null) {
            putLanguage(answerSecondView, cv, "answer_lang_second_half");
        }
    }

    /**
     * A missing or non-string tag leaves the column out rather than writing a null.
     */
    private void putLanguage(EditText answerView, ContentValues cv, String columnName) {
        Object langAsObject = answerView.getTag(R.string.langLocal);
        if (langAsObject != null && langAsObject instanceof String) {
            String lang = (String) langAsObject;
            cv.put(columnName, lang);
        }
    }

    /**
     * Returns the view itself for text answers and the hidden innerEditTextView that holds the
     * path for image cards. Any other view gives null, which the callers must handle.
     */
    private EditText getEditText(View answerInputView) {
        EditText editText = null;
        if(answerInputView instanceof EditText) {
            editText = (EditText) answerInputView;
        } else if(answerInputView instanceof RelativeLayout) {
            editText = (EditText) ((RelativeLayout) answerInputView).findViewById(R.id.innerEditTextView);
        }
        return editText;
    }

    /**
     * answer_is_blank 0 restores a visible (SHOW) row and any other value a blanked (HIDE) row, in
     * cursor order.
     */
    protected void loadFillInTheBlanksAnswers(Cursor myCursor){
        while(!myCursor.isAfterLast()){
            String answerString = myCursor.getString(myCursor.getColumnIndex("answer_text"));
            String answerLang = myCursor.getString(myCursor.getColumnIndex("answer_lang"));
            int answerIsBlank = myCursor.getInt(myCursor.getColumnIndex("answer_is_blank"));

            if(answerIsBlank == 0) {
                addFillInTheBlankAnswer(answerString, false, answerLang, false);
            } else {
                addFillInTheBlankAnswer(answerString, true, answerLang, false);
            }

            myCursor.moveToNext();
        }
        myCursor.close();
    }

    @Override
    public void onAnswer(String question, Boolean answer) {
        questionTitleEditText.setText(question);

        if(answer) {
            addMultipleChoiceAnswer(true, getString(R.string.True), 0, null, false);
            addMultipleChoiceAnswer(false, getString(R.string.False), 0, null, false);
        } else {
            addMultipleChoiceAnswer(false, getString(R.string.True), 0, null, false);
            addMultipleChoiceAnswer(true, getString(R.string.False), 0, null, false);
        }
    }

    @Override
    public void onFileReady(File fileOutputPath) {
        setAudio(fileOutputPath.getAbsolutePath());
    }
}
