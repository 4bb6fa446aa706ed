package com.pridevel.pridevel.sceneMakeQuiz;

import ac.topgrade.android.course.R;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Binds rows from a question cursor. The cursor must expose "question_title", "type" and "_id"
 * columns.
 */
class QuestionListAdapter extends CursorAdapter {

    QuestionListAdapter(Context context, Cursor cursor, int flags) {
        super(context, cursor, 0);
    }

    // The newView method is used to inflate a new view and return it,
    // you don't bind any data to the view at this point.
    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return LayoutInflater.from(context).inflate(R.layout.item_question_row, parent, false);
    }

    // The bindView method is used to bind all data to a given view
    // such as setting the text on a TextView.
    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        // Find fields to populate in inflated template
        TextView quizTitle = view.findViewById(R.id.quizTitle);
        ImageView quizIcon = view.findViewById(R.id.quizIcon);

        // Extract properties from cursor
        String title = cursor.getString(cursor.getColumnIndexOrThrow("question_title"));
        String type = cursor.getString(cursor.getColumnIndexOrThrow("type"));

        long existingId = cursor.getLong(cursor.getColumnIndex("_id"));

        // The row view's id carries the question's _id, so handlers can recover the question from
        // the view. The int cast keeps only the low 32 bits; for example, an _id of 4294967297
        // becomes 1.
        view.setId((int)existingId);

        // Populate fields with extracted properties
        quizTitle.setText(title);
        // A type outside these six cases sets no icon. The view then keeps the icon from the row
        // it last showed, because views are recycled. A null type throws.
        switch (type) {
            case "multipleChoice":
                quizIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_multiple_choice));
                break;
            case "fillInTheBlanks":
                quizIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_fill_in_the_blanks));
                break;
            case "matching":
                quizIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_matching));
                break;
            case "ordering":
                quizIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_ordering));
                break;
            case "flashcard":
                quizIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_flashcards));
                break;
            case "speechRecognition":
                quizIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_mic_24dp));
                break;
        }
    }
}
