/*
 * Shows one subject's papers, loaded once from the realtime database under details/<subjectKey>,
 * in a list that filters as the user types into the search box. The same list instance is handed
 * to PaperViewAdapter, and the search watcher is attached only after that adapter exists, because
 * every keystroke calls into it. The syllabus is looked up under syllabus/<subjectKey>. If a PDF
 * named after the subject already sits in the app's external downloads folder, that file is
 * opened. Otherwise it is downloaded with ThinDownloadManager while a popup shows progress, then
 * opened in SyllabusViewerActivity. Other buttons open a sort dialog, a notes screen, and email
 * drafts for reports or paper requests.
 */
package com.melretra.pastpapersalevel.Activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.melretra.pastpapersalevel.Activities.Dialogs.SortDialog;
import com.melretra.pastpapersalevel.Adapter.PaperViewAdapter;
import com.melretra.pastpapersalevel.NotesViewActivity;
import com.melretra.pastpapersalevel.R;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.jude.easyrecyclerview.EasyRecyclerView;
import com.mhadikz.toaster.Toaster;
import com.thin.downloadmanager.DownloadRequest;
import com.thin.downloadmanager.DownloadStatusListener;
import com.thin.downloadmanager.ThinDownloadManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class PaperView extends AppCompatActivity {
    private EasyRecyclerView recyclerView;
    /**
     * Holds the raw field maps of each child under the subject's details node; the adapter
     * receives this same instance.
     */
    private List<Map<String, Object>> papers;
    /**
     * Stays null until the first database read succeeds, which is why onResume checks it before
     * use.
     */
    private PaperViewAdapter adapter;
    private TextView subjectNameTextView;
    /**
     * Filled in by the syllabus read callback, and must be set before downloadSyllabusFile parses
     * it.
     */
    private String syllabusLink;
    private ThinDownloadManager downloadManager;
    /**
     * Shown only while a syllabus download runs; it is dismissed on completion, on failure and in
     * onDestroy.
     */
    private PopupWindow downloadPopupWindow;
    private TextView downloadStatusTextView;
    private ImageView reportButton;
    private Button requestPaper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_paper_detail_view);

        // Used as the child key for both the paper list and the syllabus lookups.
        String subjectKey = getIntent().getStringExtra("subjectKey");

        recyclerView = findViewById(R.id.recyclerViewPapers);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        subjectNameTextView = findViewById(R.id.SubjectName);

        downloadManager = new ThinDownloadManager();

        // Initialize popup window and text view
        downloadPopupWindow = new PopupWindow(this);
        // Inflated with no parent because the popup window, not the activity layout, hosts this
        // view.
        View popupView = getLayoutInflater().inflate(R.layout.popup_download_status, null);
        downloadPopupWindow.setContentView(popupView);
        downloadStatusTextView = popupView.findViewById(R.id.downloadStatusTextView);

        TextView syllabusView = findViewById(R.id.syllabus_view);
        TextView notesView = findViewById(R.id.notes_view);

        // Set OnClickListener for syllabusView
        syllabusView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap starts a fresh single read, so the link is fetched again every time
                // rather than cached in memory.
                fetchAndOpenSyllabusLink(subjectKey);
            }
        });

        notesView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Open NotesViewActivity
                Intent intent = new Intent(PaperView.this, NotesViewActivity.class);

                startActivity(intent);
            }
        });

        ImageView sortIcon = findViewById(R.id.sortIcon);
        sortIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SortDialog sortDialog = new SortDialog(PaperView.this);
                // Lets the dialog reach this activity through getOwnerActivity.
                sortDialog.setOwnerActivity(PaperView.this);
                sortDialog.show();
            }
        });

        reportButton = findViewById(R.id.reportButton);
        requestPaper = findViewById(R.id.requestPaper);

        reportButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text view holds the subjectName passed in the intent, so the draft names the
                // subject shown on screen.
                String subjectName = subjectNameTextView.getText().toString();
                String defaultBody = "Subject: " + subjectName + "\n\nProblem: ";

                Intent emailIntent = new Intent(Intent.ACTION_SEND);
                emailIntent.setType("message/rfc822");
                emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@papers.example"});
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Issue: O level Paper App");
                emailIntent.putExtra(Intent.EXTRA_TEXT, defaultBody);

                startActivity(emailIntent);
            }
        });

        requestPaper.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String subjectName = subjectNameTextView.getText().toString();
                EditText searchEditText = findViewById(R.id.searchEditText);
                // Whatever is in the search box becomes the request. For example, typing " 2019 p2
                // " sends a body ending in "Request: 2019 p2".
                String searchTerm = searchEditText.getText().toString().trim();
                String emailReq = "Subject: " + subjectName + "\n\nRequest: " + searchTerm;

                Intent gmailIntent = new Intent(Intent.ACTION_SENDTO);
                gmailIntent.setData(Uri.parse("mailto:")); // Only email apps should handle this
                gmailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@papers.example"});
                gmailIntent.putExtra(Intent.EXTRA_SUBJECT, "Request: O level Paper App");
                gmailIntent.putExtra(Intent.EXTRA_TEXT, emailReq);

                // Wraps the intent in a chooser titled "Gmail", so the user picks the email app
                // each time.
                startActivity(Intent.createChooser(gmailIntent, "Gmail"));
            }
        });

        papers = new ArrayList<>();
        String subjectName = getIntent().getStringExtra("subjectName");
        subjectNameTextView.setText(subjectName);

        // A single-value listener reads the node once; later database changes do not refresh this
        // list.
        FirebaseDatabase.getInstance().getReference().child("details").child(subjectKey).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                // Clears the list before refilling it, so the list never holds duplicate rows.
                papers.clear();

                for (DataSnapshot snapshot : dataSnapshot.getChildren()) {
                    // Each child's value is read as a map of field names to values, one map per
                    // paper.
                    Map<String, Object> paper = (Map<String, Object>) snapshot.getValue();
                    papers.add(paper);
                }

                // The adapter is created only here, once the data has arrived.
                adapter = new PaperViewAdapter(PaperView.this, papers, subjectName);
                recyclerView.setAdapter(adapter);

                // Attaching the watcher before this point would let a keystroke reach a null
                // adapter.
                setupSearchBarListener();

                // Retrieve searchTerm passed with the intent
                String searchTerm = getIntent().getStringExtra("searchTerm");

                // Check if searchTerm is not null and not empty
                if (searchTerm != null && !searchTerm.isEmpty()) {
                    // Set the search term to the EditText
                    EditText searchEditText = findViewById(R.id.searchEditText);
                    // Setting the text fires the watcher attached just above, so a search term
                    // carried in the intent filters the list immediately.
                    searchEditText.setText(searchTerm);
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
                // On failure no adapter is created and the search watcher is never attached.
                Toast.makeText(PaperView.this, "Error reading papers: " + databaseError.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Registers a watcher whose onTextChanged passes the trimmed box text to the adapter's filter
     * on every edit.
     */
    private void setupSearchBarListener() {
        EditText searchEditText = findViewById(R.id.searchEditText);

        // Add onTextChangedListener to perform filtering as user types
        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Not used
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Trimming means " 2020 " and "2020" filter the same way.
                String query = s.toString().trim();
                adapter.filterPapers(query);
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Not used
            }
        });
    }



    @Override
    protected void onResume() {
        super.onResume();
        if (adapter != null) {
            // Redraws the rows when the screen comes back into view; before the first successful
            // read there is nothing to refresh.
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the syllabus download's callbacks, which would reach this closed screen.
        downloadManager.release();
        // Removes the popup so it does not outlive the activity if a download was still showing
        // it.
        downloadPopupWindow.dismiss();
    }

    private void fetchAndOpenSyllabusLink(String subjectKey) {
        FirebaseDatabase.getInstance().getReference().child("syllabus").child(subjectKey).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                // A missing syllabus node leaves the tap with no visible effect.
                if (dataSnapshot.exists()) {
                    syllabusLink = dataSnapshot.child("link").getValue(String.class);
                    // The cache check goes by file name alone. For a subject shown as "Physics" it
                    // looks for Physics_syllabus.pdf in the app-specific downloads folder.
                    if (isSyllabusFileDownloaded()) {
                        String syllabusFileName = subjectNameTextView.getText().toString() + "_syllabus.pdf";
                        File downloadedSyllabusFile = new File(getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), syllabusFileName);
                        openSyllabusFile(Uri.fromFile(downloadedSyllabusFile));
                    } else {
                        downloadSyllabusFile();
                    }
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
                Toast.makeText(PaperView.this, "Error reading syllabus: " + databaseError.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Builds the same file name and folder as fetchAndOpenSyllabusLink and downloadSyllabusFile;
     * all three must agree, or a downloaded file would not be found again.
     */
    private boolean isSyllabusFileDownloaded() {
        String syllabusFileName = subjectNameTextView.getText().toString() + "_syllabus.pdf";
        File downloadedSyllabusFile = new File(getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), syllabusFileName);
        return downloadedSyllabusFile.exists();
    }

    private void downloadSyllabusFile() {
        Uri syllabusUri = Uri.parse(syllabusLink);
        String syllabusFileName = subjectNameTextView.getText().toString() + "_syllabus.pdf";
        // Saving into the same folder under the same name lets the next tap open the file without
        // downloading it again.
        Uri destinationUri = Uri.fromFile(new File(getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), syllabusFileName));

        downloadStatusTextView.setText("Downloading...");
        // Anchors the popup at the centre of the activity's root content view.
        downloadPopupWindow.showAtLocation((View) findViewById(android.R.id.content), Gravity.CENTER, 0, 0);

        DownloadRequest downloadRequest = new DownloadRequest(syllabusUri)
                .setDestinationURI(destinationUri)
                .setPriority(DownloadRequest.Priority.HIGH)
                .setDownloadListener(new DownloadStatusListener() {
                    @Override
                    public void onDownloadComplete(int id) {
                        downloadPopupWindow.dismiss();
                        // Opens the file just written, at the destination URI built above.
                        openSyllabusFile(destinationUri);
                    }

                    @Override
                    public void onDownloadFailed(int id, int errorCode, String errorMessage) {
                        // The error toast is built and shown on the UI thread through
                        // runOnUiThread.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                new Toaster.Builder(PaperView.this)
                                        .setTitle("Download Failed")
                                        .setDescription("Unable to download the syllabus, retry or report the issue if it persists.")
                                        .setDuration(0)
                                        .setStatus(Toaster.Status.ERROR)
                                        .show();
                            }
                        });
                        downloadPopupWindow.dismiss();
                    }

                    @Override
                    public void onProgress(int id, long totalBytes, long downloadedBytes, int progress) {
                        // Shows the library's percentage value; a progress of 42 displays
                        // "Downloading... 42%".
                        downloadStatusTextView.setText("Downloading... " + progress + "%");
                    }
                });

        // Queues the request; the download runs asynchronously and reports back through the
        // listener above.
        downloadManager.add(downloadRequest);
    }

    private void openSyllabusFile(Uri syllabusUri) {
        Intent intent = new Intent(this, SyllabusViewerActivity.class);
        intent.putExtra("filePath", syllabusUri.getPath());
        startActivity(intent);
    }
}
