/*
 * Maps quiz data to display resources: a list index to a color, a subject name or numeric id
 * string to an icon, a section number to an icon, and a language key to a flag image and a display
 * name. It also builds the adapter of subject names. Every method is static and keeps no state, so
 * calls need no particular order. The string switches throw a NullPointerException on a null key.
 * A key with no matching case leaves the ImageView as it was, except in setLanguageFlag, which
 * falls back to the generic languages icon.
 */
package com.pridevel.pridevel.sceneMakeQuiz;

import ac.topgrade.android.course.R;

import android.content.Context;
import android.widget.ImageView;

import com.pridevel.pridevel.model.Category;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class QuizResources {

    /**
     * Indices 0 to 7 walk through red, blue, green and yellow, then blue, green, yellow and red.
     * Any other index, including negatives and 8 upward, gets quizBlue. For example, index 5
     * yields green_mid and index 12 yields quizBlue. The color is read through the Context's
     * Resources each call, so nothing is cached here.
     */
    public static int colorForIndex(Context context, int index) {
        int color;
        switch (index) {
            case 0:
                color = context.getResources().getColor(R.color.topgrade_language_red);
                break;
            case 1:
                color = context.getResources().getColor(R.color.quizBlue);
                break;
            case 2:
                color = context.getResources().getColor(R.color.green_mid);
                break;
            case 3:
                color = context.getResources().getColor(R.color.topgrade_language_yellow);
                break;
            case 4:
                color = context.getResources().getColor(R.color.quizBlue);
                break;
            case 5:
                color = context.getResources().getColor(R.color.green_mid);
                break;
            case 6:
                color = context.getResources().getColor(R.color.topgrade_language_yellow);
                break;
            case 7:
                color = context.getResources().getColor(R.color.topgrade_language_red);
                break;
            default:
                color = context.getResources().getColor(R.color.quizBlue);
                break;
        }

        return color;
    }

    /**
     * The name must match exactly and case-sensitively, so "biology" or an unknown subject matches
     * no case. It then leaves whatever image the view already had, which matters when a recycled
     * row view is rebound with a new subject.
     */
    public static void setSubjectIcon(String subject, ImageView imageView) {
        switch (subject) {
            case "Biology":
                imageView.setImageResource(R.drawable.ic_biologyicon);
                break;
            case "Chemistry":
                imageView.setImageResource(R.drawable.ic_chemistryicon);
                break;
            case "Film":
                imageView.setImageResource(R.drawable.ic_filmicon);
                break;
            case "General Knowledge":
                imageView.setImageResource(R.drawable.ic_generalknowledgeicon);
                break;
            case "Geography":
                imageView.setImageResource(R.drawable.ic_geographyicon);
                break;
            case "History":
                imageView.setImageResource(R.drawable.ic_historyicon);
                break;
            case "Languages":
                imageView.setImageResource(R.drawable.ic_languagesicon);
                break;
            case "Law":
                imageView.setImageResource(R.drawable.ic_lawicon);
                break;
            case "Music":
                imageView.setImageResource(R.drawable.ic_musicicon);
                break;
            case "Physics":
                imageView.setImageResource(R.drawable.ic_physicsicon);
                break;
            case "Pub Quiz":
                imageView.setImageResource(R.drawable.ic_pubquizicon);
                break;
            case "Theology":
                imageView.setImageResource(R.drawable.ic_theologyicon);
                break;
            case "TV":
                imageView.setImageResource(R.drawable.ic_tvicon);
                break;
            case "Mathematics":
                imageView.setImageResource(R.drawable.ic_mathematicsicon);
                break;
        }
    }

    /**
     * Sets the same set of subject icons as setSubjectIcon, keyed by an id from "1" to "14" held
     * as a string. The match is on the exact text, so "01" or " 1" sets nothing. Ids 12 and 13
     * give the TV and Theology icons in that order.
     */
    public static void setSubjectIconById(String id, ImageView imageView) {
        switch (id) {
            case "1":
                imageView.setImageResource(R.drawable.ic_biologyicon);
                break;
            case "2":
                imageView.setImageResource(R.drawable.ic_chemistryicon);
                break;
            case "3":
                imageView.setImageResource(R.drawable.ic_filmicon);
                break;
            case "4":
                imageView.setImageResource(R.drawable.ic_generalknowledgeicon);
                break;
            case "5":
                imageView.setImageResource(R.drawable.ic_geographyicon);
                break;
            case "6":
                imageView.setImageResource(R.drawable.ic_historyicon);
                break;
            case "7":
                imageView.setImageResource(R.drawable.ic_languagesicon);
                break;
            case "8":
                imageView.setImageResource(R.drawable.ic_lawicon);
                break;
            case "9":
                imageView.setImageResource(R.drawable.ic_musicicon);
                break;
            case "10":
                imageView.setImageResource(R.drawable.ic_physicsicon);
                break;
            case "11":
                imageView.setImageResource(R.drawable.ic_pubquizicon);
                break;
            case "12":
                imageView.setImageResource(R.drawable.ic_tvicon);
                break;
            case "13":
                imageView.setImageResource(R.drawable.ic_theologyicon);
                break;
            case "14":
                imageView.setImageResource(R.drawable.ic_mathematicsicon);
                break;
        }
    }

    /**
     * Section 0 gets the school icon and section 7 the assignment icon. Sections 1 to 3 and 4 to 6
     * repeat the same book, mic and edit icons, so section 4 looks like section 1. Any other value
     * leaves the view unchanged.
     */
    public static void setSectionIcon(int section, ImageView imageView) {
        switch (section) {
            case 0:
                imageView.setImageResource(R.drawable.ic_school_black_24dp);
                break;
            case 1:
                imageView.setImageResource(R.drawable.ic_book_black_24dp);
                break;
            case 2:
                imageView.setImageResource(R.drawable.ic_mic_black_24dp);
                break;
            case 3:
                imageView.setImageResource(R.drawable.ic_edit_black_24dp);
                break;
            case 4:
                imageView.setImageResource(R.drawable.ic_book_black_24dp);
                break;
            case 5:
                imageView.setImageResource(R.drawable.ic_mic_black_24dp);
                break;
            case 6:
                imageView.setImageResource(R.drawable.ic_edit_black_24dp);
                break;
            case 7:
                imageView.setImageResource(R.drawable.ic_assignment_black_24dp);
            default:
                break;
        }

    }

    /**
     * Each of the five known language keys loads its flag drawable through Picasso, which fills
     * the view through its own request rather than inline. Any other non-null key sets the generic
     * languages icon directly on the view.
     */
    public static void setLanguageFlag(String language, ImageView imageView) {
        switch (language) {
            case "topgrade-learn-spanish":
                Picasso.with(imageView.getContext()).load(R.drawable.ic_spain).into(imageView);
                break;
            case "topgrade-learn-italian":
                Picasso.with(imageView.getContext()).load(R.drawable.ic_italy).into(imageView);
                break;
            case "topgrade-learn-german":
                Picasso.with(imageView.getContext()).load(R.drawable.ic_germany).into(imageView);
                break;
            case "topgrade-learn-french":
                Picasso.with(imageView.getContext()).load(R.drawable.ic_france).into(imageView);
                break;
            case "topgrade-learn-english":
                Picasso.with(imageView.getContext()).load(R.drawable.ic_england).into(imageView);
                break;
            default:
                imageView.setImageResource(R.drawable.ic_languagesicon);
        }
    }

    /**
     * Returns null for any key outside the five handled here, so callers must check the result
     * before showing it. A null key throws instead of returning null.
     */
    public static String languageName(String language) {
        switch (language) {
            case "topgrade-learn-spanish":
                return "Spanish";
            case "topgrade-learn-italian":
                return "Italian";
            case "topgrade-learn-german":
                return "German";
            case "topgrade-learn-french":
                return "French";
            case "topgrade-learn-english":
                return "English";
            default:
                return null;
        }
    }

    /**
     * Builds fourteen Category items, one per subject name, in the order they are added, which is
     * the order the adapter receives them. Every name here is one that setSubjectIcon recognizes,
     * so any subject picked from this adapter can be given an icon.
     */
    public static CategoryAdapter createSubjectAdapter(Context context) {
        List<String> options = new ArrayList<String>();
        options.add("Biology");
        options.add("Chemistry");
        options.add("Film");
        options.add("General Knowledge");
        options.add("Geography");
        options.add("History");
        options.add("Languages");
        options.add("Law");
        options.add("Mathematics");
        options.add("Music");
        options.add("Physics");
        options.add("Pub Quiz");
        options.add("Theology");
        options.add("TV");
        ArrayList<Category> categories = new ArrayList<>();
        for (String option : options) {
            categories.add(new Category(option));
        }
        return new CategoryAdapter(context, categories);
    }
}
