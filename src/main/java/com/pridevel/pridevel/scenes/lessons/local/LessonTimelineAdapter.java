/*
 * Binds rows of a lesson cursor into a RecyclerView timeline, one row per cursor row, showing each
 * lesson's name and its 1-based position. The adapter keeps the cursor and moves it to the bound
 * position on each bind, so the cursor must stay open for as long as the list shows it. Tapping a
 * row opens ViewLessonActivity with the row's _id string as an extra keyed by the indexTag string
 * resource.
 */
package com.pridevel.pridevel.scenes.lessons.local;

import ac.topgrade.android.course.R;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.PorterDuff;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.github.vipulasri.timelineview.TimelineView;
import com.pridevel.pridevel.scenes.blocks.ViewLessonActivity;

public class LessonTimelineAdapter extends RecyclerView.Adapter<LessonTimelineAdapter.LessonHolder> {

    /**
     * Never closed here; getItemCount and every bind read from it.
     */
    private Cursor cursor;

    public LessonTimelineAdapter(Cursor cursor) {
        this.cursor = cursor;
    }

    @Override
    public LessonHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        ViewGroup row = (ViewGroup) LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_lesson,parent,false);

        row.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                Intent viewLesson = new Intent(v.getContext(),ViewLessonActivity.class);
                viewLesson.putExtra(v.getResources().getString(R.string.indexTag), (String) v.getTag(R.string.indexTag));
                v.getContext().startActivity(viewLesson);
            }
        });

        LessonHolder holder = new LessonHolder(row);
        // Only the progress bar is cached in the holder; the text views are looked up again on
        // each bind.
        holder.progressBar = (ProgressBar) row.findViewById(R.id.progressBar);

        return holder;

    }

    @Override
    public void onBindViewHolder(final LessonHolder holder, int pos){

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP){
            holder.progressBar.getIndeterminateDrawable().setColorFilter(holder.progressBar.getContext().getResources().
                    getColor(R.color.green_mid), PorterDuff.Mode.SRC_IN);
        }

        // The cursor is positioned before any column is read; pos runs from 0 to getCount() - 1.
        cursor.moveToPosition(pos);

        final String id = cursor.getString(cursor.getColumnIndex("_id"));

        holder.row.setTag(R.string.indexTag,id);

        TextView title = (TextView) holder.row.findViewById(R.id.titleTV);
        title.setText(cursor.getString(cursor.getColumnIndex("lesson_name")));

        int order = cursor.getInt(cursor.getColumnIndex("lesson_order"));
        TextView orderTV = (TextView) holder.row.findViewById(R.id.lessonOrderTV);
        // lesson_order counts from zero, so an order of 0 shows as "1" and 4 shows as "5".
        orderTV.setText(String.valueOf(order + 1));

        // Replaces the listener set in onCreateViewHolder; this one sends the id captured for this
        // bind instead of reading the view tag.
        holder.row.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                Context context = holder.row.getContext();
                Intent viewLesson = new Intent(context,ViewLessonActivity.class);
                viewLesson.putExtra(context.getResources().getString(R.string.indexTag), id);
                context.startActivity(viewLesson);
            }
        });

    }

    @Override
    public int getItemCount(){return cursor.getCount();}

    @Override
    public int getItemViewType(int pos){
        // The view type depends on where pos falls relative to the item count, letting the
        // timeline library tell end rows apart from middle ones.
        return TimelineView.getTimeLineViewType(pos,getItemCount());
    }

    public static class LessonHolder extends RecyclerView.ViewHolder {

        ViewGroup row;
        ProgressBar progressBar;

        public LessonHolder(ViewGroup row){
            super(row);
            this.row = row;
        }

    }

}
