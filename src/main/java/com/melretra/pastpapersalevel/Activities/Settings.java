/*
 * Shows two switches that write to shared preferences on every change. Each switch starts from its
 * stored value before its listener is attached. The definition switch also replaces the activity
 * result each time it changes, so the caller receives the state it was in when the screen closed.
 */
package com.melretra.pastpapersalevel.Activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;

import com.melretra.pastpapersalevel.R;

/**
 * The settings screen that MainActivity opens. Both switches are stored in "Settings_Preferences",
 * the file that MainActivity and the PDF viewers read, and the result always carries the
 * "definitionEnabled" extra that MainActivity.onActivityResult applies.
 */
public class Settings extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about_settings);

        SharedPreferences sharedPreferences = getSharedPreferences("Settings_Preferences", Context.MODE_PRIVATE);
        SwitchCompat darkModeSwitch = findViewById(R.id.darkmode_switch);
        SwitchCompat definitionSwitch = findViewById(R.id.showdefinition_switch);

        // The defaults match the ones the reading screens use.
        darkModeSwitch.setChecked(sharedPreferences.getBoolean("darkModeEnabled", true));
        definitionSwitch.setChecked(sharedPreferences.getBoolean("definitionEnabled", true));
        // Sets the result before any change, so leaving without touching the switch still returns
        // the stored value rather than no result.
        setDefinitionResult(definitionSwitch.isChecked());

        // Listeners are attached after the initial setChecked calls, so showing the stored state
        // writes nothing back.
        darkModeSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // This value is only stored, not returned in the result; screens read it from the
                // preference when they open.
                sharedPreferences.edit().putBoolean("darkModeEnabled", isChecked).apply();
            }
        });

        definitionSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                sharedPreferences.edit().putBoolean("definitionEnabled", isChecked).apply();
                // The result is replaced on each toggle, so the last state before the screen
                // closes wins.
                setDefinitionResult(isChecked);
            }
        });

        ImageView backIcon = findViewById(R.id.backicon);
        backIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing finishes with the result already set, so MainActivity gets the current
                // definition flag.
                onBackPressed();
            }
        });
    }

    /**
     * Always RESULT_OK, with a new intent holding only the definition flag.
     */
    private void setDefinitionResult(boolean definitionEnabled) {
        setResult(RESULT_OK, new Intent().putExtra("definitionEnabled", definitionEnabled));
    }
}
