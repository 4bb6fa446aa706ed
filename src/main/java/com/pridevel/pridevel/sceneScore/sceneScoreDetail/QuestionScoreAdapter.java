/*
 * Binds QuestionScore items to rows that show the question name, the given answer or "N/A", an
 * optional explanation, a correct or wrong icon and the time of the answer. The constructor stores
 * the same list object as both the working list and allQuestions. The filter builds new lists from
 * allQuestions and replaces only the working list. getCount, getItem and getItemId all read the
 * working list, so the rows and positions follow the last filter result.
 */
package com.pridevel.pridevel.sceneScore.sceneScoreDetail;

import ac.topgrade.android.course.R;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.pridevel.pridevel.model.QuestionScore;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

class QuestionScoreAdapter extends ArrayAdapter<QuestionScore> implements Filterable {

    /**
     * Loaded once in the constructor and shared by every row, so binding a row does not load
     * drawables again.
     */
    Drawable correctIcon;
    Drawable wrongIcon;
    /**
     * Working list that the filter replaces; starts as the constructor's list.
     */
    private List<QuestionScore> questions;
    /**
     * Unfiltered source that every filter pass searches, so a new query never narrows an earlier
     * result.
     */
    private List<QuestionScore> allQuestions;
    private QuestionFilter filter;

    QuestionScoreAdapter(Context context, ArrayList<QuestionScore> questions) {
        super(context, 0, questions);

        correctIcon = context.getResources().getDrawable(R.drawable.ic_check_green_24dp);
        wrongIcon = context.getResources().getDrawable(R.drawable.ic_clear_red_24dp);

        this.questions = questions;
        this.allQuestions = questions;
    }

    @Override
    public int getCount() {
        return questions.size();
    }


    @Override
    public Filter getFilter() {
        if (filter == null) {
            filter = new QuestionFilter();
        }

        return filter;
    }

    @Override
    public long getItemId(int position) {
        // The id comes from QuestionScore.hashCode, so equal hash codes give equal ids.
        return questions.get(position).hashCode();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Get the data item for this position
        final QuestionScore question = getItem(position);

        // A null item is not bound, and convertView is returned exactly as it was received.
        if (question != null) {
            // Check if an existing view is being reused, otherwise inflate the view
            if (convertView == null) {
                // Not attached to the parent because the ListView adds the row itself.
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_question_score_detail_row, parent, false);
            }

            TextView dateView = (TextView) convertView.findViewById(R.id.score_date);
            TextView tvName = (TextView) convertView.findViewById(R.id.question_name);
            ImageView scoreResultView = (ImageView) convertView.findViewById(R.id.score_result);

            TextView explanationView = (TextView) convertView.findViewById(R.id.explanation_text);
            TextView explanationLabelView = (TextView) convertView.findViewById(R.id.explanation_text_label);
            TextView answerGivenView = (TextView) convertView.findViewById(R.id.answer_text);

            // Both null and empty answers show "N/A".
            if (question.answerGiven != null && !question.answerGiven.isEmpty())
                answerGivenView.setText(question.answerGiven);
            else
                answerGivenView.setText("N/A");


            // The label and the text are shown or hidden together, so a recycled row never keeps
            // an explanation from another question.
            if (question.question.explanation != null && !question.question.explanation.isEmpty()) {
                explanationView.setText(question.question.explanation);
                explanationView.setVisibility(View.VISIBLE);
                explanationLabelView.setVisibility(View.VISIBLE);
            } else {
                explanationView.setVisibility(View.GONE);
                explanationLabelView.setVisibility(View.GONE);
            }

            tvName.setText(question.question.name);
            // show the result icon
            if (question.result == 1) {
                scoreResultView.setImageDrawable(correctIcon);
            } else {
                scoreResultView.setImageDrawable(wrongIcon);
            }
            // show only the time of the answer
            SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss", Locale.US);
            // firstExtraId is read as epoch milliseconds and shown as a 24-hour time in the device
            // time zone, with US digits.
            dateView.setText(sdf.format(new Date(question.firstExtraId)));
        }
        // Return the completed view to render on screen
        return convertView;
    }

    @Override
    public QuestionScore getItem(int position) {
        return questions.get(position);
    }

    // filter the contents in this adapter
    private class QuestionFilter extends Filter {

        /**
         * Case-insensitive substring match on the question text over allQuestions; an empty or
         * null text restores allQuestions.
         */
        @Override
        protected FilterResults performFiltering(CharSequence filterTxt) {

            FilterResults results = new FilterResults();

            // if no filter provided fill in all questions again
            if (filterTxt != null && filterTxt.length() != 0) {

                List<QuestionScore> filteredQuestions = new ArrayList<>();

                for (QuestionScore question : allQuestions) {

                    // Both sides are upper-cased, so the text "cell" matches a question named
                    // "Cell wall".
                    if (question.question.name.toUpperCase().contains(filterTxt.toString().toUpperCase())) {
                        filteredQuestions.add(question);
                    }

                }

                results.values = filteredQuestions;
                results.count = filteredQuestions.size();

            } else {
                results.values = allQuestions;
                results.count = allQuestions.size();
            }

            return results;
        }

        @Override
        protected void publishResults(CharSequence charSequence, FilterResults results) {

            // With no matches, the empty list is shown and the view is invalidated.
            //noinspection unchecked
            questions = (List<QuestionScore>) results.values;
            // No matches leaves an empty working list and invalidates the view rather than just
            // refreshing it.
            if (results.count == 0) {
                notifyDataSetInvalidated();
            } else {
                notifyDataSetChanged();
            }
        }
    }
}
