/*
 * Sizes an ImageView so its drawable keeps its intrinsic aspect ratio along one or both axes,
 * optionally capping the space first by an ancestor's size times configured ratios. The
 * constructor reads the flags, ancestor id and ratios from styled attributes once. onMeasure then
 * removes padding, applies the ancestor cap, and builds EXACTLY specs from the drawable's
 * intrinsic size. With no drawable, neither flag set, or a non-positive intrinsic size on the axis
 * it needs, it falls back to ImageView's own measuring.
 */
package com.mivorio.dev825100.app981666;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;

public class AspectRatioImageView extends ImageView {
    private final double widthRatio;
    private final double heightRatio;
    private final boolean matchWidthRatio;
    private final boolean matchHeightRatio;
    private final int parentId;

    public AspectRatioImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AspectRatioImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.AspectRatioImageView, defStyleAttr, 0);
        // The integer at index 0 is a bit mask: bit 1 turns on width matching and bit 2 turns on
        // height matching, so a value of 3 sets both.
        this.matchWidthRatio = (a.getInt(0, 0) & 1) == 1;
        this.matchHeightRatio = (a.getInt(0, 0) & 2) == 2;
        // -1 means no ancestor is configured, and onMeasure then skips the cap.
        this.parentId = a.getResourceId(2, -1);
        // Both ratios default to 1.0, and when both are exactly 1.0 the ancestor cap is skipped
        // even if an id is set.
        this.widthRatio = a.getFloat(3, 1.0f);
        this.heightRatio = a.getFloat(1, 1.0f);
        a.recycle();
    }

    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int paddingWidth = getPaddingLeft() + getPaddingRight();
        int paddingHeight = getPaddingTop() + getPaddingBottom();
        // Working sizes are content sizes with padding removed; the spec's mode is ignored, so an
        // UNSPECIFIED spec of 0 gives 0 or a negative value.
        double width = MeasureSpec.getSize(widthMeasureSpec) - paddingWidth;
        double height = MeasureSpec.getSize(heightMeasureSpec) - paddingHeight;
        if (this.parentId != -1 && (this.widthRatio != 1.0d || this.heightRatio != 1.0d)) {
            // Limit the size to the ancestor with the configured id, scaled by the ratios
            ViewParent parent = getParent();
            // Walks up until the id matches or the chain ends in a parent that is not a view, such
            // as the window's root; only the first matching ancestor is used.
            while (true) {
                View parentView = parent instanceof View ? (View) parent : null;
                if (parentView == null) {
                    break;
                }
                if (parentView.getId() == this.parentId) {
                    ViewGroup.LayoutParams layoutParams = parentView.getLayoutParams();
                    if (layoutParams != null) {
                        double scaledWidth;
                        // Only a fixed pixel size counts as positive; MATCH_PARENT and
                        // WRAP_CONTENT fall back to the last measured width, which is 0 before the
                        // ancestor's first measure. For example, a fixed 1000 px with ratio 0.5
                        // and padding 20 gives 480.
                        if (layoutParams.width > 0) {
                            scaledWidth = layoutParams.width;
                        } else {
                            scaledWidth = parentView.getMeasuredWidth();
                        }
                        scaledWidth = (scaledWidth * this.widthRatio) - paddingWidth;
                        double scaledHeight;
                        if (layoutParams.height > 0) {
                            scaledHeight = (layoutParams.height * this.heightRatio) - paddingHeight;
                        } else {
                            scaledHeight = (parentView.getMeasuredHeight() * this.heightRatio) - paddingHeight;
                        }
                        // The cap can only shrink a size. A non-positive scaled value, such as one
                        // from an ancestor that has not been measured yet, leaves the size as it
                        // is.
                        if (scaledWidth > 0.0d && width > scaledWidth) {
                            width = scaledWidth;
                        }
                        if (scaledHeight > 0.0d && height > scaledHeight) {
                            height = scaledHeight;
                        }
                    }
                    // The search stops at the first id match even when that ancestor has no layout
                    // params.
                    break;
                }
                parent = parentView.getParent();
            }
        }
        Drawable drawable = getDrawable();
        if (drawable != null) {
            if (this.matchWidthRatio && this.matchHeightRatio) {
                double drawableWidth = drawable.getIntrinsicWidth();
                double drawableHeight = drawable.getIntrinsicHeight();
                // Drawables without an intrinsic size, such as plain colors, report -1, so they
                // get normal measuring.
                if (drawableWidth <= 0.0d || drawableHeight <= 0.0d) {
                    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
                    return;
                }
                // This is the largest scale that fits both axes. For example, 400x300 content and
                // a 200x100 drawable give min(2, 3) = 2, so the result is 400x200. abs keeps the
                // scale non-negative when padding exceeds the spec size.
                double ratio = Math.min(Math.abs(width / drawableWidth), Math.abs(height / drawableHeight));
                // Adding 0.5 before the int cast rounds to nearest, and padding is added back
                // because the specs describe the whole view.
                super.onMeasure(MeasureSpec.makeMeasureSpec(((int) ((drawableWidth * ratio) + 0.5d)) + paddingWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(((int) ((drawableHeight * ratio) + 0.5d)) + paddingHeight, MeasureSpec.EXACTLY));
            } else if (this.matchWidthRatio) {
                double drawableWidth = drawable.getIntrinsicWidth();
                if (drawableWidth > 0.0d) {
                    // Height follows the working width, e.g. a 200x100 drawable at width 400 gives
                    // 200 plus padding. The width spec itself is passed on unchanged, so an
                    // ancestor cap affects only the derived height.
                    super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(((int) (((drawable.getIntrinsicHeight() * width) / drawableWidth) + 0.5d)) + paddingHeight, MeasureSpec.EXACTLY));
                } else {
                    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
                }
            } else if (this.matchHeightRatio) {
                double drawableHeight = drawable.getIntrinsicHeight();
                if (drawableHeight > 0.0d) {
                    // This mirrors the width case: width is derived from the working height and
                    // the height spec passes through unchanged.
                    super.onMeasure(MeasureSpec.makeMeasureSpec(((int) (((drawable.getIntrinsicWidth() * height) / drawableHeight) + 0.5d)) + paddingWidth, MeasureSpec.EXACTLY), heightMeasureSpec);
                } else {
                    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
                }
            } else {
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            }
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
