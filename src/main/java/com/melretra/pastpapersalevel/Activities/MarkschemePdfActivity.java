package com.melretra.pastpapersalevel.Activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.net.Uri;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintDocumentInfo;
import android.print.PrintManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.melretra.pastpapersalevel.R;
import com.github.barteksc.pdfviewer.PDFView;
import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener;
import com.github.barteksc.pdfviewer.listener.OnPageChangeListener;
import com.github.barteksc.pdfviewer.scroll.DefaultScrollHandle;
import com.mhadikz.toaster.Toaster;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Shows a locally stored markscheme or threshold PDF given by the "filePath" extra, with night
 * mode and printing. It finishes at once when the file is missing.
 */
public class MarkschemePdfActivity extends AppCompatActivity implements OnPageChangeListener, OnLoadCompleteListener {

    private PDFView pdfView;
    private boolean isInNightMode;
    private Button paperbutton;
    private String filePath;
    private ProgressBar progressBar;

    private boolean isDownloaded;

    /**
     * Passed to defaultPage when the PDF loads, and saved and restored across recreation.
     */
    private int currentPage = 0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pdfview_markscheme);

        pdfView = findViewById(R.id.pdfView);
        progressBar = findViewById(R.id.progressBar);
        paperbutton = findViewById(R.id.paperbutton);

        // Initialize SharedPreferences
        SharedPreferences sharedPreferences = getSharedPreferences("Settings_Preferences", Context.MODE_PRIVATE);

        // Read the night mode preference
        isInNightMode = sharedPreferences.getBoolean("darkModeEnabled", true); // Default to true

        // Apply night mode setting to the PDFView
        pdfView.setNightMode(isInNightMode);

        ImageButton lightDarkModeButton = findViewById(R.id.light_dark_mode);
        // The button shows the light-mode icon with blue tint while isInNightMode is true, and the
        // night icon with purple tint otherwise.
        updateDarkModeButtonImage(lightDarkModeButton, isInNightMode); // Set initial image

        lightDarkModeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleNightMode(lightDarkModeButton); // Toggle night mode
                // Forces a redraw so the mode change shows without reloading the document.
                pdfView.invalidate(); // Refresh PDF view
            }
        });

        ImageButton printButton = findViewById(R.id.printButton);
        printButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                printPdf();

            }
        });

        ImageButton shareButton = findViewById(R.id.shareButton);
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sharePdf();
            }
        });

        // Restore the current page from the saved instance state
        if (savedInstanceState != null) {
            // Read here rather than in onRestoreInstanceState because displayPdfFromPath runs
            // before that callback. A missing key yields 0.
            currentPage = savedInstanceState.getInt("currentPage");
        }

        String title = getIntent().getStringExtra("markschemeFileName");
        String thresholdFileName = getIntent().getStringExtra("thresholdFileName");

        // Find the TextView in your layout
        TextView paperNumber = findViewById(R.id.paperNumber);


        // Set the title to the TextView
        if (title != null && !title.isEmpty()) {
            paperNumber.setText(title);
        } else {
            paperNumber.setText(thresholdFileName);
        }

        // Long file names stay on one line and end in an ellipsis.
        paperNumber.setEllipsize(TextUtils.TruncateAt.END);
        paperNumber.setMaxLines(1);
        paperNumber.setSingleLine(true); // Make sure the text is in a single line

        // Retrieve download link and file path from intent
        String downloadLink = getIntent().getStringExtra("downloadLink");
        filePath = getIntent().getStringExtra("filePath");

        // Check if the markscheme is downloaded
        isDownloaded = getIntent().getBooleanExtra("isDownloaded", false);

        Log.d("PdfViewerActivity", "File Path: " + filePath);

        ImageView backButton = findViewById(R.id.back_button);

        paperbutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishing returns to whichever activity started this one.
                finish(); // Close this activity and return to the paper
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Display the PDF from the specified path
        displayPdfFromPath(filePath);
    }

    /**
     * The authority must match the FileProvider declared for the app, and the file must sit under
     * one of its configured paths. Otherwise getUriForFile throws IllegalArgumentException.
     */
    private void sharePdf() {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("application/pdf");

        // FileProvider authority
        String authority = "com.melretra.pastpapersalevel.fileprovider";

        File pdfFile = new File(filePath);
        Uri pdfUri = FileProvider.getUriForFile(this, authority, pdfFile);

        shareIntent.putExtra(Intent.EXTRA_STREAM, pdfUri);
        startActivity(Intent.createChooser(shareIntent, "Share PDF"));
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);

        // Save the current page to the instance state
        outState.putInt("currentPage", currentPage);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        // Restore the current page from the saved instance state
        currentPage = savedInstanceState.getInt("currentPage");
    }

    /**
     * The path must be non-null; new File(null) throws NullPointerException.
     */
    private void displayPdfFromPath(String filePath) {
        File file = new File(filePath);

        if (file.exists()) {
            // Display the PDF from the file path
            pdfView.fromFile(file)
                    .defaultPage(currentPage) // Set the default page to the current page
                    .enableSwipe(true)
                    .nightMode(isInNightMode) // Apply night mode setting
                    .swipeHorizontal(false)
                    .scrollHandle(new DefaultScrollHandle(this))
                    .onLoad(this)
                    .onPageChange(this)
                    .load();
        } else {
            // Handle file not found error
            Log.e("PdfViewerActivity", "File not found: " + filePath);

            // Show an error toast on the main thread
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    new Toaster.Builder(MarkschemePdfActivity.this)
                            .setTitle("Couldn't open the file")
                            .setDescription("PDF file not found")
                            .setDuration(0)
                            .setStatus(Toaster.Status.ERROR)
                            .show();
                }
            });

            // Finish the activity if the file is not found
            finish();
        }
    }

    private void updateDarkModeButtonImage(ImageButton button, boolean isNightMode) {
        if (isNightMode) {
            pdfView.setNightMode(true);
            button.setImageResource(R.drawable.light_mode);
            button.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.blue))); // Set tint color
        } else {
            pdfView.setNightMode(false);
            button.setImageResource(R.drawable.baseline_nightlight_24);
            button.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.purple))); // Set tint color
        }
    }

    private void printPdf() {
        if (pdfView != null) {
            // Get the print manager
            PrintManager printManager = (PrintManager) getSystemService(Context.PRINT_SERVICE);
            if (printManager != null) {
                // Create the print document adapter
                PrintDocumentAdapter printAdapter = new PrintDocumentAdapter() {
                    @Override
                    public void onWrite(PageRange[] pages, ParcelFileDescriptor destination,
                                        CancellationSignal cancellationSignal, WriteResultCallback callback) {
                        // Copy the PDF file into the print output
                        // Both streams close even when the copy fails.
                        try (InputStream input = new FileInputStream(filePath);
                             OutputStream output = new FileOutputStream(destination.getFileDescriptor())) {
                            // Copies the file bytes unchanged, 16 KiB at a time, until read
                            // returns -1.
                            byte[] buffer = new byte[16384];
                            int size;
                            while ((size = input.read(buffer)) >= 0) {
                                output.write(buffer, 0, size);
                            }
                            // Reports all pages whatever range was requested, so the whole PDF is
                            // always sent.
                            callback.onWriteFinished(new PageRange[]{PageRange.ALL_PAGES});
                        } catch (Exception e) {
                            e.printStackTrace();
                            callback.onWriteFailed(null);
                        }
                    }

                    @Override
                    public void onLayout(PrintAttributes oldAttributes, PrintAttributes newAttributes,
                                         CancellationSignal cancellationSignal, LayoutResultCallback callback,
                                         Bundle extras) {
                        // Stops layout when the print framework has already cancelled the job.
                        if (cancellationSignal.isCanceled()) {
                            callback.onLayoutCancelled();
                            return;
                        }

                        // Get the file name from the intent extras
                        String fileName = getIntent().getStringExtra("markschemeFileName");

                        // The builder rejects an empty name, so the "markschemeFileName" extra
                        // must be set even when the title fell back to the threshold name.
                        PrintDocumentInfo info = new PrintDocumentInfo.Builder(fileName)
                                .setContentType(PrintDocumentInfo.CONTENT_TYPE_DOCUMENT)
                                .setPageCount(pdfView.getPageCount())
                                .build();
                        // True marks the content as changed, so the framework asks for onWrite.
                        callback.onLayoutFinished(info, true);
                    }
                };

                // A4 at 300 dpi with no margins is only the starting setup; the system print
                // dialog can change it.
                PrintAttributes printAttributes = new PrintAttributes.Builder()
                        .setMediaSize(PrintAttributes.MediaSize.ISO_A4)
                        .setResolution(new PrintAttributes.Resolution("pdf", "pdf", 300, 300))
                        .setMinMargins(PrintAttributes.Margins.NO_MARGINS)
                        .build();

                // Start printing with the print document adapter
                printManager.print("PDF_Print", printAdapter, printAttributes);
            } else {
                // Show an error toast if printing is not available
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        new Toaster.Builder(MarkschemePdfActivity.this)
                                .setTitle("Print Failed")
                                .setDescription("Printing unavailable")
                                .setDuration(0)
                                .setStatus(Toaster.Status.ERROR)
                                .show();
                    }
                });
            }
        }
    }

    private void toggleNightMode(ImageButton button) {
        // Toggle night mode flag
        isInNightMode = !isInNightMode;

        // Apply night mode setting to the PDFView
        pdfView.setNightMode(isInNightMode);

        // Update the button image and colors
        updateDarkModeButtonImage(button, isInNightMode);

        // Save the new night mode setting
        SharedPreferences.Editor editor = getSharedPreferences("Settings_Preferences", Context.MODE_PRIVATE).edit();
        editor.putBoolean("darkModeEnabled", isInNightMode);
        editor.apply();
    }

    @Override
    public void onPageChanged(int page, int pageCount) {
        // Record the page for onSaveInstanceState, and show it in the toolbar title
        currentPage = page;
        setTitle("Page " + (page + 1) + " of " + pageCount);
    }

    @Override
    public void loadComplete(int nbPages) {
        // Hide the progress bar once the PDF has loaded
        progressBar.setVisibility(View.GONE);
    }
}
