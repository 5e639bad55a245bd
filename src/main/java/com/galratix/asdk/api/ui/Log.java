/*
 * Package-private debug logger that tags every message with this package's name.
 */
package com.galratix.asdk.api.ui;

final class Log {

	private Log() {

	}

	public static void d(String msg) {
		android.util.Log.d("com.galratix.asdk.api.ui", msg);
	}
}
