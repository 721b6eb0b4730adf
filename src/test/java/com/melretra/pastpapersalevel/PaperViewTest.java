/*
 * Robolectric tests of the paper list screen reached by tapping Physics on MainActivity, served
 * from PAPERS by AppTest's local server. They cover the newest-first order and row colours, text
 * search and the sort dialog, and downloading a paper or reusing its stored copy. They also cover
 * missing or failing links, the syllabus download and its reuse, the notes screen, and the report
 * and request emails. Downloads run in the background, so the tests wait with await or nextStarted
 * before checking which activity started.
 */
package com.melretra.pastpapersalevel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.melretra.pastpapersalevel.Activities.MainActivity;
import com.melretra.pastpapersalevel.Activities.PaperView;
import com.melretra.pastpapersalevel.Activities.PdfViewerActivity;
import com.melretra.pastpapersalevel.Activities.SyllabusViewerActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;

public class PaperViewTest extends AppTest {

    /**
     * One subject with three papers in mixed years; the 2020 paper has no downloadLink. "URL" is
     * replaced with the server's address when served.
     */
    private static final String PAPERS = "{'subjects':{'9702':{'name':'Physics'}},'details':{'9702':{"
            + "'0':{'paperNumber':1,'year':2019,'season':'Summer','variant':12,'downloadLink':'URL/9702_s19_qp_12.pdf'},"
            + "'1':{'paperNumber':4,'year':2021,'season':'Winter','variant':42,'downloadLink':'URL/9702_w21_qp_42.pdf'},"
            + "'2':{'paperNumber':5,'year':2020,'season':'Summer','variant':53}}},"
            + "'syllabus':{'9702':{'link':'URL/9702_syllabus.pdf'}}}";

    /**
     * Taps Physics on the main screen and opens the paper list that it starts.
     */
    private PaperView open() throws Exception {
        // Each call serves fresh data and starts a new MainActivity, so open is used once per
        // test.
        serve(PAPERS);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView subjects = main.findViewById(R.id.recyclerView);
        await(() -> subjects.getAdapter().getItemCount() == 1);
        // Lays out the subject list so child 0 exists to be clicked.
        rows(subjects, R.id.subjectNameText);
        subjects.getChildAt(0).performClick();
        // Starts PaperView with the exact intent MainActivity built, so its extras are the ones
        // the app sends.
        return show(shadowOf(main).getNextStartedActivity());
    }

    private static PaperView show(Intent intent) throws InterruptedException {
        PaperView activity = Robolectric.buildActivity(PaperView.class, intent).setup().get();
        // The adapter is set only after the papers are read, so its presence marks the list as
        // ready.
        await(() -> papers(activity).getAdapter() != null);
        return activity;
    }

    private static RecyclerView papers(PaperView activity) {
        return activity.findViewById(R.id.recyclerViewPapers);
    }

    private static Intent nextStarted(PaperView activity) throws InterruptedException {
        // Downloads finish in the background, so this waits for the start before taking it.
        await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void subjectOpensWithItsPapersNewestFirstInTheirColours() throws Exception {
        PaperView activity = open();
        assertEquals("Physics", ((TextView) activity.findViewById(R.id.SubjectName)).getText().toString());
        // The papers were served as 2019, 2021, 2020 and must show as 2021, 2020, 2019.
        assertEquals(Arrays.asList("2021", "2020", "2019"), rows(papers(activity), R.id.yearTextView));
        assertEquals(Arrays.asList("Variant 42", "Variant 53", "Variant 12"), rows(papers(activity), R.id.variantTextView));
        // For each row, in order: the variant badge tint, the variant text colour and the season
        // text colour. The Winter row uses seasonblue for its season text, while both Summer rows
        // use yellow.
        int[][] colours = {{R.color.red, R.color.white, R.color.seasonblue}, {R.color.material_seal, R.color.white, R.color.yellow},
                {R.color.yellow, R.color.black, R.color.yellow}};
        for (int row = 0; row < 3; row++) {
            TextView variant = papers(activity).getChildAt(row).findViewById(R.id.variantTextView);
            TextView season = papers(activity).getChildAt(row).findViewById(R.id.seasonTextView);
            assertEquals(activity.getColor(colours[row][0]), variant.getBackgroundTintList().getDefaultColor());
            assertEquals(activity.getColor(colours[row][1]), variant.getCurrentTextColor());
            assertEquals(activity.getColor(colours[row][2]), season.getCurrentTextColor());
        }
    }

    @Test
    public void searchFiltersPapersShowsNoResultsAndAppliesAnIncomingTerm() throws Exception {
        PaperView activity = open();
        EditText search = activity.findViewById(R.id.searchEditText);
        // Each search must leave one row: "WINTER" tests case, " 2019" tests the leading space,
        // "variant 53" matches the label text, and "5 2020" matches paper number and year
        // together.
        String[][] cases = {{"WINTER", "2021"}, {" 2019", "2019"}, {"variant 53", "2020"}, {"5 2020", "2020"}};
        for (String[] searched : cases) {
            search.setText(searched[0]);
            assertEquals(Collections.singletonList(searched[1]), rows(papers(activity), R.id.yearTextView));
        }
        // No paper matches "autumn", so the list is empty and the no-results layout shows until
        // the field is cleared.
        search.setText("autumn");
        assertTrue(rows(papers(activity), R.id.yearTextView).isEmpty());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.noResultsLayout).getVisibility());
        search.setText("");
        assertEquals(3, rows(papers(activity), R.id.yearTextView).size());
        assertEquals(View.GONE, activity.findViewById(R.id.noResultsLayout).getVisibility());

        // Copies the original intent with a "searchTerm" extra, so a new screen opens already
        // filtered to 2019.
        PaperView searched = show(new Intent(activity.getIntent()).putExtra("searchTerm", "2019"));
        assertEquals(Collections.singletonList("2019"), rows(papers(searched), R.id.yearTextView));
    }

    @Test
    public void sortDialogFiltersByItsTermAndCancelOnlyCloses() throws Exception {
        PaperView activity = open();
        activity.findViewById(R.id.sortIcon).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.year)).setText("2019");
        dialog.findViewById(R.id.sortButton).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(Collections.singletonList("2019"), rows(papers(activity), R.id.yearTextView));

        activity.findViewById(R.id.sortIcon).performClick();
        dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.year)).setText("2021");
        // Cancel closes the dialog but keeps the 2019 filter set before, so 2021 is not applied.
        dialog.findViewById(R.id.cancelButton).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(Collections.singletonList("2019"), rows(papers(activity), R.id.yearTextView));
    }

    @Test
    public void tappingAPaperDownloadsItOpensItAndMarksItsRow() throws Exception {
        PaperView activity = open();
        // Served under the link's last segment, which is the name the server is asked for.
        Files.write(new File(files, "9702_w21_qp_42.pdf").toPath(), "%PDF-1.4 Winter 2021".getBytes());
        rows(papers(activity), R.id.yearTextView);
        papers(activity).getChildAt(0).performClick();
        // Reads the adapter's private popup by reflection to check that a download is in progress.
        PopupWindow popup = ReflectionHelpers.getField(papers(activity).getAdapter(), "downloadPopupWindow");
        assertTrue(popup.isShowing());
        // A tap while the download runs is ignored.
        papers(activity).getChildAt(0).performClick();

        Intent viewer = nextStarted(activity);
        assertEquals(PdfViewerActivity.class.getName(), viewer.getComponent().getClassName());
        File paper = new File(viewer.getStringExtra("filePath"));
        // The stored name is built from subject, paper number, variant, season and year, not from
        // the link.
        assertEquals("Physics_4_Variant_42_Winter_2021.pdf", paper.getName());
        assertEquals("%PDF-1.4 Winter 2021", new String(Files.readAllBytes(paper.toPath())));
        assertFalse(popup.isShowing());
        // After waiting, no second viewer has started, which shows the ignored tap queued nothing.
        settle();
        assertNull(shadowOf(activity).getNextStartedActivity());

        rows(papers(activity), R.id.yearTextView);
        // Only the downloaded 2021 row shows the download mark; the 2019 row, never stored, does
        // not.
        assertEquals(View.VISIBLE, papers(activity).getChildAt(0).findViewById(R.id.downloadstatus).getVisibility());
        assertEquals(View.GONE, papers(activity).getChildAt(2).findViewById(R.id.downloadstatus).getVisibility());
    }

    @Test
    public void storedPaperOpensAtOnceAndMissingOrFailingLinksSayWhy() throws Exception {
        PaperView activity = open();
        // Writes the file under the name the app would give the 2019 paper, so it opens without
        // the server.
        File stored = stored("Physics_1_Variant_12_Summer_2019.pdf");
        rows(papers(activity), R.id.yearTextView);
        papers(activity).getChildAt(2).performClick();
        assertEquals(stored.getAbsolutePath(), shadowOf(activity).getNextStartedActivity().getStringExtra("filePath"));
        // Row 1 is the 2020 paper without a link.
        papers(activity).getChildAt(1).performClick();
        assertEquals("Download link not available", ShadowToast.getTextOfLatestToast());
        // The server has no file for the 2021 link in this test, so the download fails and nothing
        // opens.
        papers(activity).getChildAt(0).performClick();
        await(() -> "Download failed".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void syllabusDownloadsOnceOpensTheStoredCopyAndShares() throws Exception {
        PaperView activity = open();
        File served = new File(files, "9702_syllabus.pdf");
        // Served under the syllabus link's last segment; the local copy is named after the subject
        // instead.
        Files.write(served.toPath(), "%PDF-1.4 syllabus".getBytes());
        activity.findViewById(R.id.syllabus_view).performClick();
        Intent viewer = nextStarted(activity);
        assertEquals(SyllabusViewerActivity.class.getName(), viewer.getComponent().getClassName());
        File syllabus = new File(viewer.getStringExtra("filePath"));
        assertEquals("Physics_syllabus.pdf", syllabus.getName());
        assertEquals("%PDF-1.4 syllabus", new String(Files.readAllBytes(syllabus.toPath())));

        // With the served file deleted, the second tap can only open the stored copy.
        assertTrue(served.delete());
        activity.findViewById(R.id.syllabus_view).performClick();
        assertEquals(syllabus.getPath(), nextStarted(activity).getStringExtra("filePath"));
        // The viewer built from the first intent is passed to PdfScreensTest's check along with
        // the stored file.
        PdfScreensTest.assertSharesContentUri(Robolectric.buildActivity(SyllabusViewerActivity.class, viewer).setup().get(), syllabus);

        // With an empty database the syllabus link is gone, and the tap starts nothing even though
        // a stored copy exists.
        write("{}");
        activity.findViewById(R.id.syllabus_view).performClick();
        settle();
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void notesOpenWithTheirButton() throws Exception {
        PaperView activity = open();
        activity.findViewById(R.id.notes_view).performClick();
        // The notes screen is built from the intent the notes button started.
        NotesViewActivity notes = Robolectric.buildActivity(NotesViewActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        FloatingActionButton button = notes.findViewById(R.id.floatingActionButton);
        assertEquals(notes.getColor(R.color.purple), button.getBackgroundTintList().getDefaultColor());
    }

    @Test
    public void reportAndRequestStartEmailsAboutTheSubject() throws Exception {
        PaperView activity = open();
        // The report email's text names the subject and leaves the problem for the user to fill
        // in.
        activity.findViewById(R.id.reportButton).performClick();
        Intent report = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, report.getAction());
        assertEquals("Subject: Physics\n\nProblem: ", report.getStringExtra(Intent.EXTRA_TEXT));

        ((EditText) activity.findViewById(R.id.searchEditText)).setText("2023 winter ");
        activity.findViewById(R.id.requestPaper).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps a mailto: intent whose text carries the subject and the current search
        // text.
        Intent request = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("mailto:", request.getDataString());
        assertEquals("Subject: Physics\n\nRequest: 2023 winter", request.getStringExtra(Intent.EXTRA_TEXT));
    }
}
