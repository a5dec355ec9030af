/*
 * A grid layout manager that, when adaptive columns are on, picks the span count whose column
 * width on the actual RecyclerView comes closest to the width the requested count gives on
 * ScreenUtils' reference width. The caller's count is kept in requestedSpanCount, and the adjusted
 * count is applied through super.setSpanCount on attach, or after the first layout via
 * SpanCountUpdater when the view has no width yet.
 */
package com.ixlerel.dev352399.app751528;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewTreeObserver;

import java.lang.ref.WeakReference;

/**
 * Grid layout manager that adapts its span count to the width of the attached RecyclerView.
 */
public class ColumnGridLayoutManager extends GridLayoutManager {

    /**
     * The caller's span count, used as the base of the adaptive calculation on attach and after
     * layout.
     */
    protected int requestedSpanCount;

    /**
     * Weak, so the manager does not keep a detached view alive; it is empty before attach and
     * after detach, when calculateSpanCount returns its argument unchanged.
     */
    protected WeakReference<RecyclerView> recyclerViewRef = new WeakReference<RecyclerView>(null);

    public ColumnGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }

    /**
     * Expects a positive count, since it divides both widths by it.
     */
    protected final int calculateSpanCount(int initialSpanCount) {
        RecyclerView recyclerView = this.recyclerViewRef.get();
        if (recyclerView == null) {
            return initialSpanCount;
        }
        // Before the first layout the width is 0, so the requested count is used for now and a
        // listener recomputes it once layout has run.
        if (recyclerView.getWidth() == 0) {
            recyclerView.getViewTreeObserver().addOnGlobalLayoutListener(new SpanCountUpdater(recyclerView));
            return initialSpanCount;
        }
        Context context = recyclerView.getContext();
        if (ScreenUtils.useAdaptiveColumns(context)) {
            // Example: reference width 1200 and 4 columns give 300 per item; on a 1500-wide view 4
            // columns give 375 (diff 75), 5 give 300 (diff 0), and 6 give 250 (diff 50), worse
            // than the step before, so the search stops and 5 is returned.
            int spacingPerItem = ScreenUtils.getReferenceWidth(context) / initialSpanCount;
            // Tries at most nine counts from the requested one upward, so the result is never
            // fewer columns than requested.
            int rangePossibilities = 9;
            int bestListDiff = Integer.MAX_VALUE;
            int bestSpanCount = initialSpanCount;
            int previousListDiff = Integer.MAX_VALUE;
            for (int i = 0; i < rangePossibilities; i++) {
                int possibleSpanCount = initialSpanCount + i;
                int possibleListSpacing = Math.abs(recyclerView.getWidth() / possibleSpanCount);
                int absListDiff = Math.abs(possibleListSpacing - spacingPerItem);
                if (absListDiff < bestListDiff) {
                    bestSpanCount = possibleSpanCount;
                    bestListDiff = absListDiff;
                } else if (absListDiff > previousListDiff) {
                    // differences grow again: stop searching
                    break;
                }
                previousListDiff = absListDiff;
            }
            return bestSpanCount;
        }
        return initialSpanCount;
    }

    @Override
    public void onAttachedToWindow(RecyclerView recyclerView) {
        super.onAttachedToWindow(recyclerView);
        this.recyclerViewRef = new WeakReference<RecyclerView>(recyclerView);
        // Recomputed on every attach, so attaching to a view of another width adapts again.
        super.setSpanCount(calculateSpanCount(requestedSpanCount));
    }

    @Override
    public void onDetachedFromWindow(RecyclerView recyclerView, RecyclerView.Recycler recycler) {
        super.onDetachedFromWindow(recyclerView, recycler);
        this.recyclerViewRef = new WeakReference<RecyclerView>(null);
    }

    @Override
    public void setSpanCount(int spanCount) {
        super.setSpanCount(spanCount);
        // The constructor's count comes through here; adaptive results go to super.setSpanCount,
        // so later recalculations start from the count asked for, not from one they applied.
        this.requestedSpanCount = spanCount;
    }

    protected final class SpanCountUpdater implements ViewTreeObserver.OnGlobalLayoutListener {
        /**
         * Held only until the first global layout, when the listener removes itself.
         */
        private RecyclerView recyclerView;

        public SpanCountUpdater(RecyclerView recyclerView) {
            super();
            this.recyclerView = recyclerView;
        }

        @SuppressWarnings("deprecation")
        @SuppressLint("NewApi")
        @Override
        public final void onGlobalLayout() {
            // Removes itself first so it fires once; API levels below 16 only have the older
            // method name.
            if (Build.VERSION.SDK_INT < 16) {
                this.recyclerView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            } else {
                this.recyclerView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
            // Goes to the base setter directly, leaving requestedSpanCount unchanged.
            ColumnGridLayoutManager.super.setSpanCount(calculateSpanCount(requestedSpanCount));
        }
    }
}
