package com.melretra.pastpapersalevel;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.github.barteksc.pdfviewer.listener.Callbacks;
import com.melretra.pastpapersalevel.Activities.MarkschemePdfActivity;
import com.melretra.pastpapersalevel.Activities.SyllabusViewerActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.Arrays;

public class PdfScreensTest extends AppTest {

    /**
     * Opens the screen on the file and lets the PDF view take its size, which starts its load.
     */
    private static <T extends Activity> ActivityController<T> show(Class<T> type, File file) {
        ActivityController<T> controller = Robolectric.buildActivity(type, new Intent()
                .putExtra("filePath", file.getPath()).putExtra("markschemeFileName", file.getName())).setup();
        shadowOf(getMainLooper()).idle();
        return controller;
    }

    private static boolean nightMode(Activity activity) {
        return ReflectionHelpers.getField(activity.findViewById(R.id.pdfView), "nightMode");
    }

    private static boolean savedNightMode() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("Settings_Preferences", Context.MODE_PRIVATE)
                .getBoolean("darkModeEnabled", true);
    }

    /**
     * Taps the screen's share button and checks that the chooser gets the file as a content URI of
     * the app's file provider.
     */
    static void assertSharesContentUri(Activity activity, File file) {
        activity.findViewById(R.id.shareButton).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Uri uri = chooser.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content://com.melretra.pastpapersalevel.fileprovider/downloads/" + file.getName(), uri.toString());
    }

    @Test
    public void nightModeTogglesAreSavedAndShownAsChosen() throws Exception {
        File file = stored("9702_s19_ms_12.pdf");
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
    public void pageChangesShowInTheTitleAndTheSyllabusKeepsItsPage() throws Exception {
        // The PDF never decodes here, so its failed load can't reset the view's listeners.
        ShadowPausedAsyncTask.overrideExecutor(task -> { });
        File file = stored("9702_s19_ms_12.pdf");
        ActivityController<SyllabusViewerActivity> syllabus = show(SyllabusViewerActivity.class, file);
        for (Activity activity : new Activity[]{show(MarkschemePdfActivity.class, file).get(), syllabus.get()}) {
            Callbacks callbacks = ReflectionHelpers.getField(activity.findViewById(R.id.pdfView), "callbacks");
            callbacks.callOnPageChange(2, 5);
            assertEquals("Page 3 of 5", activity.getTitle().toString());
        }
        Bundle state = new Bundle();
        syllabus.saveInstanceState(state);
        assertEquals(2, state.getInt("currentPage"));
    }

    @Test
    public void markschemeSharesItsPdf() throws Exception {
        File file = stored("9702_s19_ms_12.pdf");
        assertSharesContentUri(show(MarkschemePdfActivity.class, file).get(), file);
    }
}
