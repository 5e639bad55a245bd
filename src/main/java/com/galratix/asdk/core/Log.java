/*
 * Writes debug messages only in sandbox or guest_sandbox development mode, and silently drops them
 * when DmmSdk.getSettings throws because the SDK is not initialized.
 */
package com.galratix.asdk.core;

import com.galratix.asdk.api.DmmSdk;
import com.galratix.asdk.api.DmmSdkNotInitializedException;

public final class Log {

	private Log() {

	}

	public static void d(String msg) {
		try {
			if("sandbox".equals(DmmSdk.getSettings().getDevelopmentMode())
					|| "guest_sandbox".equals(DmmSdk.getSettings().getDevelopmentMode()) ) {
				android.util.Log.d("com.galratix.asdk.core.api", msg);
			}
		} catch(DmmSdkNotInitializedException e) {
			
		}
	}

}
