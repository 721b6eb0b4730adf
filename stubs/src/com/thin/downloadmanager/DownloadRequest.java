package com.thin.downloadmanager;

import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Executor;

/**
 * Stand-in for the download manager's request: copies the URI's content to the destination file.
 * The data goes to a ".part" file that is renamed when complete, so a failed download leaves no
 * file behind. An HTTP error fails with its status code, an I/O error with code 0; either fails
 * for good once the retry policy's retries are used up.
 */
public class DownloadRequest {

    public enum Priority { LOW, NORMAL, HIGH }

    private final Uri uri;
    private Uri destination;
    private DefaultRetryPolicy retryPolicy = new DefaultRetryPolicy();
    private DownloadStatusListener listener;

    public DownloadRequest(Uri uri) {
        this.uri = uri;
    }

    public DownloadRequest setDestinationURI(Uri destination) {
        this.destination = destination;
        return this;
    }

    /**
     * Each request has its own thread here, so the priority changes nothing.
     */
    public DownloadRequest setPriority(Priority priority) {
        return this;
    }

    public DownloadRequest setRetryPolicy(DefaultRetryPolicy retryPolicy) {
        this.retryPolicy = retryPolicy;
        return this;
    }

    public DownloadRequest setDownloadListener(DownloadStatusListener listener) {
        this.listener = listener;
        return this;
    }

    void run(int id, Executor main) {
        int code = 0;
        String message = null;
        float timeout = retryPolicy.timeoutMs;
        for (int attempt = 0; attempt <= retryPolicy.maxRetries; attempt++) {
            try {
                code = download(id, main, (int) timeout);
                if (code == HttpURLConnection.HTTP_OK) {
                    main.execute(() -> listener.onDownloadComplete(id));
                    return;
                }
                message = "HTTP " + code;
            } catch (IOException e) {
                code = 0;
                message = e.toString();
            }
            timeout += timeout * retryPolicy.backoffMultiplier;
        }
        int errorCode = code;
        String errorMessage = message;
        main.execute(() -> listener.onDownloadFailed(id, errorCode, errorMessage));
    }

    /**
     * Returns the HTTP status; the file is written only for 200.
     */
    private int download(int id, Executor main, int timeout) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(uri.toString()).openConnection();
        connection.setConnectTimeout(timeout);
        connection.setReadTimeout(timeout);
        try {
            int code = connection.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                return code;
            }
            long total = connection.getContentLengthLong();
            File file = new File(destination.getPath());
            File part = new File(file.getPath() + ".part");
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(part)) {
                byte[] buffer = new byte[8192];
                long done = 0;
                int lastProgress = -1;
                for (int n; (n = in.read(buffer)) >= 0; ) {
                    out.write(buffer, 0, n);
                    done += n;
                    int progress = total > 0 ? (int) (done * 100 / total) : 0;
                    if (progress != lastProgress) {
                        lastProgress = progress;
                        long downloaded = done;
                        main.execute(() -> listener.onProgress(id, total, downloaded, progress));
                    }
                }
            }
            if (!part.renameTo(file)) {
                throw new IOException("Cannot write " + file);
            }
            return code;
        } finally {
            connection.disconnect();
        }
    }
}
