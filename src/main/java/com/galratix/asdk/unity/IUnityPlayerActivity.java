package com.galratix.asdk.unity;

import android.graphics.Rect;

/**
 * The game screen that shows the DMM UI widget over the engine's view.
 */
public interface IUnityPlayerActivity {

    /**
     * The listener gets the widget's rectangle after each layout.
     */
    void addOnWidgetLayoutListener(OnLayoutEventListener listener);

    interface OnLayoutEventListener {
        void onLayout(OnLayoutEvent event);
    }

    class OnLayoutEvent {
        private final Rect rect;

        public OnLayoutEvent(Rect rect) {
            this.rect = rect;
        }

        public Rect getRect() {
            return rect;
        }
    }
}
