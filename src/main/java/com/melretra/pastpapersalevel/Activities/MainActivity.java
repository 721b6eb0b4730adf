/*
 * Shows a searchable list of subjects read from the Firebase "subjects" node, with a card that
 * shows one random definition loaded from a bundled JSON resource. onCreate checks connectivity
 * and either starts the Firebase listener or shows a no-internet dialog whose retry calls
 * refreshData. Each data update refills subjectMap, which always holds every subject. filterData
 * and createFilteredSubjectMap then build the subset that matches searchText and hand it to the
 * adapter. The search bar reruns the same filter on each keystroke, and the Settings result shows
 * or hides the definition card.
 */
package com.melretra.pastpapersalevel.Activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.splashscreen.SplashScreen;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.melretra.pastpapersalevel.Activities.Dialogs.NoInternetDialog;
import com.melretra.pastpapersalevel.Adapter.DefinitionModel;
import com.melretra.pastpapersalevel.Adapter.SubjectAdapter;
import com.melretra.pastpapersalevel.R;
import com.google.firebase.FirebaseApp;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.jude.easyrecyclerview.EasyRecyclerView;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity implements NoInternetDialog.RefreshCallback {

    private SharedPreferences sharedPreferences;
    private static final String PREF_NAME = "Favorites";
    private SubjectAdapter adapter;
    private Map<String, Map<String, Object>> subjectMap;
    private SwipeRefreshLayout swipeRefreshLayout;
    private DatabaseReference subjectsRef;
    private static final int SETTINGS_REQUEST_CODE = 1;
    private String searchText = "";
    private ValueEventListener valueEventListener;
    private List<DefinitionModel> definitionList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // installSplashScreen must run before super.onCreate, so it sits first; it is only
        // attempted on API 32 (S_V2) and above, and any exception is printed without stopping the
        // activity.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S_V2) {
            try {
                SplashScreen.installSplashScreen(MainActivity.this);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // This must be assigned before the network check below, because loadDataFromFirebase calls
        // setRefreshing on it straight away; subjectMap and adapter are only used inside the
        // listener callbacks.
        swipeRefreshLayout = findViewById(R.id.swipeRefreshLayout); // Initialize the SwipeRefreshLayout


        // Retrieve the definition preference from settings
        sharedPreferences = getSharedPreferences("Settings_Preferences", Context.MODE_PRIVATE);
        // A missing key defaults to true, so on first launch the definition card is shown.
        boolean definitionEnabled = sharedPreferences.getBoolean("definitionEnabled", true); // Default value is true
        RelativeLayout definitionLayout = findViewById(R.id.definitionDisplay);
        if (definitionEnabled) {
            // Show the definition display layout
            definitionLayout.setVisibility(View.VISIBLE);
        } else {
            // Hide the definition display layout
            definitionLayout.setVisibility(View.GONE);
        }

        if (!isNetworkAvailable()) {
            // No internet access, show the pop-up dialog
            showNoInternetPopup();
        } else {
            // Proceed with retrieving data from Firebase
            loadDataFromFirebase();
        }

        ImageView imageButton = findViewById(R.id.imageButton);
        imageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this, Settings.class);
                // The returned visibility flag is applied in onActivityResult, which matches on
                // SETTINGS_REQUEST_CODE.
                startActivityForResult(intent, SETTINGS_REQUEST_CODE);
            }
        });

        // Initialize Firebase
        FirebaseApp.initializeApp(this);

        EasyRecyclerView easyRecyclerView = findViewById(R.id.recyclerView);
        easyRecyclerView.setLayoutManager(new LinearLayoutManager(this));

        subjectMap = new HashMap<>();
        // The adapter starts with the full map but is later given filtered copies through
        // setSubjectMap, so its map and subjectMap can differ; favourites are read from the
        // separate "Favorites" preferences file.
        adapter = new SubjectAdapter(subjectMap, getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE));
        easyRecyclerView.setAdapter(adapter);

        // Set refresh listener using method reference
        swipeRefreshLayout.setOnRefreshListener(this::refreshData);

        adapter.setOnItemClickListener(new SubjectAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(String subjectKey) {
                // The name is looked up in the adapter's current (filtered) map, so the clicked
                // key must be one the adapter is showing.
                String subjectName = (String) adapter.getSubjectData(subjectKey).get("name");
                Intent intent = new Intent(MainActivity.this, PaperView.class);
                intent.putExtra("subjectName", subjectName);
                intent.putExtra("subjectKey", subjectKey);
                startActivity(intent);
            }
        });

        setupSearchBarListener();

        // Load definitions from JSON file
        definitionList = loadDefinitionsFromJson();

        // Get a random definition from the list
        DefinitionModel randomDefinition = getRandomDefinition();

        // Find views and update them with the random definition details
        TextView subjectHeading = findViewById(R.id.formulaeHeading);
        TextView title = findViewById(R.id.formulaeTitle);
        TextView body = findViewById(R.id.formulaeBody);
        // definitionList has to be filled before getRandomDefinition runs, since that method reads
        // the field; if parsing failed, the placeholder "No Subject" model is shown instead.
        subjectHeading.setText(randomDefinition.getSubject());
        title.setText(randomDefinition.getTitle());
        body.setText(randomDefinition.getBody());


        // Log the loaded data for debugging
        Log.d("DefinitionActivity", "Selected Definition:");
        Log.d("DefinitionActivity", "Subject: " + randomDefinition.getSubject());
        Log.d("DefinitionActivity", "Title: " + randomDefinition.getTitle());
        Log.d("DefinitionActivity", "Body: " + randomDefinition.getBody());

        // Set the background color of the RelativeLayout based on the subject
        if ("Computer Science".equals(randomDefinition.getSubject())) {
            definitionLayout.setBackgroundTintList(ContextCompat.getColorStateList(this, R.color.blue));
        } else if ("Chemistry".equals(randomDefinition.getSubject())) {
            definitionLayout.setBackgroundTintList(ContextCompat.getColorStateList(this, R.color.green));
        } else if ("Physics".equals(randomDefinition.getSubject())) {
            definitionLayout.setBackgroundTintList(ContextCompat.getColorStateList(this, R.color.purple));
        } else if ("Mathematics".equals(randomDefinition.getSubject())) {
            definitionLayout.setBackgroundTintList(ContextCompat.getColorStateList(this, R.color.material_yellow));
        } else {
            // Any subject other than the four named ones, including the "No Subject" placeholder,
            // gets the red tint.
            definitionLayout.setBackgroundTintList(ContextCompat.getColorStateList(this, R.color.red));
        }

        // Set the target month (October)
        int targetMonth = Calendar.OCTOBER;

        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.MONTH, targetMonth);
        // Only the month and day change, so the target keeps the current time of day, for example
        // 1 October at 14:30:05 if it is now 14:30:05.
        calendar.set(Calendar.DAY_OF_MONTH, 1); // Set to the first day of the target month

        // If that date has already passed this year, use next year's
        if (calendar.before(Calendar.getInstance())) {
            // On 1 October itself the target is a few milliseconds older than the second
            // getInstance call, so it also rolls to next year; the gap therefore stays below about
            // 366 days, or about 31.6 million seconds, which fits in an int.
            calendar.add(Calendar.YEAR, 1); // Move to next year
        }

        // Compute the time left until the target date
        int timeLeftInSeconds = (int) ((calendar.getTimeInMillis() - System.currentTimeMillis()) / 1000);
        // Worked example: 90061 seconds gives 1 day, then 3661 left gives 1 hour, 61 % 3600 / 60
        // gives 1 minute, and 90061 % 60 gives 1 second.
        int days = timeLeftInSeconds / (24 * 3600);
        int hours = (timeLeftInSeconds % (24 * 3600)) / 3600;
        int minutes = (timeLeftInSeconds % 3600) / 60;
        int seconds = timeLeftInSeconds % 60;

    }

    private void showNoInternetPopup() {
        // This dialog's retry calls refreshData, which re-attaches the Firebase listener in place,
        // unlike onRefreshClicked below, which rebuilds the whole activity.
        NoInternetDialog noInternetDialog = new NoInternetDialog(this, new NoInternetDialog.RefreshCallback() {
            @Override
            public void onRefreshClicked() {
                // Reload the data
                refreshData();
            }
        });
        // requireNonNull throws if the dialog has no window; the transparent drawable replaces the
        // window's default background so that only the dialog's own content is drawn.
        Objects.requireNonNull(noInternetDialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        noInternetDialog.setCancelable(false); // Dialog cannot be cancelled
        noInternetDialog.show();

    }

    @Override
    public void onRefreshClicked() {
        // Refresh the app by restarting the current activity
        recreate();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only an OK result from Settings is applied; otherwise the visibility set in onCreate
        // stays.
        if (requestCode == SETTINGS_REQUEST_CODE && resultCode == RESULT_OK) {
            // The default of true matches the preference default read in onCreate.
            boolean definitionEnabled = data.getBooleanExtra("definitionEnabled", true); // Default value is true
            RelativeLayout definitionLayout = findViewById(R.id.definitionDisplay);

            if (definitionEnabled) {
                // Show the definition display layout
                definitionLayout.setVisibility(View.VISIBLE);
            } else {
                // Hide the definition display layout
                definitionLayout.setVisibility(View.GONE);
            }

        }
    }

    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager)
                getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when there is no default network, which counts as
        // offline here.
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    private void setupSearchBarListener() {
        EditText searchBar = findViewById(R.id.searchEditText);
        searchBar.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Not needed for this implementation
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Update the searchText variable, trim any whitespace
                searchText = s.toString().trim();

                // Filter data based on the updated searchText
                List<String> filteredKeys = filterData(subjectMap, searchText);

                // Update the filtered data
                Map<String, Map<String, Object>> filteredSubjectMap = createFilteredSubjectMap(filteredKeys);

                // Update your adapter with the filtered data
                adapter.setSubjectMap(filteredSubjectMap);
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Not needed for this implementation
            }
        });
    }

    /**
     * The match is a case-insensitive substring test on each subject's "name", so "chem" keeps
     * "Chemistry". An empty query keeps every key. Keys come back in HashMap iteration order, not
     * sorted.
     */
    private List<String> filterData(Map<String, Map<String, Object>> subjectMap, String searchText) {
        List<String> filteredKeys = new ArrayList<>();

        // Load displayed favorite positions
        List<String> displayedFavorites = loadFavoritePositions();

        for (String key : subjectMap.keySet()) {
            Map<String, Object> subjectData = subjectMap.get(key);
            // Each subject map must carry a String "name", because toLowerCase is called on it
            // directly below.
            String subjectName = (String) subjectData.get("name");

            boolean isFavorite = displayedFavorites.contains(key);
            boolean matchesSearch = subjectName.toLowerCase().contains(searchText.toLowerCase());

            if (searchText.isEmpty()) {
                // If search text is empty, include all subjects
                filteredKeys.add(key);
            } else if (matchesSearch) {
                // If search text is not empty, include subjects that match the search criteria
                filteredKeys.add(key);
            }
        }

        return filteredKeys;
    }


    /**
     * Only the outer map is new; each kept key points to the same inner subject map held in
     * subjectMap.
     */
    private Map<String, Map<String, Object>> createFilteredSubjectMap(List<String> filteredKeys) {
        Map<String, Map<String, Object>> filteredSubjectMap = new HashMap<>();
        for (String key : filteredKeys) {
            filteredSubjectMap.put(key, subjectMap.get(key));
        }
        return filteredSubjectMap;
    }

    // Load favorite positions from SharedPreferences
    private List<String> loadFavoritePositions() {
        // A key is returned only when the "Favorites" preferences hold true for it; keys missing
        // there count as not favourite.
        List<String> favorites = new ArrayList<>();
        for (String key : subjectMap.keySet()) {
            boolean isFavorite = getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).getBoolean(key, false);
            if (isFavorite) {
                favorites.add(key);
            }
        }
        return favorites;
    }

    private void loadDataFromFirebase() {
        // The spinner is turned off again in onDataChange or onCancelled.
        swipeRefreshLayout.setRefreshing(true); // Start loading animation

        // The listener is built once and reused, so the remove, add and onDestroy calls all refer
        // to the same object.
        if (valueEventListener == null) {
            valueEventListener = new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    // The map is cleared before refilling, so subjects deleted from the database
                    // also leave the list.
                    subjectMap.clear();

                    for (DataSnapshot snapshot : dataSnapshot.getChildren()) {
                        String subjectKey = snapshot.getKey();
                        // Each child of "subjects" must be an object, which the client returns as
                        // a Map; the unchecked cast relies on that.
                        Map<String, Object> subjectData = (Map<String, Object>) snapshot.getValue();

                        subjectMap.put(subjectKey, subjectData);
                    }

                    // Call filterData to apply search filter
                    List<String> filteredKeys = filterData(subjectMap, searchText);

                    // Create a filtered subject map
                    Map<String, Map<String, Object>> filteredSubjectMap = createFilteredSubjectMap(filteredKeys);

                    // Update your adapter with the filtered data
                    adapter.setSubjectMap(filteredSubjectMap);
                    adapter.notifyDataSetChanged();

                    swipeRefreshLayout.setRefreshing(false); // Stop loading animation
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {
                    // A cancelled read shows the error text, stops the spinner and opens the same
                    // no-internet dialog as the offline start.
                    Toast.makeText(MainActivity.this, "Error reading subjects: " + databaseError.getMessage(), Toast.LENGTH_SHORT).show();
                    swipeRefreshLayout.setRefreshing(false); // Stop loading animation
                    showNoInternetPopup();
                }
            };
        }

        // The reference is created once and kept, so later refreshes reuse it.
        if (subjectsRef == null) {
            FirebaseDatabase database = FirebaseDatabase.getInstance();
            subjectsRef = database.getReference("subjects");
        }
        // A refresh re-adds the same listener; removing it first keeps a single registration,
        // which onDestroy then removes.
        subjectsRef.removeEventListener(valueEventListener);
        // addValueEventListener delivers the current contents once and then again on every change
        // under "subjects".
        subjectsRef.addValueEventListener(valueEventListener);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Remove ValueEventListener to prevent memory leaks
        if (subjectsRef != null && valueEventListener != null) {
            subjectsRef.removeEventListener(valueEventListener);
        }
    }

    /**
     * Called by swipe-to-refresh and by the dialog retry; it does not recheck connectivity before
     * reloading.
     */
    private void refreshData() {
        // Call this method to reload the data
        swipeRefreshLayout.setRefreshing(true); // Show loading indicator
        loadDataFromFirebase();
    }

    private List<DefinitionModel> loadDefinitionsFromJson() {
        List<DefinitionModel> definitions = new ArrayList<>();
        try {
            InputStream is = getResources().openRawResource(R.raw.definitions_database);
            // available() is used as the full length of the raw resource, and the whole buffer is
            // filled by one read call.
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            // The resource bytes are decoded as UTF-8 before JSON parsing.
            String json = new String(buffer, StandardCharsets.UTF_8);

            JSONArray jsonArray = new JSONArray(json);
            // Each element needs string fields "subject", "title" and "body"; getString throws on
            // a missing one, which ends the loop, but the entries already added are still
            // returned.
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                String subject = jsonObject.getString("subject");
                String title = jsonObject.getString("title");
                String body = jsonObject.getString("body");

                // Log the loaded data for debugging
                Log.d("DefinitionActivity", "Loaded Definition:");
                Log.d("DefinitionActivity", "Subject: " + subject);
                Log.d("DefinitionActivity", "Title: " + title);
                Log.d("DefinitionActivity", "Body: " + body);

                definitions.add(new DefinitionModel(subject, title, body));
            }
        } catch (IOException | JSONException e) {
            // On an I/O or JSON error the list is returned as filled so far, possibly empty,
            // rather than the exception being passed on.
            e.printStackTrace();
        }
        return definitions;
    }

    private DefinitionModel getRandomDefinition() {
        // The null check also covers a call made before loadDefinitionsFromJson has assigned the
        // field.
        if (definitionList == null || definitionList.isEmpty()) {
            return new DefinitionModel("No Subject", "No Title", "No Body");
        }

        Random random = new Random();
        // nextInt(size) is uniform over 0 to size − 1; with 5 definitions, any index from 0 to 4
        // can be chosen.
        int randomIndex = random.nextInt(definitionList.size());
        return definitionList.get(randomIndex);
    }

}
