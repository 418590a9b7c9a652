/*
 * Gives every RecyclerView item the same inset on all four sides, worked out once from a dp
 * spacing when the decoration is built.
 */
package com.mivorio.dev750372.app905565;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.View;

/**
 * Leaves half the spacing on every side of each item, so neighbouring items stand the whole
 * spacing apart.
 */
public class ItemSpacingDecoration extends RecyclerView.ItemDecoration {

    private final int halfSpacing;

    public ItemSpacingDecoration(final Context context, final float spacingDp) {
        // Halving truncates: 4 dp at xhdpi is 8 pixels and 4 per side, but at a density of 1.75 it
        // is 7 pixels, 3 per side and a 6-pixel gap.
        halfSpacing = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, spacingDp,
                context.getResources().getDisplayMetrics()) / 2);
    }

    @Override
    public void getItemOffsets(final Rect outRect, final View view, final RecyclerView parent, final RecyclerView.State state) {
        outRect.set(halfSpacing, halfSpacing, halfSpacing, halfSpacing);
    }
}
