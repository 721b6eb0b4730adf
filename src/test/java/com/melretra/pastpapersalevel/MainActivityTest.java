package com.melretra.pastpapersalevel;

import static org.junit.Assert.assertEquals;

import androidx.recyclerview.widget.RecyclerView;

import com.melretra.pastpapersalevel.Activities.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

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
}
