/*
 * Creates a new course or renames an existing one in courseTable, in two steps on one screen. The
 * first tap on the floating button checks the title field, stores the name and swaps the title row
 * for a category list, and the button then hides. Picking a category stores its tag as the
 * category name and calls saveCourse again, which now writes the row and closes the activity. An
 * entityUnderEditing extra switches to edit mode: the current name is preloaded, and the save
 * updates that row by _id instead of inserting one.
 */
package com.pridevel.pridevel.scenes.mainMenu.myCourses;

import ac.topgrade.android.course.R;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.github.clans.fab.FloatingActionButton;
import com.pridevel.pridevel.database2.AnswerColumns;
import com.pridevel.pridevel.database2.DatabaseHelper;
import com.pridevel.pridevel.application.BaseActivity;
import com.pridevel.pridevel.sceneMakeQuiz.QuizResources;

public class NewCourseActivity extends BaseActivity {

    /**
     * Chooses only the toast text; whether to update or insert follows editingId.
     */
    private boolean isEditing;
    private String editingId;
    private String courseName;
    private String categoryName;
    private ListView categoryList;

    /**
     * Returns true when a step succeeds, and false only for an empty title. With the title row
     * visible it handles step one and returns without writing; otherwise it writes the course.
     */
    private boolean saveCourse(){

        View enterTitleRow = findViewById(R.id.enterQuizLabelRow);
        View selectCategoryRow = findViewById(R.id.selectQuizLabelRow);

        if (enterTitleRow.getVisibility() == View.VISIBLE) {

            EditText quizTitleField = (EditText) findViewById(R.id.quizTitleField);

            // Only an exactly empty string is rejected; a title made of spaces passes.
            if (quizTitleField.getText().toString().equals("")){
                quizTitleField.setBackgroundColor(getResources().getColor(android.R.color.holo_red_dark));
                Toast.makeText(getApplicationContext(),R.string.you_did_not_enter_a_course_title,Toast.LENGTH_LONG).show();
                return false;
            }
            else{
                courseName = quizTitleField.getText().toString();
                Toast.makeText(getApplicationContext(),R.string.course_title_saved,Toast.LENGTH_LONG).show();
                // Showing the category row and hiding the title row makes the next call skip this
                // branch and go on to save.
                selectCategoryRow.setVisibility(View.VISIBLE);
                enterTitleRow.setVisibility(View.GONE);

                return true;
            }
        }

        if (isEditing) Toast.makeText(getApplicationContext(),R.string.course_edited,Toast.LENGTH_LONG).show();
        else {
            Toast.makeText(getApplicationContext(),R.string.course_created,Toast.LENGTH_LONG).show();
        }

        selectCategoryRow.setVisibility(View.GONE);
        enterTitleRow.setVisibility(View.GONE);

        // Opens a new helper and connection for each save and closes it right after the single
        // write.
        SQLiteDatabase db = new DatabaseHelper(getApplicationContext()).getWritableDatabase();

        ContentValues updatedValues = new ContentValues();

        updatedValues.put("course_name", courseName);

        updatedValues.put("course_category_name",categoryName);

        if (editingId!=null){
            // The update touches only name and category; the _id=? placeholder is bound to
            // editingId.
            db.update("courseTable",updatedValues,"_id=?",new String[]{editingId});
        }
        else{
            db.insert("courseTable",null,updatedValues);
        }
        db.close();

        // Runs after both an insert and an update.
        finish();

        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_new_quiz);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
        }

        TextView enterTitleTV = (TextView) findViewById(R.id.enterTitleTV);
        enterTitleTV.setText(R.string.give_your_course_a_name);

        TextView selectCatTV = (TextView) findViewById(R.id.selectCategoryTV);
        selectCatTV.setText(R.string.put_your_course_in_a_category);

        // Null when the activity is started without the extra, which means a new course.
        this.editingId = getIntent().getStringExtra("entityUnderEditing");
        //hides the option to select cat, we only want course name!
        findViewById(R.id.selectQuizLabelRow).setVisibility(View.GONE);

        final EditText courseNameEditText = (EditText) findViewById(R.id.quizTitleField);
        courseNameEditText.setHint(R.string.course_name);

        // The keyboard is forced visible only if the field actually took focus.
        if (courseNameEditText.requestFocus()){
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }

        //there is an editing ID indicating the user wants to change the course
        if (editingId != null){

            this.setTitle(R.string.edit_course_info);

            this.isEditing = true;

            SQLiteDatabase readableDB = new DatabaseHelper(getApplicationContext()).getReadableDatabase();

            String queryString = "_id=?";

            // Looks up the course by _id; the ordering only matters if more than one row matches.
            Cursor editingCursor = readableDB.query("courseTable", AnswerColumns.COURSE_COLUMNS,
                    queryString, new String[]{editingId}, null, null, "course_updated_at DESC");

            editingCursor.moveToFirst();

            int nameColumn = editingCursor.getColumnIndex("course_name");
            String titleOfCourse = editingCursor.getString(nameColumn);
            courseNameEditText.setText(titleOfCourse);
            editingCursor.close();
            readableDB.close();

        }
        else{
            this.isEditing = false;
        }

        final FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab_new_quiz);

        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Hides the button only after a successful step one, so the category list is the
                // only way to finish; after an empty title the button stays.
                if (saveCourse()) fab.setVisibility(View.GONE);
            }
        });

        categoryList = (ListView) findViewById(R.id.newQuizCategoriesListView);

        ListAdapter listAdapter = QuizResources.createSubjectAdapter(getApplicationContext());

        categoryList.setAdapter(listAdapter);
        categoryList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        categoryList.setDividerHeight(0);

        categoryList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                                @Override
                                                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                                    Object tag = ((TextView) view.findViewById(R.id.title)).getTag();
                                                    // Items whose title tag is not a String are ignored,
                                                    // and nothing is saved.
                                                    if (tag instanceof String) {
                                                        NewCourseActivity.this.categoryName = (String) tag;
                                                        saveCourse();
                                                    }
                                                }
                                            }
        );
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The action-bar home button acts like Back.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
