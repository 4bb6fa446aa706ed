/*
 * Shows a dialog with a spinner of language names built from Languages.supportedLocales; choosing
 * an entry copies the name and its locale onto views the opener supplies. onCreateDialog fills
 * languageNames first and then calls populateSpinner, which depends on that list and on its order.
 */
package com.pridevel.pridevel.sceneMakeQuestion.dialog;

import ac.topgrade.android.course.R;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.pridevel.pridevel.utils.Languages;

import java.util.ArrayList;
import java.util.List;

/**
 * Language chooser. The choice is written to selectedLanguageText and stored as a langLocal tag on
 * both public views. The opener sets both; a dialog the system recreates (after a rotation) has
 * neither, and its selections change nothing.
 */
public class LanguagePickerDialog extends DialogFragment
{
    AlertDialog dialog;
    /**
     * Display names are kept in the same order as Languages.supportedLocales, so one spinner
     * position indexes both lists.
     */
    List<String> languageNames = new ArrayList<>();
    Spinner languageSpinner;
    /**
     * Set by the opener; it receives only the locale tag, never the language text.
     */
    public EditText targetInputField;
    public TextView selectedLanguageText;

    public static LanguagePickerDialog newInstance()
    {
        return new LanguagePickerDialog();
    }


    public void populateSpinner()
    {
        languageSpinner.setVisibility(View.VISIBLE);

        final ArrayAdapter<String> languageArrayAdapter = new ArrayAdapter<String>(languageSpinner.getContext(), R.layout.spinner_dropdown_item, languageNames);
        languageArrayAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
        languageSpinner.setAdapter(languageArrayAdapter);

        // Preselects the language already shown on the opener's label, so reopening the dialog
        // keeps the earlier choice; an empty label leaves the spinner on its first entry.
        if(selectedLanguageText != null)
        {
            final String languageName = selectedLanguageText.getText().toString();
            if(!languageName.isEmpty())
                languageSpinner.setSelection(languageArrayAdapter.getPosition(languageName));
        }

        languageSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected (AdapterView<?> parent, View view, final int position, long id)
            {
                if(selectedLanguageText == null) return;
                selectedLanguageText.setText(languageNames.get(position));
                // Uses the same index into supportedLocales as into languageNames, e.g. position 2
                // gives the third locale together with its name.
                final String locale = Languages.supportedLocales.get(position);
                selectedLanguageText.setTag(R.string.langLocal, locale);
                targetInputField.setTag(R.string.langLocal, locale);
            }

            @Override
            public void onNothingSelected (AdapterView<?> parent)
            {
                // Clears the locale tags on both views, so neither carries a language, and shows
                // Default on the label.
                if(selectedLanguageText == null) return;
                selectedLanguageText.setText("Default");
                targetInputField.setTag(R.string.langLocal, null);
                selectedLanguageText.setTag(R.string.langLocal, null);
            }
        });
    }


    @Override
    public Dialog onCreateDialog (Bundle savedInstanceState)
    {
        final View view = getActivity().getLayoutInflater().inflate(R.layout.question_input_languages_dialog, null);
        dialog = new AlertDialog.Builder(getActivity()).setIcon(R.drawable.ic_languagesicon)
                .setTitle("Change Language").setPositiveButton("Close", null).setView(view)
                .create();

        // Must run before populateSpinner, which binds its adapter to this list.
        for(String language : Languages.supportedLocales)
            languageNames.add(Languages.getLanguageName(language));

        languageSpinner = (Spinner) view.findViewById(R.id.languagesSpinner);
        populateSpinner();
        return dialog;
    }
}
