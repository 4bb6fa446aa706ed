/*
 * Receives login outcomes as the HTTP status code, or -1 without a response.
 */
package com.pridevel.pridevel.data.remote;

import android.content.Context;

public interface SocialLoginListener {

    void onLoginResult(Context context, int code);
    void onGuestTokenResult(Context context, int code);

}
