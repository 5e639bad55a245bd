package com.galratix.app.util.image;

import android.graphics.Bitmap;

/**
 * ImageLoaderTask のコールバック
 */
public interface ImageLoaderCallBack {

    /**
     * バックグラウンドで画像を取得する.
     */
    public Bitmap getData(String url);

    /**
     * 取得した画像を受け取る(UIスレッド).
     */
    public void callback(Bitmap bitmap);

}
