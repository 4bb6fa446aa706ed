/*
 * Builds in code, without layout files, the views for one quiz question: a white card holding the
 * question text, a speaker button that hands that text to a TtsPlayer and, when reordering is on,
 * up and down arrow buttons that move the card within a DragLinearLayout. All methods are static.
 * The only shared state is the three cached icon drawables, each loaded from resources the first
 * time a button needs it. createQuestionCard is the entry point and calls the other helpers,
 * filling the question text before the speaker button reads it.
 */
package com.pridevel.pridevel.scenePlay.views;

import ac.topgrade.android.course.R;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.velderel.draglinearlayout.DragLinearLayout;
import com.pridevel.pridevel.tts.TtsPlayer;
import com.pridevel.pridevel.utils.DensityUtil;
import com.pridevel.pridevel.scenePlay.PlayQuizActivity;

public class QuizCardFactory {

    /**
     * Cached volume icon, null until the first speaker button is built, then reused by every later
     * one. Being static, it outlives the Context it was loaded from.
     */
    private static Drawable volumeDrawable;

    /**
     * Arrow icons are cached the same way, each loaded when the first up or down button is made.
     */
    private static Drawable upArrowDrawable;

    private static Drawable downArrowDrawable;

    /**
     * Returns an empty LinearLayout that fills its parent's width and wraps its height. Callers
     * may replace these params, as the arrow column does.
     */
    public static LinearLayout createRow(Context context, int orientation) {
        LinearLayout row = new LinearLayout(context);
        ViewGroup.MarginLayoutParams rowParams = new ViewGroup.MarginLayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        row.setLayoutParams(rowParams);
        row.setOrientation(orientation);
        return row;
    }

    /**
     * The text is a copy taken when the listener is made, so later edits to the TextView do not
     * change what is spoken. The clicked view is cast to ImageButton, so this listener must only
     * be set on one.
     */
    private static View.OnClickListener speakerClickListener(final String text, final TextView input, final PlayQuizActivity parentActivity,
                                                             final Context context, final TtsPlayer speakerClass, final String locale) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                speakerClass.speak(parentActivity, context, text, parentActivity, input, (ImageButton) v, locale);
            }
        };
    }

    public static ImageButton createSpeakerButton(TextView text, Context context, final PlayQuizActivity listener, final TtsPlayer speakerClass, String locale, Boolean visible) {
        ImageButton speakerButton = new ImageButton(context);
        Resources r = context.getResources();
        // Converts dp to pixels and truncates. For example, at a density of 2.0 the margin is 16
        // px and the button is 60 px square.
        int margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, r.getDisplayMetrics());
        int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30, r.getDisplayMetrics());
        LinearLayout.LayoutParams drawableParam = new LinearLayout.LayoutParams(size, size);
        drawableParam.setMargins(margin, margin, margin, margin);
        drawableParam.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
        speakerButton.setLayoutParams(drawableParam);
        if (volumeDrawable == null) {
            volumeDrawable = context.getResources().getDrawable(R.drawable.ic_volume_up_black_24dp);
        }
        speakerButton.setImageDrawable(volumeDrawable);
        // Reads the TextView's current text, so the caller must set the text before creating the
        // button.
        speakerButton.setOnClickListener(speakerClickListener(text.getText().toString(), text, listener, context, speakerClass, locale));
        speakerButton.setBackground(null);
        // Hide if speaker disabled.
        if (!visible) {
            speakerButton.setVisibility(View.GONE);
        }
        return speakerButton;
    }

    public static CardView createQuestionCard(Context context, String question, final PlayQuizActivity listener, final TtsPlayer speakerClass,
                                              Boolean useSpeaker, String inputLocale,
                                              Boolean showSpeakerButtons, Boolean moveBar, DragLinearLayout draggableLayout) {
        // Card view.
        CardView card = new CardView(context);
        // The radius and content padding are raw pixels, unlike the margins, which go through
        // DensityUtil.dpToPx.
        card.setRadius(9);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        int marginVert = DensityUtil.dpToPx( 8);
        int marginHoriz = DensityUtil.dpToPx( 2);
        params.leftMargin = marginHoriz;
        params.rightMargin = marginHoriz;
        params.topMargin = marginVert;
        params.bottomMargin = marginVert;
        card.setLayoutParams(params);
        card.setContentPadding(15,15,15,15);
        card.setCardBackgroundColor(context.getResources().getColor(R.color.colorWhite));
        card.setMaxCardElevation(8);
        card.setCardElevation(5);

        LinearLayout column = new LinearLayout(context);
        LinearLayout.LayoutParams columnParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // The weight only takes effect when the column sits in the horizontal main row, where it
        // gives the column the width left beside the arrows.
        columnParams.weight = 1;
        column.setLayoutParams(columnParams);
        column.setOrientation(LinearLayout.VERTICAL);
        // Question text.

        TextView questionText = new TextView(context);
        LinearLayout.LayoutParams textParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        questionText.setLayoutParams(textParam);
        questionText.setText(question);
        questionText.setGravity(Gravity.CENTER);
        questionText.setTextAppearance(context, android.R.style.TextAppearance_Medium);
        questionText.setTextColor(Color.BLACK);
        questionText.setPadding(5, 20, 5, 8);
        column.addView(questionText);
        // Speaker button.

        ImageButton speakerButton = createSpeakerButton(questionText, context, listener, speakerClass, inputLocale, showSpeakerButtons);
        // There are three outcomes. If showSpeakerButtons is false, the button is already GONE
        // whatever useSpeaker is. If showSpeakerButtons is true and useSpeaker is false, it
        // becomes INVISIBLE, keeping its space but hidden. If both are true, it stays visible.
        if (!useSpeaker && showSpeakerButtons) {
            speakerButton.setVisibility(View.INVISIBLE);
        }

        column.addView(speakerButton);

        // With moveBar, the card holds a horizontal row of the column plus a vertical arrow
        // column. Without it, the column goes straight into the card and there are no arrows.
        if (moveBar) {
            // Precendence bar arrows.
            LinearLayout arrowRow = createRow(context, LinearLayout.VERTICAL);
            LinearLayout.LayoutParams arrowRowParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
            arrowRow.setLayoutParams(arrowRowParams);
            // Both arrows target the card itself, so the card is the child that the drag layout
            // moves.
            final ImageButton upButton = createArrowButton(context, true, true, draggableLayout, card);
            final ImageButton downButton = createArrowButton(context, false, true, draggableLayout, card);
            arrowRow.addView(upButton);
            arrowRow.addView(downButton);

            LinearLayout mainRow = createRow(context, LinearLayout.HORIZONTAL);
            mainRow.addView(column);
            mainRow.addView(arrowRow);

            card.addView(mainRow);
        } else {
            card.addView(column);
        }

        return card;
    }

    private static ImageButton createArrowButton(final Context context, Boolean up, Boolean showButton,
                                                 final DragLinearLayout draggableLayout, final View target) {
        ImageButton arrowButton = new ImageButton(context);
        Resources r = context.getResources();
        int margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, r.getDisplayMetrics());
        int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30, r.getDisplayMetrics());
        LinearLayout.LayoutParams drawableParam = new LinearLayout.LayoutParams(size, size);
        drawableParam.setMargins(margin, margin, margin, margin);
        drawableParam.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
        arrowButton.setLayoutParams(drawableParam);
        // The up button calls moveChild with false and the down button with true. A click does
        // nothing while the drag layout is disabled.
        if (up) {
            if (upArrowDrawable == null) {
                upArrowDrawable = context.getResources().getDrawable(R.drawable.ic_keyboard_arrow_up_black_24dp);
            }
            arrowButton.setImageDrawable(upArrowDrawable);
            arrowButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (draggableLayout.isEnabled()) {
                        draggableLayout.moveChild(target, false);
                    }
                }
            });
        } else {
            if (downArrowDrawable == null) {
                downArrowDrawable = context.getResources().getDrawable(R.drawable.ic_keyboard_arrow_down_black_24dp);
            }
            arrowButton.setImageDrawable(downArrowDrawable);
            arrowButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (draggableLayout.isEnabled()) {
                        draggableLayout.moveChild(target, true);
                    }
                }
            });
        }
        arrowButton.setBackground(null);
        // If showButton is false, the button is hidden with GONE and takes no space.
        // createQuestionCard passes true for both arrows.
        if (!showButton) {
            arrowButton.setVisibility(View.GONE);
        }
        return arrowButton;
    }

}
