/*
 * Lets Unity code hide or show the view whose resource id is named "widget" in the current Unity
 * activity. Both methods find the view on the calling thread and return quietly when it is absent.
 * Otherwise they post the visibility change to the UI thread.
 */
package com.galratix.asdk.unity;

import android.app.Activity;
import android.view.View;

import com.unity3d.player.UnityPlayer;

public class DmmMenuPlugin{

    @SuppressWarnings("unused")
    private String objectName;

    public DmmMenuPlugin(String objectName) {
        this.objectName = objectName;
    }

    /**
     * メニューアイコンを非表示・表示する。
     * GONEかINVISIBLEのどちらかに設定可能。
     * @param isGone trueのとき、Viewのvisibilityを"GONE"に変更。
     * falseのとき、Viewのvisibilityを"INVISIBLE"に変更。
     */
    public void hideDmmUIWidget(boolean isGone) {
        final Activity a=UnityPlayer.currentActivity;
        int id = UnityUtil.getIdentifier(a, "id", "widget");
        final View  widget = a.findViewById(id);

        // GONE also frees the view's layout space while INVISIBLE keeps it, and showDmmUIWidget
        // restores VISIBLE from either state.
        final int visible = isGone ? View.GONE : View.INVISIBLE;
        if(widget == null) {
            return;
        }
        a.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                widget.setVisibility(visible);
            }
        });
    }

    /**
     * HideDmmUIWidgetにてメニューアイコンを非表示にしていたのを、
     * 再度アイコンを表示するメソッド。
     */
    public void showDmmUIWidget(){
        final Activity a=UnityPlayer.currentActivity;
        int id = UnityUtil.getIdentifier(a, "id", "widget");
        final View  widget = a.findViewById(id);

        if(widget == null) {
            return;
        }

        a.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                widget.setVisibility(View.VISIBLE);
            }
        });

    }
}
