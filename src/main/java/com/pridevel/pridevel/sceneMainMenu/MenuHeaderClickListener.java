/*
 * Opens the account dialog when the drawer header is tapped. The constructor keeps the activity
 * and its framework FragmentManager, and every click builds a new AccountDialogPresenter using the
 * tapped view's context.
 */
package com.pridevel.pridevel.sceneMainMenu;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.Context;
import android.view.View;

import com.pridevel.pridevel.sceneOnlineResources.login.AccountDialogPresenter;

public class MenuHeaderClickListener implements View.OnClickListener {

    private Activity activity;
    private FragmentManager fragmentManager;

    public MenuHeaderClickListener(Activity activity) {
        this.activity = activity;
        fragmentManager = activity.getFragmentManager();
    }

    @Override
    public void onClick(View view) {
        final Context context = view.getContext();
        new AccountDialogPresenter(fragmentManager, context).showAccountDialog(activity);
    }
}
