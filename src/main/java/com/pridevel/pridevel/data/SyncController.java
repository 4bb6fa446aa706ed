/*
 * Startup sync run from MainApplication.onCreate: sync loads courses at once when AuthDao already
 * holds an access token. Otherwise it first requests a guest token through SocialLoginHelper, and
 * onGuestTokenResult then loads the courses. The helper is created on the first sync and reused
 * after that.
 */
package com.pridevel.pridevel.data;

import android.content.Context;

import com.pridevel.pridevel.database.AuthDao;
import com.pridevel.pridevel.data.remote.SocialLoginHelper;
import com.pridevel.pridevel.data.remote.SocialLoginListener;

public class SyncController implements SocialLoginListener {

    private SocialLoginHelper authClient;
    private CoursesLoader coursesLoader = new CoursesLoader();

    private void loadCourses(Context context) {
        coursesLoader.loadCourses(context);
    }

    public void sync(Context context) {
        if(authClient == null) {
            authClient = new SocialLoginHelper(context);
        }

        if(AuthDao.getAccessToken() == null) {

            authClient.loginAsGuest(context, this);

        } else {
            loadCourses(context);
        }
    }

    /**
     * loginAsGuest reports every outcome through onGuestTokenResult, so courses load whether or not
     * the guest request succeeded.
     */
    @Override
    public void onGuestTokenResult(Context context, int code) {
        loadCourses(context);
    }

    @Override
    public void onLoginResult(Context context, int code) {

    }
}
