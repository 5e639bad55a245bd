/*
 * Measures as NetworkImageView does, then replaces the height so that the measured width keeps the
 * loaded drawable's aspect ratio.
 */
package com.galratix.asdk.core.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.android.volley.toolbox.NetworkImageView;

/**
 * A network image whose height follows its width and the image's aspect ratio.
 */
public class ExpandableHeightImageView extends NetworkImageView {

    public ExpandableHeightImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        Drawable drawable = getDrawable();
        // Keeps the normal size until a drawable is set, and also when its intrinsic width is 0 or
        // -1, so the division below never divides by zero.
        if (drawable != null && drawable.getIntrinsicWidth() > 0) {
            int width = getMeasuredWidth();
            // A width of 1080 with a 600x300 drawable gives 1080*300/600 = 540. The height spec is
            // ignored, and the integer division rounds down.
            setMeasuredDimension(width, width * drawable.getIntrinsicHeight() / drawable.getIntrinsicWidth());
        }
    }
}
