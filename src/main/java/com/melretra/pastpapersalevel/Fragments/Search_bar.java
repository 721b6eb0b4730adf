/*
 * Activity that only sets the activity_search_bar_main_menu layout as its content and has no
 * behavior of its own.
 */
package com.melretra.pastpapersalevel.Fragments;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.melretra.pastpapersalevel.R;

public class Search_bar extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_bar_main_menu);
    }
}
