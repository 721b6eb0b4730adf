/*
 * Robolectric tests of the settings switches, of which layout each plain screen shows, and of the
 * auto-fit text size helper. Settings are read and written in the "Settings_Preferences" shared
 * preferences. Layouts are compared by a small signature of their root view instead of the full
 * tree.
 */
package com.melretra.pastpapersalevel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.melretra.pastpapersalevel.Activities.Settings;
import com.melretra.pastpapersalevel.Fragments.Search_bar;
import com.melretra.pastpapersalevel.Fragments.subject_name_item;
import com.melretra.pastpapersalevel.Utils.TextSizeUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.Map;

public class ScreensTest extends AppTest {

    @Test
    public void settingsShowsAndStoresBothSwitches() {
        SharedPreferences preferences = RuntimeEnvironment.getApplication().getSharedPreferences("Settings_Preferences", Context.MODE_PRIVATE);
        // Dark mode is stored as off, while definitionEnabled is left unset, so the definition
        // switch shows its default, which is on.
        preferences.edit().putBoolean("darkModeEnabled", false).commit();
        Settings settings = Robolectric.buildActivity(Settings.class).setup().get();
        CompoundButton darkMode = settings.findViewById(R.id.darkmode_switch);
        CompoundButton definition = settings.findViewById(R.id.showdefinition_switch);
        assertFalse(darkMode.isChecked());
        assertTrue(definition.isChecked());
        darkMode.performClick();
        definition.performClick();
        // Each click must toggle its switch and write the new value at once.
        assertTrue(preferences.getBoolean("darkModeEnabled", false));
        assertFalse(preferences.getBoolean("definitionEnabled", true));
    }

    /**
     * A layout's root, told apart by its type, id, and children or hint.
     */
    private static String signature(View root) {
        // For example, a root LinearLayout with no id and three children gives the class name,
        // then -1, then 3. A root that is not a group is read as a TextView, by its hint.
        return root.getClass().getName() + root.getId()
                + (root instanceof ViewGroup ? ((ViewGroup) root).getChildCount() : ((TextView) root).getHint());
    }

    @Test
    public void layoutScreensOpenWithTheirLayouts() {
        // Map.of gives no fixed order. Each screen is built fresh, so the order does not matter.
        Map<Class<? extends Activity>, Integer> screens = Map.of(PapersItem.class, R.layout.activity_papers_item,
                SearchBarPapers.class, R.layout.activity_search_bar_papers, welcome_page.class, R.layout.activity_welcome_page,
                Search_bar.class, R.layout.activity_search_bar_main_menu, subject_name_item.class, R.layout.activity_subject_name_item);
        for (Map.Entry<Class<? extends Activity>, Integer> screen : screens.entrySet()) {
            Activity activity = Robolectric.buildActivity(screen.getKey()).setup().get();
            // The first child of the content frame is the root that setContentView inflated.
            View shown = ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
            assertEquals(signature(activity.getLayoutInflater().inflate(screen.getValue(), null)), signature(shown));
        }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void autoFitShrinksOverflowingTextInProportionAndKeepsTextThatFits() {
        TextView view = new TextView(RuntimeEnvironment.getApplication());
        view.setTextSize(TypedValue.COMPLEX_UNIT_PX, 40);
        view.setPadding(10, 0, 10, 0);
        // The width is 220 and the padding is 10 on each side, so 200 px is left for text. "Hi" at
        // 40 px fits, so the size stays 40.
        view.layout(0, 0, 220, 100);
        assertEquals(40, TextSizeUtils.getAutoFitTextSize(view, "Hi"), 0);

        String text = "A rather long definition title";
        Paint paint = new Paint();
        paint.setTextSize(40);
        Rect bounds = new Rect();
        paint.getTextBounds(text, 0, text.length(), bounds);
        assertTrue(bounds.width() > 200);
        // Text wider than the room is scaled by room over width. For instance, if it measured 400
        // px, the result would be 40 × 200 / 400 = 20 px.
        assertEquals(40f * 200 / bounds.width(), TextSizeUtils.getAutoFitTextSize(view, text), 0.01);
    }
}
