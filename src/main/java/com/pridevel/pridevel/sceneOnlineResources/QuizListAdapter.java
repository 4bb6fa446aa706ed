/*
 * Turns a list of online Quiz objects into rows showing title, category icon, an offline-copy
 * note, optional type colouring and a star rating. The activity swaps whole lists in by assigning
 * the quizzes field, and the count, item and id overrides read that field rather than the list
 * given to the ArrayAdapter superclass, so a swap shows after notifyDataSetChanged.
 */
package com.pridevel.pridevel.sceneOnlineResources;

import ac.topgrade.android.course.R;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.pridevel.pridevel.application.AppState;
import com.pridevel.pridevel.database.QuizEntryStore;
import com.pridevel.pridevel.model.Quiz;
import com.pridevel.pridevel.sceneMakeQuiz.QuizResources;

import java.util.ArrayList;

class QuizListAdapter extends ArrayAdapter<Quiz> {
	ArrayList<Quiz> quizzes;

	QuizListAdapter (Context context, ArrayList<Quiz> quizzes) {
		super(context, 0, quizzes);
		this.quizzes = quizzes;
	}

	@Override
	public int getCount () {
		return quizzes.size();
	}

	@Override
	public Quiz getItem (int position) {
		return quizzes.get(position);
	}

	@Override
	public long getItemId (int position) {
		// Ids are the Quiz object's hashCode, not its id field.
		return quizzes.get(position).hashCode();
	}

	/**
	 * A null item returns convertView unchanged; otherwise a row is inflated only when none is
	 * recycled.
	 */
	@Override
	public View getView (int position, View convertView, ViewGroup parent) {
		Quiz quiz = getItem(position);

		if (quiz != null) {

			if (convertView == null) {
				convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_quiz_row, parent, false);
			}

			TextView titleText = convertView.findViewById(R.id.quizTitle);
			ImageView imageView = convertView.findViewById(R.id.quizIcon);
			TextView warningText = convertView.findViewById(R.id.quizSubTitle);
			RatingBar ratingBar = convertView.findViewById(R.id.ratingBar);
			float actualRating = 0;

			titleText.setText(quiz.quizTitle);
			// View tag keys must be resource ids, so string resource ids serve as keys for the
			// quiz id, average score and update time.
			titleText.setTag(R.string.quiz_id, quiz.id);
			titleText.setTag(R.string.averageScoreFromAllRatings, quiz.averageScore);
			titleText.setTag(R.string.updated_at, quiz.updatedAt);

			// The note shows when a local entry already records this quiz's online id.
			if (QuizEntryStore.hasOnlineId(quiz.id)) {
				warningText.setText(R.string.offline_version_exists);
				warningText.setVisibility(View.VISIBLE);
			} else {
				warningText.setVisibility(View.GONE);
			}

			QuizResources.setSubjectIconById(String.valueOf(quiz.categoryId), imageView);

			// With the flag on, flashcardOnly 0 gives blue and any other value green, applied
			// alike to title, icon and note.
			if (AppState.isFeatureOne()) {
				int color;
				if (quiz.flashcardOnly == 0)
					color = warningText.getContext().getResources().getColor(R.color.quizBlue);
				else
					color = warningText.getContext().getResources().getColor(R.color.flashcardGreen);

				// Main textview
				titleText.setTextColor(color);

				// Icon coloured to match
				imageView.setColorFilter(color);

				// Offline version exists coloured to match
				warningText.setTextColor(color);
			}

			// If parsing averageScore throws, the rating stays 0.
			try {
				actualRating = Float.valueOf(quiz.averageScore);
			} catch (Exception e) {
			}

			ratingBar.setVisibility(View.VISIBLE);
			ratingBar.setRating(actualRating);
		}

		return convertView;
	}
}
