package jp.co.dimage.android;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the ad measurement SDK's BaseAdManager (the ad SDK is not rebuilt): it sends nothing and records,
 * in order, each call that its Conversion and LtvConversion receive.
 */
public class BaseAdManager {

    public final Context context;

    public final List<String> calls = new ArrayList<String>();

    public BaseAdManager(Context context) {
        this.context = context;
    }
}
