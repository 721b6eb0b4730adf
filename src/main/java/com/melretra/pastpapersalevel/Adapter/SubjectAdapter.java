/*
 * RecyclerView adapter that lists subjects from a map of subject key to data map and shows each
 * entry's "name" with a favorite toggle. Favorite state is kept in the given SharedPreferences as
 * one boolean per subject key, and subjectKeys holds the display order with favorites placed
 * first. A heart click saves the new flag, rewrites the preferences, re-sorts and rebinds every
 * row. A click on the row body is forwarded to the item listener with the subject key.
 */
package com.melretra.pastpapersalevel.Adapter;

import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.melretra.pastpapersalevel.R;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class SubjectAdapter extends RecyclerView.Adapter<SubjectAdapter.SubjectViewHolder> {

    /**
     * Subject key to that subject's data; onBindViewHolder reads its "name" entry as a String.
     */
    private Map<String, Map<String, Object>> subjectMap;
    /**
     * Display order used as the adapter position index; it is cleared and refilled in place rather
     * than replaced.
     */
    private List<String> subjectKeys;
    /**
     * Favorite flags are stored here under each subject key, and a missing key counts as not a
     * favorite.
     */
    private SharedPreferences sharedPreferences;
    private static final String PREF_NAME = "Favorites";
    private OnFavClickListener favClickListener;
    private OnItemClickListener itemClickListener; // For the main content


    /**
     * The first order is the map's keySet order, so favorites are not moved to the top until
     * refreshData or setSubjectMap runs.
     */
    public SubjectAdapter(Map<String, Map<String, Object>> subjectMap, SharedPreferences sharedPreferences) {
        this.subjectMap = subjectMap;
        this.subjectKeys = new ArrayList<>(subjectMap.keySet());
        this.sharedPreferences = sharedPreferences;
    }

    // Sorts favorites first, then refreshes the RecyclerView data
    private void refreshData() {
        // Each group keeps map iteration order; for keys A, B, C with only B flagged, the new
        // order is B, A, C.
        List<String> favorites = new ArrayList<>();
        List<String> nonFavorites = new ArrayList<>();

        for (String key : subjectMap.keySet()) {
            if (sharedPreferences.getBoolean(key, false)) {
                favorites.add(key);
            } else {
                nonFavorites.add(key);
            }
        }
        subjectKeys.clear();
        subjectKeys.addAll(favorites);
        subjectKeys.addAll(nonFavorites);

        // A full rebind is needed because any number of rows may have changed position.
        notifyDataSetChanged();
    }



    @NonNull
    @Override
    public SubjectViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.activity_subject_name_item, parent, false);
        return new SubjectViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull SubjectViewHolder holder, int position) {
        // The key at this position must be in subjectMap and its "name" value must be a String, or
        // the lookup and cast below throw.
        String subjectKey = subjectKeys.get(position);
        String subjectName = (String) subjectMap.get(subjectKey).get("name");
        holder.bind(subjectName);

        // Handle favorite status and icon
        boolean isFav = sharedPreferences.getBoolean(subjectKey, false);
        if (isFav) {
            holder.fav_unfav.setBackgroundResource(R.drawable.round_favorite_filled_24);
        } else {
            holder.fav_unfav.setBackgroundResource(R.drawable.round_favorite_border_24);
        }

        // Click listener for the favorite button
        holder.fav_unfav.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isFav was captured when the row was bound; refreshData below rebinds the row so
                // the next click reads the saved flag instead.
                boolean newFav = !isFav;
                // The listener is optional and receives the new state before the flag is written.
                if (favClickListener != null) {
                    favClickListener.onFavClick(subjectKey, newFav); // Notify listener
                }

                if(newFav) {
                    holder.fav_unfav.setBackgroundResource(R.drawable.round_favorite_filled_24);
                    favoriteSubject(subjectKey); // Make favorite and refresh
                } else {
                    holder.fav_unfav.setBackgroundResource(R.drawable.round_favorite_border_24);
                    unfavoriteSubject(subjectKey); // Make unfavorite, and reload data
                }
                refreshData();
            }
        });


        // Click listener for the main content layout
        holder.layout_main_content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(subjectKey);
                }
            }
        });
        // Shows the row's empty-state text only when the key list is empty and hides it otherwise.
        if (subjectKeys.isEmpty()) {
            holder.norecordstext.setVisibility(View.VISIBLE);
        } else {
            holder.norecordstext.setVisibility(View.GONE);
        }

    }

    /**
     * The flag is saved first so the rewrite in saveFavoritePositions copies true for this key;
     * refreshData then places it in the favorites group.
     */
    private void favoriteSubject(String subjectKey) {
        saveFavoriteStatus(subjectKey, true);
        List<String> newOrder = new ArrayList<>(subjectKeys);
        // remove(Object) drops only the first match, and re-adding at index 0 puts the key at the
        // front of the write order.
        newOrder.remove(subjectKey);
        newOrder.add(0, subjectKey); // Add at the top
        saveFavoritePositions(newOrder);
        refreshData();
    }


    /**
     * Saves false for the key and re-sorts it into the non-favorite group.
     */
    public void unfavoriteSubject(String subjectKey) {
        saveFavoriteStatus(subjectKey, false);
        refreshData();  // Refresh after unfavoriting
    }

    private void saveFavoritePositions(List<String> newOrder) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // clear() takes effect before the puts in the same commit. Keys stored for subjects outside
        // newOrder, such as those the search hides, are written back too, so no flag is lost.
        editor.clear(); // Clear existing data
        // The LinkedHashSet keeps newOrder first and then adds stored keys not already present,
        // with no duplicates. Every stored value is read back with getBoolean, so each entry in
        // this file must be a boolean.
        Set<String> keys = new LinkedHashSet<>(newOrder);
        keys.addAll(sharedPreferences.getAll().keySet());
        for (String key : keys) {
            editor.putBoolean(key, sharedPreferences.getBoolean(key, false)); // Re-save based on new order
        }
        editor.apply();
    }

    /**
     * Replaces the data and sorts the keys in the same favorites-first way as refreshData, then
     * rebinds all rows.
     */
    public void setSubjectMap(Map<String, Map<String, Object>> subjectMap) {
        this.subjectMap = subjectMap;

        // Re-sort when new data is set
        List<String> favorites = new ArrayList<>();
        List<String> nonFavorites = new ArrayList<>();
        for (String key : subjectMap.keySet()) {
            if (sharedPreferences.getBoolean(key, false)) {
                favorites.add(key);
            } else {
                nonFavorites.add(key);
            }
        }
        subjectKeys.clear();
        subjectKeys.addAll(favorites);
        subjectKeys.addAll(nonFavorites);

        notifyDataSetChanged();
    }


    @Override
    public int getItemCount() {
        return subjectKeys.size();
    }

    /**
     * Returns null for a key that is not in the current map.
     */
    public Map<String, Object> getSubjectData(String subjectKey) {
        return subjectMap.get(subjectKey);
    }


    /**
     * Looks up the row's views once so that binding a reused row does no further findViewById
     * calls.
     */
    static class SubjectViewHolder extends RecyclerView.ViewHolder {
        private ConstraintLayout layout_main_content;
        private TextView norecordstext;
        private TextView subjectNameTextView;
        private ImageButton fav_unfav;

        public SubjectViewHolder(@NonNull View itemView) {
            super(itemView);
            layout_main_content = itemView.findViewById(R.id.layout_main_content);
            norecordstext = itemView.findViewById(R.id.nosubfound);
            subjectNameTextView = itemView.findViewById(R.id.subjectNameText);
            fav_unfav = itemView.findViewById(R.id.fav_unfav);
        }

        public void bind(String subjectName) {
            subjectNameTextView.setText(subjectName);
        }
    }


    /**
     * apply() updates the in-memory preferences at once and writes to disk in the background, so
     * getBoolean in the next step already sees the new value.
     */
    private void saveFavoriteStatus(String subjectKey, boolean isFavorite) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(subjectKey, isFavorite);
        editor.apply(); // Use apply() for background saving
    }


    // Interfaces for callbacks
    public interface OnFavClickListener {
        void onFavClick(String subjectKey, boolean isFav);
        void onRefreshClicked();
    }

    public interface OnItemClickListener {
        void onItemClick(String subjectKey);
    }


    /**
     * Only one listener is held; setting another replaces the previous one.
     */
    public void setOnFavClickListener(OnFavClickListener listener) {
        this.favClickListener = listener;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }
}
