/*
 * Activity that only inflates the papers item layout when created and adds no behaviour of its own
 * in code.
 */
package com.melretra.pastpapersalevel;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class PapersItem extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_papers_item);
    }
}
