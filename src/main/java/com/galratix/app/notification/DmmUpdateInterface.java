/*
 * Callback through which checkUpdate(Context, String, DmmUpdateInterface) reports whether the
 * installed app is behind the server.
 */
package com.galratix.app.notification;

public interface DmmUpdateInterface {
	
	public void isUpdate(String message, String url);
	
	public void noUpdate();

}
