/*
 * A FrameLayout panel that slides sideways on each toggle call and flips its opened flag. Its
 * starting state, side, duration and distance are read once from XML attributes in the
 * constructor. toggle builds the animation from the current state before flipping it, so
 * CommonAnimation receives whether the panel was open.
 */
package com.galratix.app.header.parts;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.widget.FrameLayout;

import com.galratix.app.common.R;
import com.galratix.app.util.CommonAnimation;

/**
 * toggle で横にスライドして開閉するパネル.
 * 属性: init_opened(初期状態), location(left: 右へ開く / right: 左へ開く), duration(ミリ秒), distance(移動距離)
 */
public class SlideView extends FrameLayout {

    private static final int LOCATION_RIGHT = 1;

    private boolean opened;
    private final int location;
    private final int duration;
    private final int distance;

    public SlideView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SlideView);
        opened = a.getBoolean(R.styleable.SlideView_init_opened, false);
        // Only 1 means right, which reverses the slide direction; 0 or any other value is treated
        // as left.
        location = a.getInt(R.styleable.SlideView_location, 0);
        // 200 ms when the attribute is absent; distance falls back to 0 pixels.
        duration = a.getInt(R.styleable.SlideView_duration, 200);
        distance = a.getDimensionPixelSize(R.styleable.SlideView_distance, 0);
        // A recycled TypedArray must not be read again, so every value is copied into a field
        // first.
        a.recycle();
    }

    public boolean isOpened() {
        return opened;
    }

    /**
     * 開いていれば閉じ、閉じていれば開く.
     */
    public void toggle() {
        // e.g. a distance of 300 px gives 300 for a left panel and -300 for a right one.
        int scrollX = location == LOCATION_RIGHT ? -distance : distance;
        Animation animation = CommonAnimation.getSlideAnimation(this, 0, scrollX, getWidth(), getHeight(), opened);
        animation.setDuration(duration);
        // The flag flips when the animation starts, so isOpened already reports the target state
        // during the slide.
        opened = !opened;
        startAnimation(animation);
    }
}
