/*
 * Shows the notes screen and restyles its floating action button with a rounded background
 * drawable tinted purple.
 */
package com.melretra.pastpapersalevel;

import android.content.res.ColorStateList;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

public class NotesViewActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notes_view);
        FloatingActionButton addNoteButton = findViewById(R.id.floatingActionButton);
        addNoteButton.setBackgroundResource(R.drawable.rectangular_rounded_red_bg);
        // Applied after the background is set, so the single purple colour tints the rounded
        // drawable in every button state.
        addNoteButton.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.purple)));
    }
}
