/*
 * Supplies list rows for Category items. Each row is inflated from item_category_row, or reused
 * when the list hands back a recycled view. The category's stored name then picks a localized
 * title string and an icon, and is matched exactly against fixed English keys.
 */
package com.pridevel.pridevel.sceneMakeQuiz;

import ac.topgrade.android.course.R;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pridevel.pridevel.model.Category;

import java.util.ArrayList;

import javax.annotation.Nonnull;

public class CategoryAdapter extends ArrayAdapter<Category> {

    /**
     * Passes 0 as the layout resource because getView inflates its own row layout, so
     * ArrayAdapter's default view creation, which would use that resource, is never reached.
     */
    CategoryAdapter(Context context, ArrayList<Category> categories) {
        super(context, 0, categories);
    }

    @Nonnull
    @Override
    public View getView(int position, View convertView, @Nonnull ViewGroup parent) {
        // getItem reads the backing list at this position. A null entry skips all binding and
        // returns convertView unchanged.
        Category category = getItem(position);
        if (category != null) {
            String categoryName = category.categoryName;

            if (convertView == null) {
                // Inflating with attachToRoot false lets the ListView add the row itself while the
                // row still gets layout parameters from parent.
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_category_row, parent, false);
            }

            TextView title = convertView.findViewById(R.id.title);
            ImageView icon = convertView.findViewById(R.id.icon);
            // The tag keeps the raw stored name while the visible text below comes from a
            // translated resource, so the tag and the shown title can differ outside English.
            title.setTag(categoryName);
            title.setTextColor(Color.BLACK);
            // Matching is exact and case-sensitive: "Pub Quiz" hits its case but "pub quiz" does
            // not. A name with no case changes neither view, so a recycled row keeps the title and
            // icon of the category it showed before, and a freshly inflated row keeps its layout
            // defaults.
            switch (categoryName) {
                case "Chemistry":
                    title.setText(R.string.Chemistry);
                    icon.setImageResource(R.drawable.ic_chemistryicon);
                    break;
                case "Pub Quiz":
                    title.setText(R.string.Pub_Quiz);
                    icon.setImageResource(R.drawable.ic_pubquizicon);
                    break;
                case "Theology":
                    title.setText(R.string.Theology);
                    icon.setImageResource(R.drawable.ic_theologyicon);
                    break;
                case "TV":
                    title.setText(R.string.TV);
                    icon.setImageResource(R.drawable.ic_tvicon);
                    break;
                case "Physics":
                    title.setText(R.string.Physics);
                    icon.setImageResource(R.drawable.ic_physicsicon);
                    break;
                case "Music":
                    title.setText(R.string.Music);
                    icon.setImageResource(R.drawable.ic_musicicon);
                    break;
                case "Law":
                    title.setText(R.string.Law);
                    icon.setImageResource(R.drawable.ic_lawicon);
                    break;
                case "Languages":
                    title.setText(R.string.Languages);
                    icon.setImageResource(R.drawable.ic_languagesicon);
                    break;
                case "History":
                    title.setText(R.string.History);
                    icon.setImageResource(R.drawable.ic_historyicon);
                    break;
                case "Geography":
                    title.setText(R.string.Geography);
                    icon.setImageResource(R.drawable.ic_geographyicon);
                    break;
                case "General Knowledge":
                    title.setText(R.string.General_Knowledge);
                    icon.setImageResource(R.drawable.ic_generalknowledgeicon);
                    break;
                case "Film":
                    title.setText(R.string.Film);
                    icon.setImageResource(R.drawable.ic_filmicon);
                    break;
                case "Biology":
                    title.setText(R.string.Biology);
                    icon.setImageResource(R.drawable.ic_biologyicon);
                    break;
                case "Mathematics":
                    title.setText(R.string.Mathematics);
                    icon.setImageResource(R.drawable.ic_mathematicsicon);
                    break;
            }

        }
        return convertView;
    }
}
