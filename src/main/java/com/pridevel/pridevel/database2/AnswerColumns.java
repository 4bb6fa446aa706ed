/*
 * Holds string arrays of column names, one array per table that DatabaseHelper creates, which can
 * be passed as query projections so a cursor's column indexes follow the array order. The class is
 * abstract and implements BaseColumns only to get the shared _ID name "_id". Each array starts
 * with _ID except SCORE_COLUMNS. Any name here has to match the CREATE and ALTER statements in
 * DatabaseHelper letter for letter, or a query using it fails on an unknown column.
 */
package com.pridevel.pridevel.database2;

import android.provider.BaseColumns;

/**
 * Quiz, Question and Answer attributes
 * defines the base "_id" feature for every table
 */
public abstract class AnswerColumns implements BaseColumns {

    /**
     * Columns of the entry table; subtitle and content exist there but are not listed, so a cursor
     * built from this array holds only these nine.
     */
    public static final String[] QUIZ_COLUMNS = new String[]{
            _ID,
            "quiz_online_id",
            "quiz_online_user_id",
            "title",
            "category",
            "nameOfUpdateColumn",
            "quiz_is_quiz",
            "quiz_online_slug",
            "quiz_allow_third_party_edits"
    };


    /**
     * Lists all ten questionTable columns but in a different order from the CREATE statement, so
     * cursor indexes follow this array, not the table.
     */
    public static final String[] QUESTION_COLUMNS = new String[]{

            _ID,
            "image_path",
            "question_explanation",
            "time",
            "type",
            "question_corresponding_quiz",
            "question_title",
            "question_lang",
            "question_online_id",
            "audio_path"

    };
    /**
     * All twelve answerTable columns; the second-half text, language and id columns are the ones
     * added by the version 7 and 8 upgrade steps.
     */
    public static final String[] ANSWER_COLUMNS = new String[]{
            _ID,
            "answer_order_number",
            "answer_text",
            "answer_is_blank",
            "answer_text_second_half",
            "answer_is_true_value",
            "answer_corresponding_question",
            "answer_type",
            "answer_lang",
            "answer_online_id",
            "answer_lang_second_half",
            "answer_online_id_second_half"


    };

    /**
     * All nine playerTable columns, including the ones the version 2 upgrade step adds with ALTER
     * TABLE.
     */
    public static final String[] PLAYER_COLUMNS = new String[]{
            _ID,
            "player_name",
            "player_is_playing_value",
            "player_email",
            "player_online",
            "player_remote_id",
            "player_professional_account",
            "player_corresponding_auth",
            "player_is_current"

    };

    /**
     * All seven authTable columns.
     */
    public static final String[] AUTH_COLUMNS = new String[]{
            _ID,
            "auth_access_token",
            "auth_expires_in",
            "auth_refresh_token",
            "auth_scope_token",
            "auth_token_type",
            "auth_corresponding_player"

    };

    /**
     * All seven blockTable columns, including both foreign-key columns.
     */
    public static final String[] BLOCK_COLUMNS = new String[]{
            _ID,
            "block_html_content",
            "block_order",
            "block_remote_id",
            "block_video_url",
            "block_corresponding_lesson",
            "block_corresponding_resource"

    };

    /**
     * Twelve of courseTable's thirteen columns; course_online_user_id is not listed, so a cursor
     * built from this array does not contain it.
     */
    public static final String[] COURSE_COLUMNS = new String[]{
            _ID,
            "course_banner",
            "course_created_at",
            "course_employee_sharing",
            "course_long_description",
            "course_name",
            "course_price",
            "course_remote_id",
            "course_sharing_allowed",
            "course_short_description",
            "course_updated_at",
            "course_category_name"



    };

    /**
     * All six lessonTable columns.
     */
    public static final String[] LESSON_COLUMNS = new String[]{
            _ID,
            "lesson_name",
            "lesson_order",
            "lesson_remote_id",
            "lesson_short_description",
            "lesson_corresponding_course"

    };


    /**
     * Columns of highScoreTable, with score_corresponding_quiz first: a cursor from this array has
     * the quiz id at index 0 and _ID at index 1.
     */
    public static final String[] SCORE_COLUMNS = new String[]{

            "score_corresponding_quiz",
            _ID,
            "score_number_correct",
            "score_number_incorrect",
            "score_value",
            "score_timestamp",
            "score_corresponding_player",
            "score_uuid",
            "score_total_count",
            "score_remote_id"
    };

    /**
     * All sixteen calendarItemTable columns, in the same order as the CREATE statement.
     */
    public static final String[] CALENDAR_COLUMNS = new String[]{
            _ID,
            "calendar_item_title",
            "calendar_item_start",
            "calendar_item_end",
            "calendar_item_is_all_day",
            "calendar_item_type",
            "calendar_item_repeat_value",
            "calendar_item_repeat_type",
            "calendar_item_end_date",
            "calendar_item_detail",
            "calendar_item_location",
            "calendar_item_percentage_complete",
            "calendar_item_background_color",
            "calendar_item_soft_delete",
            "calendar_item_uuid",
            "calendar_item_online_user_id"
    };

    /**
     * All eight questionScoreTable columns; the spelling "quesiton" matches the column as created,
     * so it must not be changed on one side only.
     */
    public static final String[] QUESTION_SCORE_COLUMNS = new String[]{
            _ID,
            "question_score_result",
            "question_score_timestamp",
            "question_score_corresponding_quesiton",
            "question_score_corresponding_highscore",
            "question_score_uuid",
            "question_score_remote_id",
            "question_score_answer_given"
    };

    static {
        // join table columns; currently unused
        String[] joinColumns = {"_id", "join_corresponding_lesson", "join_corresponding_user", "join_user_has_complete"};
    }

}
