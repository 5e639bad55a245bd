package com.a_i_ad;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the AIAD ad SDK (not rebuilt): it sends nothing and records, in order, each call it receives.
 */
public final class AIADSDK {

    public static final List<String> CALLS = new ArrayList<String>();

    private AIADSDK() {
    }

    public static void init(Context context) {
        CALLS.add("init");
    }

    public static void boot(long eventId) {
        CALLS.add("boot(" + eventId + ")");
    }

    public static void signUp(long eventId, String olgId) {
        CALLS.add("signUp(" + eventId + "," + olgId + ")");
    }
}
