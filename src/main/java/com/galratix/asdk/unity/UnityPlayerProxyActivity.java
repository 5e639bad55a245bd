/*
 * Builds the game screen in code: a FrameLayout holds the UnityPlayer view and, when the SDK
 * settings enable it, a DmmUIWidget pinned to the top right. Each layout change of the widget
 * reaches the listeners registered through addOnWidgetLayoutListener as a rectangle. The activity
 * also creates the network error dialog once and refills its title and message from the arguments
 * of each showDialog call.
 */
package com.galratix.asdk.unity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.galratix.asdk.api.DmmSdk;
import com.galratix.asdk.api.ui.DmmUIWidget;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.List;

/**
 * The game screen that DmmMainActivity opens after login: the engine's view, with the DMM UI widget over it when
 * the settings ask for one.
 */
public class UnityPlayerProxyActivity extends Activity implements IUnityPlayerActivity {

    /** The network error dialog that DmmSdkPlugin.showNetworkErrorDialog shows. */
    static final int DIALOG_NETWORK_ERROR = 16897;

    /**
     * Listeners are never removed and duplicates are kept, so a listener added twice gets each
     * event twice.
     */
    private final List<OnLayoutEventListener> widgetLayoutListeners = new ArrayList<OnLayoutEventListener>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Points Unity's static currentActivity at this screen before the player view is
        // constructed with it.
        UnityPlayer.currentActivity = this;

        FrameLayout content = new FrameLayout(this);
        content.addView(new UnityPlayer(this));
        if (DmmSdk.getSettings().isUIWidget()) {
            final DmmUIWidget widget = new DmmUIWidget(this);
            widget.setId(UnityUtil.getIdentifier(this, "id", "widget"));
            widget.setThemeColor(DmmSdk.getSettings().getThemeColor());
            widget.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop,
                        int oldRight, int oldBottom) {
                    for (OnLayoutEventListener listener : widgetLayoutListeners) {
                        // The rectangle is in the FrameLayout's coordinates; for example, a
                        // 200-pixel-wide widget on a 1080-wide screen gives left 880 and right
                        // 1080. Each listener gets its own event object.
                        listener.onLayout(new OnLayoutEvent(new Rect(left, top, right, bottom)));
                    }
                }
            });
            // Added after the player so it draws on top of it; WRAP_CONTENT with TOP|RIGHT keeps
            // it at its own size in the corner.
            content.addView(widget, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT));
        }
        setContentView(content);
    }

    @Override
    public void addOnWidgetLayoutListener(OnLayoutEventListener listener) {
        widgetLayoutListeners.add(listener);
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // Any other id goes to Activity's default handling.
        if (id != DIALOG_NETWORK_ERROR) {
            return super.onCreateDialog(id);
        }
        // The title and message start empty and are filled in by onPrepareDialog; OK has no
        // listener, so it only dismisses.
        return new AlertDialog.Builder(this).setTitle("").setMessage("").setPositiveButton("OK", null).create();
    }

    /**
     * The dialog takes the title and message of each showDialog call.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog, Bundle args) {
        super.onPrepareDialog(id, dialog, args);
        // args is read without a null check, so this dialog must be shown with the showDialog
        // overload that takes a Bundle holding "title" and "message".
        if (id == DIALOG_NETWORK_ERROR) {
            dialog.setTitle(args.getString("title"));
            ((AlertDialog) dialog).setMessage(args.getString("message"));
        }
    }
}
