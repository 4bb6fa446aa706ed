package com.pridevel.pridevel.scenes.mainMenu.myCourses;

import ac.topgrade.android.course.R;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.GridView;

import androidx.fragment.app.Fragment;

import com.pridevel.pridevel.database.CourseDao;

import javax.annotation.Nonnull;

public class MyCoursesFragment extends Fragment {

    View rootView;

    CursorAdapter courseAdapter;

    /**
     * Builds a fresh cursor and adapter on every call, because the adapter does not watch for
     * changes, and closes the previous adapter's cursor. Does nothing until the view exists. The
     * empty-list warning shows only when there are no courses.
     */
    private void refreshCourses(){

        if (rootView != null) {

            Context c = rootView.getContext();
            Cursor cursor = CourseDao.queryCourses(c);

            if (courseAdapter != null) courseAdapter.getCursor().close();
            courseAdapter = new CourseCursorAdapter(c, cursor, 0);

            GridView courseGrid = (GridView) rootView.findViewById(R.id.my_courses_grid_view);
            courseGrid.setAdapter(courseAdapter);

            if (courseAdapter.getCount() > 0) {
                rootView.findViewById(R.id.noPersonalCoursesWarningTV).setVisibility(View.GONE);
            }
            else{
                rootView.findViewById(R.id.noPersonalCoursesWarningTV).setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshCourses();
    }

    @Override
    public View onCreateView(@Nonnull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        //keep view reference as a global
        rootView = inflater.inflate(R.layout.fragment_my_courses, container, false);

        // rootView must be assigned before this call, or the refresh does nothing.
        refreshCourses();

        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

}
