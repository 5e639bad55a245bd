package com.galratix.asdk.core.sandbox.util;

/**
 * The app library's {@link com.galratix.app.common.DmmCommonUtil} under the SDK's name.
 */
public final class DmmCommonUtil extends com.galratix.app.common.DmmCommonUtil {

    private DmmCommonUtil() {
    }
}
