package com.mivorio.dev750372.app905565;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;

/**
 * Sizes the view to the drawable's intrinsic aspect ratio, optionally limiting the space used to a
 * fraction of a chosen ancestor's size.
 */
public class AspectRatioImageView extends ImageView {
    private final boolean adjustWidth;
    private final boolean adjustHeight;
    private final int ratioViewId;
    private final double widthRatio;
    private final double heightRatio;

    public AspectRatioImageView(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AspectRatioImageView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.AspectRatioImageView, defStyle, 0);
        // The adjust flags: bit 1 adjusts width, bit 2 adjusts height
        this.adjustWidth = (a.getInt(R.styleable.AspectRatioImageView_aspectAdjust, 0) & 1) == 1;
        this.adjustHeight = (a.getInt(R.styleable.AspectRatioImageView_aspectAdjust, 0) & 2) == 2;
        // The ancestor id; NO_ID when unset, which turns off the ancestor limit.
        this.ratioViewId = a.getResourceId(R.styleable.AspectRatioImageView_aspectRatioViewId, View.NO_ID);
        // The width and height fractions both default to 1.0, and with both at 1.0 the ancestor
        // is never looked up.
        this.widthRatio = a.getFloat(R.styleable.AspectRatioImageView_aspectWidthRatio, 1.0f);
        this.heightRatio = a.getFloat(R.styleable.AspectRatioImageView_aspectHeightRatio, 1.0f);
        a.recycle();
    }

    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        final int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        final int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        final int paddingLeft = getPaddingLeft();
        final int paddingRight = getPaddingRight();
        final int paddingTop = getPaddingTop();
        final int paddingBottom = getPaddingBottom();

        final int totalPaddingH = paddingLeft + paddingRight;
        final int totalPaddingV = paddingTop + paddingBottom;

        // Kept as doubles so the later ratio math does not truncate; the value can go negative
        // when padding exceeds the offered size.
        double availableWidth = widthSize - totalPaddingH;
        double availableHeight = heightSize - totalPaddingV;

        // If we have a valid ratio view ID, try and see if we can optimize the size some more

        if (ratioViewId != View.NO_ID && (widthRatio != 1.0 || heightRatio != 1.0)) {
            // Only the nearest ancestor with the id is used; if none matches, the limits stay as
            // the measure specs give them. The walk stops at the window's root, whose parent is
            // no View.
            for (ViewParent vp = getParent(); vp instanceof View; vp = vp.getParent()) {
                final View parentView = (View) vp;
                if (parentView.getId() == ratioViewId) {
                    final ViewGroup.LayoutParams lp = parentView.getLayoutParams();
                    if (lp != null) {
                        // An explicit positive layout size wins; otherwise the ancestor's last
                        // measured size is used, which can be 0 before its first measure.
                        final double layoutWidth = lp.width > 0 ? lp.width : parentView.getMeasuredWidth();
                        final double layoutHeight = lp.height > 0 ? lp.height : parentView.getMeasuredHeight();

                        // Example: ancestor 1000 wide, fraction 0.5, padding 20 gives 480. A
                        // non-positive result is ignored, and the limit only ever shrinks the
                        // space.
                        final double availableWidthRatio = (layoutWidth * widthRatio) - totalPaddingH;
                        final double availableHeightRatio = (layoutHeight * heightRatio) - totalPaddingV;

                        if (availableWidthRatio > 0 && availableWidth > availableWidthRatio) {
                            availableWidth = availableWidthRatio;
                        }
                        if (availableHeightRatio > 0 && availableHeight > availableHeightRatio) {
                            availableHeight = availableHeightRatio;
                        }
                    }
                    break;
                }
            }
        }

        final Drawable drawable = getDrawable();

        // If we don't have a drawable, don't do anything differently
        if (drawable == null) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }

        // Both width and height are set to adjust
        if (adjustWidth && adjustHeight) {

            // Get the aspect ratio based on the drawable's intrinsic size
            final double drawableWidth = drawable.getIntrinsicWidth();
            final double drawableHeight = drawable.getIntrinsicHeight();

            // Validate drawable size
            if (drawableWidth <= 0 || drawableHeight <= 0) {
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
                return;
            }

            final double drawableRatioW = availableWidth / drawableWidth;
            final double drawableRatioH = availableHeight / drawableHeight;
            // The smaller scale makes the drawable fit both sides. Example: space 300x400 and
            // drawable 100x200 give scales 3 and 2, so 2 is used: 200x400 plus padding.
            final double drawableRatio = Math.min(Math.abs(drawableRatioW), Math.abs(drawableRatioH));

            // We have both width and height from the drawable, adjust accordingly!
            final int finalWidth = totalPaddingH + (int) ((drawableWidth * drawableRatio) + 0.5);
            final int finalHeight = totalPaddingV + (int) ((drawableHeight * drawableRatio) + 0.5);

            // Both sides are forced to EXACTLY, whatever mode the parent asked for.
            super.onMeasure(MeasureSpec.makeMeasureSpec(finalWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(finalHeight, MeasureSpec.EXACTLY));
        }
        else if (adjustWidth) { // Width adjust

            // Get the aspect ratio based on the drawable's intrinsic size
            final int width = drawable.getIntrinsicWidth();

            // Validate size
            if (width <= 0) {
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
                return;
            }

            // Get the aspect ratio based on the drawable's intrinsic size
            final int height = drawable.getIntrinsicHeight();

            // Derive the height from the available width and the drawable's ratio
            final int finalHeight = paddingTop + paddingBottom + (int) ((((availableWidth * height) / width) + 0.5));

            // The width spec is passed through unchanged; only the height is forced.
            super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(finalHeight, MeasureSpec.EXACTLY));
        }
        else if (adjustHeight) { // Height adjust only

            // Get the aspect ratio based on the drawable's intrinsic size
            final int height = drawable.getIntrinsicHeight();

            // Validate size
            if (height <= 0) {
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
                return;
            }

            // Get the aspect ratio based on the drawable's intrinsic size
            final int width = drawable.getIntrinsicWidth();

            // Derive the width from the available height and the drawable's ratio
            final int finalWidth = paddingLeft + paddingRight + (int) ((((availableHeight * width) / height) + 0.5));

            // The height spec is passed through unchanged; only the width is forced.
            super.onMeasure(MeasureSpec.makeMeasureSpec(finalWidth, MeasureSpec.EXACTLY), heightMeasureSpec);
        }
        else { // We don't need to change anything!
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
