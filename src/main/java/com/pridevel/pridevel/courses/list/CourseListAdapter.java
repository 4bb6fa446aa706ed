/*
 * Shows courses as tappable rows in a RecyclerView and opens a course when its row is tapped.
 * Binding fills each row's icon and title either from the slug's language flag and name or from
 * the category icon and course name, depending on AppState.isFeatureFour(). A tap swaps the row to
 * its loading layout and asks the CourseRepository to fetch the full course, passing this adapter
 * as callback and the row's holder along. onCourseLoaded then restores the row and either starts
 * ViewCourseActivity or shows an error dialog.
 */
package com.pridevel.pridevel.courses.list;

import ac.topgrade.android.course.R;

import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.pridevel.pridevel.network.courses.CourseCallback;
import com.pridevel.pridevel.network.courses.CourseRepository;
import com.pridevel.pridevel.application.AppState;
import com.pridevel.pridevel.model.Course;
import com.pridevel.pridevel.model.CoursePage;
import com.pridevel.pridevel.sceneMakeQuiz.QuizResources;
import com.pridevel.pridevel.scenes.lessons.ViewCourseActivity;
import com.pridevel.pridevel.utils.DialogHelper;

import java.net.HttpURLConnection;
import java.util.List;

/**
 * Displays the retrieved list of courses.
 */

public class CourseListAdapter extends RecyclerView.Adapter<CourseListAdapter.CourseViewHolder> implements CourseCallback {

    /**
     * The constructor stores the caller's list reference, and both binding and getItemCount read
     * it directly, so changes to it need a RecyclerView notify call before they show.
     */
    public List<Course> courses;
    private CourseRepository repository;

    /**
     * Owner of the "Course Unavailable" dialog shown when a fetch fails.
     */
    private AppCompatActivity activity;

    /**
     * The repository is built from the application context rather than the activity itself.
     */
    CourseListAdapter(AppCompatActivity activity, List<Course> courses) {
        if (repository == null)
            repository = new CourseRepository(activity.getApplicationContext());
        this.activity = activity;
        this.courses = courses;
    }

    @Override
    public void onBindViewHolder(CourseViewHolder holder, int position) {

        final Course course = courses.get(position);
        // Holders are recycled, so each bind resets the subtitle and the loading state; otherwise
        // a reused row could still show the spinner from an earlier tap on another course.
        holder.subtitle.setVisibility(View.GONE);
        setLoadingVisible(false, holder.courseLayout, holder.loadingLayout);
        // Captured so the anonymous click listener can hand the adapter itself to fetchCourse as
        // the CourseCallback.
        final CourseListAdapter adapter = this;
        // The flag branch keys both icon and title off course.slug, while the other branch uses
        // categoryName for the icon and name for the title.
        if (AppState.isFeatureFour()) {
            QuizResources.setLanguageFlag(course.slug, holder.icon);
            holder.title.setText(QuizResources.languageName(course.slug));
        } else {
            QuizResources.setSubjectIcon(course.categoryName, holder.icon);
            holder.title.setText(course.name);

        }

        holder.courseLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The holder is passed through fetchCourse so onCourseLoaded can hide this row's
                // spinner.
                setLoadingVisible(true, holder.courseLayout, holder.loadingLayout);
                // Fetch course
                repository.fetchCourse(course.slug, v.getContext(), adapter, holder);
            }
        });


        // Below Lollipop the indeterminate spinner is tinted green_mid with SRC_IN here; on later
        // versions its drawable keeps whatever the layout gives it.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            Drawable drawable = holder.progressBar.getIndeterminateDrawable();
            drawable.setColorFilter(
                    holder.progressBar.getContext().getResources().getColor(R.color.green_mid),
                    PorterDuff.Mode.SRC_IN);
        }
    }

    @Override
    public CourseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_course, parent, false);
        return new CourseViewHolder(view);
    }

    /**
     * Exactly one of the two layouts is visible: true hides the course content and shows the
     * spinner, false does the reverse.
     */
    private void setLoadingVisible(Boolean visible, LinearLayout courseLayout, LinearLayout loadingLayout) {
        if (visible) {

            courseLayout.setVisibility(View.GONE);
            loadingLayout.setVisibility(View.VISIBLE);
        } else {
            courseLayout.setVisibility(View.VISIBLE);
            loadingLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return courses.size();
    }

    @Override
    public void onCourseLoaded(Context context, int status, Course course, CourseViewHolder holder) {
        if (holder != null) {
            setLoadingVisible(false, holder.courseLayout, holder.loadingLayout);
        }
        if (status == HttpURLConnection.HTTP_OK && course != null) {
            Intent intent = new Intent(context, ViewCourseActivity.class);
            // ViewCourseActivity receives the loaded course under the "courseModel" extra.
            intent.putExtra("courseModel", course);
            context.startActivity(intent);
        } else {
            DialogHelper.showCloudDialog(this.activity, "Course Unavailable", "Unable to fetch course, please check your internet connection.");
        }
    }

    @Override
    public void onCoursesLoaded(Context context, int status, CoursePage coursePage) {
    }

    @Override
    public void getCoursesStart(View v) {

    }

    /**
     * Caches the row's views once per inflated item_course layout so binding does not repeat
     * findViewById; courseLayout and loadingLayout are the pair that setLoadingVisible swaps.
     */
    public class CourseViewHolder extends RecyclerView.ViewHolder {
        TextView title;
        TextView subtitle;
        ImageView icon;
        LinearLayout courseLayout;
        LinearLayout loadingLayout;
        ProgressBar progressBar;

        CourseViewHolder(View itemView) {
            super(itemView);
            FrameLayout container = (FrameLayout) itemView.findViewById(R.id.container);
            title = (TextView) itemView.findViewById(R.id.quizTitle);
            icon = (ImageView) itemView.findViewById(R.id.quizIcon);
            subtitle = (TextView) itemView.findViewById(R.id.quizSubTitle);
            loadingLayout = (LinearLayout) itemView.findViewById(R.id.loadingLL);
            courseLayout = (LinearLayout) itemView.findViewById(R.id.courseLL);
            progressBar = (ProgressBar) itemView.findViewById(R.id.progressBar);
        }
    }
}
