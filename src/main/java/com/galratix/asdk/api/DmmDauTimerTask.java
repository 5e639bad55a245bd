/*
 * Sends an access-log GET at most once per local calendar day when run by a Timer. It compares the
 * Julian day of now with that of the last successful request, kept in private SharedPreferences,
 * and only when the day has advanced builds the log URL from the app and user ids in the SDK
 * settings. The timestamp is saved only on HTTP 200, so a failed status, an IO error or missing
 * ids leave the day unmarked and the next run tries again.
 */
package com.galratix.asdk.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.format.Time;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.TimerTask;

public class DmmDauTimerTask extends TimerTask {

	/** プリファレンスキー */
	private static final String PREFERENCES_NAME = DmmDauTimerTask.class.getName() + "_pref";
	/** プリファレンスキー 前回リクエストの時刻 */
	private static final String PREFERENCES_KEY_LASTREQUEST = DmmDauTimerTask.class.getName() + "_pref_key_last_request_time_millis";

	/** リクエスト先のURLフォーマット */
	private static final String URL_FORMAT = "http://log-netgame.example/freegame_app_access.php?user_id=%s&app_id=%s&device=android_app";
	
	/** URL付加文字列 ログインユーザ種別 */
    private static final String LOGTYPE_GUEST = "&logtype=guest";
    
    private boolean isGuestPlay;
    
	private SharedPreferences sharedPreferences;
	
	public DmmDauTimerTask(Context context, boolean isGuestPlay) {
		this.sharedPreferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		this.isGuestPlay = isGuestPlay;
	}
	
	public final void run() {
		Log.d("DmmDauTimerTask#run start");

        final Time time = new Time();
        time.set(System.currentTimeMillis());
		// Both day numbers use the current gmtoff, so the day changes at local midnight; a stored
		// 0 means no request yet and maps to a day long past, so the first run sends.
		int currentJulianDay = Time.getJulianDay(System.currentTimeMillis(), time.gmtoff);
		
		long lastRequestTimeMillis = sharedPreferences.getLong(PREFERENCES_KEY_LASTREQUEST, 0);

		int lastRequestJulianDay = Time.getJulianDay(lastRequestTimeMillis, time.gmtoff);

		// The difference is negative only if the clock moves back, and then nothing is sent until
		// today passes the stored day.
		if (currentJulianDay - lastRequestJulianDay > 0) {
			String appId = DmmSdk.getSettings().getAppId();
			String userId = DmmSdk.getSettings().getUserId();
			// Returning here stores no time, so the same check repeats on the next run.
			if (appId == null || appId.isEmpty() || userId == null || userId.isEmpty()) {
				return;
			}
			
			String encodedUserId = URLEncoder.encode(userId);
			String encodedAppId = URLEncoder.encode(appId);
			String requestUrl = String.format(URL_FORMAT, encodedUserId, encodedAppId);
			
			// Guest sessions get an extra logtype query parameter appended after the formatted
			// ids.
			if(isGuestPlay){
				requestUrl = requestUrl.concat(LOGTYPE_GUEST);
			}
			
			HttpURLConnection urlConnection = null;
			try {
				URL url = new URL(requestUrl);
				urlConnection = (HttpURLConnection) url.openConnection();
				urlConnection.setRequestMethod("GET");
				if (urlConnection.getResponseCode() == 200) {
					DmmSdk.getDefaultHttpClient();
					
					sharedPreferences.edit().putLong(PREFERENCES_KEY_LASTREQUEST, System.currentTimeMillis()).commit();
				}
			} catch (IOException exception) {
				// 通信エラー
				return;
			} finally {
				if (urlConnection != null) {
					urlConnection.disconnect();
				}
			}
		}
	}

}
