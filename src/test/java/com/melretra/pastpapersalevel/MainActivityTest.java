package com.melretra.pastpapersalevel;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.CompoundButton;

import androidx.recyclerview.widget.RecyclerView;

import com.melretra.pastpapersalevel.Activities.MainActivity;
import com.melretra.pastpapersalevel.Activities.Settings;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;
import java.util.HashSet;

public class MainActivityTest extends AppTest {

    private static final String SUBJECTS = "{'subjects':{'9702':{'name':'Physics'},'9701':{'name':'Chemistry'},'9709':{'name':'Mathematics'}}}";

    private RecyclerView subjects(MainActivity activity) {
        return activity.findViewById(R.id.recyclerView);
    }

    @Test
    public void listsTheSubjectsOfTheDatabase() throws Exception {
        serve(SUBJECTS);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        await(() -> subjects(activity).getAdapter().getItemCount() == 3);
        assertEquals(new HashSet<>(Arrays.asList("Physics", "Chemistry", "Mathematics")),
                new HashSet<>(rows(subjects(activity), R.id.subjectNameText)));
    }

    @Test
    public void settingsResultHidesAndShowsTheDefinitionCard() throws Exception {
        serve(SUBJECTS);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        for (boolean show : new boolean[]{false, true}) {
            activity.findViewById(R.id.imageButton).performClick();
            Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
            ActivityController<Settings> settings = Robolectric.buildActivity(Settings.class, request).setup();
            ((CompoundButton) settings.get().findViewById(R.id.showdefinition_switch)).setChecked(show);
            settings.get().findViewById(R.id.backicon).performClick();
            shadowOf(activity).receiveResult(request, shadowOf(settings.get()).getResultCode(), shadowOf(settings.get()).getResultIntent());
            assertEquals(show ? View.VISIBLE : View.GONE, activity.findViewById(R.id.definitionDisplay).getVisibility());
        }
    }
}
