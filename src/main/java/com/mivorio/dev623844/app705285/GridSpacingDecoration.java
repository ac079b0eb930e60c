/*
 * Converts a dp spacing to pixels once, in the constructor, and then gives every item the same
 * half on all four sides, whatever the item's position.
 */
package com.mivorio.dev623844.app705285;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.View;

/** Spaces the grid's items: half the spacing (in dp) on each side, so neighbours are a full spacing apart. */
public class GridSpacingDecoration extends RecyclerView.ItemDecoration {
    private final int halfSpacing;

    public GridSpacingDecoration(Context context, float spacing) {
        // Scaled by the display density, then halved and truncated: 3 dp at density 1.5 is 4.5 px,
        // half of that is 2.25, and 2 is stored.
        halfSpacing = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, spacing, context.getResources().getDisplayMetrics()) / 2);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(halfSpacing, halfSpacing, halfSpacing, halfSpacing);
    }
}
