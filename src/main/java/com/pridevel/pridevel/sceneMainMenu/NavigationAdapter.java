/*
 * Draws the drawer rows from parallel arrays of titles and icon resource ids, rendering a row
 * titled exactly "Version" as a footer that shows the app's version instead of an icon row.
 */
package com.pridevel.pridevel.sceneMainMenu;

import ac.topgrade.android.course.R;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import b.d.a.b_2;

public class NavigationAdapter extends ArrayAdapter<String> {

    private final Activity activity;
    private final String[] titles;
    private final Integer[] icons;

    public NavigationAdapter(Activity activity, String[] titles, Integer[] icons) {
        // The array is passed to the superclass so that getCount and getItem come from the titles;
        // icons must hold at least as many entries as titles that use an icon.
        super(activity, R.layout.item_navagation_list, titles);
        this.activity = activity;
        this.titles = titles;
        this.icons = icons;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        LayoutInflater inflater = activity.getLayoutInflater();
        View rowView;
        // Titles and icons are read at the same position, so the two arrays must stay in the same
        // order.
        String title = titles[position];
        if (title.equals("Version")) {
            // A new view is inflated on every call; the recycled view passed in is ignored.
            rowView = inflater.inflate(R.layout.drawer_footer,null, true);
            TextView versionTV = (TextView) rowView.findViewById(R.id.versionTV);
            // "N/A" stays as the version name when the package manager cannot find this app's own
            // package.
            String versionName = "N/A";
            try {
                PackageInfo pInfo = activity.getPackageManager()
                        .getPackageInfo(activity.getPackageName(), 0);
                versionName = pInfo.versionName;
            } catch (PackageManager.NameNotFoundException e) {
                // keep the default version name
            }
            // The footer text joins the title, the version name, the value of b_2.b() and the
            // letter P, separated by spaces.
            versionTV.setText(title + " " + versionName + " " + b_2.b() + " P");
        } else {
            rowView = inflater.inflate(R.layout.item_navagation_list, null, true);
            TextView titleTV = (TextView) rowView.findViewById(R.id.navTitle);
            titleTV.setText(title);
            ImageView navIcon = (ImageView) rowView.findViewById(R.id.navIcon);
            // The icon is taken from the same index as the title, so a missing icon entry at this
            // position would throw.
            navIcon.setImageResource(icons[position]);
        }

        return rowView;
    }
}
