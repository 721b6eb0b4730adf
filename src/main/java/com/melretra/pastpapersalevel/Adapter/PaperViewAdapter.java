/*
 * Lists past papers for one subject, lets the user filter them by text, and downloads a tapped
 * paper to the app's external Downloads folder before opening it in PdfViewerActivity. The
 * constructor sorts the caller's list by year, scans the folder for files beginning with the
 * subject name, and prepares a shared download popup. filterPapers rebuilds filteredPapers, the
 * list every bind reads, from papers. A tap on a row goes through initiateDownload, which opens an
 * existing file or downloads it with retries, then records the new path so the row's check icon
 * appears. One flag blocks further taps while any download runs.
 */
package com.melretra.pastpapersalevel.Adapter;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.melretra.pastpapersalevel.Activities.PdfViewerActivity;
import com.melretra.pastpapersalevel.R;
import com.thin.downloadmanager.DefaultRetryPolicy;
import com.thin.downloadmanager.DownloadRequest;
import com.thin.downloadmanager.DownloadStatusListener;
import com.thin.downloadmanager.ThinDownloadManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public class PaperViewAdapter extends RecyclerView.Adapter<PaperViewAdapter.PaperViewHolder> {

    private final Context context;
    /**
     * The same list object the caller passed in, which the constructor sorts in place.
     */
    private List<Map<String, Object>> papers;
    /**
     * The rows actually shown: it starts as a copy of the sorted papers and is rebuilt by
     * filterPapers.
     */
    private final List<Map<String, Object>> filteredPapers;
    private final String subjectName;
    /**
     * File names and absolute paths of this subject's downloaded files, gathered at construction
     * and extended by updateDownloadedFileNames; bind checks only the path list.
     */
    private final List<String> downloadedFileNames;
    private final List<String> downloadedFilePaths;
    private final ThinDownloadManager downloadManager;
    private final TextView noResultsTextView;
    private final View noResultsLayout;
    /**
     * Shared by all rows: true from the start of a download until it completes or its last retry
     * fails.
     */
    private boolean isDownloadInProgress = false;
    private BroadcastReceiver downloadReceiver;
    private String searchText = "";

    // Popup variables
    private final View downloadPopupView;
    /**
     * One popup is reused for every download, shown centered and updated with progress text.
     */
    private final PopupWindow downloadPopupWindow;
    private final TextView downloadStatusTextView;

    public PaperViewAdapter(Context context, List<Map<String, Object>> papers, String subjectName) {
        this.context = context;
        this.papers = papers;
        this.subjectName = subjectName;
        this.downloadManager = new ThinDownloadManager();
        // Years are cast to Long, so each paper must hold a non-null Long under year or the sort
        // throws; e.g. 2021 sorts before 2019.
        Collections.sort(papers, new Comparator<Map<String, Object>>() {
            @Override
            public int compare(Map<String, Object> o1, Map<String, Object> o2) {
                // Sort by year in descending order
                Long year1 = (Long) o1.get("year");
                Long year2 = (Long) o2.get("year");
                return year2.compareTo(year1);
            }
        });
        // Context is expected to be an Activity
        Activity activity = (Activity) context;
        // Find views from the activity
        noResultsLayout = activity.findViewById(R.id.noResultsLayout);
        noResultsTextView = activity.findViewById(R.id.noResultsTextView);
        // Both lists are read from the folder only here, so files that appear later are tracked
        // only if updateDownloadedFileNames adds them.
        downloadedFileNames = getDownloadedFileNamesForSubject();
        downloadedFilePaths = getDownloadedFilePathsForSubject();
        // Copied after sorting, so the unfiltered view shows the newest years first.
        this.filteredPapers = new ArrayList<>(papers);

        // Initialize download popup
        downloadPopupView = LayoutInflater.from(context).inflate(R.layout.popup_download_status, null);
        downloadStatusTextView = downloadPopupView.findViewById(R.id.downloadStatusTextView);
        // The last argument makes the popup focusable.
        downloadPopupWindow = new PopupWindow(downloadPopupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        downloadPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    /**
     * Case-insensitive substring test against the joined text from getFullTextForPaper.
     */
    private boolean paperMatchesSearchTerms(Map<String, Object> paper, String searchText) {
        String fullText = getFullTextForPaper(paper).toLowerCase();
        return fullText.contains(searchText.toLowerCase());
    }

    private String getFullTextForPaper(Map<String, Object> paper) {
        // E.g. paperNumber 1, year 2020, season Summer and variant 12 give 1 2020 Summer Variant
        // 12, so a search for summer variant 12 matches, while 2020 12 does not because those
        // words are not adjacent. A missing key is written as null.
        return paper.get("paperNumber") + " " +
                paper.get("year") + " " +
                paper.get("season") + " " +
                "Variant " + paper.get("variant");
    }

    /**
     * Stores the search text and changes view visibility and adapter data, so it must run on the
     * main thread.
     */
    public void filterPapers(String searchText) {
        // Update searchText
        this.searchText = searchText;

        // Clear filteredPapers
        filteredPapers.clear();

        // Iterate through papers and add those that match the search text
        for (Map<String, Object> paper : papers) {
            // An empty search keeps every paper, restoring the full sorted list.
            if (!searchText.isEmpty() && !paperMatchesSearchTerms(paper, searchText)) {
                continue;
            }
            filteredPapers.add(paper);
        }

        // Notify data set changed
        notifyDataSetChanged();

        // Show/hide no results layout
        if (filteredPapers.isEmpty()) {
            // Shown when nothing matches, including when papers itself is empty.
            noResultsLayout.setVisibility(View.VISIBLE);
        } else {
            noResultsLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Lists only plain files directly in the folder whose names start with subjectName. A null
     * folder, as when external storage is unavailable, or a failed listing yields an empty list.
     */
    private List<String> getDownloadedFileNamesForSubject() {
        List<String> fileNames = new ArrayList<>();
        File downloadDir = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);

        if (downloadDir != null) {
            File[] files = downloadDir.listFiles();
            if (files != null) {
                for (File file : files) {
                    if (file.isFile()) {
                        String fileName = file.getName();
                        if (fileName.startsWith(subjectName)) {
                            fileNames.add(fileName);
                        }
                    }
                }
            }
        }

        return fileNames;
    }

    /**
     * Same scan as getDownloadedFileNamesForSubject, but it collects absolute paths, which is what
     * bind compares against.
     */
    private List<String> getDownloadedFilePathsForSubject() {
        List<String> filePaths = new ArrayList<>();
        File downloadDir = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);

        if (downloadDir != null) {
            File[] files = downloadDir.listFiles();
            if (files != null) {
                for (File file : files) {
                    if (file.isFile()) {
                        String filePath = file.getAbsolutePath();
                        if (file.getName().startsWith(subjectName)) {
                            filePaths.add(filePath);
                        }
                    }
                }
            }
        }

        return filePaths;
    }

    private String getFileName(String paperNumber, String year, String variant, String season) {
        // E.g. subject Physics, paper 1, variant 12, season Summer and year 2020 give
        // Physics_1_Variant_12_Summer_2020.pdf. The subject prefix is what the folder scans match
        // on.
        return subjectName + "_" + paperNumber + "_Variant_" + variant + "_" + season + "_" + year + ".pdf";
    }

    @NonNull
    @Override
    public PaperViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_papers_item, parent, false);
        return new PaperViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull PaperViewHolder holder, int position) {
        // Binds from filteredPapers, so positions refer to the filtered list, not to papers.
        holder.bind(filteredPapers.get(position), position);
    }

    @Override
    public int getItemCount() {
        return filteredPapers.size();
    }

    /**
     * Builds the expected path even when no such file exists; callers check existence or the path
     * list.
     */
    private File getDownloadedFile(String paperNumber, String year, String variant, String season) {
        String fileName = getFileName(paperNumber, year, variant, season);
        return new File(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), fileName);
    }

    class PaperViewHolder extends RecyclerView.ViewHolder {
        private final TextView yearTextView;
        private final TextView seasonTextView;
        private final TextView papernametext;
        private final TextView variantTextView;
        private Map<String, Object> paperDetails;
        private final ImageView downloadedstatus;

        public PaperViewHolder(@NonNull View itemView) {
            super(itemView);
            yearTextView = itemView.findViewById(R.id.yearTextView);
            seasonTextView = itemView.findViewById(R.id.seasonTextView);
            papernametext = itemView.findViewById(R.id.papernametext);
            variantTextView = itemView.findViewById(R.id.variantTextView);
            downloadedstatus = itemView.findViewById(R.id.downloadstatus);
        }

        public void bind(Map<String, Object> paperDetails, int position) {
            // String.valueOf turns numeric fields such as a Long year into text and a missing
            // value into null; season, by contrast, must already be a String.
            String paperNumber = String.valueOf(paperDetails.get("paperNumber"));
            String year = String.valueOf(paperDetails.get("year"));
            String season = (String) paperDetails.get("season");
            String variant = String.valueOf(paperDetails.get("variant"));

            yearTextView.setText(year);
            seasonTextView.setText(season);
            papernametext.setText(paperNumber);
            variantTextView.setText("Variant " + variant);

            // Set colors based on variant
            if ("11".equals(variant) || "1".equals(variant) || "21".equals(variant) || "23".equals(variant)) {
                variantTextView.setBackgroundTintList(ContextCompat.getColorStateList(itemView.getContext(), R.color.blue));
                variantTextView.setTextColor(ContextCompat.getColor(itemView.getContext(), R.color.white));
            } else if ("22".equals(variant) || "2".equals(variant) || "12".equals(variant) || "13".equals(variant)) {
                variantTextView.setBackgroundTintList(ContextCompat.getColorStateList(itemView.getContext(), R.color.yellow));
                variantTextView.setTextColor(ContextCompat.getColor(itemView.getContext(), R.color.black));
            } else if ("32".equals(variant) || "31".equals(variant) || "33".equals(variant) || "34".equals(variant) || "35".equals(variant)) {
                variantTextView.setBackgroundTintList(ContextCompat.getColorStateList(itemView.getContext(), R.color.material_green));
                variantTextView.setTextColor(ContextCompat.getColor(itemView.getContext(), R.color.white));
            } else if ("41".equals(variant) || "43".equals(variant) || "42".equals(variant)) {
                variantTextView.setBackgroundTintList(ContextCompat.getColorStateList(itemView.getContext(), R.color.red));
                variantTextView.setTextColor(ContextCompat.getColor(itemView.getContext(), R.color.white));
            } else if ("61".equals(variant) || "62".equals(variant) || "63".equals(variant)) {
                variantTextView.setBackgroundTintList(ContextCompat.getColorStateList(itemView.getContext(), R.color.purple));
                variantTextView.setTextColor(ContextCompat.getColor(itemView.getContext(), R.color.white));
            } else if ("51".equals(variant) || "52".equals(variant) || "53".equals(variant)) {
                variantTextView.setBackgroundTintList(ContextCompat.getColorStateList(itemView.getContext(), R.color.material_seal));
                variantTextView.setTextColor(ContextCompat.getColor(itemView.getContext(), R.color.white));
            } else {
                variantTextView.setBackgroundTintList(ContextCompat.getColorStateList(itemView.getContext(), android.R.color.transparent));
                variantTextView.setTextColor(ContextCompat.getColor(itemView.getContext(), R.color.white));
            }

            // Seasons other than "Summer" and "Winter" get the layout's white.
            if ("Summer".equals(season)) {
                seasonTextView.setTextColor(ContextCompat.getColor(itemView.getContext(), R.color.yellow));
            } else if ("Winter".equals(season)) {
                seasonTextView.setTextColor(ContextCompat.getColor(itemView.getContext(), R.color.seasonblue));
            } else {
                seasonTextView.setTextColor(ContextCompat.getColor(itemView.getContext(), R.color.white));
            }

            // Kept so the click listener reads whichever paper this holder was last bound to.
            this.paperDetails = paperDetails;

            // Set the download status icon
            File downloadedFile = getDownloadedFile(paperNumber, year, variant, season);
            String filePath = downloadedFile.getAbsolutePath();
            // Compared against the paths listed when the adapter was built and those downloaded since.
            if (downloadedFilePaths.contains(filePath)) {
                downloadedstatus.setImageResource(R.drawable.check_circle_24px);
                downloadedstatus.setVisibility(View.VISIBLE);
            } else {
                downloadedstatus.setVisibility(View.GONE);
            }

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Taps are dropped silently while any row's download runs.
                    if (!isDownloadInProgress) {
                        // Skips taps on rows that are being removed or not yet laid out, which
                        // report NO_POSITION.
                        int position = getAdapterPosition();
                        if (position != RecyclerView.NO_POSITION) {
                            Map<String, Object> paperDetailsClick = PaperViewHolder.this.paperDetails;
                            String downloadLink = (String) paperDetailsClick.get("downloadLink");
                            String paperNumber = String.valueOf(paperDetailsClick.get("paperNumber"));

                            if (downloadLink != null && !downloadLink.isEmpty()) {
                                // Starts with 3 retries, so one tap allows up to four attempts.
                                initiateDownload(downloadLink, paperNumber, year, variant, season, position, 3);
                            } else {
                                Toast.makeText(v.getContext(), "Download link not available", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                }
            });
        }

        private void initiateDownload(String downloadLink, String paperNumber, String year, String variant, String season, int position, int retries) {
            String fileName = getFileName(paperNumber, year, variant, season);
            File downloadedFile = new File(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), fileName);

            // An existing file opens straight away without touching the downloaded lists or the
            // popup.
            if (downloadedFile.exists()) {
                openPdfWithPdfViewerActivity(downloadedFile.getAbsolutePath(), paperNumber, downloadLink);
            } else {
                Uri downloadUri = Uri.parse(downloadLink);
                Uri destinationUri = Uri.fromFile(downloadedFile);

                // Taps are ignored until this download completes or finally fails.
                isDownloadInProgress = true;

                // Initialize download status
                downloadStatusTextView.setText("Downloading...");

                // Set elevation programmatically
                downloadPopupWindow.setElevation(10f);

                // Show popup window
                downloadPopupWindow.showAtLocation(downloadPopupView, Gravity.CENTER, 0, 0);

                // The download manager reports back through this listener. Completion opens the
                // file first and then records it, so the row's icon updates.
                DownloadRequest downloadRequest = new DownloadRequest(downloadUri)
                        .setDestinationURI(destinationUri)
                        .setPriority(DownloadRequest.Priority.HIGH)
                        .setRetryPolicy(new DefaultRetryPolicy(1000, 1, 1.0f))
                        .setDownloadListener(new DownloadStatusListener() {
                            @Override
                            public void onDownloadComplete(int id) {
                                // Dismiss popup window
                                downloadPopupWindow.dismiss();

                                isDownloadInProgress = false;
                                openPdfWithPdfViewerActivity(downloadedFile.getAbsolutePath(), paperNumber, downloadLink);
                                updateDownloadedFileNames(fileName, position);
                            }

                            @Override
                            public void onDownloadFailed(int id, int errorCode, String errorMessage) {
                                // Each failure with retries left starts a fresh request through
                                // initiateDownload with one fewer retry, which shows the popup
                                // again and keeps the flag set. Only at zero are the popup closed
                                // and the flag cleared.
                                if (retries > 0) {
                                    // Retry download
                                    initiateDownload(downloadLink, paperNumber, year, variant, season, position, retries - 1);
                                } else {
                                    // Dismiss popup window
                                    downloadPopupWindow.dismiss();

                                    isDownloadInProgress = false;
                                    Log.e("SubjectDetailAdapter", "Download failed: " + errorMessage);
                                    Toast.makeText(context, "Download failed", Toast.LENGTH_SHORT).show();
                                }
                            }

                            // Progress is shown as a percentage, e.g. Downloading... 45%.
                            @Override
                            public void onProgress(int id, long totalBytes, long downloadedBytes, int progress) {
                                // Update download status in popup
                                downloadStatusTextView.setText("Downloading... " + progress + "%");
                            }
                        });

                downloadManager.add(downloadRequest);
            }
        }

        private void openPdfWithPdfViewerActivity(String filePath, String paperNumber, String downloadLink) {
            File file = new File(filePath);
            // Rechecks existence so that a missing file gives a toast instead of launching the
            // viewer.
            if (file.exists()) {
                // The viewer receives the path, paper number and link as the filePath, paperNumber
                // and downloadLink extras.
                Intent intent = new Intent(context, PdfViewerActivity.class);
                intent.putExtra("filePath", filePath);
                intent.putExtra("paperNumber", paperNumber);
                intent.putExtra("downloadLink", downloadLink);
                context.startActivity(intent);
            } else {
                Toast.makeText(context, "PDF file not found", Toast.LENGTH_SHORT).show();
            }
        }

        private void updateDownloadedFileNames(String fileName, int position) {
            // Duplicates are skipped. A new entry adds both the name and the path, then rebinds
            // the row at the position captured when it was tapped, so its check icon appears.
            if (!downloadedFileNames.contains(fileName)) {
                downloadedFileNames.add(fileName);
                downloadedFilePaths.add(new File(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), fileName).getAbsolutePath());
                notifyItemChanged(position);
            }
        }
    }
}
