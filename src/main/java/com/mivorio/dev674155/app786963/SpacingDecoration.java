/*
 * Converts a dp spacing to pixels once and gives every grid cell the same inset on all four sides.
 */
package com.mivorio.dev674155.app786963;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Keeps the given number of dp between neighbouring grid cells: half of it on every side of
 * each cell.
 */
public class SpacingDecoration extends RecyclerView.ItemDecoration {
    private final int halfSpacing;

    public SpacingDecoration(Context context, float spacingDp) {
        // E.g. 8 dp at density 1.5 is 12 px, halved to 6, so neighbouring cells sit 12 px apart
        // and the outer edges get 6 px.
        halfSpacing = Math.round(spacingDp * context.getResources().getDisplayMetrics().density / 2);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(halfSpacing, halfSpacing, halfSpacing, halfSpacing);
    }
}
