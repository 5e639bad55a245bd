package com.galratix.asdk.api;

/**
 * Thrown when the SDK is used before {@link DmmSdk#initialize(android.content.Context, int)}.
 */
public class DmmSdkNotInitializedException extends RuntimeException {

    private static final long serialVersionUID = 4306441726617446262L;

    public DmmSdkNotInitializedException() {
        super("DMM SDK is not initialized. Call DmmSdk.initialize first.");
    }
}
