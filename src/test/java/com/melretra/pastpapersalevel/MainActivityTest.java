/*
 * Robolectric tests that drive MainActivity against AppTest's local database server. They cover
 * listing and searching subjects, favourites kept in the "Favorites" preferences across a restart,
 * pull-to-refresh, the offline dialog and read errors, the definition card, and the result coming
 * back from Settings. Most tests serve SUBJECTS, then wait with await until the background read
 * fills the list before asserting. rows lays the list out so its child views exist before they are
 * read.
 */
package com.melretra.pastpapersalevel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.melretra.pastpapersalevel.Activities.Dialogs.NoInternetDialog;
import com.melretra.pastpapersalevel.Activities.MainActivity;
import com.melretra.pastpapersalevel.Activities.Settings;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Scanner;
import java.util.Set;

public class MainActivityTest extends AppTest {

    /**
     * Three subjects keyed by their names; single quotes are accepted by serve.
     */
    private static final String SUBJECTS = "{'subjects':{'Physics':{'name':'Physics'},'Chemistry':{'name':'Chemistry'},'Mathematics':{'name':'Mathematics'}}}";

    private static RecyclerView subjects(MainActivity activity) {
        return activity.findViewById(R.id.recyclerView);
    }

    /**
     * setup runs the activity through create, start and resume, but the subjects arrive in the
     * background, so the list is polled until it has at least one item.
     */
    private static MainActivity start() throws InterruptedException {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        await(() -> subjects(activity).getAdapter().getItemCount() > 0);
        return activity;
    }

    /**
     * Reads the app's real preferences, so values written by one activity are visible to a later
     * one in the same test.
     */
    private static SharedPreferences preferences(String name) {
        return RuntimeEnvironment.getApplication().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    /**
     * Pulls to refresh, as the swipe gesture does.
     */
    private static void pull(MainActivity activity) {
        // Calls the listener held in SwipeRefreshLayout's private "mListener" field, so this
        // helper depends on that androidx field name.
        SwipeRefreshLayout swipe = activity.findViewById(R.id.swipeRefreshLayout);
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(swipe, "mListener").onRefresh();
    }

    @Test
    public void listsTheSubjectsOfTheDatabase() throws Exception {
        serve(SUBJECTS);
        MainActivity activity = start();
        // Compared as sets, because this test does not fix the order in which the database returns
        // the subjects.
        assertEquals(new HashSet<>(Arrays.asList("Physics", "Chemistry", "Mathematics")),
                new HashSet<>(rows(subjects(activity), R.id.subjectNameText)));
    }

    @Test
    public void searchShowsOnlyMatchingSubjectsInAnyCase() throws Exception {
        serve(SUBJECTS);
        MainActivity activity = start();
        EditText search = activity.findViewById(R.id.searchEditText);
        // " MIS " has spaces and upper case yet matches only Chemistry ("cheMIStry"), so the
        // search must be trimmed and case-insensitive.
        search.setText(" MIS ");
        assertEquals(Collections.singletonList("Chemistry"), rows(subjects(activity), R.id.subjectNameText));
        // Clearing the field brings back all three subjects.
        search.setText("");
        assertEquals(3, rows(subjects(activity), R.id.subjectNameText).size());
    }

    @Test
    public void favouriteMovesToTheTopAndIsKeptAcrossARestart() throws Exception {
        serve(SUBJECTS);
        MainActivity activity = start();
        // The third row is favourited, so the move to the top is visible and not a row that was
        // already first.
        String last = rows(subjects(activity), R.id.subjectNameText).get(2);
        subjects(activity).getChildAt(2).findViewById(R.id.fav_unfav).performClick();
        assertEquals(last, rows(subjects(activity), R.id.subjectNameText).get(0));
        assertTrue(preferences("Favorites").getBoolean(last, false));

        // A second activity reads the stored "Favorites" entry and must again put that subject
        // first with the filled heart.
        MainActivity restarted = start();
        assertEquals(last, rows(subjects(restarted), R.id.subjectNameText).get(0));
        ImageButton heart = subjects(restarted).getChildAt(0).findViewById(R.id.fav_unfav);
        // The shadow reports which drawable resource the background was created from.
        assertEquals(R.drawable.round_favorite_filled_24, shadowOf(heart.getBackground()).getCreatedFromResId());
        heart.performClick();
        assertFalse(preferences("Favorites").getBoolean(last, true));
        // The row is looked up again because unfavouriting may move the subject away from the top.
        int row = rows(subjects(restarted), R.id.subjectNameText).indexOf(last);
        heart = subjects(restarted).getChildAt(row).findViewById(R.id.fav_unfav);
        assertEquals(R.drawable.round_favorite_border_24, shadowOf(heart.getBackground()).getCreatedFromResId());

        // A favourite made while the search hides the others keeps theirs.
        EditText search = restarted.findViewById(R.id.searchEditText);
        for (String subject : new String[]{"Chemistry", "Physics"}) {
            search.setText(subject);
            // Lays out the filtered list so child 0 is the only matching subject before its heart
            // is clicked.
            rows(subjects(restarted), R.id.subjectNameText);
            subjects(restarted).getChildAt(0).findViewById(R.id.fav_unfav).performClick();
        }
        assertTrue(preferences("Favorites").getBoolean("Chemistry", false));
    }

    @Test
    public void pullingToRefreshShowsSubjectsChangedOnTheServer() throws Exception {
        serve(SUBJECTS);
        MainActivity activity = start();
        // Rewrites the served file while the server runs, so only a fresh read can show Biology.
        write("{'subjects':{'Biology':{'name':'Biology'}}}");
        pull(activity);
        // Waits for exactly one row, Biology, which shows the old subjects were replaced rather
        // than added to.
        await(() -> rows(subjects(activity), R.id.subjectNameText).equals(Collections.singletonList("Biology")));
        assertFalse(((SwipeRefreshLayout) activity.findViewById(R.id.swipeRefreshLayout)).isRefreshing());
    }

    @Test
    public void noNetworkOrAnUnreadableDatabaseShowsTheNoInternetDialog() throws Exception {
        serve(SUBJECTS);
        // Removing the active network before the activity starts makes MainActivity find no
        // connection.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Dialog offline = ShadowDialog.getLatestDialog();
        assertTrue(offline instanceof NoInternetDialog && offline.isShowing());
        // After waiting, the list is still empty, so no subjects were shown while offline.
        settle();
        assertEquals(0, subjects(activity).getAdapter().getItemCount());
        // The dialog's refresh button closes it and loads the three subjects once the network
        // check is no longer blocked.
        offline.findViewById(R.id.refreshbutton).performClick();
        assertFalse(offline.isShowing());
        await(() -> subjects(activity).getAdapter().getItemCount() == 3);

        // "{" is not valid JSON, so the next read fails.
        write("{");
        pull(activity);
        await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Error reading subjects: "));
        // A new NoInternetDialog must appear; the one closed earlier is not reused.
        assertNotSame(offline, ShadowDialog.getLatestDialog());
        assertTrue(ShadowDialog.getLatestDialog() instanceof NoInternetDialog && ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void definitionCardShowsAnEntryTintedByItsSubjectUnlessDisabled() throws Exception {
        // The \A delimiter makes next() return the whole raw resource as one string.
        JSONArray entries = new JSONArray(new Scanner(RuntimeEnvironment.getApplication().getResources()
                .openRawResource(R.raw.definitions_database)).useDelimiter("\\A").next());
        Set<String> definitions = new HashSet<>();
        for (int i = 0; i < entries.length(); i++) {
            JSONObject entry = entries.getJSONObject(i);
            // Each entry is kept as "subject|title|body", so a shown card must match one entry on
            // all three texts together.
            definitions.add(entry.getString("subject") + "|" + entry.getString("title") + "|" + entry.getString("body"));
        }
        Map<String, Integer> tints = Map.of("Physics", R.color.purple, "Chemistry", R.color.green,
                "Mathematics", R.color.material_yellow, "Computer Science", R.color.blue, "Biology", R.color.red);
        Set<String> seen = new HashSet<>();
        // Builds up to 200 fresh activities until all five subjects have appeared, since the entry
        // shown can differ between launches.
        for (int i = 0; i < 200 && seen.size() < tints.size(); i++) {
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            String subject = ((TextView) activity.findViewById(R.id.formulaeHeading)).getText().toString();
            assertTrue(definitions.contains(subject + "|" + ((TextView) activity.findViewById(R.id.formulaeTitle)).getText()
                    + "|" + ((TextView) activity.findViewById(R.id.formulaeBody)).getText()));
            // The card's background tint must be the colour mapped to the shown subject, for
            // example green for Chemistry.
            assertEquals(activity.getColor(tints.get(subject)),
                    activity.findViewById(R.id.definitionDisplay).getBackgroundTintList().getDefaultColor());
            seen.add(subject);
        }
        assertEquals(tints.keySet(), seen);

        // commit writes synchronously, so the activity built next already reads false and hides
        // the card.
        preferences("Settings_Preferences").edit().putBoolean("definitionEnabled", false).commit();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(View.GONE, activity.findViewById(R.id.definitionDisplay).getVisibility());
    }

    @Test
    public void settingsResultHidesAndShowsTheDefinitionCard() throws Exception {
        serve(SUBJECTS);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs twice, hiding then showing, so both values of the result are checked against the
        // card's visibility.
        for (boolean show : new boolean[]{false, true}) {
            activity.findViewById(R.id.imageButton).performClick();
            // Takes the intent MainActivity started for a result, so the Settings screen gets the
            // same request.
            Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
            ActivityController<Settings> settings = Robolectric.buildActivity(Settings.class, request).setup();
            ((CompoundButton) settings.get().findViewById(R.id.showdefinition_switch)).setChecked(show);
            // The back icon closes Settings with the result set by the switch.
            settings.get().findViewById(R.id.backicon).performClick();
            // Hands Settings' result code and intent back to MainActivity as if the system had
            // delivered them.
            shadowOf(activity).receiveResult(request, shadowOf(settings.get()).getResultCode(), shadowOf(settings.get()).getResultIntent());
            assertEquals(show ? View.VISIBLE : View.GONE, activity.findViewById(R.id.definitionDisplay).getVisibility());
        }
    }
}
