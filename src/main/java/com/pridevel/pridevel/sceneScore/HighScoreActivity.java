/*
 * Shows the high scores for one quiz: either online scores passed in the intent or local scores
 * queried from HighScoreStore by the quiz's local index, with online scores taking priority
 * whenever the list is non-empty. The sort key ("score_timestamp" or "score_number_correct") is
 * cached in a field and also stored in a private preferences file, and it is applied with the two
 * inner comparators each time the list is rebuilt. The list is rebuilt on start, when the sort
 * changes and when ScoreListenerRegistry calls onScoresChanged. The activity registers with the
 * registry in onCreate and unregisters in onDestroy. Leaving through the done button, back or home
 * can show a loaded interstitial ad to players without professional access.
 */
package com.pridevel.pridevel.sceneScore;

import ac.topgrade.android.course.R;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.pridevel.pridevel.database.HighScoreStore;
import com.pridevel.pridevel.database.PlayerStore;
import com.pridevel.pridevel.database.QuizEntryStore;
import com.pridevel.pridevel.model.Highscore;
import com.pridevel.pridevel.listeners.ScoreListener;
import com.pridevel.pridevel.listeners.ScoreListenerRegistry;
import com.pridevel.pridevel.application.BaseActivity;
import com.pridevel.pridevel.application.MainApplication;
import com.pridevel.pridevel.utils.DialogHelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class HighScoreActivity extends BaseActivity implements ScoreListener {

    /**
     * -2 means no local quiz was passed in, and local scores are then never queried; it stays -2
     * until the intent is read, so the list built before that queries no quiz.
     */
    private int quizDbIndex = -2;
    /**
     * Cached sort key, either "score_timestamp" or "score_number_correct"; null until getSortKey
     * or one of the sort methods sets it.
     */
    String sortOrder;
    /**
     * Scores handed over in the intent; when null or empty, the local scores are shown instead.
     */
    private ArrayList<Highscore> onlineScores;
    /**
     * Reassigned by every populateList call that has a quiz index, so it always reflects the
     * latest database query.
     */
    private ArrayList<Highscore> offlineScores;
    /**
     * Sub-menu entries that stay null until onCreateOptionsMenu runs; the sort branches of
     * onOptionsItemSelected dereference them.
     */
    MenuItem correctSortItem;
    MenuItem dateSortItem;
    private SharedPreferences appPrefs;

    /**
     * Preferences file and key under which the chosen sort key survives across launches.
     */
    private String sortPrefsName = "scoreSharedOrderPreference";
    private String sortKeyName = "scoreOrderPreference";
    private SharedPreferences sortPrefs;
    /**
     * Null until the menu is inflated, so hiding them before that has no effect and
     * onCreateOptionsMenu repeats the check.
     */
    private MenuItem syncItem;
    private MenuItem deleteItem;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must be assigned before applySavedSort, which reads and writes this preferences file.
        sortPrefs = getSharedPreferences(sortPrefsName, MODE_PRIVATE);

        setContentView(R.layout.activity_high_score);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_18dp);
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // Runs before the intent extras are read, so this first rebuild sees quizDbIndex -2 and
        // null online scores and shows the empty view; onStart rebuilds the list with the real
        // data.
        applySavedSort();

        appPrefs = getSharedPreferences("PrideVelPreferences", 0);
        appPrefs.edit();

        appPrefs.getBoolean("userHasPurchasedProfessionalUpgrade", false);

        Intent myIntent = getIntent();
        // get the quiz db index for getting the scores
        quizDbIndex = myIntent.getIntExtra("mOfflineQuizDbIndex", -2);

        // get the online score model
        Serializable intentOnlineScores = myIntent.getSerializableExtra("mOnlineScoreModel");
        // Unchecked cast; a missing extra leaves onlineScores null, and local scores are then
        // used.
        if (intentOnlineScores != null)
            onlineScores = (ArrayList<Highscore>) intentOnlineScores;

        // bind the done button
        findViewById(R.id.doneButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finishWithAd();
            }
        });

        // set the ad listener that loads a new full screen ad
        MainApplication.adManager.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // After an ad closes, the next one is requested so that a later finishWithAd has
                // an ad ready.
                MainApplication.adManager.loadAd(new AdRequest.Builder().build());
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
            }

            @Override
            public void onAdOpened() {
            }

            @Override
            public void onAdLeftApplication() {
            }

            @Override
            public void onAdLoaded() {
            }
        });

        // register us to score changes
        ScoreListenerRegistry.addListener(this);
    }


    /**
     * Only acts once both items exist; it is called both from populateList and after the menu is
     * inflated.
     */
    private void hideSyncAndDeleteItems() {
        if (deleteItem != null && syncItem != null) {
            // hide the sync and delete buttons
            deleteItem.setVisible(false);
            syncItem.setVisible(false);
        }
    }

    /**
     * Any stored value other than "score_number_correct" falls back to date order; the chosen key
     * is written back and the list rebuilt.
     */
    private void applySavedSort() {
        String savedSort = sortPrefs.getString(sortKeyName, "score_timestamp");
        if (savedSort.equals("score_number_correct")) {
            sortByCorrectCount();
        } else {
            sortByDate();
        }
    }


    @Override
    public void onScoresChanged() {
        // Rebuilds with the cached key, re-querying local scores when a quiz index is set.
        populateList(getSortKey());
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finishWithAd();
    }

    /**
     * The ad is shown only to players without professional access and only if one has loaded;
     * finish runs in every case.
     */
    private void finishWithAd() {
        // if the user hasn't purchased the professional upgrade we give him an ad
        if (!PlayerStore.hasProfessionalAccess(getApplicationContext())) {
            // check to see if an ad is loaded and then display it
            if (MainApplication.adManager.isLoaded()) {
                MainApplication.adManager.show();
            }
        }

        finish();
    }

    /**
     * The parameter shadows the field. With quizDbIndex 5 the query filters on
     * "score_corresponding_quiz = 5". Any key other than "score_timestamp" sorts by correct count,
     * and the chosen list is sorted in place.
     */
    private void populateList(String sortOrder) {

        // check the database for scores
        if (quizDbIndex != -2) {
            String quizScoresWhere = "score_corresponding_quiz = " + quizDbIndex;
            offlineScores = HighScoreStore.queryHighScores(getBaseContext(), quizScoresWhere, null, true, false, null);
        }

        final ListView listView = (ListView) findViewById(R.id.lvItems);
        View emptyView = findViewById(R.id.empty);

        // Online scores win even when local ones exist; sync and delete are hidden because they
        // act on the local quiz.
        if (onlineScores != null && onlineScores.size() > 0) {
            // use online scores
            if (sortOrder.equals("score_timestamp"))
                Collections.sort(onlineScores, new DateComparator());
            else
                Collections.sort(onlineScores, new CorrectCountComparator());

            listView.setAdapter(new ScoreAdapter(getBaseContext(), onlineScores, this));
            listView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
            // hide the sync and delete buttons
            hideSyncAndDeleteItems();
        } else if (offlineScores != null && offlineScores.size() > 0) {
            // use offline scores
            if (sortOrder.equals("score_timestamp"))
                Collections.sort(offlineScores, new DateComparator());
            else
                Collections.sort(offlineScores, new CorrectCountComparator());

            listView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
            listView.setAdapter(new ScoreAdapter(getBaseContext(), offlineScores, this));
        } else {
            listView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        }

    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.high_score_menu, menu);

        syncItem = menu.findItem(R.id.action_sync);
        deleteItem = menu.findItem(R.id.action_delete);

        // The menu can be created after populateList has run, so the items are hidden here as
        // well.
        if (onlineScores != null && onlineScores.size() > 0) {
            hideSyncAndDeleteItems();
        }


        // Relies on the menu layout placing the sort item first, with correct-count at index 0 and
        // date at index 1 of its sub-menu.
        MenuItem filterItem = menu.getItem(0);
        SubMenu subMenu = filterItem.getSubMenu();

        correctSortItem = subMenu.getItem(0);
        dateSortItem = subMenu.getItem(1);

        // get the sort order and set checked attribuite
        String sortOrder = getSortKey();

        if (sortOrder != null) {
            if (sortOrder.equals("score_number_correct")) {
                correctSortItem.setChecked(true);
                dateSortItem.setChecked(false);
            } else {
                correctSortItem.setChecked(false);
                dateSortItem.setChecked(true);
            }
        } else {
            correctSortItem.setChecked(false);
            dateSortItem.setChecked(true);

        }


        return true;
    }

    /**
     * The preference write is applied asynchronously, while the field is updated at once, so the
     * rebuild uses the new key immediately.
     */
    private void sortByDate() {
        this.sortOrder = "score_timestamp";
        SharedPreferences.Editor editor = sortPrefs.edit();
        editor.putString(sortKeyName, sortOrder);
        editor.apply();
        populateList(getSortKey());

    }

    private void sortByCorrectCount() {
        this.sortOrder = "score_number_correct";
        SharedPreferences.Editor editor = sortPrefs.edit();
        editor.putString(sortKeyName, sortOrder);
        editor.apply();
        populateList(getSortKey());
    }

    /**
     * Reads preferences only once; after that the field is the source of truth.
     */
    private String getSortKey() {
        if (this.sortOrder == null) {
            this.sortOrder = sortPrefs.getString(sortKeyName, "score_timestamp");
        }

        return this.sortOrder;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        int id = item.getItemId();

        if (id == R.id.action_sort_number_correct) {
            // user checked sort by number correct mnu
            item.setChecked(true);
            dateSortItem.setChecked(false);
            sortByCorrectCount();
        } else if (id == R.id.action_sort_date) {
            item.setChecked(true);
            correctSortItem.setChecked(false);
            sortByDate();
        } else if (id == R.id.action_sync) {
            // user wants to sync with online scores

            String onlineId = QuizEntryStore.getQuizOnlineId(String.valueOf(quizDbIndex));

            int playerRemoteId = PlayerStore.getCurrentPlayerRemoteId();

            // An online quiz id plus a positive remote player id opens the sync dialog; an online
            // id without a positive player id shows the login message; no online id shows the
            // resource dialog.
            if (onlineId != null && !onlineId.isEmpty() && playerRemoteId > 0) {
                DialogHelper.showSyncScoresDialog(this, onlineId, String.valueOf(quizDbIndex));
            } else if (onlineId != null && !onlineId.isEmpty()) {
                DialogHelper.showMessageDialog(this, this.getString(R.string.Sync_scores),
                        this.getString(R.string.you_need_to_login_to_sync_your_scores), R.drawable.ic_supervisor_account_24dp);
            } else {
                DialogHelper.showSyncResourceDialog(this);
            }

        } else if (id == R.id.action_delete) {
            // user wants to delete the scores of this quiz
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            // set dialog message
            builder
                    .setMessage(R.string.are_you_sure_delete_score)
                    .setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Deletes the local scores for the quiz index, passed as a string; the
                            // neutral button has no listener, so it only dismisses the dialog.
                            HighScoreStore.deleteHighScoresForQuiz(getApplicationContext(), String.valueOf(quizDbIndex));

                        }
                    })
                    .setNeutralButton(R.string.cancel, null);

            builder.create().show();
        } else if (id == android.R.id.home) {
            // this is the backbutton to handle it here
            onBackPressed();
            // Returning true stops the superclass from handling the home item a second time.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        // remove the score update listener
        ScoreListenerRegistry.removeListener(this);
        super.onDestroy();
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Runs on every return to the screen, for example after the detail view closes, so the
        // local scores are re-queried.
        populateList(getSortKey());

    }

    public class CorrectCountComparator implements Comparator<Highscore> {

        @Override
        public int compare(Highscore lhs, Highscore rhs) {
            // Compares rhs against lhs, giving descending order: scores with 7 and 4 correct are
            // listed 7 first.
            return rhs.numberCorrect.compareTo(lhs.numberCorrect);
        }

    }

    /**
     * Newest first by text comparison of rhs against lhs; createdAt is used when present,
     * otherwise firstExtraId as a string.
     */
    public class DateComparator implements Comparator<Highscore> {

        @Override
        public int compare(Highscore lhs, Highscore rhs) {
            // get the date for the left hand side score
            String lhsDateString = lhs.createdAt != null ? lhs.createdAt : lhs.firstExtraId.toString();
            String rhsDateString = rhs.createdAt != null ? rhs.createdAt : rhs.firstExtraId.toString();

            return rhsDateString.compareTo(lhsDateString);
        }

    }
}
