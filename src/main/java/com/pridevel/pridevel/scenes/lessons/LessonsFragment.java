/*
 * The host sets courseId or course directly on the fragment, and courseId wins when both are set.
 * A local course is read from the database as a cursor and fed to LessonTimelineAdapter; a course
 * model feeds its lessons list to LockableLessonAdapter. updateEmptyState runs from onCreateView
 * and again from every onResume, so the list and the warning text are rebuilt each time the
 * fragment comes back, for example after a lesson is added.
 */
package com.pridevel.pridevel.scenes.lessons;

import ac.topgrade.android.course.R;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pridevel.pridevel.database.LessonDao;
import com.pridevel.pridevel.model.Course;
import com.pridevel.pridevel.scenes.lessons.local.LessonTimelineAdapter;
import com.pridevel.pridevel.scenes.lessons.remote.LockableLessonAdapter;

import javax.annotation.Nonnull;

/**
 * Lists the lessons of a course, either a local one (by id) or a downloaded one (by model).
 */
public class LessonsFragment extends Fragment {
    View rootView;
    RecyclerView recyclerView;
    RecyclerView.LayoutManager layoutManager;
    RecyclerView.Adapter adapter;
    /**
     * Only one of courseId and course is expected to be set; neither is saved with the fragment's
     * state.
     */
    String courseId;
    Course course;

    /**
     * Does nothing before onCreateView has stored rootView, and nothing when neither source is
     * set.
     */
    private void updateEmptyState() {
        if (this.rootView != null) {
            Context context = this.rootView.getContext();
            final TextView emptyState = (TextView) rootView.findViewById(R.id.noLessonsWarningTV);

            if (courseId != null) {
                loadLessons(context, emptyState);
            } else if (course != null) {
                showCourseLessons(course, emptyState);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        updateEmptyState();
    }

    @Override
    public View onCreateView(
            @Nonnull LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        this.rootView = inflater.inflate(R.layout.fragment_my_lessons, container, false);

        this.recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView);
        this.recyclerView.setHasFixedSize(true);

        // use a linear layout manager
        layoutManager = new LinearLayoutManager(getContext());
        this.recyclerView.setLayoutManager(layoutManager);

        // If the host has not set courseId or course yet, nothing loads here, and the onResume
        // call fills the list later.
        updateEmptyState();

        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Runs a fresh query and builds a new adapter on each call; the adapter's item count decides
     * whether the list or the warning shows, so zero rows hides the RecyclerView.
     */
    public void loadLessons(Context context, TextView emptyState) {
        Cursor cursor = LessonDao.queryLessonsByCourse(context, this.courseId);
        adapter = new LessonTimelineAdapter(cursor);
        recyclerView.setAdapter(adapter);
        if (adapter.getItemCount() > 0) {
            emptyState.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        } else {
            emptyState.setText("You haven't made any lessons yet. Click the green add lesson button below to create one.");
            emptyState.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        }
    }

    public void showCourseLessons(Course course, TextView emptyState) {
        // A null lessons list and an empty one both lead to the warning, and no adapter is set in
        // that case.
        if (course.lessons != null && course.lessons.size() > 0) {
            adapter = new LockableLessonAdapter(course, (AppCompatActivity) this.getActivity());
            recyclerView.setAdapter(adapter);

            emptyState.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        } else {
            emptyState.setText("This course doesn't have any lessons.");
            emptyState.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        }
    }
}
