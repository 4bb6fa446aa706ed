/*
 * Creates or renames a lesson on the new quiz layout, with the quiz-only rows hidden. If the
 * intent carries lessonUnderEditing, the lesson is read from the database to prefill its name and
 * take its course id. Otherwise courseUnderEditing gives the course the new lesson belongs to. The
 * floating button checks that a name was entered, builds a Lesson linked to a Course that carries
 * only the localId, saves it with LessonDao.saveLesson and finishes the activity.
 */
package com.pridevel.pridevel.scenes.lessons;

import ac.topgrade.android.course.R;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.github.clans.fab.FloatingActionButton;
import com.pridevel.pridevel.application.BaseActivity;
import com.pridevel.pridevel.database.LessonDao;
import com.pridevel.pridevel.model.Course;
import com.pridevel.pridevel.model.Lesson;

/**
 * Shows a window allowing the user to enter a new lesson name and then create a lesson.
 */
public class NewLessonActivity extends BaseActivity {

    /**
     * Non-null only in edit mode; at save time it becomes the lesson's localId.
     */
    private String lessonId;
    /**
     * Starts from the courseUnderEditing extra and is overwritten from the stored lesson row in
     * edit mode.
     */
    private String courseId;
    /**
     * Only picks the toast text; whether the lesson is updated or created depends on lessonId.
     */
    private boolean editing;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_quiz);// reuses the new quiz layout
        TextView labelTV = (TextView) findViewById(R.id.enterTitleTV);
        labelTV.setText("Give your lesson a name");

        Intent i = getIntent();
        this.lessonId = i.getStringExtra("lessonUnderEditing");
        this.courseId = i.getStringExtra("courseUnderEditing");

        findViewById(R.id.selectQuizLabelRow).setVisibility(View.GONE);
        final EditText input = (EditText) findViewById(R.id.quizTitleField);
        input.setHint("Lesson Name");

        // The keyboard is forced visible only when the name field actually takes focus.
        if (input.requestFocus()) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
        }

        if (this.lessonId != null) {
            setTitle("Edit Lesson Info");
            this.editing = true;

            Context context = getBaseContext();
            Cursor lessonCursor = LessonDao.findLessonById(context, this.lessonId);
            lessonCursor.moveToFirst();
            input.setText(lessonCursor.getString(lessonCursor.getColumnIndex("lesson_name")));
            // In edit mode the course id comes from the lesson row, replacing any
            // courseUnderEditing extra, so a rename keeps the lesson in its own course.
            this.courseId = lessonCursor.getString(lessonCursor
                    .getColumnIndex("lesson_corresponding_course"));
            // Closed once both the name and the course columns have been read.
            lessonCursor.close();
        } else {
            this.editing = false;
        }

        FloatingActionButton newFab = (FloatingActionButton) findViewById(R.id.fab_new_quiz);
        // All four states use green_mid, so the button keeps one colour whether it is normal,
        // rippling, disabled or pressed.
        newFab.setColorNormal(this.getResources().getColor(R.color.green_mid));
        newFab.setColorRipple(this.getResources().getColor(R.color.green_mid));
        newFab.setColorDisabled(this.getResources().getColor(R.color.green_mid));
        newFab.setColorPressed(this.getResources().getColor(R.color.green_mid));
        newFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EditText input = (EditText) findViewById(R.id.quizTitleField);

                // Only an exactly empty string is rejected; a name of just spaces, such as " ",
                // passes and is saved unchanged. On rejection the field turns red and the activity
                // stays open.
                if (input.getText().toString().equals("")) {
                    // The person didn't enter a lesson name
                    input.setBackgroundColor(NewLessonActivity.this.getResources().getColor(android.R.color.holo_red_dark));
                    Toast.makeText(getApplicationContext(), "You did not enter a lesson name.", Toast.LENGTH_LONG).show();
                } else {

                    if (NewLessonActivity.this.editing) {
                        Toast.makeText(getApplicationContext(), "Lesson edited", Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(getApplicationContext(), "Lesson created", Toast.LENGTH_LONG).show();
                    }

                    // Both entry rows are hidden before the save and finish.
                    findViewById(R.id.selectQuizLabelRow).setVisibility(View.GONE);
                    findViewById(R.id.enterQuizLabelRow).setVisibility(View.GONE);

                    // Only localId is set on the course, as the link saved with the lesson.
                    Course course = new Course();
                    course.localId = NewLessonActivity.this.courseId;
                    Lesson lesson = new Lesson();
                    lesson.name = input.getText().toString();
                    lesson.course = course;
                    // The local id is set only when editing, so saveLesson updates that row; a new
                    // lesson leaves it unset.
                    if (NewLessonActivity.this.lessonId != null) {
                        lesson.localId = NewLessonActivity.this.lessonId;
                    }
                    LessonDao.saveLesson(getBaseContext(), lesson);

                    NewLessonActivity.this.finish();
                }
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The toolbar home button behaves the same as the back button.
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
