/*
 * Shows the questions of the quiz whose row index arrives in the "dBRowSelected" extra, and lets
 * the user sort, create, edit and delete them. The sort choice lives in the "orderPreference"
 * preferences file and is re-applied in onStart and onRestoreInstanceState through loadQuizItems,
 * which owns the single open question cursor. New questions start from a floating action menu, or
 * from one button plus a type dialog whose choice comes back through onTypeSelected while the
 * activity is registered with QuizTypeBroadcaster. Every editor path starts QuestionInputActivity
 * with the question type, this quiz's index and a question id as extras.
 */
package com.pridevel.pridevel.sceneMakeQuiz;

import ac.topgrade.android.course.R;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckedTextView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.pridevel.pridevel.application.AppState;
import com.pridevel.pridevel.application.BaseActivity;
import com.pridevel.pridevel.database.PlayerStore;
import com.pridevel.pridevel.database.QuestionDao;
import com.pridevel.pridevel.database.QuizEntryStore;
import com.pridevel.pridevel.utils.DensityUtil;
import com.pridevel.pridevel.utils.DialogHelper;
import com.pridevel.pridevel.sceneMakeQuestion.QuestionInputActivity;
import com.pridevel.pridevel.sceneMakeQuiz.typeselect.NewQuestionTypeDialog;
import com.pridevel.pridevel.sceneMakeQuiz.typeselect.QuizTypeBroadcaster;
import com.pridevel.pridevel.sceneMakeQuiz.typeselect.QuizTypeListener;
import com.pridevel.pridevel.sceneMisc.UpgradeActivity;

public class QuizSelectedActivity extends BaseActivity implements QuizTypeListener {

    /**
     * Row index of the quiz read from the launching intent; it is sent to every editor and used
     * for the quiz lookup and deletion.
     */
    private int quizIndex;
    /**
     * View id of the last tapped row, used as the question's database id for lookup and for the
     * delete confirmation.
     */
    private int selectedItemId;
    /**
     * 1 marks a quiz and 0 a non-quiz entry, taken from the "quiz_is_quiz" column in onCreate; 1
     * is only the value before that read.
     */
    private int quizType = 1;
    private String preferenceFileName = "orderPreference";
    private String sortPreferenceKey = "questionOrderPreference";
    private QuestionListAdapter adapter;
    /**
     * Cursor behind the current list adapter; it is closed before each reload and in onDestroy.
     */
    private Cursor cursor;
    MenuItem sortByOrderItem;
    MenuItem sortByTitleItem;
    private SharedPreferences preferences;

    /**
     * A stored "question_title" selects title order, and null or any other value selects the
     * default order. Both sort methods write the preference back and reload the list, then the
     * floating menu is collapsed.
     */
    private void restoreSortPreference() {
        String pref = preferences.getString(sortPreferenceKey, null);
        boolean titleSorted = pref != null && pref.equals("question_title");
        if (titleSorted) {
            sortByTitle();
        } else {
            sortByOrder();
        }
        closeFabMenu();
    }

    /**
     * Storing null removes the key, so later reads see null and fall back to the default order;
     * the null is also passed to the query as the ordering.
     */
    private void sortByOrder() {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(sortPreferenceKey, null);
        editor.apply();
        loadQuizItems(null);
    }

    private void sortByTitle() {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(sortPreferenceKey, "question_title");
        editor.apply();
        loadQuizItems("question_title");
    }

    private void closeFabMenu() {
        FloatingActionMenu fab = (FloatingActionMenu) findViewById(R.id.fab_new_quiz);
        fab.close(false);
    }

    /**
     * Matching and ordering editors, unlike speech recognition, are opened without an account
     * check.
     */
    protected void openMatchingEditor(Long questionId) {
        Intent intent = new Intent(getApplicationContext(), QuestionInputActivity.class);
        intent.putExtra("questionType", "matching");
        intent.putExtra("quizUnderEditingIndex", quizIndex);
        intent.putExtra("questionUnderEditingIndex", questionId);
        startActivity(intent);
    }

    protected void openOrderingEditor(Long questionId) {
        Intent intent = new Intent(getApplicationContext(), QuestionInputActivity.class);
        intent.putExtra("questionType", "ordering");
        intent.putExtra("quizUnderEditingIndex", quizIndex);
        intent.putExtra("questionUnderEditingIndex", questionId);
        startActivity(intent);
    }

    protected void openSpeechRecognitionEditor(Long questionId) {
        // Speech recognition questions need professional access; without it only the upgrade
        // dialog is shown and no editor opens, on both the create and the edit path.
        if (PlayerStore.hasProfessionalAccess(getApplicationContext())) {
            Intent intent = new Intent(getApplicationContext(), QuestionInputActivity.class);
            intent.putExtra("questionType", "speechRecognition");
            intent.putExtra("quizUnderEditingIndex", quizIndex);
            intent.putExtra("questionUnderEditingIndex", questionId);
            startActivity(intent);
        } else {
            DialogHelper.showUpgradeDialog(this, "Upgrade to a Professional Account to create Speech Recognition questions and unlock many other special features.");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Preferences must be loaded before anything reads the sort key, including onStart and
        // onCreateOptionsMenu, which run after onCreate.
        preferences = getSharedPreferences(preferenceFileName, MODE_PRIVATE);
        setContentView(R.layout.activity_quiz_selected);
        final QuizSelectedActivity activity = this;

        findViewById(R.id.upgradeButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, UpgradeActivity.class);
                startActivity(intent);
            }
        });
        ListView lv = findViewById(R.id.lvItems);
        // Spacers used as list header and footer, one view each
        View padding = new View(getBaseContext());
        padding.setMinimumHeight(DensityUtil.dpToPx(16));

        lv.addHeaderView(padding);
        padding = new View(getBaseContext());
        padding.setMinimumHeight(DensityUtil.dpToPx(16));
        lv.addFooterView(padding);

        // -2 is the index used when the extra is missing.
        quizIndex = getIntent().getIntExtra("dBRowSelected", -2);
        // Every create path passes this same -1 id, while the edit path passes the tapped
        // question's _id from the database.
        final Long questionId = -1L;

        final FloatingActionMenu fabMenu = findViewById(R.id.fab_new_quiz);
        fabMenu.setClosedOnTouchOutside(true);
        final FloatingActionButton fabNewFlashcard = findViewById(R.id.fab_new_flashcard);
        // Reads the quiz row to learn its type, assuming the row exists since the result of
        // moveToFirst is not checked.
        Cursor c = QuizEntryStore.getEntryById(String.valueOf(quizIndex));
        c.moveToFirst();
        quizType = c.getInt(c.getColumnIndex("quiz_is_quiz"));
        c.close();
        QuizTypeBroadcaster.register(this);
        // Flashcard-only cases (feature three, or feature one with a non-quiz entry) get just the
        // single flashcard button, which opens the flashcard editor directly.
        if (AppState.isFeatureThree() || (AppState.isFeatureOne() && quizType == 0)) {
            fabNewFlashcard.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openFlashcardEditor(questionId);
                }
            });
            fabMenu.setVisibility(View.GONE);

        } else {
            final RelativeLayout layout = findViewById(R.id.quizSelectedRL);
            // Posting defers the measurement until after layout; run directly in onCreate,
            // getHeight would still return 0 for both views.
            layout.post(new Runnable() {
                public void run() {
                    int layoutHeight = layout.getHeight();
                    int height = findViewById(R.id.menu_item_ordering).getHeight();
                    // Fall back to a single button with a type dialog when the expanded menu doesn't fit
                    if (((height * 6) + (16 * 12)) + height * 2 < layoutHeight) {
                        fabMenu.setVisibility(View.VISIBLE);
                        fabNewFlashcard.setVisibility(View.GONE);
                        bindQuestionButtons(questionId);
                    } else {
                        fabMenu.setVisibility(View.GONE);
                        fabNewFlashcard.setVisibility(View.VISIBLE);
                        fabNewFlashcard.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                NewQuestionTypeDialog dialog = NewQuestionTypeDialog.newInstance(questionId);
                                dialog.show(getFragmentManager(), "dialog");
                            }
                        });
                    }
                }
            });
        }

        AdView mAdView = findViewById(R.id.adView);
        loadAdView(mAdView);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.edit_quiz_menu, menu);
        // Relies on the menu resource's order: the second top-level item holds the sort submenu,
        // with order first and title second.
        SubMenu subMenu = menu.getItem(1).getSubMenu();
        sortByOrderItem = subMenu.getItem(0);
        sortByTitleItem = subMenu.getItem(1);
        // Check marks mirror the stored preference using the same rule as restoreSortPreference,
        // so the menu matches the list order on first display.
        String pref = preferences.getString(sortPreferenceKey, null);
        boolean titleSorted = pref != null && pref.equals("question_title");
        if (titleSorted) {
            sortByTitleItem.setChecked(true);
            sortByOrderItem.setChecked(false);
        } else {
            sortByTitleItem.setChecked(false);
            sortByOrderItem.setChecked(true);
        }
        return true;
    }

    @Override
    protected void onDestroy() {
        // Unregistering here pairs with the registration in onCreate, so type-dialog callbacks
        // stop reaching a destroyed activity; the cursor is closed for the same lifetime reason.
        QuizTypeBroadcaster.unregister(this);
        if (cursor != null) cursor.close();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        int id = item.getItemId();
        if (id == R.id.action_share) {
            DialogHelper.showShareResourceDialog(this);
        } else if (id == R.id.action_sort_order) {
            // The two sort entries are checked by hand, each clearing the other, before the list
            // reloads in the new order.
            item.setChecked(true);
            sortByTitleItem.setChecked(false);
            sortByOrder();
        } else if (id == R.id.action_sort_title) {
            item.setChecked(true);
            sortByOrderItem.setChecked(false);
            sortByTitle();
        } else if (id == R.id.action_edit) {
            Intent intent = new Intent(getApplicationContext(), NewQuizActivity.class);
            intent.putExtra("quizUnderEditing", quizIndex);
            // The edit screen is told whether this entry is a quiz from the type read in onCreate,
            // with 1 meaning true.
            if (quizType == 1) {
                intent.putExtra("isQuiz", true);
            } else {
                intent.putExtra("isQuiz", false);
            }
            startActivity(intent);
        } else if (id == R.id.action_delete) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            // Only the confirmation text depends on the feature flag; the delete action removes
            // the quiz entry and closes this screen either way.
            if (AppState.isFeatureThree()) {
                builder.setMessage(getResources().getString(R.string.are_you_sure_you_want_to_delete_this_flashcard));
            } else if (AppState.isFeatureTwo()) {
                builder.setMessage(getResources().getString(R.string.are_you_sure_you_want_to_delete_this_quiz));
            } else {
                builder.setMessage(getResources().getString(R.string.are_you_sure_you_want_to_delete_this_resource));
            }
            builder.setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    QuizEntryStore.deleteEntry(String.valueOf(quizIndex));
                    QuizSelectedActivity.this.finish();
                }
            });
            builder.setNeutralButton(R.string.cancel, null);
            builder.create().show();
        } else if (id == android.R.id.home) {
            // Home is consumed here and returns true, while the other handled items still fall
            // through to the superclass.
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Reloading here and in onStart re-applies the stored order, so the list also reflects
        // changes made in an editor after returning to this screen.
        restoreSortPreference();
    }

    @Override
    protected void onStart() {
        super.onStart();
        restoreSortPreference();
    }

    protected void openFlashcardEditor(Long questionId) {
        Intent intent = new Intent(getApplicationContext(), QuestionInputActivity.class);
        intent.putExtra("questionType", "flashcard");
        intent.putExtra("quizUnderEditingIndex", quizIndex);
        intent.putExtra("questionUnderEditingIndex", questionId);
        startActivity(intent);
    }

    private void loadAdView(AdView mAdView) {
        View adCardView = findViewById(R.id.adCardView);
        // Ads are requested and their card shown only for users without professional access;
        // otherwise the card is hidden and no request is made.
        if (!PlayerStore.hasProfessionalAccess(getApplicationContext())) {
            adCardView.setVisibility(View.VISIBLE);
            AdRequest adRequest = new AdRequest.Builder().build();
            mAdView.loadAd(adRequest);
        } else {
            adCardView.setVisibility(View.GONE);
        }
    }

    /**
     * Reloads the questions for this quiz and swaps the list for a warning text when there are
     * none. The cursor is kept in a field; each call closes it and replaces it.
     */
    private void loadQuizItems(String orderPreference) {
        // Closing first keeps at most one cursor open; the new cursor is handed to the adapter,
        // which reads from it while the list is shown.
        if (cursor != null) cursor.close();
        cursor = QuestionDao.queryQuestionsByQuiz(String.valueOf(quizIndex), orderPreference);
        cursor.moveToFirst();
        final ListView listView = findViewById(R.id.lvItems);
        TextView noQuizzesWarningText = findViewById(R.id.noQuizzesWarningText);
        // With no questions the list is hidden and a warning text shows instead.
        if (cursor.getCount() == 0) {
            listView.setVisibility(View.GONE);
            noQuizzesWarningText.setVisibility(View.VISIBLE);
        } else {
            listView.setVisibility(View.VISIBLE);
            noQuizzesWarningText.setVisibility(View.GONE);

            adapter =
                    new QuestionListAdapter(
                            getApplicationContext(),
                            cursor,
                            0);

            listView.setAdapter(adapter);

            listView.setSelector(R.drawable.selector);

            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                    CheckedTextView quizTitleTextView = view.findViewById(R.id.quizTitle);
                    // The header and footer spacers are plain views without a quizTitle child, so
                    // taps on them return here.
                    if (quizTitleTextView == null) {
                        return;
                    }
                    final String questionTitle = quizTitleTextView.getText().toString();

                    ListView lv = findViewById(R.id.lvItems);
                    lv.setItemChecked(position, true);
                    lv.setSelected(true);
                    // The row view's id serves as the question id for the lookup below and for a
                    // later delete.
                    selectedItemId = view.getId();
                    Cursor c = QuestionDao.findQuestionById(String.valueOf(selectedItemId));
                    c.moveToFirst();
                    final String questionType = c.getString(c.getColumnIndex("type"));
                    final Long questionId = c.getLong(c.getColumnIndex("_id"));
                    c.close();
                    AlertDialog.Builder builder = new AlertDialog.Builder(QuizSelectedActivity.this);
                    builder.setTitle(questionTitle);
                    builder.setNegativeButton(R.string.edit, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            byte typeIndex = -1;
                            // Stored type strings map to indexes 0 to 5. An unknown type leaves
                            // -1, which matches no case below, so Edit then opens nothing.
                            // True/false questions are edited through the multiple choice editor
                            // with the option off.
                            switch (questionType) {

                                case "multipleChoice":
                                    typeIndex = 0;
                                    break;
                                case "fillInTheBlanks":
                                    typeIndex = 1;
                                    break;
                                case "matching":
                                    typeIndex = 2;
                                    break;
                                case "ordering":
                                    typeIndex = 3;
                                    break;
                                case "flashcard":
                                    typeIndex = 4;
                                    break;
                                case "speechRecognition":
                                    typeIndex = 5;
                                    break;
                            }
                            switch (typeIndex) {

                                case 0:
                                    openMultipleChoiceEditor(questionId, false);
                                    break;
                                case 1:
                                    openFillInTheBlanksEditor(questionId);
                                    break;
                                case 2:
                                    openMatchingEditor(questionId);
                                    break;
                                case 3:
                                    openOrderingEditor(questionId);
                                    break;
                                case 4:
                                    openFlashcardEditor(questionId);
                                    break;
                                case 5:
                                    openSpeechRecognitionEditor(questionId);
                                    break;
                            }
                        }
                    });
                    builder.setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(QuizSelectedActivity.this);
                            // The confirmation text ends with the question title followed by "'?".
                            builder.setMessage(getResources().getString(R.string.are_you_sure_you_want_to_delete) + questionTitle + "'?");
                            builder.setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    QuestionDao.deleteQuestion(String.valueOf(selectedItemId));
                                    // Calling onStart reloads the list with the stored sort order
                                    // so the deleted row disappears.
                                    onStart();
                                }
                            });
                            builder.setNeutralButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {

                                }
                            });
                            builder.create().show();
                        }
                    });
                    AlertDialog dialog = builder.create();
                    // Clears the check mark and selection when the dialog closes by any button or
                    // by cancelling.
                    dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            ListView listView = findViewById(R.id.lvItems);
                            listView.setItemChecked(position, false);
                            listView.setSelected(false);
                        }
                    });
                    dialog.show();
                }
            });


        }
    }

    /**
     * Wires the six buttons of the expanded menu. True/false reuses the multiple choice editor
     * with the option on, and speech recognition keeps its account check.
     */
    private void bindQuestionButtons(final long questionId) {
        FloatingActionButton mcbtn = findViewById(R.id.menu_item_multipleChoice);
        mcbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openMultipleChoiceEditor(questionId, false);
            }
        });
        FloatingActionButton fitbtn = findViewById(R.id.menu_item_fill_in_the_blanks);
        fitbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openFillInTheBlanksEditor(questionId);
            }
        });
        FloatingActionButton mbtn = findViewById(R.id.menu_item_matching);
        mbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openMatchingEditor(questionId);
            }
        });
        FloatingActionButton obtn = findViewById(R.id.menu_item_ordering);
        obtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openOrderingEditor(questionId);
            }
        });
        FloatingActionButton tfbtn = findViewById(R.id.menu_item_true_false);
        tfbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openMultipleChoiceEditor(questionId, true);
            }
        });
        View srbtn = findViewById(R.id.menu_item_speech_recognition);
        srbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openSpeechRecognitionEditor(questionId);
            }
        });
    }

    protected void openMultipleChoiceEditor(Long questionId, Boolean trueFalseOption) {
        Intent intent = new Intent(getApplicationContext(), QuestionInputActivity.class);
        intent.putExtra("questionType", "multipleChoice");
        intent.putExtra("quizUnderEditingIndex", quizIndex);
        // This flag is what separates a true/false question from plain multiple choice, since both
        // send the "multipleChoice" type.
        intent.putExtra("trueFalseOption", trueFalseOption);
        intent.putExtra("questionUnderEditingIndex", questionId);

        startActivity(intent);
    }

    protected void openFillInTheBlanksEditor(Long questionId) {
        Intent intent = new Intent(getApplicationContext(), QuestionInputActivity.class);
        intent.putExtra("questionType", "fillInTheBlanks");
        intent.putExtra("quizUnderEditingIndex", quizIndex);
        intent.putExtra("questionUnderEditingIndex", questionId);
        startActivity(intent);
    }

    @Override
    public void onTypeSelected(String questionType, long questionId) {
        // Type keys from the dialog map to editors. "trueFalse" maps to multiple choice with the
        // option on, there is no flashcard case, and any unknown key opens plain multiple choice.
        switch (questionType) {
            case "multipleChoice":
                openMultipleChoiceEditor(questionId, false);
                break;
            case "fillInTheBlanks":
                openFillInTheBlanksEditor(questionId);
                break;
            case "trueFalse":
                openMultipleChoiceEditor(questionId, true);
                break;
            case "matching":
                openMatchingEditor(questionId);
                break;
            case "ordering":
                openOrderingEditor(questionId);
                break;
            case "speechRecognition":
                openSpeechRecognitionEditor(questionId);
                break;
            default:
                openMultipleChoiceEditor(questionId, false);
        }
    }
}
