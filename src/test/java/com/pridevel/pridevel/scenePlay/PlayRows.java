/*
 * Writes quiz, question, answer and player rows straight into the app's database through
 * MainApplication.dataManager, using the table and column names the app reads, and offers
 * depth-first view lookups by exact text or by type. insert stores each value in its string form,
 * keeps null as null and returns the new row id, which callers chain: a quiz id goes into its
 * questions, a question id into its answers. closeBackend sets the process-wide backend.url
 * property.
 */
package com.pridevel.pridevel.scenePlay;

import android.content.ContentValues;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pridevel.pridevel.application.MainApplication;

import java.io.IOException;
import java.net.ServerSocket;

/** Rows as the quiz editor and the players screen write them, and view lookups for the tests. */
public class PlayRows {

    /** Points the backend at a port nothing listens on, so the start-up sync fails at once. */
    public static void closeBackend() throws IOException {
        // Port 0 lets the system pick a free port; try-with-resources closes the socket once the
        // property is set, so connections to it are refused. The URL ends in "/" so paths can be
        // appended.
        try (ServerSocket socket = new ServerSocket(0)) {
            System.setProperty("backend.url", "http://127.0.0.1:" + socket.getLocalPort() + "/");
        }
    }

    static long insert(String table, Object... pairs) {
        ContentValues values = new ContentValues();
        // Arguments alternate column name and value; SQLiteDatabase.insert returns -1 instead of
        // an id if the row is refused.
        for (int i = 0; i < pairs.length; i += 2) {
            values.put((String) pairs[i], pairs[i + 1] == null ? null : String.valueOf(pairs[i + 1]));
        }
        return MainApplication.dataManager.getWritableDatabase().insert(table, null, values);
    }

    public static long quiz(String title) {
        // Every quiz gets the same category and quiz_is_quiz 1; its row id is what the tests pass
        // as the quiz index.
        return insert("entry", "title", title, "category", "Geography", "quiz_is_quiz", 1);
    }

    public static long question(long quizId, String type, String title, int seconds) {
        // Each question's explanation is "Because.", which is why the expected result texts end in
        // "\nBecause.".
        return insert("questionTable", "question_corresponding_quiz", quizId, "type", type,
                "question_title", title, "time", seconds, "question_explanation", "Because.");
    }

    public static void answer(long questionId, String text, String secondHalf, int isTrue, int isBlank, int order) {
        insert("answerTable", "answer_corresponding_question", questionId, "answer_text", text,
                "answer_text_second_half", secondHalf, "answer_is_true_value", isTrue,
                "answer_is_blank", isBlank, "answer_order_number", order, "answer_type", 0);
    }

    public static long player(String name, int playing) {
        // player_is_playing_value 1 includes the player in a game, 0 leaves the player out.
        return insert("playerTable", "player_name", name, "player_is_playing_value", playing);
    }

    /** The view showing exactly this text, or null. */
    public static TextView findText(View root, String text) {
        // Pre-order search: a node is checked before its children and the first exact,
        // case-sensitive match wins.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The first view of this type under root, or null. */
    public static <T extends View> T find(View root, Class<T> type) {
        // The root itself counts, and children are searched depth-first in index order, so the
        // first match is the one nearest the top of the tree.
        if (type.isInstance(root)) return type.cast(root);
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }
}
