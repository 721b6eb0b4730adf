package com.melretra.pastpapersalevel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;

import androidx.recyclerview.widget.RecyclerView;

import com.melretra.pastpapersalevel.Activities.PaperView;
import com.melretra.pastpapersalevel.Activities.PdfViewerActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;

public class PaperViewTest extends AppTest {

    private static final String PAPERS = "{'details':{'9702':{"
            + "'0':{'paperNumber':1,'year':2019,'season':'Summer','variant':12,'downloadLink':'URL/9702_s19_qp_12.pdf'},"
            + "'1':{'paperNumber':4,'year':2021,'season':'Winter','variant':42,'downloadLink':'URL/9702_w21_qp_42.pdf'},"
            + "'2':{'paperNumber':2,'year':2020,'season':'Summer','variant':22}}},"
            + "'syllabus':{'9702':{'link':'URL/9702_syllabus.pdf'}}}";

    private PaperView open() throws Exception {
        serve(PAPERS);
        PaperView activity = Robolectric.buildActivity(PaperView.class,
                new Intent().putExtra("subjectName", "Physics").putExtra("subjectKey", "9702")).setup().get();
        await(() -> papers(activity).getAdapter() != null);
        return activity;
    }

    private static RecyclerView papers(PaperView activity) {
        return activity.findViewById(R.id.recyclerViewPapers);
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
        dialog.findViewById(R.id.cancelButton).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(Collections.singletonList("2019"), rows(papers(activity), R.id.yearTextView));
    }

    @Test
    public void tappingAPaperDownloadsItOpensItAndMarksItsRow() throws Exception {
        PaperView activity = open();
        Files.write(new File(files, "9702_w21_qp_42.pdf").toPath(), "%PDF-1.4 Winter 2021".getBytes());
        assertEquals(Arrays.asList("2021", "2020", "2019"), rows(papers(activity), R.id.yearTextView));
        papers(activity).getChildAt(0).performClick();
        PopupWindow popup = ReflectionHelpers.getField(papers(activity).getAdapter(), "downloadPopupWindow");
        assertTrue(popup.isShowing());

        await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent viewer = shadowOf(activity).getNextStartedActivity();
        assertEquals(PdfViewerActivity.class.getName(), viewer.getComponent().getClassName());
        File paper = new File(viewer.getStringExtra("filePath"));
        assertEquals("Physics_4_Variant_42_Winter_2021.pdf", paper.getName());
        assertEquals("%PDF-1.4 Winter 2021", new String(Files.readAllBytes(paper.toPath())));
        assertFalse(popup.isShowing());

        rows(papers(activity), R.id.yearTextView);
        assertEquals(View.VISIBLE, papers(activity).getChildAt(0).findViewById(R.id.downloadstatus).getVisibility());
        assertEquals(View.GONE, papers(activity).getChildAt(2).findViewById(R.id.downloadstatus).getVisibility());
    }
}
