/*
 * Displays a local PDF, named by the filePath intent extra, in a PDFView with a night mode switch,
 * sharing and page tracking. onCreate reads the stored night mode preference before loading the
 * file, so the first render already uses it, and the toggle writes each change back to the same
 * preference. The viewer reports page changes and load completion back to this activity, which
 * keeps currentPage in sync and returns to it after load. currentPage also survives recreation
 * through the saved instance state. If the file is missing, the activity shows an error toast and
 * finishes.
 */
package com.melretra.pastpapersalevel.Activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.melretra.pastpapersalevel.R;
import com.github.barteksc.pdfviewer.PDFView;
import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener;
import com.github.barteksc.pdfviewer.listener.OnPageChangeListener;
import com.github.barteksc.pdfviewer.scroll.DefaultScrollHandle;
import com.mhadikz.toaster.Toaster;

import java.io.File;

public class SyllabusViewerActivity extends AppCompatActivity implements OnPageChangeListener, OnLoadCompleteListener {

    private PDFView pdfView;
    private ProgressBar progressBar;
    /**
     * Mirrors the darkModeEnabled preference; after startup it changes only through
     * toggleNightMode.
     */
    private boolean isInNightMode = false;
    private boolean isDownloadInProgress = false;
    /**
     * Zero-based page index, updated by onPageChanged and restored from saved state; loadComplete
     * jumps to it.
     */
    private int currentPage = 0;
    private String filePath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_syllabus);

        pdfView = findViewById(R.id.pdfView);
        progressBar = findViewById(R.id.progressBar);

        // Retrieve night mode preference from SharedPreferences
        SharedPreferences sharedPreferences = getSharedPreferences("Settings_Preferences", Context.MODE_PRIVATE);
        // With no stored value, night mode starts on.
        isInNightMode = sharedPreferences.getBoolean("darkModeEnabled", true);
        pdfView.setNightMode(isInNightMode);

        ImageButton lightDarkModeButton = findViewById(R.id.light_dark_mode);
        updateDarkModeButtonImage(lightDarkModeButton, isInNightMode);

        lightDarkModeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleNightMode(lightDarkModeButton);
                // Forces a redraw so the changed night mode is visible at once.
                pdfView.invalidate();
            }
        });

        ImageButton shareButton = findViewById(R.id.shareButton);
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sharePdf();
            }
        });

        TextView title = findViewById(R.id.paperNumber);
        String titleText = getIntent().getStringExtra("paperNumber");
        // When the file exists, displayPdfFromPath replaces this title with the file name.
        title.setText(titleText);

        // Read before loading so that loadComplete can return to the page shown before the
        // activity was recreated.
        if (savedInstanceState != null) {
            currentPage = savedInstanceState.getInt("currentPage");
        }

        ImageView backButton = findViewById(R.id.back_button);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        filePath = getIntent().getStringExtra("filePath");
        displayPdfFromPath(filePath);
    }

    private void toggleNightMode(ImageButton lightDarkModeButton) {
        isInNightMode = !isInNightMode;
        pdfView.setNightMode(isInNightMode);
        updateDarkModeButtonImage(lightDarkModeButton, isInNightMode);

        SharedPreferences sharedPreferences = getSharedPreferences("Settings_Preferences", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("darkModeEnabled", isInNightMode);
        editor.apply();
    }

    /**
     * Besides swapping the icon and tint, this also sets the viewer's night mode, repeating the
     * setNightMode call made in toggleNightMode.
     */
    private void updateDarkModeButtonImage(ImageButton lightDarkModeButton, boolean isInNightMode) {
        if (isInNightMode) {
            pdfView.setNightMode(true);
            lightDarkModeButton.setImageResource(R.drawable.baseline_nightlight_24);
            lightDarkModeButton.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.blue)));
        } else {
            pdfView.setNightMode(false);
            lightDarkModeButton.setImageResource(R.drawable.light_mode);
            lightDarkModeButton.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.purple)));
        }
    }

    private void displayPdfFromPath(String filePath) {
        File file = new File(filePath);
        if (file.exists()) {
            String fileName = file.getName(); // Get the file name from the file path
            TextView paperNumberTextView = findViewById(R.id.paperNumber);
            paperNumberTextView.setText(fileName); // Set the file name to the TextView

            // The viewer opens at page 0 here. The saved page is applied afterwards in
            // loadComplete, which runs because this activity is passed as the load listener.
            pdfView.fromFile(file)
                    .defaultPage(0)
                    .enableSwipe(true)
                    .nightMode(isInNightMode)
                    .enableDoubletap(true)
                    .enableAnnotationRendering(true)
                    .swipeHorizontal(false)
                    .scrollHandle(new DefaultScrollHandle(this))
                    .onLoad(this)
                    .onPageChange(this)
                    .load();
        } else {
            Log.e("PdfViewerActivity", "File not found: " + filePath);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    new Toaster.Builder(SyllabusViewerActivity.this)
                            .setTitle("Couldn't open the file")
                            .setDescription("PDF file not found")
                            .setDuration(0)
                            .setStatus(Toaster.Status.ERROR)
                            .show();
                }
            });
            // The activity closes right after queueing the toast, so the user returns to the
            // previous screen.
            finish();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the page last reported by onPageChanged, e.g. 4 when the title reads Page 5 of 12.
        outState.putInt("currentPage", currentPage);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        currentPage = savedInstanceState.getInt("currentPage");
    }

    private void sharePdf() {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("application/pdf");
        // The URI comes from FileProvider under the given authority, which must match the provider
        // declared for the app, and the file must sit in a path that provider exposes; otherwise
        // getUriForFile throws IllegalArgumentException.
        shareIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(this, "com.melretra.pastpapersalevel.fileprovider", new File(filePath)));
        startActivity(Intent.createChooser(shareIntent, "Share PDF"));
    }

    @Override
    public void onPageChanged(int page, int pageCount) {
        currentPage = page;
        // Page numbers from the viewer are zero-based, so page 0 of 12 shows as Page 1 of 12.
        setTitle("Page " + (page + 1) + " of " + pageCount);
    }

    @Override
    public void loadComplete(int nbPages) {
        progressBar.setVisibility(View.GONE);
        // Hides the spinner and restores currentPage, which is 0 on a fresh start.
        pdfView.jumpTo(currentPage);
    }
}
