/*
 * Receives user request results; each method gets a context and a status code, with -1 meaning the
 * request failed.
 */
package com.pridevel.pridevel.user.api;

import android.content.Context;

import com.pridevel.pridevel.model.AuthToken;
import com.pridevel.pridevel.model.User;

public interface AuthCallback {
    void onAuthResult(Context context, int code, AuthToken authToken);

    void onProfileResult(Context context, int code, User user);

    void onPasswordResetResult(Context context, int code);
}
