/*
 * Manages rows in "playerTable", including the player_is_current flag that marks the signed-in
 * player. Every lookup goes through queryPlayers, which sorts by email, and callers of the methods
 * that return a Cursor must close it. The single-value getters read only the first current row and
 * fall back to null, -1 or false. savePlayer upserts by email; signOut signs out of Facebook and
 * Google, clears the current flag and the stored auth, then notifies observers. Professional
 * access combines the player_professional_account column with a purchase flag in
 * SharedPreferences, and status changes are also sent to Firebase Analytics as user properties.
 */
package com.pridevel.pridevel.database;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.pridevel.pridevel.application.MainApplication;
import com.pridevel.pridevel.database2.AnswerColumns;
import com.pridevel.pridevel.listeners.ObserverRegistry;
import com.pridevel.pridevel.model.User;

public class PlayerStore {

    /**
     * Filled lazily on the first readPurchasedFlag call and reused for every later call, whatever
     * context is passed then.
     */
    private static SharedPreferences prefs;



    /**
     * Get a cursor of all tracked players
     */
    public static Cursor getAllPlayers() {
        return queryPlayers(null, null);
    }

    /**
     * Get a cursor of all players with a given email
     *
     * @param email The email to filter on
     */
    private static Cursor getPlayerByEmail(String email) {
        String column = "player_email";
        String selection = column + " = ? ";
        String[] selectionArgs = { email };
        return queryPlayers(selection, selectionArgs);
    }

    /**
     * Get a cursor of all current players
     * It needs to be careful to close the cursor when finished
     */
    public static Cursor getCurrentPlayerCursor() {
        String column = "player_is_current";
        String selection = column + " = ?";
        String[] selectionArgs = {"1"};
        return queryPlayers(selection, selectionArgs);
    }

    /**
     * Returns the current player's local _id as a string, or null when no row is current. If
     * several rows are flagged current, the one with the lowest email wins.
     */
    public static String getCurrentPlayerId() {
        Cursor player = getCurrentPlayerCursor();
        String playerId = null;
        if (player != null) {
            if (player.moveToFirst()) {
                playerId = player.getString(player.getColumnIndex("_id"));
            }
            player.close();
        }
        return playerId;
    }

    /**
     * Get the remote "online" id of the current player
     */
    public static int getCurrentPlayerRemoteId() {
        // Returns -1 when no row is flagged current.
        Cursor player = getCurrentPlayerCursor();
        int remoteId = -1;
        if (player != null) {
            if (player.moveToFirst()) {
                remoteId = player.getInt(player.getColumnIndex("player_remote_id"));
            }
            player.close();
        }
        return remoteId;
    }

    /**
     * Check if the current player account is a professional account
     */
    private static Boolean isProfessionalAccount() {
        // Only a stored value of exactly 1 counts as professional. A missing current player gives
        // false.
        Cursor player = getCurrentPlayerCursor();
        Boolean isProfessional = false;
        if (player != null) {
            if (player.moveToFirst()) {
                if (player.getInt(player.getColumnIndex("player_professional_account")) == 1) {
                    isProfessional = true;
                }
            }
            player.close();
        }
        return isProfessional;
    }

    /**
     * All player queries are ordered by email ascending, so "first row" in the getters means the
     * lowest email.
     */
    private static Cursor queryPlayers(String selection, String[] selectionArgs) {

        SQLiteDatabase database = MainApplication.dataManager.getReadableDatabase();

        return database.query("playerTable", AnswerColumns.PLAYER_COLUMNS, selection, selectionArgs, null, null, "player_email ASC");
    }

    /**
     * Counts every row in playerTable, whether or not it is current.
     */
    public static int getPlayerCount() {
        Cursor playerRows = getAllPlayers();
        int playerCount = playerRows.getCount();
        playerRows.close();
        return playerCount;
    }

    /**
     * Check if the current user has professional account access
     * (either by having a professional account or "buying" an upgrade
     */
    public static Boolean hasProfessionalAccess(Context context) {
        // Either source grants access. When the account column already says professional, the
        // preferences are not read.
        if (isProfessionalAccount() || readPurchasedFlag(context)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Get a cursor of all players with a given id
     *
     * @param playerId The id to filter on
     */
    public static Cursor getPlayerById(String playerId) {
        String column = "_id";
        String selection = column + " = ?";
        String[] selectionArgs = { playerId };
        return queryPlayers(selection, selectionArgs);
    }

    /**
     * Reads _id at the cursor's current position, so the caller must already have moved it onto a
     * row.
     */
    public static int getPlayerIdFromCursor(Cursor cursor) {
        return cursor.getInt(cursor.getColumnIndex("_id"));
    }

    /**
     * Sign the current player out
     */
    @SuppressLint("RestrictedApi")
    public static void signOut(Context context) {
        // The external sign-outs start before the local state is cleared. The Google client is
        // built with the same options as for sign-in.
        LoginManager.getInstance().logOut();
        GoogleSignInOptions.Builder builder = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN);
        builder.requestIdToken("your-web-client-id.apps.googleusercontent.com");
        builder.requestEmail();
        GoogleSignInClient googleSignInClient = GoogleSignIn.getClient(context, builder.build());
        googleSignInClient.signOut();

        ContentValues values = new ContentValues();
        values.put("player_is_current", 0);
        SQLiteDatabase database = MainApplication.dataManager.getWritableDatabase();
        // Clears the flag on every row marked current, not just one.
        database.update("playerTable", values, "player_is_current = 1", null);

        // Stored auth is cleared only after the player rows are updated, and observers are
        // notified last and asynchronously.
        AuthDao.clearAuth();

        ObserverRegistry.notifyListenersAsync(context);
    }

    /**
     * Save or update a player entry in the database
     *
     * @param user - The player to save
     * @param isCurrent - A flag indicating if this row represents the current player
     */
    public static void savePlayer(Context context, User user, Boolean isCurrent) {

        // player_online is always set to 1. player_is_current is written only when isCurrent is
        // true, so a false value leaves an existing row's flag unchanged. Marking this row current
        // does not reset the flag on other rows.
        SQLiteDatabase database = MainApplication.dataManager.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("player_name", user.name);
        values.put("player_email", user.email);
        values.put("player_online", 1);
        if (isCurrent) {
            values.put("player_is_current", 1);

            logAnonymousId(context, user.id);
        }
        values.put("player_remote_id", user.id);

        // Only the exact string "true" counts as professional; null or any other value stores 0.
        // The status is sent to analytics in both cases.
        if (user.goldMember != null && user.goldMember.equals("true")) {
            values.put("player_professional_account", 1);
            logProfessionalStatus(context, true);
        } else {
            values.put("player_professional_account", 0);
            logProfessionalStatus(context, false);
        }

        // Reuse the row of an existing player with the same email
        if (user.email != null) {
            // A match by email overwrites any localId the caller set, using the row with that
            // email that sorts first.
            Cursor playerCursor = getPlayerByEmail(user.email);
            if (playerCursor != null) {
                if (playerCursor.moveToFirst()) {
                    user.localId = playerCursor.getString(playerCursor.getColumnIndex("_id"));
                }
                playerCursor.close();
            }
        }

        // When no local id is known, a new row is inserted, and user.localId is left null because
        // the insert's row id is not kept.
        if (user.localId != null) {
            //Update the existing entry
            String whereClause = "_id = ?";
            database.update("playerTable", values, whereClause, new String[]{user.localId});
        } else {
            //Insert as a new entry
            database.insert("playerTable", null, values);
        }
    }

    /**
     * Returns false when the purchase key has never been written.
     */
    private static Boolean readPurchasedFlag(Context context) {
        if (prefs == null) {
            prefs = context.getSharedPreferences("PrideVelPreferences", Context.MODE_PRIVATE);
        }
        return prefs.getBoolean("userHasPurchasedProfessionalUpgrade", false);
    }

    /**
     * Refuses to delete the current player and returns false. Otherwise it deletes that player's
     * high scores first, then the player row, and returns true even when no row had that id.
     */
    public static Boolean deletePlayer(int player_id) {

        SQLiteDatabase database = MainApplication.dataManager.getWritableDatabase();

        Cursor playerCursor = getPlayerById(String.valueOf(player_id));
        Boolean playerIsCurrent = false;

        if (playerCursor != null) {
            if (playerCursor.moveToFirst()) {
                // If no row has this id, playerIsCurrent stays false and the deletes still run.
                if (playerCursor.getInt(playerCursor.getColumnIndex("player_is_current")) == 1) {
                    playerIsCurrent = true;
                }
            }
            playerCursor.close();
        }
        if (!playerIsCurrent) {
            database.delete("highScoreTable", "score_corresponding_player = " +player_id, null);
            database.delete("playerTable", "_id="+player_id, null);
            database.close();
            return true;
        }
        return false;
    }

    /**
     * Set the playing value of a player
     */
    public static void updatePlayingValue(String playerId, int value) {
        // Writes the given value unchanged; when playerId matches no row, nothing is updated.
        SQLiteDatabase database = MainApplication.dataManager.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("player_is_playing_value", value);
        database.update("playerTable", values, "_id = ?", new String[]{String.valueOf(playerId)});
        database.close();
    }

    /**
     * Set whether a player is professional account or not
     */
    public static void setProfessionalAccount(Context context, String playerId, Boolean isProfessional) {
        // The Boolean is stored as 1 or 0, then the same status is sent to analytics.
        SQLiteDatabase database = MainApplication.dataManager.getWritableDatabase();
        ContentValues values = new ContentValues();
        if (isProfessional) {
            values.put("player_professional_account", 1);
        } else {
            values.put("player_professional_account", 0);
        }
        database.update("playerTable", values, "_id = ?", new String[]{String.valueOf(playerId)});
        database.close();

        logProfessionalStatus(context, isProfessional);
    }

    /**
     * Sets the "pro_sub" user property to "1" or "0".
     */
    public static void logProfessionalStatus(Context context, Boolean status) {
        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(context);
        if (status) {
            firebaseAnalytics.setUserProperty("pro_sub", "1");
        } else {
            firebaseAnalytics.setUserProperty("pro_sub", "0");
        }
    }

    /**
     * savePlayer calls this with the user's remote id whenever it saves the current player.
     */
    public static void logAnonymousId(Context context, String id) {
        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(context);
        firebaseAnalytics.setUserProperty("user_anon_id", id);
    }
}
