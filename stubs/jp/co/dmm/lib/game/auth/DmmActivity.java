package jp.co.dmm.lib.game.auth;

import android.app.Activity;

/**
 * Stand-in for the platform's sign-in library (not rebuilt): an Activity whose sign-in answers at once through the
 * success callbacks with the account the run gives it ({@link #setAccount}), or through the failure callbacks when
 * it gives none.
 */
public class DmmActivity extends Activity {

    /** No sign-in has run yet. */
    public static final int AUTH_STATUS_NONE = 0;
    /** The last sign-in succeeded. */
    public static final int AUTH_STATUS_SUCCESS = 1;
    /** The last sign-in failed. */
    public static final int AUTH_STATUS_FAILED = 2;

    private static String uniqueId;
    private static String secureId;

    private int authStatus = AUTH_STATUS_NONE;

    /**
     * The account the sign-in answers with; null signs in nobody.
     */
    public static void setAccount(String uniqueId, String secureId) {
        DmmActivity.uniqueId = uniqueId;
        DmmActivity.secureId = secureId;
    }

    /** Signs in with the platform's sign-in screen. */
    public void authToDmm() {
        if (uniqueId != null) {
            authStatus = AUTH_STATUS_SUCCESS;
            onDmmAuthSuccess(uniqueId, secureId);
        } else {
            authStatus = AUTH_STATUS_FAILED;
            onDmmAuthFailed("no account");
        }
    }

    /** Signs in with the stored login (or the given token). */
    public void isAutoLogin(String autoLoginToken) {
        if (uniqueId != null) {
            authStatus = AUTH_STATUS_SUCCESS;
            onDmmAutoAuthSuccess(uniqueId, secureId);
        } else {
            authStatus = AUTH_STATUS_FAILED;
            onDmmAutoAuthFailed("no account");
        }
    }

    public int getAuthStatus() {
        return authStatus;
    }

    public void onDmmAuthSuccess(String uniqueId, String secureId) {
    }

    public void onDmmAuthFailed(String message) {
    }

    public void onDmmAutoAuthSuccess(String uniqueId, String secureId) {
    }

    public void onDmmAutoAuthFailed(String message) {
    }
}
