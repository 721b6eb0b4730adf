/*
 * Collects a year, paper and variant in a titleless popup and turns them into one search string.
 * That string is written into the owner activity's search bar, whose own filtering then narrows
 * the list. onCreate must run before sendSearchTermBack, since it binds the three fields and both
 * buttons. Cancel just dismisses; sort builds the term and then dismisses.
 */
package com.melretra.pastpapersalevel.Activities.Dialogs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

import com.melretra.pastpapersalevel.R;

public class SortDialog extends Dialog {

    private EditText yearEditText;
    private EditText paperEditText;
    private EditText variantEditText;

    public SortDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.popup_sort);

        // A transparent window background lets the popup_sort layout's own shape show instead of
        // the default dialog frame.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setCancelable(true);

        yearEditText = findViewById(R.id.year);
        paperEditText = findViewById(R.id.paper);
        variantEditText = findViewById(R.id.variant);

        Button cancelButton = findViewById(R.id.cancelButton);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        Button sortButton = findViewById(R.id.sortButton);
        sortButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendSearchTermBack();
            }
        });
    }

    private void sendSearchTermBack() {
        String year = yearEditText.getText().toString().trim();
        String paper = paperEditText.getText().toString().trim();
        String variant = variantEditText.getText().toString().trim();
        // Fields are joined with single spaces even when empty, so a year of 2020 alone gives
        // "2020" followed by two spaces, and all three fields empty give just two spaces.
        String searchTerm = year + " " + paper + " " + variant;

        // Send the search term to the owner activity's search bar, which filters as typing does.
        // The owner activity must be set with setOwnerActivity, as PaperView does; otherwise this
        // is null.
        EditText searchEditText = getOwnerActivity().findViewById(R.id.searchEditText);
        searchEditText.setText(searchTerm);
        dismiss();
    }
}
