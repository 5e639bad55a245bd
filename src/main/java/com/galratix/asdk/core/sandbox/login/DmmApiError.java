package com.galratix.asdk.core.sandbox.login;

/**
 * An error answer of the sandbox login API.
 */
public class DmmApiError extends com.galratix.app.connection.DmmApiError {

    public DmmApiError(int errorCode) {
        super(errorCode);
    }

    DmmApiError(com.galratix.app.connection.DmmApiError error) {
        super(error.getErrorCode(), error.getErrorUrl());
    }
}
