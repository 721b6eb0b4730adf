/*
 * RecyclerView item animator whose change animation passes every argument unchanged to
 * DefaultItemAnimator, so changed rows animate exactly as they do with the default animator.
 */
package com.melretra.pastpapersalevel.Animations;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;

public class FavoriteItemAnimator extends DefaultItemAnimator {

    @Override
    public boolean animateChange(RecyclerView.ViewHolder oldHolder, RecyclerView.ViewHolder newHolder, @NonNull ItemHolderInfo preInfo, @NonNull ItemHolderInfo postInfo) {
        return super.animateChange(oldHolder, newHolder, preInfo, postInfo);
    }
}
