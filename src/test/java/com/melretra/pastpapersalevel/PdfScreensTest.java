/*
 * Robolectric tests of the app's PDF screens: the mark scheme and syllabus viewers, the paper
 * viewer that fetches a mark scheme or grade threshold, and the print path. The show helper opens
 * a screen on a stored file and runs the main looper so the PDF view starts loading. Most checks
 * read the PDF view's private fields by reflection, because the real PDF never decodes here. The
 * sharing and printing checks are helpers so that each screen kind can go through the same steps.
 * Printing swaps the system print service for a proxy that records the job and returns its
 * adapter.
 */
package com.melretra.pastpapersalevel;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.print.IPrintManager;
import android.print.PageRange;
import android.print.PrintDocumentAdapter;
import android.print.PrintDocumentInfo;
import android.print.PrintManager;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.github.barteksc.pdfviewer.listener.Callbacks;
import com.melretra.pastpapersalevel.Activities.MarkschemePdfActivity;
import com.melretra.pastpapersalevel.Activities.PdfViewerActivity;
import com.melretra.pastpapersalevel.Activities.SyllabusViewerActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class PdfScreensTest extends AppTest {

    /**
     * Opens the screen on the file and lets the PDF view take its size, which starts its load.
     */
    private static <T extends Activity> ActivityController<T> show(Class<T> type, File file) {
        // The intent carries both the full path and the bare file name, e.g. 9702_s19_ms_12.pdf.
        // setup() takes the activity through create, start and resume before the looper is idled.
        ActivityController<T> controller = Robolectric.buildActivity(type, new Intent()
                .putExtra("filePath", file.getPath()).putExtra("markschemeFileName", file.getName())).setup();
        shadowOf(getMainLooper()).idle();
        return controller;
    }

    private static boolean nightMode(Activity activity) {
        // Reads the flag the PDF view itself renders with, not any copy kept by the activity, so a
        // screen that saves the setting but leaves the view unchanged still fails.
        return ReflectionHelpers.getField(activity.findViewById(R.id.pdfView), "nightMode");
    }

    private static boolean savedNightMode() {
        // A missing key reads as true, the same night-mode default that the first screen in the
        // night-mode test is expected to open with.
        return RuntimeEnvironment.getApplication().getSharedPreferences("Settings_Preferences", Context.MODE_PRIVATE)
                .getBoolean("darkModeEnabled", true);
    }

    /**
     * Taps the screen's share button and checks that the chooser gets the file as a content URI of
     * the app's file provider.
     */
    static void assertSharesContentUri(Activity activity, File file) {
        // FileProvider keeps its roots in a static cache, while each test has its own files folder.
        ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
        activity.findViewById(R.id.shareButton).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the share intent in EXTRA_INTENT, so the stream URI is read from that
        // inner intent.
        Uri uri = chooser.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getParcelableExtra(Intent.EXTRA_STREAM);
        // The path part "downloads" is the provider's name for the folder holding the file, so the
        // file must lie under that root.
        assertEquals("content://com.melretra.pastpapersalevel.fileprovider/downloads/" + file.getName(), uri.toString());
    }

    @Test
    public void nightModeTogglesAreSavedAndShownAsChosen() throws Exception {
        File file = stored("9702_s19_ms_12.pdf");
        // night carries across both screens. Three clicks on the mark scheme leave it false (true,
        // false, true, false), so the syllabus screen must open in day mode, which shows that it
        // reads the saved setting.
        boolean night = true;
        for (Class<? extends Activity> type : Arrays.asList(MarkschemePdfActivity.class, SyllabusViewerActivity.class)) {
            Activity activity = show(type, file).get();
            assertEquals(night, nightMode(activity));
            for (int i = 0; i < 3; i++) {
                activity.findViewById(R.id.light_dark_mode).performClick();
                night = !night;
                assertEquals(night, savedNightMode());
                assertEquals(night, nightMode(activity));
            }
        }
    }

    @Test
    public void pdfsOpenOnTheFirstPageAndKeepTheShownPage() throws Exception {
        // The PDF never decodes here, so its failed load can't reset the view's listeners.
        ShadowPausedAsyncTask.overrideExecutor(task -> { });
        File file = stored("9702_s19_ms_12.pdf");
        for (Class<? extends Activity> type : Arrays.asList(MarkschemePdfActivity.class, SyllabusViewerActivity.class)) {
            ActivityController<? extends Activity> screen = show(type, file);
            Object pdfView = screen.get().findViewById(R.id.pdfView);
            assertEquals(0, (int) ReflectionHelpers.getField(pdfView, "defaultPage"));
            // Page indexes are zero-based. Page 2 of 5 is titled "Page 3 of 5", but it is saved as
            // 2.
            ReflectionHelpers.<Callbacks>getField(pdfView, "callbacks").callOnPageChange(2, 5);
            assertEquals("Page 3 of 5", screen.get().getTitle().toString());
            Bundle state = new Bundle();
            // Runs the activity's onSaveInstanceState into the bundle, which is what a rotation
            // would keep.
            screen.saveInstanceState(state);
            assertEquals(2, state.getInt("currentPage"));
        }
    }

    @Test
    public void markschemeSharesItsPdf() throws Exception {
        File file = stored("9702_s19_ms_12.pdf");
        assertSharesContentUri(show(MarkschemePdfActivity.class, file).get(), file);
    }

    @Test
    public void paperViewerDownloadsTheMarkschemeAndThresholdAndOpensThem() throws Exception {
        serve("{}");
        File paper = stored("Physics_1_Variant_12_Summer_2019.pdf");
        // From the question paper link 9702_s19_qp_12.pdf, the viewer is expected to derive
        // 9702_s19_ms_12.pdf for the mark scheme and 9702_s19_gt.pdf for the threshold, which has
        // no variant. Both are fetched from the same folder URL.
        PdfViewerActivity viewer = Robolectric.buildActivity(PdfViewerActivity.class, new Intent().putExtra("filePath", paper.getPath())
                .putExtra("paperNumber", "1").putExtra("downloadLink", server.url() + "/9702_s19_qp_12.pdf")).setup().get();
        int[] buttons = {R.id.markschemeButton, R.id.gradethreshold};
        String[][] expected = {{"markschemeFileName", "9702_s19_ms_12.pdf"}, {"thresholdFileName", "9702_s19_gt.pdf"}};
        for (int i = 0; i < 2; i++) {
            // Each file's content is its own name, so the bytes of the opened file can be checked
            // against it.
            Files.write(new File(files, expected[i][1]).toPath(), expected[i][1].getBytes());
            viewer.findViewById(buttons[i]).performClick();
            // The next screen opens only after the download's completion callback runs, which does
            // not happen during the click, so the test polls for it.
            await(() -> shadowOf(viewer).peekNextStartedActivity() != null);
            Intent opened = shadowOf(viewer).getNextStartedActivity();
            assertEquals(MarkschemePdfActivity.class.getName(), opened.getComponent().getClassName());
            assertEquals(expected[i][1], opened.getStringExtra(expected[i][0]));
            assertEquals(server.url() + "/" + expected[i][1], opened.getStringExtra("downloadLink"));
            assertFalse(opened.getBooleanExtra("isDownloaded", true));
            assertEquals(expected[i][1], new String(Files.readAllBytes(Paths.get(opened.getStringExtra("filePath")))));
        }
        // The mark scheme is now stored, so a second click opens it straight away, with
        // isDownloaded true and no wait.
        viewer.findViewById(R.id.markschemeButton).performClick();
        Intent stored = shadowOf(viewer).getNextStartedActivity();
        assertTrue(stored.getBooleanExtra("isDownloaded", false));

        MarkschemePdfActivity markscheme = Robolectric.buildActivity(MarkschemePdfActivity.class, stored).setup().get();
        // The paperNumber label shows the file name taken from the intent extras.
        assertEquals("9702_s19_ms_12.pdf", ((TextView) markscheme.findViewById(R.id.paperNumber)).getText().toString());
        markscheme.findViewById(R.id.paperbutton).performClick();
        // The paper button closes this screen, which returns to the paper viewer.
        assertTrue(markscheme.isFinishing());
    }

    @Test
    public void missingFileClosesTheMarkschemeWithTheErrorToast() {
        // The file does not exist, so the screen must close itself during setup and toast the
        // error.
        MarkschemePdfActivity activity = show(MarkschemePdfActivity.class, new File(folder.getRoot(), "missing.pdf")).get();
        assertTrue(activity.isFinishing());
        assertTrue(ShadowToast.getTextOfLatestToast().contains("PDF file not found"));
    }

    @Test
    public void printHandsThePdfToThePrintManagerUnderItsFileName() throws Exception {
        File markscheme = stored("9702_s19_ms_12.pdf");
        File threshold = stored("9702_s19_gt.pdf");
        // The threshold opens as the app opens it: through the paper screen's button.
        PdfViewerActivity viewer = Robolectric.buildActivity(PdfViewerActivity.class, new Intent()
                .putExtra("filePath", stored("Physics_1_Variant_12_Summer_2019.pdf").getPath())
                .putExtra("downloadLink", "http://localhost/9702_s19_qp_12.pdf")).setup().get();
        // The threshold file is already stored, so the click opens its screen at once. The opened
        // intent carries thresholdFileName, not the markschemeFileName that show() sets.
        viewer.findViewById(R.id.gradethreshold).performClick();
        Activity thresholdScreen = Robolectric.buildActivity(MarkschemePdfActivity.class,
                shadowOf(viewer).getNextStartedActivity()).setup().get();
        // Idles the looper as show() does, so this screen's PDF view also takes its size.
        shadowOf(getMainLooper()).idle();
        assertEquals("9702_s19_gt.pdf", ((TextView) thresholdScreen.findViewById(R.id.paperNumber)).getText().toString());
        Activity[] screens = {show(MarkschemePdfActivity.class, markscheme).get(), thresholdScreen};
        File[] files = {markscheme, threshold};
        for (int i = 0; i < 2; i++) {
            assertPrints(screens[i], files[i]);
        }
    }

    private void assertPrints(Activity activity, File file) throws Exception {
        // Robolectric has no print service: stand in for it, and for the activity the real one knows.
        PrintManager printManager = (PrintManager) activity.getSystemService(Context.PRINT_SERVICE);
        List<Object[]> printed = new ArrayList<>();
        ReflectionHelpers.setField(printManager, "mContext", activity);
        // Every call to the proxy returns null, and only print calls are recorded. mContext is set
        // so the manager works with this activity.
        ReflectionHelpers.setField(printManager, "mService", Proxy.newProxyInstance(IPrintManager.class.getClassLoader(),
                new Class<?>[]{IPrintManager.class}, (proxy, method, args) -> {
                    if (method.getName().equals("print")) {
                        printed.add(args);
                    }
                    return null;
                }));
        activity.findViewById(R.id.printButton).performClick();
        // Argument 1 of print wraps the app's adapter in its mDocumentAdapter field. If the button
        // never reached print, get(0) throws.
        PrintDocumentAdapter adapter = ReflectionHelpers.getField(printed.get(0)[1], "mDocumentAdapter");

        PrintDocumentInfo[] info = new PrintDocumentInfo[1];
        // The adapter must report back within the call, since info[0] is read right after it. The
        // old and new attributes and the extras are passed as null.
        adapter.onLayout(null, null, new CancellationSignal(), new PrintDocumentAdapter.LayoutResultCallback() {
            @Override
            public void onLayoutFinished(PrintDocumentInfo layoutInfo, boolean changed) {
                info[0] = layoutInfo;
            }
        }, null);
        // The print job's document name must be the file name, for the threshold as well as the
        // mark scheme.
        assertEquals(file.getName(), info[0].getName());

        File out = folder.newFile("printed_" + file.getName());
        PageRange[][] written = new PageRange[1][];
        // Asks for all pages into a fresh file in the test's temporary folder.
        adapter.onWrite(new PageRange[]{PageRange.ALL_PAGES}, ParcelFileDescriptor.open(out, ParcelFileDescriptor.MODE_WRITE_ONLY),
                new CancellationSignal(), new PrintDocumentAdapter.WriteResultCallback() {
                    @Override
                    public void onWriteFinished(PageRange[] pages) {
                        written[0] = pages;
                    }
                });
        assertEquals(PageRange.ALL_PAGES, written[0][0]);
        // The adapter must copy the PDF byte for byte. The contents are compared as strings.
        assertEquals(new String(Files.readAllBytes(file.toPath())), new String(Files.readAllBytes(out.toPath())));
    }
}
