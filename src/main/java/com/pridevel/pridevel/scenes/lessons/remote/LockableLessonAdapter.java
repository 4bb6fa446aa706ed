/*
 * Shows a course's lessons, sorted by order, as a RecyclerView timeline, and opens a lesson
 * fetched over the network when its row is tapped. When the AppState feature check is on and the
 * player lacks professional access, every row after the first is marked Locked, and tapping it
 * shows an upgrade dialog instead. An unlocked tap swaps the row to its loading layout and asks
 * LessonRepository for the lesson by slug, passing this adapter as the LessonCallback together
 * with the row's holder. onLessonLoaded then restores the row and either reports the failure in a
 * dialog or starts ViewLessonActivity with the Lesson as an extra.
 */
package com.pridevel.pridevel.scenes.lessons.remote;

import ac.topgrade.android.course.R;

import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.github.vipulasri.timelineview.TimelineView;
import com.pridevel.pridevel.application.AppState;
import com.pridevel.pridevel.database.PlayerStore;
import com.pridevel.pridevel.model.Course;
import com.pridevel.pridevel.model.Lesson;
import com.pridevel.pridevel.network.lessons.LessonCallback;
import com.pridevel.pridevel.network.lessons.LessonRepository;
import com.pridevel.pridevel.utils.DialogHelper;
import com.pridevel.pridevel.utils.UpgradeDialogs;
import com.pridevel.pridevel.scenes.blocks.ViewLessonActivity;

import java.net.HttpURLConnection;
import java.util.Collections;
import java.util.Comparator;

public class LockableLessonAdapter extends RecyclerView.Adapter<LockableLessonAdapter.LockableLessonHolder> implements LessonCallback {

    private Course course;
    /**
     * Created lazily on the first unlocked tap and reused for later fetches.
     */
    private LessonRepository fetcher;
    /**
     * Used to show dialogs and start ViewLessonActivity, instead of any single row's context.
     */
    private AppCompatActivity activity;

    public LockableLessonAdapter(Course course,AppCompatActivity activity){
        // Sorts the caller's list in place, so the passed Course is reordered too. order is
        // compared as a number.
        Collections.sort(course.lessons,new Comparator<Lesson>() {

            @Override
            public int compare(Lesson first, Lesson second) {
                return Integer.valueOf(first.order).compareTo(Integer.valueOf(second.order));
            }
        });

        this.course = course;

        this.activity = activity;
    }

    /**
     * The context argument is only used to build the repository on the first call; the fetch
     * itself uses the row's context. The holder goes with the request so the loading state can be
     * undone on that row.
     */
    private void fetchLesson(final LockableLessonHolder holder,final LessonCallback callback,String slug, Context context){

        this.toggleLoading(true,holder.lessonLayout,holder.loadingLayout);

        if (fetcher == null) fetcher = new LessonRepository(context);

        fetcher.fetchLesson(slug,holder.row.getContext(),callback,holder);

    }


    @Override
    public LockableLessonHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        ViewGroup row = (ViewGroup) LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_lesson,parent,false);

        return new LockableLessonHolder(row);
    }

    @Override
    public int getItemViewType(int pos){
        return TimelineView.getTimeLineViewType(pos,getItemCount());
    }

    @Override
    public void onBindViewHolder(final LockableLessonHolder holder, int pos){

        TextView titleTV = (TextView) holder.row.findViewById(R.id.titleTV);
        TextView orderTV = (TextView) holder.row.findViewById(R.id.lessonOrderTV);
        TextView subTitleTV = (TextView) holder.row.findViewById(R.id.subTitleTV);

        // Recomputed on every bind, so a change in access shows once the row is bound again.
        Boolean shouldLockLesson = false;

        int firstLesson = 0;

        // Every lesson after the first is locked unless the player has access.
        if (AppState.isFeatureOne() && pos > firstLesson) {
            if (!PlayerStore.hasProfessionalAccess(titleTV.getContext())){
                shouldLockLesson = true;
            }
        }

        // Tint the progress bar on pre-Lollipop devices.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP){
            holder.progressBar.getIndeterminateDrawable().setColorFilter(holder.progressBar.getContext().getResources().
                    getColor(R.color.green_mid), PorterDuff.Mode.SRC_IN);
        }

        // course.lessons is already in the constructor's sorted order, so pos 0 is the lowest
        // order.
        final Lesson lesson = course.lessons.get(pos);

        holder.row.setTag(R.string.indexTag, lesson.localId);
        titleTV.setText(lesson.name);
        // Shows the order value itself with no +1, unlike the local timeline; an order of 1 shows
        // as "1".
        orderTV.setText(String.valueOf(Integer.valueOf(lesson.order)));

        // Copied to a final local so the click listener sees the lock state from this bind.
        final Boolean lockedFlag = shouldLockLesson;

        final LockableLessonAdapter adapter = this;

        holder.row.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {

                if (lockedFlag){
                    UpgradeDialogs.showLanguageUpgrade(activity);
                }
                else{
                    // Passes this adapter as the callback, so the result arrives in
                    // onLessonLoaded.
                    fetchLesson(holder,adapter,lesson.slug,v.getContext());
                }

            }
        });

        if (shouldLockLesson){
            subTitleTV.setText("Locked");
            subTitleTV.setTextColor(subTitleTV.getResources().getColor(R.color.topgrade_language_red));
        }
        else{
            subTitleTV.setText("Unlocked");
            subTitleTV.setTextColor(subTitleTV.getResources().getColor(R.color.green_mid));
        }

    }

    @Override
    public int getItemCount() {
        return course.lessons.size();
    }

    /**
     * Always shows exactly one of the two layouts: loading hides the lesson content and shows the
     * spinner, and false does the reverse.
     */
    private void toggleLoading(Boolean loading,LinearLayout lessonLayout, LinearLayout loadingLayout){

        if (loading){
            lessonLayout.setVisibility(View.GONE);
            loadingLayout.setVisibility(View.VISIBLE);
        }
        else{
            lessonLayout.setVisibility(View.VISIBLE);
            loadingLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onLessonLoaded(Context context, int responseCode, Lesson lesson, LockableLessonHolder holder) {

        // A null holder leaves the row layouts as they are; the dialog or activity launch below
        // still runs.
        if (holder != null){
            this.toggleLoading(false,holder.lessonLayout,holder.loadingLayout);
        }

        // A null lesson counts as a failure even with HTTP 200, so a 200 with no lesson still
        // shows the dialog.
        if (responseCode != HttpURLConnection.HTTP_OK || lesson == null) {
            DialogHelper.showCloudDialog(activity, "Lesson Unavailable", "Unable to fetch lesson, please check your internet connection.");
        }
        else {

            final Intent viewLesson = new Intent(context, ViewLessonActivity.class);

            viewLesson.putExtra("lessonModel", lesson);

            activity.startActivity(viewLesson);

        }

    }

    public static class LockableLessonHolder extends RecyclerView.ViewHolder {

        ViewGroup row;
        ProgressBar progressBar;
        LinearLayout lessonLayout;
        LinearLayout loadingLayout;

        /**
         * Looks up the row's layouts once, when the holder is created; every bind reuses these
         * references.
         */
        public LockableLessonHolder(ViewGroup row){
            super(row);
            this.row = row;
            lessonLayout = (LinearLayout) row.findViewById(R.id.lessonLL);
            loadingLayout = (LinearLayout) row.findViewById(R.id.loadingLL);
            progressBar = (ProgressBar) row.findViewById(R.id.progressBar);
        }

    }

}
