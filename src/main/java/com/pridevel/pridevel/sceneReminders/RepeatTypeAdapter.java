/*
 * Supplies the repeat-type spinner's rows from RepeatOption labels. getView builds the closed
 * spinner's row, while the drop-down list uses ArrayAdapter's default view, which shows each
 * item's toString.
 */
package com.pridevel.pridevel.sceneReminders;

import ac.topgrade.android.course.R;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * Adapter for the repeat type spinner
 */
public class RepeatTypeAdapter extends ArrayAdapter<RepeatOption> {
    private LayoutInflater inflater;

    public RepeatTypeAdapter(Activity context, int resource, int textViewResourceId, List<RepeatOption> objects) {
        super(context, resource, textViewResourceId, objects);
        inflater = context.getLayoutInflater();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        RepeatOption type = getItem(position);
        // A fresh row is inflated on every call instead of reusing convertView. With a null root,
        // the attachToRoot flag has no effect.
        View row = inflater.inflate(R.layout.repeat_items_layout, null, true);
        TextView repeatTypeTV = row.findViewById(R.id.title);
        if (type != null) {
            repeatTypeTV.setText(type.label);
        }
        return row;
    }
}
