package com.galratix.asdk.core.store;

/**
 * An error of the platform or of the store app, by its code.
 */
public class DmmApiError extends com.galratix.app.connection.DmmApiError {

    public DmmApiError(int errorCode) {
        super(errorCode);
    }

    DmmApiError(com.galratix.app.connection.DmmApiError error) {
        super(error.getErrorCode(), error.getErrorUrl());
    }
}
