package com.pridevel.pridevel.sceneMainMenu;

import ac.topgrade.android.course.R;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pridevel.pridevel.application.AppState;
import com.pridevel.pridevel.database.QuizEntryStore;
import com.pridevel.pridevel.sceneMakeQuiz.QuizResources;

/**
 * Cursor-backed list of quizzes and decks. It expects the columns _id, title, category,
 * quiz_online_id and quiz_online_user_id, plus whatever QuizEntryStore.getIsQuiz reads.
 */
public class QuizListAdapter  extends CursorAdapter {

    /**
     * Row _id to highlight. The constructor always overwrites the initial -1.
     */
    public int selectedId = -1;

    public QuizListAdapter(Context context, Cursor cursor, int selectedId) {
        // With flags 0 the adapter does not watch the cursor for changes, so new data needs a new
        // cursor, and MainMenuActivity.onStart builds one.
        super(context, cursor, 0);
        this.selectedId = selectedId;
    }

    // The newView method is used to inflate a new view and return it,
    // you don't bind any data to the view at this point.
    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return LayoutInflater.from(context).inflate(R.layout.item_quiz_row, parent, false);
    }

    // The bindView method is used to bind all data to a given view
    // such as setting the text on a TextView.
    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        // Find fields to populate in inflated template
        TextView tvBody = (TextView) view.findViewById(R.id.quizTitle);
        TextView tvSubTitle = (TextView) view.findViewById(R.id.quizSubTitle);
        ImageView imageViewQuizIcon = (ImageView) view.findViewById(R.id.quizIcon);
        // Extract properties from cursor
        String title = cursor.getString(cursor.getColumnIndex("title"));
        String category = cursor.getString(cursor.getColumnIndex("category"));
        String quizOnlineId = cursor.getString(cursor.getColumnIndex("quiz_online_id"));
        String quizOnlineUserId = cursor.getString(cursor.getColumnIndex("quiz_online_user_id"));
        int id = cursor.getInt(cursor.getColumnIndex("_id"));
        // Populate fields with extracted properties
        tvBody.setTag(R.string.quiz_id, quizOnlineId);
        tvBody.setTag(R.string.idOfUserWhoUploadedQuiz, quizOnlineUserId);
        // A non-null online id means an uploaded copy exists. The subtitle is cleared otherwise
        // because row views are reused.
        if(quizOnlineId != null){
            tvSubTitle.setText(R.string.online_version_exists);
        } else {
            tvSubTitle.setText("");
        }
        // Row view id becomes the quiz _id, which MainMenuActivity reads as the selected quiz.
        view.setId((int) cursor.getLong(
                cursor.getColumnIndex("_id")));
        tvBody.setText(title);
        //Set the icon for the quiz category
        QuizResources.setSubjectIcon(category, imageViewQuizIcon);
        if(AppState.isFeatureOne()){
            int textColor;
            // A value of 1 marks a quiz and gets blue. Anything else is treated as a deck and gets
            // green.
            if(QuizEntryStore.getIsQuiz(cursor) == 1){
                textColor = tvSubTitle.getContext().getResources().getColor(R.color.quizBlue);
            } else {
                textColor = tvSubTitle.getContext().getResources().getColor(R.color.flashcardGreen);
            }
            tvBody.setTextColor(textColor);
            imageViewQuizIcon.setColorFilter(textColor);
            tvSubTitle.setTextColor(textColor);
            //if selected
            if(id == selectedId ){
                view.setBackgroundColor(view.getResources().getColor(R.color.highlight_blue_color));
            }else{
                view.setBackgroundColor(view.getResources().getColor(R.color.colorWhite));
            }
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Delegates unchanged to CursorAdapter, which calls newView and bindView.
        return super.getView(position, convertView, parent);
    }
}
