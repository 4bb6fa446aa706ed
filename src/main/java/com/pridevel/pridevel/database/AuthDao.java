/*
 * Keeps the login tokens in authTable and mirrors the access token in a static field. saveAuth
 * clears the table before it inserts, so after a save the table holds one row and the readers take
 * the first row. clearAuth empties both the field and the table. getAccessToken rereads the
 * database on every call and overwrites the cached field with what it finds, which is null once
 * the table is empty.
 */
package com.pridevel.pridevel.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.pridevel.pridevel.application.MainApplication;
import com.pridevel.pridevel.database2.AnswerColumns;
import com.pridevel.pridevel.model.AuthToken;

public class AuthDao {
    /**
     * Cached copy of the access token, set by saveAuth and getAccessToken and cleared by
     * clearAuth.
     */
    public static String accessToken;

    public static String getAccessToken() {
        accessToken = readAccessToken();
        return accessToken;
    }

    public static void clearAuth() {
        accessToken = null;
        //clear authtable in db
        MainApplication.dataManager.getWritableDatabase().delete("authTable", null, null);
    }

    /**
     * Returns the access token of the first auth row, or null when the table is empty or no cursor
     * comes back.
     */
    private static String readAccessToken() {
        Cursor c = queryAuthRows();
        String value = null;
        if (c != null) {
            if (c.moveToFirst())
                value = c.getString(c.getColumnIndex("auth_access_token"));
            c.close();
        }
        return value;

    }

    private static Cursor queryAuthRows() {
        return MainApplication.dataManager.getReadableDatabase()
                .query("authTable", AnswerColumns.AUTH_COLUMNS, null, null,
                        null, null, null);
    }

    /**
     * Same lookup as readAccessToken but for the refresh token, and it leaves the cached field
     * alone.
     */
    public static String getRefreshToken() {
        Cursor c = queryAuthRows();
        String value = null;
        if (c != null) {
            if (c.moveToFirst())
                value = c.getString(c.getColumnIndex("auth_refresh_token"));
            c.close();
        }
        return value;
    }

    public static void saveAuth(AuthToken response) {
        if (response != null) {
            SQLiteDatabase db = MainApplication.dataManager.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("auth_token_type", response.tokenType);
            values.put("auth_expires_in", response.expiresIn);
            values.put("auth_access_token", response.accessToken);
            values.put("auth_refresh_token", response.refreshToken);
            values.put("auth_scope_token", response.scope);

            //link the token to the current player
            Cursor c = PlayerStore.getCurrentPlayerCursor();
            // With no current player row, the auth row is saved without auth_corresponding_player.
            if (c != null) {
                if (c.moveToFirst()) {
                    String localId = c.getString(c.getColumnIndex("_id"));
                    values.put("auth_corresponding_player", localId);
                }
                c.close();
            }

            //clear previous db entries if any and then insert new auth
            clearAuth();
            // The clearAuth call just before emptied the table and nulled the cached token, so
            // this insert leaves a single row and the next line restores the field.
            db.insert("authTable", null, values);
            //cache the access token in the static variable
            AuthDao.accessToken = response.accessToken;
        }
    }
}
