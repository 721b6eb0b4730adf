import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melretra.pastpapersalevel.Activities.MainActivity;
import com.melretra.pastpapersalevel.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;

import stubs.LocalDatabaseServer;

/**
 * The app's start (Robolectric is its host here): serves the sample data in stubs/data as the
 * cloud database on this machine, at port 9000 that its links name, launches MainActivity and,
 * once the subjects have arrived, prints the texts the screen shows.
 * Run from the project's root: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class StartApp {

    @Test
    public void start() throws Exception {
        try (LocalDatabaseServer server = new LocalDatabaseServer(9000, new File("stubs/data/database.json"), new File("stubs/data/files"))) {
            System.setProperty("firebase.database.url", server.url());
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            RecyclerView subjects = activity.findViewById(R.id.recyclerView);
            for (int i = 0; i < 200 && subjects.getAdapter().getItemCount() == 0; i++) {
                Thread.sleep(50);
                shadowOf(getMainLooper()).idle();
            }
            System.out.println("--- MainActivity shows:");
            print(activity.getWindow().getDecorView());
        }
    }

    private static void print(View view) {
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
