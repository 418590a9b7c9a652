/*
 * Grid layout manager that may widen its span count to fit the width of the attached RecyclerView.
 * The requested count is kept in spanCount; on attach, and again after the next global layout if
 * the view had no width yet, computeSpanCount derives a count from it and applies that through the
 * base setSpanCount. The view is held weakly and cleared on detach, so while detached the
 * requested count is used as is.
 */
package com.mivorio.dev750372.app905565;

import android.content.Context;
import android.os.Build;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewTreeObserver;

import java.lang.ref.WeakReference;

public class ColumnGridLayoutManager extends GridLayoutManager {

    /**
     * Empty until attach and after detach; computeSpanCount then returns its argument unchanged.
     */
    protected WeakReference<RecyclerView> recyclerViewRef;
    protected int spanCount;

    public ColumnGridLayoutManager(final Context context, final int spanCount) {
        super(context, spanCount);
        recyclerViewRef = new WeakReference<>(null);
    }

    protected final int computeSpanCount(final int spanCount) {

        final RecyclerView recyclerView = recyclerViewRef.get();
        if (recyclerView == null) {
            return spanCount;
        }

        // Width is zero before the first layout, so a listener recomputes once layout has
        // happened; until then the requested count stands.
        if (recyclerView.getWidth() == 0) {
            final ViewTreeObserver observer = recyclerView.getViewTreeObserver();
            observer.addOnGlobalLayoutListener(new SpanCountUpdater(recyclerView));
            return spanCount;
        }

        final Context context = recyclerView.getContext();

        if (DisplayUtils.shouldAdjustColumns(context)) {

            final int layoutWidth = recyclerView.getWidth();

            // Compute target column width
            final int bestWidth = DisplayUtils.getReferenceWidth(context) / spanCount;

            // Try a few options
            int bestSpanCount = spanCount;
            // Tries counts spanCount to spanCount+8 and keeps the one whose column width is
            // nearest the target; it stops as soon as the gap grows, and a tie keeps the smaller
            // count. Example: width 1080, reference width 720, spanCount 2 gives target 360; 2
            // columns miss by 180, 3 by 0, 4 by 90, so the loop stops there and returns 3.
            int bestDiff = Integer.MAX_VALUE;
            int lastDiff = Integer.MAX_VALUE;
            for (int i = 0; i < 9; ++i) {

                // Try new and see if we are closer to the best width
                final int newSpanCount = spanCount + i;
                final int diff = Math.abs((layoutWidth / newSpanCount) - bestWidth);
                if (diff < bestDiff) {
                    // Closer
                    bestDiff = diff;
                    bestSpanCount = newSpanCount;
                    lastDiff = diff;
                }
                else if (diff > lastDiff) {
                    // No longer getting closer
                    break;
                } else {
                    lastDiff = diff;
                }
            }
            return bestSpanCount;
        }
        else {
            return spanCount;
        }
    }

    @Override
    public void onAttachedToWindow(RecyclerView view) {
        super.onAttachedToWindow(view);
        // Stored before computing so computeSpanCount can read the view's width.
        recyclerViewRef = new WeakReference<>(view);
        super.setSpanCount(computeSpanCount(spanCount));
    }

    @Override
    public void onDetachedFromWindow(RecyclerView view, RecyclerView.Recycler recycler) {
        super.onDetachedFromWindow(view, recycler);
        recyclerViewRef = new WeakReference<>(null);
    }

    /**
     * Records the count asked for; recomputations start from it and apply their result through
     * super.setSpanCount, so a raised count is never raised again.
     */
    @Override
    public void setSpanCount(int spanCount) {
        super.setSpanCount(spanCount);
        this.spanCount = spanCount;
    }

    protected final class SpanCountUpdater implements ViewTreeObserver.OnGlobalLayoutListener {

        private RecyclerView recyclerView;

        public SpanCountUpdater(final RecyclerView recyclerView) {
            this.recyclerView = recyclerView;
        }

        @Override
        @SuppressWarnings("deprecation")
        public final void onGlobalLayout() {

            // Removes itself before recomputing so it runs once; before Jelly Bean only the older
            // removal method exists.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                recyclerView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            } else {
                recyclerView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }

            ColumnGridLayoutManager.super.setSpanCount(computeSpanCount(spanCount));
        }
    }
}
