package com.galratix.asdk.unity;

import android.content.Context;

final class UnityUtil {
    private UnityUtil() {}

    /**
     * The resource id by type and name in the app's package; 0 when there is none.
     */
    static int getIdentifier(Context context, String type, String name) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
