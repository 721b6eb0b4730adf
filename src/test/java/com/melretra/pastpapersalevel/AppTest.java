package com.melretra.pastpapersalevel;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubs.LocalDatabaseServer;

/**
 * Runs the app against the local database server on data that each test writes.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    protected LocalDatabaseServer server;
    protected File database;
    protected File files;

    /**
     * Serves the JSON (single quotes allowed; "URL" stands for the server's address) as the
     * database, and the folder `files` for its links.
     */
    protected void serve(String json) throws IOException {
        database = folder.newFile("database.json");
        files = folder.newFolder("files");
        server = new LocalDatabaseServer(0, database, files);
        System.setProperty("firebase.database.url", server.url());
        write(json);
    }

    protected void write(String json) throws IOException {
        Files.write(database.toPath(), json.replace("URL", server.url()).getBytes(StandardCharsets.UTF_8));
    }

    @After
    public void stopServer() {
        if (server != null) {
            server.close();
        }
    }

    /**
     * Runs the main looper until the condition holds, while reads and downloads finish in the
     * background.
     */
    protected static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    /**
     * Gives the background reads and downloads time to answer, and runs what they post.
     */
    protected static void settle() throws InterruptedException {
        Thread.sleep(300);
        shadowOf(getMainLooper()).idle();
    }

    /**
     * Stores a small PDF in the app's Downloads folder, where the app keeps the files it downloads.
     */
    protected static File stored(String name) throws IOException {
        File file = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), name);
        Files.write(file.toPath(), "%PDF-1.4\n".getBytes(StandardCharsets.UTF_8));
        return file;
    }

    /**
     * The texts of the view `id` in each row the list shows, top to bottom.
     */
    protected static List<String> rows(RecyclerView list, int id) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 4000);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            texts.add(((TextView) list.getChildAt(i).findViewById(id)).getText().toString());
        }
        return texts;
    }
}
