/*
 * Activity that shows the activity_subject_name_item layout, which SubjectAdapter also inflates
 * for each row, and does nothing else.
 */
package com.melretra.pastpapersalevel.Fragments;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.melretra.pastpapersalevel.R;

public class subject_name_item extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subject_name_item);
    }
}
