package com.pridevel.pridevel.courses.list;

import ac.topgrade.android.course.R;

import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pridevel.pridevel.network.courses.CourseRepository;
import com.pridevel.pridevel.listeners.EventBus;
import com.pridevel.pridevel.listeners.Refreshable;
import com.pridevel.pridevel.model.Course;
import com.pridevel.pridevel.utils.DensityUtil;

import java.util.List;

/**
 * Title     : Public course list fragment
 */

public class CoursesFragment extends Fragment implements Refreshable {

    View rootView;

    /**
     * Columns are the screen width divided by DensityUtil.dpToPx(300), with at least one. If that
     * gives 900, a 1080px width yields 1 column and 2560px yields 2. When getActivity() is null, the width
     * falls back to 300.
     */
    private int calculateColumnCount() {
        Display display;
        DisplayMetrics displayMetrics = new DisplayMetrics();
        int width;
        if (getActivity() != null) {
            display = getActivity().getWindowManager().getDefaultDisplay();
            display.getMetrics(displayMetrics);
            width = displayMetrics.widthPixels;
        } else {
            width = 300;
        }
        int column = width / DensityUtil.dpToPx(300);
        return column > 0 ? column : 1;
    }

    @Override
    public void onPause() {
        super.onPause();
        EventBus.removeListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        EventBus.addListener(this);
    }


    // Load the retrieved courses
    private void loadCourses() {
        // refresh() can arrive before onCreateView has set rootView; in that case nothing is done.
        if (rootView == null)
            return;
        // A null or empty shared list counts as no courses. If getActivity() is not an AppCompatActivity,
        // both layouts keep their previous visibility.
        List<Course> courses = CourseRepository.loadedCourses;
        // If courses are already saved within the app
        if (courses != null && courses.size() > 0) {
            // Ensure activity is an AppCompatActivity
            if (getActivity() instanceof AppCompatActivity) {
                // Create course list adapter, and display to grid view
                CourseListAdapter adapter = new CourseListAdapter((AppCompatActivity) getActivity(), courses);
                RecyclerView gridView = rootView.findViewById(R.id.publicCoursesGridView);
                // Each load sets a new adapter and layout manager, so the column count follows the
                // current width.
                gridView.setLayoutManager(new GridLayoutManager(getContext(), calculateColumnCount()));
                gridView.setAdapter(adapter);
                rootView.findViewById(R.id.showCoursesLL).setVisibility(View.VISIBLE);
                rootView.findViewById(R.id.noCoursesLL).setVisibility(View.GONE);
            }
        } else {
            // Show that there are no courses found
            rootView.findViewById(R.id.showCoursesLL).setVisibility(View.GONE);
            rootView.findViewById(R.id.noCoursesLL).setVisibility(View.VISIBLE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_public_courses, container, false);
        loadCourses();
        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void refresh() {
        loadCourses();

    }
}
