/*
 * Shows a lesson's blocks in a vertical RecyclerView, loading them from the database by lessonId
 * or taking them from a Lesson model. The host activity assigns activity, lessonId and lesson, and
 * setupRecyclerView builds a fresh BlockAdapter from those fields whenever the view is created and
 * on every resume. Calling onResume therefore reloads the list, and the activity uses this after a
 * block is added.
 */
package com.pridevel.pridevel.scenes.blocks;

import ac.topgrade.android.course.R;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pridevel.pridevel.database.BlockDao;
import com.pridevel.pridevel.model.Lesson;

public class BlocksFragment extends Fragment {

    View rootView;
    RecyclerView recyclerView;
    RecyclerView.LayoutManager layoutManager;
    BlockAdapter adapter;

    Activity activity;

    String lessonId;

    Lesson lesson;

    /**
     * Does nothing before the view exists; otherwise it closes the previous adapter's cursor
     * before querying a new one, so a rebuild does not leave the old cursor open.
     */
    private void setupRecyclerView() {
        if (rootView != null) {
            Context context = rootView.getContext();
            recyclerView = rootView.findViewById(R.id.recyclerView);
            recyclerView.setHasFixedSize(true);
            layoutManager = new LinearLayoutManager(context);
            recyclerView.setLayoutManager(layoutManager);
            TextView emptyState = rootView.findViewById(R.id.noPersonalCoursesWarningTV);

            if (adapter != null && adapter.cursor != null) adapter.cursor.close();
            Cursor cursor = null;
            if (lessonId != null) cursor = BlockDao.findBlocksByLesson(context, lessonId);
            adapter = new BlockAdapter(cursor, lesson);
            adapter.activity = activity;
            adapter.lessonId = this.lessonId;
            recyclerView.setAdapter(adapter);
            // An empty list is swapped for a message, and only the lessonId mode mentions the add
            // button, which the activity shows only in that mode.
            if (adapter.getItemCount() > 0) {
                recyclerView.setVisibility(View.VISIBLE);
                emptyState.setVisibility(View.GONE);
            } else {
                recyclerView.setVisibility(View.GONE);
                if (lessonId != null)
                    emptyState.setText("You haven't added content yet. Click the add content button below to add some.");
                else
                    emptyState.setText("You haven't added content yet.");
                emptyState.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        setupRecyclerView();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_my_blocks, container, false);
        setupRecyclerView();

        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

}
