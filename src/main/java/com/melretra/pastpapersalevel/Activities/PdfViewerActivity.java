/*
 * Displays one PDF from local storage and lets the reader reach its markscheme or grade threshold.
 * onCreate reads the extras, restores the night-mode preference, wires the buttons and loads the
 * file, or shows an error and finishes if the file is missing. Each companion button calls
 * openMarkscheme. It either opens the stored copy or downloads it with ThinDownloadManager while a
 * popup shows progress, then passes the file to startMarkscheme. The download manager, the popup
 * and its status text are created once in onCreate, reused by every download, and released or
 * dismissed in onDestroy.
 */
package com.melretra.pastpapersalevel.Activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.github.barteksc.pdfviewer.PDFView;
import com.github.barteksc.pdfviewer.scroll.DefaultScrollHandle;
import com.melretra.pastpapersalevel.R;
import com.mhadikz.toaster.Toaster;
import com.thin.downloadmanager.DownloadRequest;
import com.thin.downloadmanager.DownloadStatusListener;
import com.thin.downloadmanager.ThinDownloadManager;

import java.io.File;

/**
 * Shows a downloaded paper from the "filePath" extra, as SyllabusViewerActivity shows a PDF. Its
 * markscheme and grade threshold buttons derive those files' links from the paper's
 * "downloadLink" by the exam board's naming (9702_s19_qp_12.pdf gives 9702_s19_ms_12.pdf and
 * 9702_s19_gt.pdf), download them into the same Downloads folder unless they are there, and open
 * them in MarkschemePdfActivity.
 */
public class PdfViewerActivity extends AppCompatActivity {

    /**
     * Assigned in onCreate before updateDarkModeButtonImage first runs, since that method writes
     * to it.
     */
    private PDFView pdfView;
    /**
     * Current night-mode choice: it starts from the shared preference, and the toggle flips it and
     * writes it back.
     */
    private boolean isInNightMode;
    /**
     * Link of the shown paper; both companion links are derived from it each time a button is
     * tapped.
     */
    private String downloadLink;
    private ThinDownloadManager downloadManager;
    /**
     * One popup serves every companion download; its content view is set once in onCreate.
     */
    private PopupWindow downloadPopupWindow;
    private TextView downloadStatusTextView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pdfview);

        pdfView = findViewById(R.id.pdfView);
        downloadLink = getIntent().getStringExtra("downloadLink");
        downloadManager = new ThinDownloadManager();

        downloadPopupWindow = new PopupWindow(this);
        View popupView = getLayoutInflater().inflate(R.layout.popup_download_status, null);
        downloadPopupWindow.setContentView(popupView);
        downloadStatusTextView = popupView.findViewById(R.id.downloadStatusTextView);

        SharedPreferences sharedPreferences = getSharedPreferences("Settings_Preferences", Context.MODE_PRIVATE);
        // With nothing stored the viewer starts in night mode, the same true default that Settings
        // reads.
        isInNightMode = sharedPreferences.getBoolean("darkModeEnabled", true);
        ImageButton lightDarkModeButton = findViewById(R.id.light_dark_mode);
        // Runs before the PDF is loaded, so the view already carries the stored mode and the icon
        // matches it.
        updateDarkModeButtonImage(lightDarkModeButton);
        lightDarkModeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isInNightMode = !isInNightMode;
                updateDarkModeButtonImage(lightDarkModeButton);
                // Redraws the pages so the mode set in the helper shows without reloading the
                // file.
                pdfView.invalidate();
                // Stored so Settings' switch and viewers opened later start in the mode chosen
                // here.
                sharedPreferences.edit().putBoolean("darkModeEnabled", isInNightMode).apply();
            }
        });

        ImageView backButton = findViewById(R.id.back_button);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        findViewById(R.id.markschemeButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // String.replace changes every "_qp_" in the whole link, including any in the
                // directory part, and the result is passed under the "markschemeFileName" extra.
                openMarkscheme(downloadLink.replace("_qp_", "_ms_"), "markschemeFileName");
            }
        });

        findViewById(R.id.gradethreshold).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The pattern needs "_qp_" followed by no slash up to the end, so only the last
                // path segment is rewritten. For example, ".../9702_w21_qp_42.pdf" becomes
                // ".../9702_w21_gt.pdf", with the variant digits dropped.
                openMarkscheme(downloadLink.replaceAll("_qp_[^/]*$", "_gt.pdf"), "thresholdFileName");
            }
        });

        // Only the file's existence is checked here, not whether it holds a readable PDF.
        File file = new File(getIntent().getStringExtra("filePath"));
        if (file.exists()) {
            TextView title = findViewById(R.id.paperNumber);
            title.setText(file.getName());
            // Pages scroll vertically with a drag handle, and the progress bar stays until onLoad
            // reports the page count.
            pdfView.fromFile(file)
                    .enableSwipe(true)
                    .nightMode(isInNightMode)
                    .swipeHorizontal(false)
                    .scrollHandle(new DefaultScrollHandle(this))
                    .onLoad(nbPages -> findViewById(R.id.progressBar).setVisibility(View.GONE))
                    .load();
        } else {
            // The toast is shown before finish(), so the reason stays visible after the screen
            // closes.
            showError("Couldn't open the file", "PDF file not found");
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops a markscheme download's callbacks, which would reach this closed screen.
        downloadManager.release();
        // Closes the popup if a download was still running, so the window does not outlive the
        // activity.
        downloadPopupWindow.dismiss();
    }

    /**
     * Keeps the PDF view, the toggle icon and its tint in step: night mode shows the nightlight
     * icon on blue, and day mode shows the light icon on purple.
     */
    private void updateDarkModeButtonImage(ImageButton button) {
        pdfView.setNightMode(isInNightMode);
        button.setImageResource(isInNightMode ? R.drawable.baseline_nightlight_24 : R.drawable.light_mode);
        button.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(isInNightMode ? R.color.blue : R.color.purple)));
    }

    /**
     * Opens the stored copy of the link's file, or downloads it first. nameExtra is
     * "markschemeFileName" or "thresholdFileName"; MarkschemePdfActivity shows the file name as its
     * title and names its print document from "markschemeFileName", so that extra is always set.
     */
    private void openMarkscheme(String link, String nameExtra) {
        // Names the local copy after the link's last segment, so ".../9702_w21_gt.pdf" is stored
        // as "9702_w21_gt.pdf" and a later tap finds the same file.
        String fileName = Uri.parse(link).getLastPathSegment();
        File file = new File(getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), fileName);
        // A file already present opens at once with isDownloaded true, without the popup or the
        // network.
        if (file.exists()) {
            startMarkscheme(file, nameExtra, link, true);
            return;
        }

        downloadStatusTextView.setText("Downloading...");
        // Shown centred over the activity's content root before the request is queued, so progress
        // updates have a visible place to appear.
        downloadPopupWindow.showAtLocation((View) findViewById(android.R.id.content), Gravity.CENTER, 0, 0);
        // The request writes straight to the final file, so after a success the exists() check
        // above finds it on the next tap.
        downloadManager.add(new DownloadRequest(Uri.parse(link))
                .setDestinationURI(Uri.fromFile(file))
                .setPriority(DownloadRequest.Priority.HIGH)
                .setDownloadListener(new DownloadStatusListener() {
                    @Override
                    public void onDownloadComplete(int id) {
                        downloadPopupWindow.dismiss();
                        // A fresh download passes isDownloaded false, unlike the stored-copy path.
                        startMarkscheme(file, nameExtra, link, false);
                    }

                    @Override
                    public void onDownloadFailed(int id, int errorCode, String errorMessage) {
                        downloadPopupWindow.dismiss();
                        // Failure is reported only by this toast; no screen opens.
                        showError("Download Failed", "Unable to download " + fileName + ", retry or report the issue if it persists.");
                    }

                    @Override
                    public void onProgress(int id, long totalBytes, long downloadedBytes, int progress) {
                        // progress is the library's percentage, shown as, for example,
                        // "Downloading... 40%".
                        downloadStatusTextView.setText("Downloading... " + progress + "%");
                    }
                }));
    }

    private void startMarkscheme(File file, String nameExtra, String link, boolean isDownloaded) {
        Intent intent = new Intent(this, MarkschemePdfActivity.class);
        intent.putExtra("filePath", file.getAbsolutePath());
        intent.putExtra(nameExtra, file.getName());
        // Set for a threshold file too; for a markscheme it overwrites the value just put with the
        // same name.
        intent.putExtra("markschemeFileName", file.getName());
        intent.putExtra("downloadLink", link);
        intent.putExtra("isDownloaded", isDownloaded);
        startActivity(intent);
    }

    /**
     * Shows an error-status Toaster with the given title and description.
     */
    private void showError(String title, String description) {
        new Toaster.Builder(this)
                .setTitle(title)
                .setDescription(description)
                .setDuration(0)
                .setStatus(Toaster.Status.ERROR)
                .show();
    }
}
