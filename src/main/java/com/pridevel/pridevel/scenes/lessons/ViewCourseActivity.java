package com.pridevel.pridevel.scenes.lessons;

import ac.topgrade.android.course.R;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.github.clans.fab.FloatingActionButton;
import com.pridevel.pridevel.application.BaseActivity;
import com.pridevel.pridevel.database.CourseDao;
import com.pridevel.pridevel.model.Course;
import com.pridevel.pridevel.scenes.mainMenu.myCourses.NewCourseActivity;
import com.pridevel.pridevel.utils.DialogHelper;

import java.io.Serializable;

public class ViewCourseActivity extends BaseActivity {

    /**
     * A non-null value means local mode in onCreate, the menu and updateTitle alike.
     */
    private String courseId;
    private Course course;

    /**
     * In local mode the name is course_name from the first row of the query. A null cursor or no
     * row leaves the title empty, and so does model mode with no course.
     */
    private void updateTitle() {
        String text = "";

        if (this.courseId != null) {
            Cursor c = CourseDao.queryCourseById(getBaseContext(), this.courseId);

            if (c != null) {
                if (c.moveToFirst()) {
                    text = c.getString(c.getColumnIndex("course_name"));
                }

                c.close();
            }
        } else if (this.course != null) {
            text = this.course.name;
        }

        // Without an action bar the text is computed but never shown.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setTitle(text);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_course);

        // The extra key is the value of the indexTag string resource, not a literal.
        this.courseId = this.getIntent().getStringExtra(
                getResources().getString(R.string.indexTag));

        Serializable serializableExtra = this.getIntent().getSerializableExtra("courseModel");
        if (serializableExtra != null)
            this.course = (Course) serializableExtra;

        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
        // The fragment comes from this layout and gets its source by field assignment; it reads
        // that source when it builds its list on resume.
        LessonsFragment lessonsFragment = (LessonsFragment) this.getSupportFragmentManager().findFragmentById(R.id.lessonsFragment);

        if (this.courseId != null) {

            fab.setColorNormal(this.getResources().getColor(R.color.green_mid));
            fab.setColorRipple(this.getResources().getColor(R.color.green_mid));
            fab.setColorDisabled(this.getResources().getColor(R.color.green_mid));
            fab.setColorPressed(this.getResources().getColor(R.color.green_mid));
            fab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(getBaseContext(), NewLessonActivity.class);
                    // Passes this course's id so the new lesson is saved under it.
                    intent.putExtra("courseUnderEditing", ViewCourseActivity.this.courseId);
                    startActivity(intent);
                }
            });
            lessonsFragment.courseId = this.courseId;
        } else {
            fab.setVisibility(View.GONE);
            lessonsFragment.course = this.course;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (this.courseId != null) {
            getMenuInflater().inflate(R.menu.edit_course_menu, menu);
        } else {
            getMenuInflater().inflate(R.menu.download_menu, menu);

            String copyright = this.course.copyright;
            if (copyright != null && !copyright.equals("")) {
                menu.findItem(R.id.action_credits).setVisible(true);
            } else {
                menu.findItem(R.id.action_credits).setVisible(false);
            }
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        int id = item.getItemId();
        if (id == R.id.action_edit) {
            Intent courseEdit = new Intent(getApplicationContext(),
                    NewCourseActivity.class);
            // Sends the local course id under entityUnderEditing so NewCourseActivity opens this
            // course for editing.
            courseEdit.putExtra("entityUnderEditing", this.courseId);
            startActivity(courseEdit);
        } else if (id == R.id.action_delete) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(R.string.are_you_sure_delete_course);
            // Delete removes the course through CourseDao and closes this screen; the neutral
            // cancel button has no listener and only closes the dialog.
            builder.setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    CourseDao.deleteCourse(ViewCourseActivity.this.courseId, getBaseContext());
                    ViewCourseActivity.this.finish();
                }
            });
            builder.setNeutralButton(R.string.cancel, null);
            // Create the AlertDialog object and show it
            AlertDialog dialog = builder.create();
            dialog.show();

        } else if (id == android.R.id.home) {
            onBackPressed();
            // Only the home branch returns true here; every other item also falls through to
            // super.
            return true;

        } else if (id == R.id.action_credits) {
            String title = this.getResources().getString(R.string.title_activity_credits);
            String message = getString(R.string.Copyright) + " - " + this.course.copyright;

            DialogHelper.showMessageDialog(this, title, message, R.drawable.ic_movie_24dp);
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so it picks up a course name changed while another activity was on
        // top.
        this.updateTitle();
    }
}
