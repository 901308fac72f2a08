/*
 * Grid layout manager that swaps the caller's span count for one fitted to the attached
 * RecyclerView's width. setSpanCount records the requested count. onAttachedToWindow stores a weak
 * reference to the view and applies computeSpanCount. If the view has no width yet, a one-shot
 * global layout listener recomputes after layout. Detaching clears the reference, so later
 * computations return the requested count unchanged.
 */
package com.mivorio.dev825100.app981666;

import android.content.Context;
import android.os.Build;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewTreeObserver;

import java.lang.ref.WeakReference;

public class ColumnGridLayoutManager extends GridLayoutManager {
    /**
     * Base count for every recomputation; it holds only caller-supplied values, never computed
     * ones.
     */
    protected int requestedSpanCount;
    /**
     * Weak so the manager does not keep a detached view alive; empty until attached.
     */
    protected WeakReference<RecyclerView> recyclerViewRef = new WeakReference<>(null);

    protected final class SpanCountLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
        private RecyclerView recyclerView;

        public SpanCountLayoutListener(RecyclerView recyclerView) {
            this.recyclerView = recyclerView;
        }

        public final void onGlobalLayout() {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                // The listener removes itself first so it runs once; removeGlobalOnLayoutListener
                // is the name available before Jelly Bean.
                this.recyclerView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            } else {
                this.recyclerView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
            // Calls the base setter directly so requestedSpanCount keeps the caller's value
            // instead of the computed one.
            ColumnGridLayoutManager.super.setSpanCount(ColumnGridLayoutManager.this.computeSpanCount(ColumnGridLayoutManager.this.requestedSpanCount));
        }
    }

    public ColumnGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }

    protected final int computeSpanCount(int spanCount) {
        RecyclerView recyclerView = this.recyclerViewRef.get();
        if (recyclerView == null) {
            return spanCount;
        }
        // Width 0 means the view has not been laid out, so the requested count is used for now.
        // Each such call registers another listener.
        if (recyclerView.getWidth() == 0) {
            recyclerView.getViewTreeObserver().addOnGlobalLayoutListener(new SpanCountLayoutListener(recyclerView));
            return spanCount;
        }
        Context context = recyclerView.getContext();
        if (DisplayHelper.shouldAdjustColumns(context)) {
            // Choose the span count whose column width is closest to the base column width
            int i = 0;
            int width = recyclerView.getWidth();
            int baseWidth = DisplayHelper.getBaseWidth(context);
            // The target column width is the base width split by the requested count, e.g. 360 / 2
            // = 180.
            int spanUnit = baseWidth / spanCount;
            int lastSpanDiff = Integer.MAX_VALUE;
            int bestSpanCount = spanCount;
            int bestSpanDiff = Integer.MAX_VALUE;
            // Tries counts from spanCount up to spanCount+8 and stops once the difference starts
            // growing. For width 1080 and unit 180, counts 2 to 6 give 360, 180, 90, 36 and 0,
            // then 7 gives 26 (> 0), so the result is 6.
            while (i < 9) {
                int currentSpanCount = spanCount + i;
                int currentSpanDiff = Math.abs((width / currentSpanCount) - spanUnit);
                if (currentSpanDiff < bestSpanDiff) {
                    bestSpanCount = currentSpanCount;
                    bestSpanDiff = currentSpanDiff;
                } else if (currentSpanDiff > lastSpanDiff) {
                    return bestSpanCount;
                }
                i++;
                lastSpanDiff = currentSpanDiff;
            }
            return bestSpanCount;
        }
        return spanCount;
    }

    public void onAttachedToWindow(RecyclerView view) {
        super.onAttachedToWindow(view);
        this.recyclerViewRef = new WeakReference<>(view);
        // Recomputes from the stored request now that the view is known.
        super.setSpanCount(computeSpanCount(this.requestedSpanCount));
    }

    public void onDetachedFromWindow(RecyclerView view, RecyclerView.Recycler recycler) {
        super.onDetachedFromWindow(view, recycler);
        this.recyclerViewRef = new WeakReference<>(null);
    }

    /**
     * Records the caller's count, so recomputation always starts from it; computed counts are
     * applied past this method.
     */
    public void setSpanCount(int spanCount) {
        super.setSpanCount(spanCount);
        this.requestedSpanCount = spanCount;
    }
}
