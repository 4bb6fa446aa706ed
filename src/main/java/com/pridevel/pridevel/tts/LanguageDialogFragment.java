/*
 * Shows a dialog where the user picks a speech language from those the engine lists, and stores
 * the choice in shared preferences by display name. onCreateDialog builds the dialog and asks a
 * new TtsPlayer for the languages. onLanguagesLoaded then fills the spinner, enables Save and
 * creates the preference editor that the spinner listener writes into. Nothing is stored until
 * Save commits that editor, after which the engine is switched to the saved language.
 */
package com.pridevel.pridevel.tts;

import ac.topgrade.android.course.R;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.Spinner;

import com.facebook.FacebookSdk;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;

public class LanguageDialogFragment extends DialogFragment implements LanguageLoadListener{

    Spinner languageSpinner;
    ProgressBar progressBar;
    private SharedPreferences prefs;
    SharedPreferences.Editor prefsEditor;
    AlertDialog dialog;

    public static LanguageDialogFragment newInstance() {
        return new LanguageDialogFragment();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // The engine is shared by all players, so this player only loads the languages and
        // reapplies the saved one.
        final TtsPlayer tts = new TtsPlayer();

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                .setIcon(R.drawable.ic_languagesicon)
                .setTitle(getString(R.string.Audio_Languages))
                .setPositiveButton(getString(R.string.Save), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // prefsEditor exists only after onLanguagesLoaded, and Save stays disabled
                        // until then, so this commit cannot run before the editor is created.
                        prefsEditor.commit();
                        tts.initTtsWithSavedLanguage(FacebookSdk.getApplicationContext());
                    }
                })
                .setNegativeButton(getString(R.string.cancel), null);

        LayoutInflater inflater = getActivity().getLayoutInflater();
        View v = inflater.inflate(R.layout.languages_dialog, null);
        builder.setView(v);
        dialog = builder.create();

        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                // Saving stays disabled until the language list has loaded
                if (!tts.initialized) dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
            }
        });

        languageSpinner = (Spinner) v.findViewById(R.id.languagesSpinner);
        progressBar = (ProgressBar) v.findViewById(R.id.languageProgressBar);

        // If the engine is already initialised, this calls onLanguagesLoaded at once, before the
        // dialog is shown; otherwise the call comes later from the engine's init callback.
        tts.initTtsWithListener(FacebookSdk.getApplicationContext(), this);

        return dialog;
    }

    @Override
    public void onLanguagesLoaded(Context context, ArrayList<Locale> availableLocales) {

        // Populate spinner
        progressBar.setVisibility(View.GONE);
        languageSpinner.setVisibility(View.VISIBLE);

        // The button can be null when this runs before the dialog is shown, hence the check. In
        // that case onShow leaves Save enabled because initialized is already true.
        Button saveButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        if (saveButton != null) saveButton.setEnabled(true);

        ArrayList<String> names = new ArrayList<String>();
        for (Locale l : availableLocales) names.add(l.getDisplayName());

        // Sorting breaks the link with the order of availableLocales, so the selected index is
        // mapped back through names, not through the locale list.
        Collections.sort(names, String.CASE_INSENSITIVE_ORDER);

        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>
                (FacebookSdk.getApplicationContext(), R.layout.spinner_dropdown_item, names);
        dataAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);

        languageSpinner.setAdapter(dataAdapter);

        prefs = context.getSharedPreferences("PrideVelPreferences", Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();
        // The stored value is a locale display name, which setLanguageByName in TtsPlayer matches
        // against getDisplayName.
        String chosenTtsLocal = prefs.getString("chosenTtsLocalName", null);
        if (chosenTtsLocal != null) {
            // The saved name is looked up in the sorted adapter, so its position matches the
            // spinner row.
            languageSpinner.setSelection(dataAdapter.getPosition(chosenTtsLocal));
        }

        languageSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Only the uncommitted editor changes here, so Cancel drops the choice.
                prefsEditor.putString("chosenTtsLocalName", names.get(i));
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                // A null value removes the key once committed, so a later initTtsWithSavedLanguage
                // passes a null name on to setLanguage.
                prefsEditor.putString("chosenTtsLocalName", null);
            }
        });
    }
}
