/*
 * A DrawerLayout that reads a slideEnabled flag from its XML attributes at construction,
 * defaulting to true, and locks its drawers closed when the flag is false. getDrawerGravity
 * reports the layout gravity of the navigation view that Util finds in this layout, falling back
 * to Gravity.LEFT.
 */
package com.galratix.asdk.api.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v4.widget.DrawerLayout;
import android.util.AttributeSet;
import android.view.Gravity;

import com.galratix.asdk.R;
import com.galratix.asdk.core.util.Util;

/**
 * スライドの有効無効をxmlで切り替えられるDrawerLayoutです。
 */
public class DmmDrawerLayout extends DrawerLayout {

    /**
     * スライドの有効無効の切り替えフラグ
     */
    private boolean isSlideEnabled = true;

    public DmmDrawerLayout(Context context) {
        super(context);
        init(null, 0);
    }

    public DmmDrawerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs, 0);
    }

    public DmmDrawerLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs, defStyle);
    }

    /**
     * 初期化
     */
    private void init(AttributeSet attrs, int defStyle) {
        // With the one-argument constructor, attrs is null, so the value comes from defStyle or
        // from the default of true.
        final TypedArray typedArray = getContext().obtainStyledAttributes(
                attrs,
                R.styleable.DmmDrawerLayout,
                defStyle, 0);

        isSlideEnabled = typedArray.getBoolean(R.styleable.DmmDrawerLayout_slideEnabled, true);

        // The code only ever locks here; it never unlocks. isSlideEnabled is set only at
        // construction, so later lock-mode changes are not reflected in it.
        if(!isSlideEnabled) {
            setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        }

        typedArray.recycle();
    }

    /**
     * スライドの有効無効を取得します
     */
    public boolean isSlideEnabled() {
        return isSlideEnabled;
    }

    /**
     * ナビゲーションビューのlayout_gravityを返します。<br>
     * ナビゲーションビューがない場合は{@link Gravity#LEFT}を返します。
     */
    public int getDrawerGravity() {
        int gravity = Gravity.LEFT;

        DmmNavigationView navi = Util.getNavigationView(this);

        if(navi != null) {
            // Without a navigation view, the LEFT default above is returned unchanged.
            gravity = navi.getLayoutGravity();
        }

        return gravity;
    }
}
