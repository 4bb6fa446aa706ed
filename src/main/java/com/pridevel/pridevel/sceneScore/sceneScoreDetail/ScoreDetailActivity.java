/*
 * Shows the per-question results of the high score passed in the "scoreModel" extra. onCreate
 * stores the model and binds the done button, and onStart queries QuestionScoreStore for rows that
 * point to the score's localId and shows either the list or the empty view. The done button, back
 * and home all end in finish.
 */
package com.pridevel.pridevel.sceneScore.sceneScoreDetail;

import ac.topgrade.android.course.R;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.pridevel.pridevel.database.QuestionScoreStore;
import com.pridevel.pridevel.model.QuestionScore;
import com.pridevel.pridevel.model.Highscore;
import com.pridevel.pridevel.application.BaseActivity;

import java.io.Serializable;
import java.util.ArrayList;

public class ScoreDetailActivity extends BaseActivity {

    /**
     * Set in onCreate from the intent; loadQuestionScores reads its localId.
     */
    private Highscore scoreModel;
    /**
     * Stays null when no query runs, which leads to the empty view.
     */
    private ArrayList<QuestionScore> questionScores;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_score_detail);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_18dp);
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        Intent myIntent = getIntent();

        // get the score model
        Serializable intentScoreModel = myIntent.getSerializableExtra("scoreModel");
        if (intentScoreModel != null)
            scoreModel = (Highscore) intentScoreModel;

        findViewById(R.id.doneButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                closeScreen();
            }
        });


    }

    /**
     * With a localId of 12 the query filters on "question_score_corresponding_highscore = 12"; a
     * localId of -2 skips the query.
     */
    private void loadQuestionScores() {

        // check the database for scores
        if (scoreModel.localId != -2) {
            String questionScoresWhere = "question_score_corresponding_highscore = " + scoreModel.localId;

            questionScores = QuestionScoreStore.queryQuestionScores(questionScoresWhere, null, null);
        }

        final ListView listView = (ListView) findViewById(R.id.lvItems);
        TextView emptyView = (TextView) findViewById(R.id.empty);

        // A null or empty result hides the list and shows the empty text.
        if (questionScores != null && questionScores.size() > 0) {
            // show the question scores
            listView.setAdapter(new QuestionScoreAdapter(getBaseContext(), questionScores));
            listView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        } else {
            listView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    private void closeScreen() {
        finish();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        closeScreen();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // this is the backbutton to handle it here
        if (item.getItemId() == android.R.id.home) {
            // Home is routed through onBackPressed so that both ways out close the screen the same
            // way.
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onStart() {
        super.onStart();

        // onCreate has already stored the score model, and the question scores are loaded again
        // every time the screen becomes visible.
        loadQuestionScores();
    }
}
