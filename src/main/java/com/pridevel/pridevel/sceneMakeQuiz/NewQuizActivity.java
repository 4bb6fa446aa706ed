/*
 * Creates or edits a quiz or flashcard set in two steps: the user enters a title, then picks a
 * category, after which the entry is saved and the screen closes. saveQuiz drives both steps and
 * picks the step by whether the title card is still visible; the floating button and category
 * clicks both call it. Intent extras choose new versus edit mode and quiz versus flashcard
 * wording.
 */
package com.pridevel.pridevel.sceneMakeQuiz;

import ac.topgrade.android.course.R;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.github.clans.fab.FloatingActionButton;
import com.pridevel.pridevel.application.BaseActivity;
import com.pridevel.pridevel.database.QuizEntryStore;

public class NewQuizActivity extends BaseActivity
{
    private boolean isEditing;
    private boolean isQuiz; //distinguish whether we're creating a quiz or flashcard set
    /**
     * Id taken from the intent, or -2 for a new entry; it is passed unchanged to
     * QuizEntryStore.saveEntry.
     */
    private int quizUnderEditing;
    private ListView categoriesList;
    /**
     * Set in the title step and read in the save step.
     */
    private String quizTitle;
    /**
     * Tag of the last category clicked; it stays null until a category is clicked.
     */
    private String selectedCategory;



    /**
     * Returns true when a step completes and false only when the title is empty. The title step
     * stores the title and swaps the title card for the category label row. The later step saves
     * quizTitle with selectedCategory and finishes. Example: an empty title turns the field red,
     * shows a toast and leaves the card in place.
     */
    private boolean saveQuiz()
    {
        if (findViewById(R.id.quizNameCardView).getVisibility() == View.VISIBLE)
        {
            //title card still showing: validate and store the title first
            final EditText quizTitleField = (EditText) findViewById(R.id.quizTitleField);
            // Only an exactly empty string is rejected; a title made of spaces passes.
            if (quizTitleField.getText().toString().equals(""))
            {
                String toastString;
                if(isQuiz)
                    toastString = getString(R.string.you_did_not_enter_a_quiz_title_root);
                else
                    toastString = getString(R.string.you_did_not_enter_a_flashcard_title);

                quizTitleField.setBackgroundColor(getResources().getColor(android.R.color.holo_red_dark));
                Toast.makeText(getApplicationContext(), toastString, Toast.LENGTH_LONG).show();

                return false;
            }
            this.quizTitle = quizTitleField.getText().toString();
            Toast.makeText(getApplicationContext(), R.string.title_saved, Toast.LENGTH_LONG).show();

            findViewById(R.id.selectQuizLabelRow).setVisibility(View.VISIBLE);
            findViewById(R.id.quizNameCardView).setVisibility(View.GONE);
            return true;
        }
        //title already stored. display toast, save the entry and close activity
        if (isEditing)
            Toast.makeText(getApplicationContext(), R.string.resource_edited, Toast.LENGTH_LONG).show();
        else
            Toast.makeText(getApplicationContext(), R.string.resource_created, Toast.LENGTH_LONG).show();

        findViewById(R.id.selectQuizLabelRow).setVisibility(View.GONE);
        findViewById(R.id.quizNameCardView).setVisibility(View.GONE);
        QuizEntryStore.saveEntry(quizTitle, selectedCategory, isQuiz, quizUnderEditing);
        this.finish();
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_quiz);

        final Intent intent = getIntent();
        // -2 marks a new entry; any other value is treated as the id of an entry to edit.
        quizUnderEditing = intent.getIntExtra("quizUnderEditing", -2);
        isQuiz = intent.getBooleanExtra("isQuiz", true);

        // The category label row stays hidden until the title has been saved.
        findViewById(R.id.selectQuizLabelRow).setVisibility(View.GONE);


        final EditText quizTitleField = (EditText) findViewById(R.id.quizTitleField);

        //pop up the keyboard immediately when the title field takes focus
        if(quizTitleField.requestFocus())
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);


        if(quizUnderEditing != -2)
        {
            if(isQuiz)
                setTitle(R.string.edit_quiz_info);
            else
                setTitle(R.string.edit_flashcard_info);

            isEditing = true;
            // Only the title is prefilled from the stored entry; the category has to be picked
            // again.
            Cursor quizInformation = QuizEntryStore.getEntryById(String.valueOf(quizUnderEditing));

            // If no row matches the id, the field stays empty but the screen stays in edit mode.
            if(quizInformation.moveToFirst())
            {
                quizTitleField.setText(quizInformation.getString(quizInformation.getColumnIndex("title")));
            }
            quizInformation.close();

        }
        else
        {
            isEditing = false;
            if(isQuiz)
                setTitle(R.string.new_quiz);
            else
                setTitle(R.string.new_flashcard);
        }

        final FloatingActionButton fabNewQuiz = (FloatingActionButton) findViewById(R.id.fab_new_quiz);
        fabNewQuiz.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Hiding the button after a completed step leaves category clicks as the way to
                // reach the save step.
                final boolean titleSaved = saveQuiz();
                if(titleSaved)
                    fabNewQuiz.setVisibility(View.GONE);
            }
        });

        categoriesList = (ListView) findViewById(R.id.newQuizCategoriesListView);
        categoriesList.setAdapter(QuizResources.createSubjectAdapter(getApplicationContext()));
        categoriesList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        categoriesList.setDividerHeight(0);
        categoriesList.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick (AdapterView parent, View view, int position, long id)
            {
                Object userSelectedCategory = ((TextView) view.findViewById(R.id.title)).getTag();
                // Rows whose title view has no String tag are ignored. If the title card is still
                // visible, this click runs the title step instead of saving, though the chosen
                // category is already kept.
                if(userSelectedCategory instanceof String)
                {
                    selectedCategory = (String) userSelectedCategory;
                    saveQuiz();
                }
            }
        });

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        final int id = item.getItemId();

        if (id == android.R.id.home)
        {
            // The up arrow is routed to onBackPressed, so it acts the same as the back key.
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
