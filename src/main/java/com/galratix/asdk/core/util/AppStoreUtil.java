package com.galratix.asdk.core.util;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.galratix.asdk.api.DmmApi;
import com.galratix.asdk.api.DmmSdk;
import com.galratix.asdk.core.DmmSdkCore;
import com.galratix.asdk.core.api.DmmAndroidApiGetVersionRequest;

/**
 * The store app: its package, its version on the platform, and the guest screens it runs for the SDK. The guest
 * screens answer through onActivityResult: 80000 for the guest auth check, 90000 for guest play and upgrade.
 */
public final class AppStoreUtil {

    /** The store app's package. */
    public static final String STORE_APP_PACKAGE = "com.galratix.app.store";

    public static final int REQUEST_CODE_CHECK_GUEST_AUTH = 80000;
    public static final int REQUEST_CODE_GUEST_PLAY = 90000;

    private AppStoreUtil() {
    }

    /**
     * @throws PackageManager.NameNotFoundException when the store app is not installed
     */
    public static PackageInfo getStoreAppPackageInfo(Context context) throws PackageManager.NameNotFoundException {
        return context.getPackageManager().getPackageInfo(STORE_APP_PACKAGE, 0);
    }

    /**
     * The request for the store app's latest version.
     */
    public static DmmAndroidApiGetVersionRequest requestStoreAppVersion(DmmApi api) {
        return new DmmAndroidApiGetVersionRequest(api, STORE_APP_PACKAGE);
    }

    /**
     * Asks the store app whether its guest access token is valid (result 80000).
     */
    public static void callCheckGuestAuth(Activity activity) {
        activity.startActivityForResult(storeIntent("GuestAuthActivity"), REQUEST_CODE_CHECK_GUEST_AUTH);
    }

    /**
     * Starts guest play in the store app (result 90000).
     *
     * @param isSelected true when the user chose guest play on the guest login screen
     */
    public static void callGuestPlay(Activity activity, boolean isSelected) {
        Intent intent = storeIntent("GuestPlayActivity");
        intent.putExtra("extrakeyGuestSelected", isSelected);
        activity.startActivityForResult(intent, REQUEST_CODE_GUEST_PLAY);
    }

    /**
     * Opens the store app's upgrade of the guest to a member (result 90000).
     */
    public static void callGuestUpGrade(Activity activity) {
        activity.startActivityForResult(storeIntent("GuestUpgradeActivity"), REQUEST_CODE_GUEST_PLAY);
    }

    private static Intent storeIntent(String activityName) {
        Intent intent = new Intent();
        intent.setComponent(new ComponentName(STORE_APP_PACKAGE, STORE_APP_PACKAGE + ".activity." + activityName));
        intent.putExtra("extrakeyAppId", DmmSdk.getSettings().getAppId());
        intent.putExtra("extrakeyIsAdult", DmmSdkCore.getSettings().isAdult());
        return intent;
    }
}
