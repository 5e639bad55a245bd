package com.galratix.asdk.api;

/**
 * Thrown when the SDK cannot be initialized from its configuration XML.
 */
public class DmmSdkInitializationException extends RuntimeException {

    private static final long serialVersionUID = -2766196358052155213L;

    public DmmSdkInitializationException(String message) {
        super(message);
    }

    public DmmSdkInitializationException(Throwable cause) {
        super(cause);
    }
}
