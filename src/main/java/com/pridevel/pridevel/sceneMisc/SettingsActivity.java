package com.pridevel.pridevel.sceneMisc;

import ac.topgrade.android.course.R;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;

import com.pridevel.pridevel.application.BaseActivity;
import com.pridevel.pridevel.sceneMakeQuestion.RangeInputFilter;
import com.pridevel.pridevel.tts.LanguageDialogFragment;

/**
 * Sets the preferences that other screens read from "PrideVelPreferences": read-aloud word
 * highlighting and play button, the question editor's language choice and paragraphs, the time a
 * new question starts with, and the read-aloud language. Each change is stored at once.
 */
public class SettingsActivity extends BaseActivity {

    SharedPreferences prefs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        prefs = getSharedPreferences("PrideVelPreferences", MODE_PRIVATE);

        // The defaults are those of the screens that read each key.
        bindCheckBox(R.id.wordByWordHighlightCheckBox, "wordByWordHighlight", false);
        bindCheckBox(R.id.audioPlayButtonShowCheckBox, "audioPlayButtonShow", true);
        bindCheckBox(R.id.languageEditSettingsCheckBox, "languageEditSettings", false);
        bindCheckBox(R.id.enableParagraphsCheckBox, "enableParagraphs", false);

        EditText defaultTimeEditText = findViewById(R.id.defaultTimeEditText);
        defaultTimeEditText.setText(Integer.toString(prefs.getInt("defaultTimeForQuestions", 60)));
        // The same range the question editor allows for its time field.
        defaultTimeEditText.setFilters(new InputFilter[]{ new RangeInputFilter("1", "6000")});
        defaultTimeEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // An empty field keeps the time stored last.
                if (s.length() > 0) {
                    prefs.edit().putInt("defaultTimeForQuestions", Integer.parseInt(s.toString())).apply();
                }
            }
        });

        findViewById(R.id.readAloudLanguageButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LanguageDialogFragment.newInstance().show(getFragmentManager(), "dialog");
            }
        });
    }

    private void bindCheckBox(int id, final String key, boolean defaultValue) {
        CheckBox checkBox = findViewById(id);
        checkBox.setChecked(prefs.getBoolean(key, defaultValue));
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                prefs.edit().putBoolean(key, isChecked).apply();
            }
        });
    }
}
