/*
 * Keeps quiz and flashcard-set rows keyed by local _id, optionally linked to an online id, a user
 * id and a slug. Reads go through queryEntries and return cursors that callers must close.
 * saveEntry creates or edits local entries, and updateOnlineQuiz links an entry to its online copy
 * and saves its questions. importQuiz builds a whole entry, with its questions and answers, from a
 * Quiz inside one transaction, turning the string "null" into real nulls first.
 */
package com.pridevel.pridevel.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.pridevel.pridevel.application.MainApplication;
import com.pridevel.pridevel.database2.AnswerColumns;
import com.pridevel.pridevel.listeners.QuizChangeNotifier;
import com.pridevel.pridevel.model.Answer;
import com.pridevel.pridevel.model.Question;
import com.pridevel.pridevel.model.Quiz;
import com.pridevel.pridevel.network.media.AudioDownloader;
import com.pridevel.pridevel.network.media.ImageDownloader;
import com.pridevel.pridevel.sceneOnlineResources.upload2.CategoryCodes;

import javax.annotation.Nonnull;

/**
 * Stores quiz and flashcard-set entries in the "entry" table. Writes that change the list end with
 * QuizChangeNotifier.notifyListeners().
 */
public class QuizEntryStore {

    /**
     * Get the cursor for all Quiz entries in the database
     */
    public static Cursor getAllEntries() {
        return queryEntries(null, null);
    }

    /**
     * Delete a given entry from the database
     */
    public static void deleteEntry(String entry_id) {
        // Only the entry row is removed; question rows that reference it are not touched, and
        // listeners are not notified.
        SQLiteDatabase database = MainApplication.dataManager.getWritableDatabase();
        String whereClause = "_id = ?";
        database.delete("entry", whereClause, new String[]{String.valueOf(entry_id)});
    }

    public static Cursor getEntryById(String entry_id) {
        String selection = "_id = ?";
        String[] selectionArgs = { entry_id };
        return queryEntries(selection, selectionArgs);
    }

    /**
     * Returns null when no entry has this id.
     */
    public static String getQuizOnlineId(String entry_id) {
        String quizOnlineId = null;
        String selection = "_id = ?";
        String[] selectionArgs = { entry_id };
        Cursor result = queryEntries(selection, selectionArgs);
        if (result != null) {
            if (result.moveToFirst()) {
                quizOnlineId = result.getString(result.getColumnIndex("quiz_online_id"));
            }
            result.close();
        }
        return quizOnlineId;
    }

    /**
     * Only the exact lowercase string "null" becomes null; an empty string or "NULL" passes
     * through unchanged.
     */
    private static String nullIfNullString(String string) {
        if ("null".equals(string)) {
            return null;
        }
        return string;
    }

    /**
     * Get the cursor for quiz entries in the database based on provided filters
     */
    private static Cursor queryEntries(String selection, String[] selectionArgs) {
        SQLiteDatabase database = MainApplication.dataManager.getReadableDatabase();
        // Every entry query is ordered by nameOfUpdateColumn descending: the entry saved last comes first.
        return database.query("entry", AnswerColumns.QUIZ_COLUMNS, selection, selectionArgs, null, null, "nameOfUpdateColumn DESC");
    }

    /**
     * Check is a provided quiz cursor contains a quiz or flashcard set
     */
    public static int getIsQuiz(Cursor quiz) {
        // Returns 1 for a quiz and 0 for flashcards, as saveEntry and importQuiz store it, read at
        // the cursor's current row.
        return quiz.getInt(quiz.getColumnIndex("quiz_is_quiz"));
    }

    /**
     * nameOfUpdateColumn is not touched, so linking does not change the entry's position in
     * queryEntries. The quiz argument is used only for its questions, each saved with its online
     * id and local id.
     */
    public static void updateOnlineQuiz(String userId, String onlineId, String entry_id, String slug, Quiz quiz) {
        String whereClause = "_id = ?";
        ContentValues values = new ContentValues();
        values.put("quiz_online_id", onlineId);
        values.put("quiz_online_user_id", userId);
        values.put("quiz_online_slug", slug);
        SQLiteDatabase database = MainApplication.dataManager.getWritableDatabase();
        database.update("entry", values, whereClause, new String[]{String.valueOf(entry_id)});

        //save the questions
        if (quiz.questions != null) {
            for (Question question: quiz.questions) {
                QuestionDao.saveQuestion(question.id, question.localId, question);
            }
        }

        QuizChangeNotifier.notifyListeners();
    }

    /**
     * onlineId must parse as an int, or a NumberFormatException is thrown. Parsing drops leading
     * zeros, so "007" matches a stored 7.
     */
    public static boolean hasOnlineId(String onlineId) {

        //Check if a row with that id exists in the db, if so return true.
        String selection = "quiz_online_id = " + Integer.parseInt(onlineId);
        String[] columns = { "quiz_online_id" };
        SQLiteDatabase database = MainApplication.dataManager.getWritableDatabase();
        Cursor result = database.query("entry", columns, selection, null, null, null, null);
        // One or more matching rows count as present.
        Boolean hasId = (result.getCount() > 0) ? true : false;
        result.close();

        return hasId;
    }

    /**
     * Save or update a quiz/flashcards entry in the database
     *
     * @param name - The name of the quiz/flashcard entry
     * @param category - The category of the quiz/flashcard
     * @param isQuiz - A flag indicating if the entry a quiz (true) or flashcards (false)
     * @param entry_id - The id of the quiz/flashcard entry. -2 if it's a new entry
     */
    public static void saveEntry(String name, String category, Boolean isQuiz, int entry_id) {

        // The current time goes into nameOfUpdateColumn, which moves the saved entry to the top of
        // queryEntries. An entry_id of -2 inserts, while any other value updates the row with that
        // _id; for example 5 updates row 5, and an id with no row changes nothing.
        SQLiteDatabase database = MainApplication.dataManager.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("title", name);
        values.put("category", category);
        if (isQuiz) {
            values.put("quiz_is_quiz", 1);
        } else {
            values.put("quiz_is_quiz", 0);
        }
        values.put("nameOfUpdateColumn", System.currentTimeMillis());

        if(entry_id != -2) {
            //Update the existing entry
            String whereClause = "_id = " + entry_id;
            database.update("entry", values, whereClause, null);
        } else {
            //Insert as a new entry
            database.insert("entry", null, values);
        }
        QuizChangeNotifier.notifyListeners();
    }

    /**
     * Replaces any local entry with the same online id, then inserts the entry, its questions and
     * their answers, and starts media downloads. All of it is one transaction: an exception rolls
     * it back, so the earlier entry stays and no part of the new one is stored, and false is
     * returned. Listeners are notified either way.
     */
    public static boolean importQuiz(@Nonnull Quiz quiz, Context context) {
        // Both downloaders are created once and reused for every question and answer in this
        // import.
        ImageDownloader downloader = new ImageDownloader();
        AudioDownloader audioDownloader = new AudioDownloader(context);
        boolean imported = false;
        SQLiteDatabase db = MainApplication.dataManager.getWritableDatabase();
        db.beginTransaction();
        try {
            ContentValues values = new ContentValues();
            values.put("title", quiz.quizTitle);
            values.put("category", CategoryCodes.categoryToName(quiz.categoryId));
            values.put("quiz_online_id", quiz.id);
            values.put("quiz_online_user_id", quiz.userId);
            values.put("quiz_online_slug", quiz.slug);
            values.put("nameOfUpdateColumn", System.currentTimeMillis());
            // A flashcardOnly of 0 means a quiz; any other value stores a flashcard set.
            if (quiz.flashcardOnly == 0) {
                values.put("quiz_is_quiz", 1);
            } else {
                values.put("quiz_is_quiz", 0);
            }

            // Only the entry row with the same online id is deleted here; question and answer rows
            // that reference it are not removed.
            db.delete("entry",
                    "quiz_online_id = "+quiz.id, null);

            // The new row id becomes question_corresponding_quiz for every question inserted
            // below.
            long quizEntryId = db.insert("entry", null, values);

            if (quiz.questions != null) {
                for (Question question : quiz.questions) {
                    ContentValues questionValues = new ContentValues();

                    question.explanation = nullIfNullString(question.explanation);
                    question.imagePath = nullIfNullString(question.imagePath);
                    question.name = nullIfNullString(question.name);
                    question.timeSeconds = nullIfNullString(question.timeSeconds);
                    question.timeMinutes = nullIfNullString(question.timeMinutes);
                    question.id = nullIfNullString(question.id);
                    question.lang = nullIfNullString(question.lang);

                    String Sseconds = question.timeSeconds;
                    String Sminutes = question.timeMinutes;
                    int timeSeconds = 0;
                    // A null or empty time string counts as 0. For example, "30" seconds and "2"
                    // minutes give 30 + 2 * 60 = 150. A non-numeric string throws, which rolls
                    // back the whole import.
                    if (Sseconds != null && !Sseconds.equals("")) {
                        timeSeconds = Integer.parseInt(Sseconds);
                    }
                    int timeMinutes = 0;
                    if (Sminutes != null && !Sminutes.equals("")) {
                        timeMinutes = Integer.parseInt(Sminutes);
                    }
                    int fullTime = timeSeconds + (timeMinutes * 60);

                    questionValues.put("question_title", question.name);
                    questionValues.put("question_explanation", question.explanation);
                    questionValues.put("time", fullTime);
                    // The type column stores a name derived from answerTypeId, not the id itself.
                    questionValues.put("type", QuestionDao.getQuestionTypeName(question.answerTypeId));
                    questionValues.put("question_corresponding_quiz", quizEntryId);
                    questionValues.put("question_online_id", question.id);
                    questionValues.put("question_lang", question.lang);
                    long questionId = db.insert("questionTable", null, questionValues);

                    //image
                    if (question.imagePath != null) {
                        // Downloads start at once with the new row id and are not undone if the
                        // transaction later rolls back.
                        downloader.downloadImage(context, question.imagePath, questionId, false);
                    }
                    //audio
                    if (question.audioPath != null) {
                        audioDownloader.downloadAudio(context, question.audioPath, questionId);
                    }

                    //answers
                    if (question.answers != null) {
                        for (Answer answer : question.answers) {

                            answer.answerSecondHalfTitle = nullIfNullString(answer.answerSecondHalfTitle);
                            answer.answerTitle = nullIfNullString(answer.answerTitle);
                            answer.sequenceOrder = nullIfNullString(answer.sequenceOrder);
                            answer.isAnswerBlank = nullIfNullString(answer.isAnswerBlank);
                            answer.isAnswerCorrect = nullIfNullString(answer.isAnswerCorrect);

                            ContentValues answerValues = new ContentValues();

                            // For answer type "3", the two halves are swapped:
                            // answerSecondHalfTitle is stored as answer_text and answerTitle as
                            // the second half.
                            if ("3".equals(question.answerTypeId)) {
                                answerValues.put("answer_text", answer.answerSecondHalfTitle);
                                answerValues.put("answer_text_second_half", answer.answerTitle);
                            } else {
                                answerValues.put("answer_text", answer.answerTitle);
                                answerValues.put("answer_text_second_half", answer.answerSecondHalfTitle);
                            }
                            // sequenceOrder must be an integer string, or the import rolls back; a
                            // null leaves answer_order_number unset.
                            if (answer.sequenceOrder != null) {
                                int order = Integer.parseInt(answer.sequenceOrder);
                                answerValues.put("answer_order_number", order);
                            }
                            if (answer.isAnswerBlank != null) {
                                // "on" stores 0 and any other non-null value stores 1; a null
                                // leaves answer_is_blank unset.
                                if (answer.isAnswerBlank.equals("on")) {
                                    answerValues.put("answer_is_blank", 0);
                                } else {
                                    answerValues.put("answer_is_blank", 1);
                                }
                            }
                            if (answer.isAnswerCorrect != null) {
                                // isAnswerCorrect must parse as an int, or the import rolls back.
                                answerValues.put("answer_is_true_value", Integer.parseInt(answer.isAnswerCorrect));
                            }
                            answerValues.put("answer_lang_second_half", answer.answerSecondHalfLang);
                            answerValues.put("answer_lang", answer.lang);
                            answerValues.put("answer_type", answer.type);
                            answerValues.put("answer_corresponding_question", questionId);
                            long answerId = db.insert("answerTable", null, answerValues);

                            //images
                            if (answer.type == 1) {
                                String url = answer.answerTitle;
                                downloader.downloadImage(context, url, answerId, true);
                            }
                        }
                    }
                }
            }
            // Reached only when every insert and parse above succeeded. Only then does imported
            // become true.
            db.setTransactionSuccessful();
            imported = true;
        } catch (Exception e) {

        } finally {
            // Commits when the transaction was marked successful; otherwise everything since
            // beginTransaction is rolled back.
            db.endTransaction();
        }
        // Listeners are notified even when the import failed and was rolled back.
        QuizChangeNotifier.notifyListeners();
        return imported;
    }


}
