/*
 * Displays one lesson's blocks in one of two modes chosen from the launching intent. If the intent
 * carries a Lesson under lessonModel, the lesson is shown from that model and the add button is
 * hidden; otherwise the id under the indexTag key drives a database-backed view with an add button
 * and edit and delete menu actions. onCreate hands the mode fields to the layout's BlocksFragment,
 * and adding a block refreshes that fragment. The title is reloaded on every resume.
 */
package com.pridevel.pridevel.scenes.blocks;

import ac.topgrade.android.course.R;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.database.Cursor;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.pridevel.pridevel.application.BaseActivity;
import com.pridevel.pridevel.database.LessonDao;
import com.pridevel.pridevel.model.Lesson;
import com.pridevel.pridevel.scenes.blocks.edit.EditBlockDialog;
import com.pridevel.pridevel.scenes.lessons.NewLessonActivity;

import java.io.Serializable;

public class ViewLessonActivity extends BaseActivity implements NewBlockDialog.BlockAddedListener,
        EditBlockDialog.BlockChangedListener {

    private Lesson lesson;


    private String lessonId;

    /**
     * Loads the lesson title
     */
    private void loadLessonTitle() {
        // The title stays an empty string when the database has no lesson row for lessonId.
        String lessonName = "";
        if (lesson != null) {
            lessonName = lesson.name;
        } else {
            final Cursor cursor = LessonDao.findLessonById(getBaseContext(), lessonId);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    lessonName = cursor.getString(cursor.getColumnIndex("lesson_name"));
                }
                cursor.close();
            }
        }
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setTitle(lessonName);
        }
    }

    NewBlockDialog newBlockDialog;

    @Override
    public void onBlockAdded() {
        // Calling the fragment's onResume reruns its setup, which queries the blocks again so the
        // new one appears.
        BlocksFragment fragment = (BlocksFragment) getSupportFragmentManager().findFragmentById(R.id.blocksFragment);
        fragment.onResume();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // newBlockDialog is null until the add button is first pressed; after that every activity
        // result is passed on to the last dialog opened.
        if (newBlockDialog != null) {
            newBlockDialog.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_lesson);

        // lessonId is read in both modes, and onCreateOptionsMenu chooses its menu from lessonId
        // alone.
        lessonId = getIntent().getStringExtra(getResources().getString(R.string.indexTag));
        final Serializable lessonModel = getIntent().getSerializableExtra("lessonModel");
        final BlocksFragment fragment = (BlocksFragment) getSupportFragmentManager().findFragmentById(R.id.blocksFragment);
        fragment.activity = this;

        final FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
        if (lessonModel != null && lessonModel instanceof Lesson) {
            lesson = (Lesson) lessonModel;
            findViewById(R.id.fab).setVisibility(View.GONE);
            // Model mode gives the fragment a lesson and no lessonId, so BlockAdapter reads
            // lesson.blocks.
            fragment.lesson = lesson;
        } else {
            fragment.lessonId = lessonId;
            findViewById(R.id.fab).setVisibility(View.VISIBLE);
            fab.setRippleColor(getResources().getColor(R.color.green_mid));
            fab.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.green_mid)));
            final ViewLessonActivity owner = this;
            // Each press builds a new dialog, replacing the one onActivityResult forwards to.
            fab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    newBlockDialog = new NewBlockDialog();
                    newBlockDialog.activity = owner;
                    newBlockDialog.lessonId = lessonId;
                    newBlockDialog.listener = owner;
                    newBlockDialog.onCreateDialog(null).show();
                }
            });
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        MenuInflater inflater = getMenuInflater();
        // An intent with a lesson id gets the edit menu; one without gets the download menu.
        if (lessonId != null) {
            inflater.inflate(R.menu.edit_course_menu, menu);
        } else {
            inflater.inflate(R.menu.lesson_download_menu, menu);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_edit) {
            final Intent intent = new Intent(getApplicationContext(), NewLessonActivity.class);
            intent.putExtra("lessonUnderEditing", lessonId);
            startActivity(intent);
        } else if (id == R.id.action_delete) {

            final AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(R.string.are_you_sure_delete_lesson);

            builder.setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    // The lesson is deleted, then the activity closes; the neutral button only
                    // dismisses the prompt.
                    LessonDao.deleteLesson(lessonId, getBaseContext());
                    finish();
                }
            });

            builder.setNeutralButton(R.string.cancel, null);

            builder.create().show();

        } else if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so a rename made in NewLessonActivity shows on return.
        loadLessonTitle();
    }

}
