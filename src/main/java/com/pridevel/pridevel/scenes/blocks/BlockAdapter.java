/*
 * Binds lesson blocks into timeline rows for a RecyclerView, reading them from a database cursor
 * of stored blocks or, when that cursor is null, from the blocks array of a Lesson model. Each row
 * shows one kind of content: plain text, a YouTube thumbnail, or a quiz or flashcard summary.
 * Tapping a cursor row opens an edit dialog, while tapping a model row plays the video or opens
 * the resource dialog. The owner sets activity after construction, and must set lessonId for
 * cursor rows to be counted, since getItemCount picks its source from lessonId while binding picks
 * it from the cursor.
 */
package com.pridevel.pridevel.scenes.blocks;

import ac.topgrade.android.course.R;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.github.vipulasri.timelineview.TimelineView;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubeStandalonePlayer;
import com.google.android.youtube.player.YouTubeThumbnailLoader;
import com.google.android.youtube.player.YouTubeThumbnailView;
import com.pridevel.pridevel.application.AppState;
import com.pridevel.pridevel.database.QuestionDao;
import com.pridevel.pridevel.database.QuizEntryStore;
import com.pridevel.pridevel.model.Block;
import com.pridevel.pridevel.model.Lesson;
import com.pridevel.pridevel.model.Question;
import com.pridevel.pridevel.model.Quiz;
import com.pridevel.pridevel.sceneMakeQuiz.QuizResources;
import com.pridevel.pridevel.sceneOnlineResources.upload2.CategoryCodes;
import com.pridevel.pridevel.scenes.blocks.dialogs.PlayResourceDialog;
import com.pridevel.pridevel.scenes.blocks.edit.EditBlockDialog;
import com.pridevel.pridevel.utils.ConfigStrings;
import com.pridevel.pridevel.utils.NumberUtils;

import java.util.ArrayList;
import java.util.List;

public class BlockAdapter extends RecyclerView.Adapter<BlockAdapter.BlockViewHolder> {

    /**
     * Stored block rows with _id, block_html_content, block_video_url and
     * block_corresponding_resource columns; when non-null it wins over lesson during binding. The
     * creating fragment closes it when it replaces the adapter.
     */
    Cursor cursor;

    /**
     * Host activity used for dialogs, intents and YouTube error dialogs; it is null until the
     * owner assigns it after construction.
     */
    Activity activity;

    /**
     * Only tested for null, in getItemCount: when set, the count comes from cursor, otherwise from
     * lesson.blocks.
     */
    String lessonId;

    /**
     * Source used when cursor is null; each of its blocks holds raw HTML, a video URL and an
     * optional quiz.
     */
    private Lesson lesson;

    BlockAdapter(Cursor cursor, Lesson lesson) {
        this.cursor = cursor;
        this.lesson = lesson;
    }

    /**
     * Keeps only the inflated item_block root; child views are looked up again on every bind.
     */
    public static class BlockViewHolder extends RecyclerView.ViewHolder {

        public ViewGroup container;

        public BlockViewHolder(ViewGroup v) {
            super(v);
            container = v;
        }

    }

    @Override
    public BlockViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ViewGroup viewGroup = (ViewGroup) LayoutInflater.from(parent.getContext()).inflate(R.layout.item_block, parent, false);
        return new BlockViewHolder(viewGroup);
    }

    @Override
    public int getItemViewType(int position) {
        // Gives the timeline library each row's place in the list (first, last, middle or only
        // row) so it can draw the line ends to match.
        return TimelineView.getTimeLineViewType(position, getItemCount());
    }

    @Override
    public void onBindViewHolder(BlockViewHolder holder, final int position) {
        TimelineView timelineView = (TimelineView) holder.container.findViewById(R.id.time_marker);
        // The marker is stretched to the full row height so the timeline segments of neighbouring
        // rows meet.
        timelineView.setMarker(holder.container.getResources().getDrawable(R.drawable.timeline_marker));
        ViewGroup.LayoutParams params = timelineView.getLayoutParams();
        params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        timelineView.setLayoutParams(params);

        // reset views
        holder.container.findViewById(R.id.cardView).setVisibility(View.VISIBLE);
        holder.container.findViewById(R.id.lessonCompleteBtn).setVisibility(View.GONE);

        TextView htmlContentTV = (TextView) holder.container.findViewById(R.id.htmlContentTV);
        Button webViewButton = (Button) holder.container.findViewById(R.id.webViewBtn);
        YouTubeThumbnailView youTubeThumbnailView = (YouTubeThumbnailView) holder.container.findViewById(R.id.youTubeThumbnailView);
        View quizRowLL = holder.container.findViewById(R.id.quizRowLL);

        // A recycled holder keeps the visibility set for its previous row, so every optional view
        // is hidden here before the new row's kind is chosen.
        htmlContentTV.setVisibility(View.GONE);
        youTubeThumbnailView.setVisibility(View.GONE);
        quizRowLL.setVisibility(View.GONE);
        webViewButton.setVisibility(View.GONE);

        Spanned spanned = null;
        String videoURI = null;
        Quiz quizResource = null;
        // Width starts as MATCH_PARENT and is narrowed to WRAP_CONTENT only for video rows; the
        // params are applied once at the end of binding.
        FrameLayout cardView = (CardView)holder.container.findViewById(R.id.cardView);
        ViewGroup.LayoutParams cardParams = cardView.getLayoutParams();
        cardParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        // Cleared so a recycled card does not keep the tap action of the row it showed before;
        // model text rows get no listener at all.
        cardView.setOnClickListener(null);
        String blockId = null;
        if (cursor != null) {
            // Cursor path: the block id goes into the row tag and enables the edit-on-tap
            // listeners below. HTML from the database is wrapped as-is in a SpannableString, so
            // markup is not parsed as it is in the model path.
            if (cursor.moveToPosition(position)) {
                blockId = cursor.getString(cursor.getColumnIndex("_id"));
                holder.container.setTag(R.string.indexTag, blockId);
                String htmlText = cursor.getString(cursor.getColumnIndex("block_html_content"));
                if (htmlText != null) spanned = new SpannableString(htmlText);
                videoURI = cursor.getString(cursor.getColumnIndex("block_video_url"));
                String resourceId = cursor.getString(cursor.getColumnIndex("block_corresponding_resource"));
                // Any linked resource id creates a Quiz; if the store has no matching entry, the
                // empty Quiz still makes this a quiz row unless the block also has a video.
                if (resourceId != null) {
                    quizResource = new Quiz();
                    Cursor quizCursor = QuizEntryStore.getEntryById(resourceId);
                    if (quizCursor.moveToFirst()) {
                        String categoryCode = quizCursor.getString(quizCursor.getColumnIndex("category"));
                        quizResource.categoryId = CategoryCodes.categoryToId(categoryCode);
                        quizResource.quizTitle = quizCursor.getString(quizCursor.getColumnIndex("title"));
                        // Only each question's title is copied; the row uses the list only for its
                        // size.
                        Cursor questionCursor = QuestionDao.queryQuestionsByQuiz(quizCursor.getString(quizCursor.getColumnIndex("_id")), null);
                        if (questionCursor != null) {
                            List<Question> questions = new ArrayList<>();
                            while (questionCursor.moveToNext()) {
                                Question question = new Question();
                                question.name = questionCursor.getString(questionCursor.getColumnIndex("question_title"));
                                questions.add(question);
                            }
                            quizResource.questions = questions;
                            questionCursor.close();
                        }
                        // A getIsQuiz value of 0 marks a flashcard-only set (flashcardOnly = 1);
                        // any other value marks a quiz (flashcardOnly = 0).
                        if (QuizEntryStore.getIsQuiz(quizCursor) == 0) {
                            quizResource.flashcardOnly = 1;
                        } else {
                            quizResource.flashcardOnly = 0;
                        }
                    }
                    quizCursor.close();
                }
            }
        } else {
            // Model path: no block id is set, so taps play or open content instead of editing it.
            if (lesson != null && lesson.blocks != null) {
                // position indexes lesson.blocks directly; in this path getItemCount returns that
                // array's length.
                Block block = lesson.blocks[position];

                if (block.htmlContent != null) spanned = Html.fromHtml(block.htmlContent);
                // Keeps the text after the first '=' up to any '&'. For example,
                // "watch?v=abc123&t=42s" gives "abc123". A URI without '=' shows no video.
                if (block.videoUri != null && block.videoUri.contains("=")) videoURI = block.videoUri.split("=", 2)[1].split("&")[0];
                quizResource = block.quiz;
            }
        }

        // A late thumbnail callback acts only while the row still shows its video.
        youTubeThumbnailView.setTag(videoURI);

        // Exactly one kind is shown, by priority: text only when the block has neither video nor
        // resource, then video, then resource. A block with text and a video shows only the video;
        // a block with none leaves an empty card.
        if (spanned != null && quizResource == null && videoURI == null) {
            htmlContentTV.setVisibility(View.VISIBLE);
            htmlContentTV.setText(spanned);
            // Only cursor rows are editable; a model text row has no tap action.
            if (blockId != null) {
                final String finalBlockId = blockId;
                cardView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        showContentDialog(finalBlockId, EditBlockDialog.EditBlockType.text);
                    }
                });
            }
        } else if (videoURI != null) {
            // we'll show video
            cardParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            youTubeThumbnailView.setVisibility(View.VISIBLE);

            // The text view doubles as a grey loading message until the thumbnail arrives or
            // fails.
            htmlContentTV.setVisibility(View.VISIBLE);
            htmlContentTV.setTextColor(htmlContentTV.getResources().getColor(R.color.gray));
            htmlContentTV.setText("Loading video (requires internet connection).");
            final String url = videoURI;
            // The callbacks run later and capture this bind's views and url, which is why each one
            // checks the tag before touching the row.
            youTubeThumbnailView.initialize(ConfigStrings.buildString(), new YouTubeThumbnailView.OnInitializedListener() {
                @Override
                public void onInitializationSuccess(YouTubeThumbnailView youTubeThumbnailView, final YouTubeThumbnailLoader youTubeThumbnailLoader){
                    youTubeThumbnailLoader.setVideo(url);
                    youTubeThumbnailLoader.setOnThumbnailLoadedListener(new YouTubeThumbnailLoader.OnThumbnailLoadedListener() {
                        @Override
                        public void onThumbnailLoaded(YouTubeThumbnailView youTubeThumbnailView, String s) {
                            // The loader is released before the tag check, so it is freed even
                            // when the row has moved on to other content.
                            youTubeThumbnailLoader.release();
                            if (!url.equals(youTubeThumbnailView.getTag())) return;
                            htmlContentTV.setVisibility(View.GONE);
                        }

                        @Override
                        public void onThumbnailError(YouTubeThumbnailView youTubeThumbnailView, YouTubeThumbnailLoader.ErrorReason errorReason) {
                            youTubeThumbnailLoader.release();
                            if (!url.equals(youTubeThumbnailView.getTag())) return;
                            // Both error branches clear the loading text and reveal a button that
                            // opens WebViewActivity with the same video id; only a network error
                            // also raises a toast.
                            if (errorReason == YouTubeThumbnailLoader.ErrorReason.NETWORK_ERROR) {
                                Toast.makeText(htmlContentTV.getContext(), "Loading video failed due to network error.", Toast.LENGTH_SHORT).show();
                                htmlContentTV.setText("");
                                webViewButton.setVisibility(View.VISIBLE);
                                webViewButton.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        final Intent intent = new Intent(activity, WebViewActivity.class);
                                        intent.putExtra("videoURI", url);
                                        activity.startActivity(intent);
                                    }
                                });
                            } else {
                                htmlContentTV.setText("");
                                webViewButton.setVisibility(View.VISIBLE);
                                webViewButton.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        final Intent intent = new Intent(activity, WebViewActivity.class);
                                        intent.putExtra("videoURI", url);
                                        activity.startActivity(intent);
                                    }
                                });
                            }
                            // The thumbnail is hidden so only the fallback button remains.
                            youTubeThumbnailView.setVisibility(View.GONE);
                        }
                    });
                }
                @Override
                public void onInitializationFailure(YouTubeThumbnailView youTubeThumbnailView, YouTubeInitializationResult youTubeInitializationResult) {
                    //Error initialising youtubethumbnailview player
                    youTubeInitializationResult.getErrorDialog(activity, 0).show();
                    if (!url.equals(youTubeThumbnailView.getTag())) return;
                    webViewButton.setVisibility(View.VISIBLE);
                    htmlContentTV.setText("");
                    webViewButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            final Intent intent = new Intent(activity, WebViewActivity.class);
                            intent.putExtra("videoURI", url);
                            activity.startActivity(intent);
                        }
                    });
                    youTubeThumbnailView.setVisibility(View.GONE);
                }
            });
            // Cursor video rows open the editor on tap; model video rows launch the standalone
            // YouTube player from time 0 with autoplay and lightbox mode on.
            if (blockId != null) {
                final String finalBlockId = blockId;
                cardView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        showContentDialog(finalBlockId, EditBlockDialog.EditBlockType.video);
                    }
                });
            } else {
                cardView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        final Context context = view.getContext();
                        final Intent intent = YouTubeStandalonePlayer.createVideoIntent(activity, ConfigStrings.buildString(), url, 0, true, true);
                        context.startActivity(intent);
                    }
                });
            }
        } else if (quizResource != null) {
            // we'll show quiz resource
            quizRowLL.setVisibility(View.VISIBLE);
            ImageView iconView = (ImageView) holder.container.findViewById(R.id.quizIcon);
            TextView titleView = (TextView) holder.container.findViewById(R.id.quizTitle);
            TextView subTitleView = (TextView) holder.container.findViewById(R.id.quizSubTitle);

            // With AppState.isFeatureOne() the row is styled by its position (section icon, a
            // per-index colour that also tints the timeline marker, and a minutes estimate);
            // otherwise by subject category, question count and a quiz or flashcard colour.
            if (AppState.isFeatureOne()) {
                QuizResources.setSectionIcon(position, iconView);
            } else {
                QuizResources.setSubjectIcon(CategoryCodes.categoryToName(quizResource.categoryId), iconView);
            }

            titleView.setText(quizResource.quizTitle);
            List<Question> questions = quizResource.questions;
            int count = 0;
            // A null questions list counts as 0, so the subtitle reads "0 questions".
            if (questions != null) count = quizResource.questions.size();
            if (AppState.isFeatureOne()) {
                // Minutes are NumberUtils.roundUpToMultipleOfFive applied to the question count.
                subTitleView.setText(NumberUtils.roundUpToMultipleOfFive(count) + " minutes");
            } else {
                // A count of 1 gives "1 question"; 0, 2 and above use the plural.
                if (count == 1) subTitleView.setText(count + " question");
                else subTitleView.setText(count + " questions");
            }
            int color;
            if (AppState.isFeatureOne()) {
                color = QuizResources.colorForIndex(subTitleView.getContext(), position);
                timelineView.setMarkerColor(color);
            } else {
                // flashcardOnly 0 means a quiz and gets quizBlue; any other value gets
                // flashcardGreen.
                if (quizResource.flashcardOnly == 0) {
                    color = subTitleView.getContext().getResources().getColor(R.color.quizBlue);
                } else {
                    color = subTitleView.getContext().getResources().getColor(R.color.flashcardGreen);
                }
            }

            // One colour tints the title, icon and subtitle together.
            titleView.setTextColor(color);
            iconView.setColorFilter(color);
            subTitleView.setTextColor(color);
            quizRowLL.setVisibility(View.VISIBLE);

            final Quiz finalQuizResource = quizResource;
            // Cursor rows edit the block; model rows open PlayResourceDialog with the quiz
            // captured above.
            if (blockId != null) {
                final String finalBlockId = blockId;
                cardView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        showContentDialog(finalBlockId, EditBlockDialog.EditBlockType.resource);
                    }
                });
            } else cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showResourceDialog(finalQuizResource);
                }
            });
        }
        // Applied last so the width chosen above takes effect: WRAP_CONTENT for video,
        // MATCH_PARENT otherwise.
        cardView.setLayoutParams(cardParams);
    }

    /**
     * Shows the Dialog returned by onCreateDialog directly, without a fragment manager, so
     * activity must already be set.
     */
    private void showResourceDialog(Quiz resource) {
        PlayResourceDialog fragment = new PlayResourceDialog();
        fragment.activity = activity;

        fragment.resource = resource;

        fragment.onCreateDialog(null).show();
    }

    /**
     * Opens the editor for one stored block; activity must implement
     * EditBlockDialog.BlockChangedListener or the cast throws ClassCastException.
     */
    private void showContentDialog(String blockId, EditBlockDialog.EditBlockType blockType) {
        EditBlockDialog editDialog = new EditBlockDialog();
        editDialog.activity = activity;

        editDialog.blockId = blockId;
        editDialog.blockType = blockType;

        editDialog.listener = (EditBlockDialog.BlockChangedListener) activity;

        editDialog.onCreateDialog(null).show();
    }

    @Override
    public int getItemCount() {
        int size = 0;
        if (lessonId != null) size = cursor.getCount();
        else {
            if (lesson != null && lesson.blocks != null) size = lesson.blocks.length;
        }
        return size;
    }

}
