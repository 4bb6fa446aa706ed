/*
 * Creates and migrates the app's SQLite file FeedReader.db at schema version 12 through
 * SQLiteOpenHelper, which calls onCreate for a new file, onUpgrade when the stored version is
 * lower, onDowngrade when it is higher, and onOpen after any of them. onCreate builds the
 * version-12 tables in one pass, while onUpgrade reaches them by running per-version steps in
 * ascending order, so a schema change has to be written in both places. onOpen turns on
 * foreign-key enforcement, which the ON DELETE CASCADE clauses depend on, and writes back a newer
 * version that onDowngrade recorded in the downgradedFrom field.
 */
package com.pridevel.pridevel.database2;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.pridevel.pridevel.application.AppState;

/**
 * A class to carry out setting up of the DB
 */

public class DatabaseHelper extends SQLiteOpenHelper {
    /**
     * The version that a newer build stored, kept by onDowngrade for onOpen; 0 when none.
     */
    private int downgradedFrom;

    /**
     * SQLiteOpenHelper opens the file lazily, on the first getWritableDatabase or
     * getReadableDatabase call, and only then compares the stored user_version with 12 to pick
     * onCreate, onUpgrade or onDowngrade.
     */
    public DatabaseHelper(Context context) {
        // The null argument selects the default cursor factory; 12 is the version that onCreate
        // builds and that the onUpgrade chain reaches after its case 11 step.
        super(context, "FeedReader.db", null, 12);
    }

    /**
     * Runs only when the file has no schema yet (stored version 0), inside a transaction that
     * SQLiteOpenHelper opens, so one failing statement rolls back every table. playerTable names
     * authTable and blockTable names lessonTable before those tables exist; SQLite looks up a
     * foreign key's parent table only when rows are written, so this creation order is accepted.
     * Keys declared without ON DELETE, such as score_corresponding_player and
     * auth_corresponding_player, get SQLite's default NO ACTION, so with enforcement on, deleting
     * a player row that is still referenced from highScoreTable or authTable is rejected.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {

        // create quiz table
        db.execSQL
                (
                        "CREATE TABLE entry ("
                                + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                                + "title TEXT,"
                                + "subtitle TEXT,"
                                + "nameOfUpdateColumn TEXT,"
                                + "category TEXT,"
                                + "quiz_online_id TEXT,"
                                + "quiz_online_user_id TEXT,"
                                + "content TEXT,"
                                + "quiz_is_quiz INT,"
                                + "quiz_online_slug TEXT,"
                                + "quiz_allow_third_party_edits INT"

                                + ")"
                );

        // create Question Table with foreign key references to quizTable
        db.execSQL
                (

                        "CREATE TABLE questionTable ("
                                + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                                + "question_title TEXT,"
                                + "image_path TEXT,"
                                + "time INT,"
                                + "type TEXT, "
                                + "question_corresponding_quiz INT,"
                                + "question_explanation TEXT,"
                                + "question_lang TEXT,"
                                + "question_online_id TEXT,"
                                + "audio_path TEXT,"

                                + "FOREIGN KEY(question_corresponding_quiz) REFERENCES entry(_id) "
                                + " ON DELETE CASCADE "
                                + ")"

                );


        // create Answer Table with foreign key references to Question Table
        db.execSQL
                (
                        "CREATE TABLE answerTable ("
                                + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                                + "answer_text TEXT,"
                                + "answer_text_second_half TEXT,"
                                + "answer_is_true_value INT,"
                                + "answer_is_blank INT,"
                                + "answer_order_number INT,"
                                + "answer_corresponding_question INT, "
                                + "answer_type INT,"
                                + "answer_lang TEXT,"
                                + "answer_online_id TEXT,"
                                + "answer_lang_second_half TEXT,"
                                + "answer_online_id_second_half TEXT,"

                                + "FOREIGN KEY(answer_corresponding_question) REFERENCES questionTable(_id) "
                                + " ON DELETE CASCADE "
                                + ")"
                );

        // create table details of the player
        db.execSQL
                (
                        "CREATE TABLE playerTable ("
                                + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                                + "player_name TEXT,"
                                + "player_is_playing_value INT,"
                                + "player_email TEXT,"
                                + "player_online INT,"
                                + "player_remote_id INT,"
                                + "player_is_current INT,"
                                + "player_professional_account INT,"
                                + "player_corresponding_auth INT, "
                                + "FOREIGN KEY(player_corresponding_auth) REFERENCES authTable(_id) " +
                                "ON DELETE CASCADE"
                                + ")"
                );

        // create high score table
        db.execSQL
                (
                        "CREATE TABLE highScoreTable ("
                                + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                                + "score_number_correct INT,"
                                + "score_number_incorrect INT,"
                                + "score_timestamp INT,"
                                + "score_value INT,"
                                + "score_corresponding_quiz INT,"
                                + "score_corresponding_player INT,"
                                + "score_uuid TEXT,"
                                + "score_total_count INT,"
                                + "score_remote_id TEXT, "
                                + "FOREIGN KEY(score_corresponding_quiz) REFERENCES entry(_id) "
                                + "ON DELETE CASCADE, "
                                + "FOREIGN KEY(score_corresponding_player) REFERENCES playerTable(_id) "
                                + " )"
                );

        // create table details of authentication tokens
        db.execSQL
                (
                        "CREATE TABLE authTable ("
                                + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                                + "auth_access_token TEXT,"
                                + "auth_expires_in INT,"
                                + "auth_refresh_token TEXT,"
                                + "auth_scope_token TEXT,"
                                + "auth_token_type TEXT,"
                                + "auth_corresponding_player INT,"

                                + "FOREIGN KEY(auth_corresponding_player) REFERENCES playerTable(_id) "
                                + ")"
                );

        // create block table
        db.execSQL
                (
                        "CREATE TABLE blockTable ("
                                + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                                + "block_html_content TEXT,"
                                + "block_order INT,"
                                + "block_remote_id INT,"
                                + "block_video_url TEXT,"
                                + "block_corresponding_lesson INT,"
                                + "block_corresponding_resource INT, "
                                + "FOREIGN KEY(block_corresponding_lesson) REFERENCES lessonTable(_id) "
                                + "ON DELETE CASCADE, "
                                + "FOREIGN KEY(block_corresponding_resource) REFERENCES entry(_id) "
                                + "ON DELETE CASCADE "
                                + ")"
                );

        // create course table
        db.execSQL
                (
                        "CREATE TABLE courseTable ("
                                + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                                + "course_banner TEXT,"
                                + "course_created_at TEXT,"
                                + "course_employee_sharing INT,"
                                + "course_long_description TEXT,"
                                + "course_name TEXT,"
                                + "course_price INT,"
                                + "course_remote_id INT,"
                                + "course_sharing_allowed INT,"
                                + "course_updated_at TEXT,"
                                + "course_short_description TEXT,"
                                + "course_category_name TEXT,"
                                + "course_online_user_id TEXT "
                                + ")"
                );
        // create lesson table
        db.execSQL
                (
                        "CREATE TABLE lessonTable ("
                                + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                                + "lesson_name TEXT,"
                                + "lesson_order INT,"
                                + "lesson_remote_id INT,"
                                + "lesson_short_description TEXT,"
                                + "lesson_corresponding_course INT, "

                                + "FOREIGN KEY(lesson_corresponding_course) REFERENCES courseTable(_id) "
                                + "ON DELETE CASCADE "
                                + ")"
                );

        // create LESSON user join table
        db.execSQL
                (
                        "CREATE TABLE join_user_lesson_table ("
                                + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                                + "join_corresponding_lesson INT,"
                                + "join_corresponding_user INT, "

                                + "FOREIGN KEY(join_corresponding_lesson) REFERENCES lessonTable(_id) "
                                + "ON DELETE CASCADE,"
                                + "FOREIGN KEY(join_corresponding_user) REFERENCES playerTable(_id) "
                                + "ON DELETE CASCADE "
                                + ")"
                );

        // create calendar item table
        db.execSQL
                (
                        "CREATE TABLE calendarItemTable ("
                                + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                                + "calendar_item_title TEXT,"
                                + "calendar_item_start TEXT,"
                                + "calendar_item_end TEXT,"
                                + "calendar_item_is_all_day INT,"
                                + "calendar_item_type TEXT,"
                                + "calendar_item_repeat_value INT,"
                                + "calendar_item_repeat_type TEXT,"
                                + "calendar_item_end_date TEXT,"
                                + "calendar_item_detail TEXT,"
                                + "calendar_item_location TEXT,"
                                + "calendar_item_percentage_complete INT,"
                                + "calendar_item_background_color TEXT,"
                                + "calendar_item_soft_delete INT,"
                                + "calendar_item_uuid TEXT,"
                                + "calendar_item_online_user_id INT"
                                + ")"
                );

        // create HIGH SCORE PER QUESTION table
        db.execSQL
                (
                        "CREATE TABLE questionScoreTable ("
                                + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                                + "question_score_result INT,"
                                + "question_score_timestamp TEXT,"
                                + "question_score_uuid TEXT not null unique,"
                                + "question_score_remote_id TEXT,"
                                + "question_score_corresponding_highscore INT,"
                                + "question_score_corresponding_quesiton INT,"
                                + "question_score_answer_given TEXT,"

                                + "FOREIGN KEY(question_score_corresponding_quesiton) REFERENCES questionTable(_id) "
                                + "ON DELETE CASCADE,"
                                + "FOREIGN KEY(question_score_corresponding_highscore) REFERENCES highScoreTable(_id) "
                                + "ON DELETE CASCADE "
                                + ")"
                );

    }
    // Database is opened
    @Override
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);
        // Enable foreign key constraints for the entire database
        if (!db.isReadOnly()) {
            // SQLite starts every connection with foreign-key enforcement off, so this has to run
            // on each open; without it none of the ON DELETE CASCADE clauses fire. Example: with
            // it on, deleting one entry row also removes its questionTable rows and their
            // answerTable and questionScoreTable rows, its highScoreTable rows, and the blockTable
            // rows that name it as their resource; deleting a courseTable row removes its lessons
            // and, through them, their blocks and join rows.
            db.execSQL("PRAGMA foreign_keys = " + "ON;");
        }
        // Example: a newer build left version 14 and this helper asks for 12; onDowngrade(db, 14,
        // 12) stores 14, SQLiteOpenHelper writes 12, and here 14 goes back, so the newer build
        // reopens at 14 and repeats none of its steps. This build then meets 14 again on each open
        // and takes the same path each time.
        if (downgradedFrom > 0) {
            db.setVersion(downgradedFrom);
            // Cleared so a later onOpen on this same helper, without a new downgrade, leaves the
            // stored version alone.
            downgradedFrom = 0;
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // each case falls through so that all later upgrade steps are applied as well
        switch (oldVersion) {
            // Example: a file at version 1 runs every step from here down to case 11; a file at
            // version 9 runs only the case 9, 10 and 11 steps.
            case 1:
                // ALTER TABLE ADD COLUMN fails when the column already exists, so each step must
                // run only once per file; the stored version is what keeps a step from running
                // again.
                db.execSQL("ALTER TABLE questionTable ADD COLUMN question_explanation string;");

            // Version 2 step: adds quiz_is_quiz, creates authTable and the block, course, lesson
            // and join tables, and adds six playerTable columns. As in onCreate, blockTable is
            // created before lessonTable, which it references.
            case 2:
                // existing entries default to non-quiz when this flag is set
                if(AppState.isFeatureThree()){
                    // SQLite accepts ADD COLUMN with NOT NULL only when a non-null default is
                    // given, because the existing rows need a value; that default is what every
                    // pre-existing entry row then reads.
                    db.execSQL("ALTER TABLE entry ADD COLUMN quiz_is_quiz INTEGER NOT NULL DEFAULT 0;");
                }else{
                    // Example: with isFeatureThree() false, an entry row saved before the upgrade
                    // reads quiz_is_quiz = 1.
                    db.execSQL("ALTER TABLE entry ADD COLUMN quiz_is_quiz INTEGER NOT NULL DEFAULT 1;");

                }
                // Same definition as the authTable statement in onCreate; if only one of them
                // changes, new and upgraded files end up with different tables.
                db.execSQL("CREATE TABLE authTable ("
                        + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                        + "auth_access_token TEXT,"
                        + "auth_expires_in INT,"
                        + "auth_refresh_token TEXT,"
                        + "auth_scope_token TEXT,"
                        + "auth_token_type TEXT,"
                        + "auth_corresponding_player INT,"
                        + "FOREIGN KEY(auth_corresponding_player) REFERENCES playerTable(_id) "
                        + ")");

                // player_email and player_remote_id get no default, so player rows from before the
                // upgrade read NULL in both.
                db.execSQL("ALTER TABLE playerTable ADD COLUMN player_email string;");
                // With these defaults, existing players read 0 in player_online,
                // player_professional_account and player_is_current.
                db.execSQL("ALTER TABLE playerTable ADD COLUMN player_online INTEGER DEFAULT 0;");
                db.execSQL("ALTER TABLE playerTable ADD COLUMN player_remote_id INTEGER;");
                db.execSQL("ALTER TABLE playerTable ADD COLUMN player_professional_account INTEGER DEFAULT 0;");
                db.execSQL("ALTER TABLE playerTable ADD COLUMN player_is_current INTEGER DEFAULT 0;");
                // SQLite allows ADD COLUMN with a REFERENCES clause only when the column's default
                // is NULL while foreign keys are on; this column has no default, so existing
                // players get NULL and point at no authTable row.
                db.execSQL("ALTER TABLE playerTable ADD COLUMN player_corresponding_auth INT REFERENCES authTable(_id) " +
                        "ON DELETE CASCADE;");

                // create block table
                db.execSQL
                        (
                                "CREATE TABLE blockTable ("
                                        + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                                        + "block_html_content TEXT,"
                                        + "block_order INT,"
                                        + "block_remote_id INT,"
                                        + "block_video_url TEXT,"
                                        + "block_corresponding_lesson INT,"
                                        + "block_corresponding_resource INT, "
                                        + "FOREIGN KEY(block_corresponding_lesson) REFERENCES lessonTable(_id) "
                                        + "ON DELETE CASCADE, "
                                        + "FOREIGN KEY(block_corresponding_resource) REFERENCES entry(_id) "
                                        + "ON DELETE CASCADE "
                                        + ")"
                        );

                // create course table
                db.execSQL
                        (
                                "CREATE TABLE courseTable ("
                                        + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                                        + "course_banner TEXT,"
                                        + "course_created_at TEXT,"
                                        + "course_employee_sharing INT,"
                                        + "course_long_description TEXT,"
                                        + "course_name TEXT,"
                                        + "course_price INT,"
                                        + "course_remote_id INT,"
                                        + "course_sharing_allowed INT,"
                                        + "course_updated_at TEXT,"
                                        + "course_short_description TEXT,"
                                        + "course_category_name TEXT,"
                                        + "course_online_user_id TEXT "
                                        + ")"
                        );
                // create lesson table
                db.execSQL
                        (
                                "CREATE TABLE lessonTable ("
                                        + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                                        + "lesson_name TEXT,"
                                        + "lesson_order INT,"
                                        + "lesson_remote_id INT,"
                                        + "lesson_short_description TEXT,"
                                        + "lesson_corresponding_course INT, "

                                        + "FOREIGN KEY(lesson_corresponding_course) REFERENCES courseTable(_id) "
                                        + "ON DELETE CASCADE "
                                        + ")"
                        );

                // create LESSON user join table
                db.execSQL
                        (
                                "CREATE TABLE join_user_lesson_table ("
                                        + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                                        + "join_corresponding_lesson INT,"
                                        + "join_corresponding_user INT, "

                                        + "FOREIGN KEY(join_corresponding_lesson) REFERENCES lessonTable(_id) "
                                        + "ON DELETE CASCADE,"
                                        + "FOREIGN KEY(join_corresponding_user) REFERENCES playerTable(_id) "
                                        + "ON DELETE CASCADE "
                                        + ")"
                        );
            // Version 3 step: the slug column has no default, so existing entries read NULL.
            case 3:
                db.execSQL("ALTER TABLE entry ADD COLUMN quiz_online_slug string;");
            // Version 4 step: adds calendarItemTable, which declares no foreign keys and so is not
            // touched by any cascade.
            case 4:
                // Same definition as the calendarItemTable statement in onCreate.
                db.execSQL("CREATE TABLE calendarItemTable ("
                        + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                        + "calendar_item_title TEXT,"
                        + "calendar_item_start TEXT,"
                        + "calendar_item_end TEXT,"
                        + "calendar_item_is_all_day INT,"
                        + "calendar_item_type TEXT,"
                        + "calendar_item_repeat_value INT,"
                        + "calendar_item_repeat_type TEXT,"
                        + "calendar_item_end_date TEXT,"
                        + "calendar_item_detail TEXT,"
                        + "calendar_item_location TEXT,"
                        + "calendar_item_percentage_complete INT,"
                        + "calendar_item_background_color TEXT,"
                        + "calendar_item_soft_delete INT,"
                        + "calendar_item_uuid TEXT,"
                        + "calendar_item_online_user_id INT"
                        + ")");

            // Version 5 step: existing answers read answer_type 0 and existing entries
            // quiz_allow_third_party_edits 0, while answer_lang, question_lang and score_uuid
            // start as NULL.
            case 5:
                db.execSQL("ALTER TABLE answerTable ADD COLUMN answer_lang string;");
                db.execSQL("ALTER TABLE answerTable ADD COLUMN answer_type INTEGER DEFAULT 0;");
                db.execSQL("ALTER TABLE questionTable ADD COLUMN question_lang string;");
                db.execSQL("ALTER TABLE highScoreTable ADD COLUMN score_uuid string;");
                db.execSQL("ALTER TABLE entry ADD COLUMN quiz_allow_third_party_edits INTEGER DEFAULT 0;");

            // Version 6 step: the online id columns on questions and answers start as NULL for
            // existing rows.
            case 6:
                db.execSQL("ALTER TABLE questionTable ADD COLUMN question_online_id string;");
                db.execSQL("ALTER TABLE answerTable ADD COLUMN answer_online_id string;");

            case 7:
                // Version 7 step: adds the second-half language column on its own.
                db.execSQL("ALTER TABLE answerTable ADD COLUMN answer_lang_second_half string;");

            case 8:
                // Version 8 step: adds the second-half online id, the last answerTable column
                // listed in ANSWER_COLUMNS.
                db.execSQL("ALTER TABLE answerTable ADD COLUMN answer_online_id_second_half string;");

            // question_score_uuid is NOT NULL UNIQUE here and in onCreate, so every insert must
            // supply a uuid not already in the table, or the row is rejected.
            case 9:
                // create HIGH SCORE PER QUESTION table; the answer column is added in case 11
                db.execSQL
                        (
                                "CREATE TABLE questionScoreTable ("
                                        + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                                        + "question_score_result INT,"
                                        + "question_score_timestamp TEXT,"
                                        + "question_score_uuid TEXT not null unique,"
                                        + "question_score_remote_id TEXT,"
                                        + "question_score_corresponding_highscore INT,"
                                        + "question_score_corresponding_quesiton INT,"

                                        + "FOREIGN KEY(question_score_corresponding_quesiton) REFERENCES questionTable(_id) "
                                        + "ON DELETE CASCADE,"
                                        + "FOREIGN KEY(question_score_corresponding_highscore) REFERENCES highScoreTable(_id) "
                                        + "ON DELETE CASCADE "
                                        + ")"
                        );
                // Existing high scores read score_total_count 0 and score_remote_id NULL.
                db.execSQL("ALTER TABLE highScoreTable ADD COLUMN score_total_count INTEGER DEFAULT 0;");
                db.execSQL("ALTER TABLE highScoreTable ADD COLUMN score_remote_id string;");


            case 10:
                // Version 10 step: audio_path starts as NULL for existing questions.
                db.execSQL("ALTER TABLE questionTable ADD COLUMN audio_path string;");



            case 11:
                // Version 11 step: alters questionScoreTable, which the case 9 step creates, so a
                // file at version 10 or below gets the table and then this column in the same run
                // and transaction.
                db.execSQL("ALTER TABLE questionScoreTable ADD COLUMN question_score_answer_given string;");
                // Ends the chain after the last step, leaving the same tables and columns that
                // onCreate builds for version 12.
                break;
            // Changes nothing for any oldVersion outside 1 to 11.
            default:
                break;
        }

    }

    /**
     * SQLiteOpenHelper's own onDowngrade throws, which would stop an older build from opening this
     * file. This override allows it. SQLiteOpenHelper then lowers the stored version to
     * newVersion, and onOpen puts oldVersion back, so the newer build replays none of its upgrade
     * steps on a schema that already has them.
     */
    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // downgrades leave the database unchanged
        downgradedFrom = oldVersion;
    }
}
