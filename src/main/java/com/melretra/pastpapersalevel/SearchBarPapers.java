/*
 * Activity that only inflates the papers search bar layout when created, wiring no views or
 * listeners in code.
 */
package com.melretra.pastpapersalevel;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class SearchBarPapers extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_bar_papers);
    }
}
