package com.galratix.asdk.api;

final class Log {

    /**
     * Write a debug log. Only written in the DMM ASDK sandbox modes.
     * 
     * @param message message
     */
    public static void d(String message) {
       
        try {

            // Plain equals is enough because the settings hold canonical lowercase constants.
            // Before initialize, getSettings() throws, and the catch below drops the message.
            if (DmmSdk.getSettings().getDevelopmentMode().equals(DmmSdkSetting.DEVELOPMENT_MODE_SANDBOX)
                    || DmmSdk.getSettings().getDevelopmentMode().equals(DmmSdkSetting.DEVELOPMENT_MODE_GUEST_SANDBOX)) {

                    android.util.Log.d("com.galratix.asdk.api", message);
                    
            }

        } catch (DmmSdkNotInitializedException e) {
            // not initialized yet: no logging
        }

    }

    private Log() {
    }
}
