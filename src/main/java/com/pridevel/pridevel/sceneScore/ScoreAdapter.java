package com.pridevel.pridevel.sceneScore;

import ac.topgrade.android.course.R;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.pridevel.pridevel.model.Highscore;
import com.pridevel.pridevel.sceneScore.sceneScoreDetail.ScoreDetailActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Shows Highscore rows. scores is the visible list and allScores the unfiltered one; both start as
 * the very list passed in.
 */
class ScoreAdapter extends ArrayAdapter<Highscore> implements Filterable {

    private List<Highscore> scores;
    private List<Highscore> allScores;
    private ScoreFilter filter;
    private Activity activity;

    /**
     * The list is not copied, so sorting it in the activity also reorders these rows.
     */
    ScoreAdapter(Context context, ArrayList<Highscore> scores, Activity activity) {
        super(context, 0, scores);

        this.activity = activity;
        this.scores = scores;
        this.allScores = scores;
    }

    /**
     * Counts the current filtered list rather than the list handed to the superclass.
     */
    @Override
    public int getCount() {
        return scores.size();
    }


    @Override
    public Filter getFilter() {
        if (filter == null) {
            filter = new ScoreFilter();
        }

        return filter;
    }

    /**
     * Ids come from hashCode, so they are not guaranteed to be unique.
     */
    @Override
    public long getItemId(int position) {
        return scores.get(position).hashCode();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Get the data item for this position
        final Highscore highscore = getItem(position);

        // Recycled rows get every text and the click listener set again below.
        if (highscore != null) {
            // Check if an existing view is being reused, otherwise inflate the view
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_high_score_row, parent, false);
            }

            TextView tvName = (TextView) convertView.findViewById(R.id.high_score_name);
            TextView tvNumberCorrect = (TextView) convertView.findViewById(R.id.high_score_correct);
            TextView tvNumberWrong = (TextView) convertView.findViewById(R.id.high_score_incorrect);
            TextView tvDate = (TextView) convertView.findViewById(R.id.high_score_date);

            // specify the report text
            tvName.setText(Integer.toString(position + 1) + ". " + highscore.user.name);
            tvNumberCorrect.setText(Integer.toString(highscore.numberCorrect));
            tvNumberWrong.setText(Integer.toString(highscore.numberWrong));

            // show only the date not the exact time
            SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yy");
            // firstExtraId is read as epoch milliseconds and shown as day/month/two-digit year in the
            // device time zone.
            tvDate.setText(sdf.format(new Date(highscore.firstExtraId)));

            View detailButtonView = convertView.findViewById(R.id.detailButton);
            detailButtonView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent myIntent = new Intent(getContext(), ScoreDetailActivity.class);
                    // Passed as a Serializable; ScoreDetailActivity reads it back under the same
                    // "scoreModel" key.
                    myIntent.putExtra("scoreModel", highscore);
                    activity.startActivity(myIntent);
                }
            });
        }
        // Return the completed view to render on screen
        return convertView;
    }

    @Override
    public Highscore getItem(int position) {
        //noinspection ConstantConditions
        return scores.get(position);
    }

    // filter the contents in this adapter
    private class ScoreFilter extends Filter {

        /**
         * Case-insensitive substring match on the user name over allScores; an empty or null text
         * restores allScores.
         */
        @Override
        protected FilterResults performFiltering(CharSequence filterTxt) {

            FilterResults results = new FilterResults();


            // if no filter provided fill in all scores again
            if (filterTxt != null && filterTxt.length() != 0) {

                List<Highscore> filteredScore = new ArrayList<>();

                for (Highscore score : allScores) {

                    if (score.user.name.toUpperCase().contains(filterTxt.toString().toUpperCase())) {
                        filteredScore.add(score);
                    }

                }

                results.values = filteredScore;
                results.count = filteredScore.size();

            } else {
                results.values = allScores;
                results.count = allScores.size();
            }

            return results;
        }

        @Override
        protected void publishResults(CharSequence charSequence, FilterResults results) {

            // With no matches, the empty list is shown and the view is invalidated.
            //noinspection unchecked
            scores = (List<Highscore>) results.values;
            if (results.count == 0) {
                notifyDataSetInvalidated();
            } else {
                notifyDataSetChanged();
            }
        }
    }
}
