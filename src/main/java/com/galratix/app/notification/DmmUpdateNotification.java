/*
 * Asks the server for version data and reacts in one of three ways, depending on which method is
 * called: it shows DmmUpdateFragment, shows a plain AlertDialog, or reports to a
 * DmmUpdateInterface. Each check sends GetVersionConnection with app_id and compares the installed
 * versionCode with the response's version, where being behind means a forced update, and its
 * currentVersion, where being behind means an optional one. The singleton's mRemoteCurrentVersion
 * is set only when the FragmentActivity check shows an optional dialog. setRemindAppVersion later
 * writes that value to SharedPreferences, so the same optional version is not offered again.
 */
package com.galratix.app.notification;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.galratix.app.common.R;
import com.galratix.app.connection.DmmApiError;
import com.galratix.app.connection.DmmListener;
import com.galratix.app.notification.activity.DmmUpdateFragment;
import com.galratix.app.notification.connection.GetVersionConnection;
import com.galratix.app.notification.entity.connection.GetVersionEntity;

import java.util.HashMap;
import java.util.Map;

public final class DmmUpdateNotification {

	private static DmmUpdateNotification INSTANCE;
	/**
	 * Shared between checkUpdate(String, FragmentActivity) and setRemindAppVersion; it stays 0
	 * until an optional dialog has been shown.
	 */
	private int mRemoteCurrentVersion;
	private static final String UPDATE_PREF_NAME        = "UpdatePrefName";
	private static final String UPDATE_PREF_KEY_VERSION = "UpdatePrefKeyVersion";

	private DmmUpdateNotification() {};

	public static DmmUpdateNotification getInstance() {
		if (INSTANCE == null) {
			INSTANCE = new DmmUpdateNotification();
		}
		return INSTANCE;
	}

	/**
	 * Remembers the remote current version so the reminder is not shown again for it.
	 *  
	 * @param context : context used to open the preferences
	 */
	public void setRemindAppVersion(Context context){
		SharedPreferences pref = context.getSharedPreferences(UPDATE_PREF_NAME, Context.MODE_PRIVATE);
		// commit writes synchronously; if no optional dialog was shown in this process, the stored
		// value is 0.
		pref.edit().putInt(UPDATE_PREF_KEY_VERSION, mRemoteCurrentVersion).commit();
	}

	/**
	 * Call APIconnection, check status of update
	 *
	 * @param appId : id of  application 
	 * @param activity : an activity about update screen
	 */
	public void checkUpdate(String appId, final FragmentActivity activity){
		Map<String, String> params = new HashMap<String, String>();
		params.put(GetVersionConnection.API_KEY_APPID, appId);
		DmmListener<GetVersionEntity> listener = new DmmListener<GetVersionEntity>() {
			@Override
			public void onResponse(GetVersionEntity response) {

				String message              = response.getData().getMessage();
				// Both version fields must be decimal integer strings; otherwise parseInt throws
				// NumberFormatException inside the callback and no dialog appears.
				int remoteVersion           = Integer.parseInt(response.getData().getVersion());
				int remoteCurrentVersion    = Integer.parseInt(response.getData().getCurrentVersion());
				String updateUrl            = response.getData().getRedirectUrl();

				int currentVersion = getVersionCode(activity);

				// Example: installed 5 with server version 6 shows the forced dialog with no
				// remind button; installed 5 with version 4 and currentVersion 7 falls through to
				// the optional branch.
				if (currentVersion < remoteVersion){
					DmmUpdateFragment.show(activity.getSupportFragmentManager(), message, updateUrl, true);
				}else if(currentVersion < remoteCurrentVersion){
					SharedPreferences pref = activity.getSharedPreferences(UPDATE_PREF_NAME, Context.MODE_PRIVATE);
					// The default is the installed version, so on first run the test below equals
					// the one just passed and the dialog shows. After "later" stores 7, 7 < 7 is
					// false, and the dialog only returns once currentVersion reaches 8.
					int remindAppVersion = pref.getInt(UPDATE_PREF_KEY_VERSION, currentVersion);
					if(remindAppVersion < remoteCurrentVersion){
						// Recorded just before showing, so the dialog's remind button stores
						// exactly the version being offered.
						mRemoteCurrentVersion = remoteCurrentVersion;
						DmmUpdateFragment.show(activity.getSupportFragmentManager(), message, updateUrl, false);
					}
				}
			}

			// Both failure paths here are empty, so a failed check shows nothing and leaves the
			// stored state unchanged.
			@Override
			public void onErrorResponse(DmmApiError error) {
			}
		};

		Response.ErrorListener errorListener = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
			}
		};

		GetVersionConnection<GetVersionEntity> getVersion = new GetVersionConnection<GetVersionEntity>(
				activity.getApplicationContext(),
				params,
				GetVersionEntity.class,
				listener,
				errorListener);
		getVersion.connection(false);
	}

	/**
	 * Call APIconnection, check status of update
	 * 
	 * @param activity : an activity about update sreen 
	 */
	public void checkUpdateFromLogin(String appId, final Activity activity){
		// Created before the request and captured by the callback, which configures and shows it
		// only when an update is needed.
		final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
		Map<String, String> params = new HashMap<String, String>();		
		params.put(GetVersionConnection.API_KEY_APPID, appId);
		DmmListener<GetVersionEntity> listener = new DmmListener<GetVersionEntity>() {

			@Override
			public void onResponse(final GetVersionEntity response) {

				String message              = response.getData().getMessage();
				int updateVersionInt        = Integer.parseInt(response.getData().getVersion());
				final String updateUrl      = response.getData().getRedirectUrl();

				int currentVersionInt = getVersionCode(activity);

				// Only the forced version is compared here; currentVersion and the remembered
				// version play no part in this login path.
				if (currentVersionInt < updateVersionInt){
					// With cancel disabled and a single button, the dialog can only be closed by
					// pressing OK, which also opens updateUrl; the activity itself is not
					// finished.
					alertDialogBuilder.setCancelable(false);
					alertDialogBuilder.setMessage(message);
					alertDialogBuilder.setPositiveButton(
							activity.getResources().getString(R.string.txt_ok),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									Uri uri = Uri.parse(updateUrl);
									Intent i = new Intent(Intent.ACTION_VIEW, uri);
									activity.startActivity(i);
								}
							});
					alertDialogBuilder.show();
				}
			}

			@Override
			public void onErrorResponse(DmmApiError error) {
			}
		};

		Response.ErrorListener errorListener = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
			}
		};

		GetVersionConnection<GetVersionEntity> getVersion = new GetVersionConnection<GetVersionEntity>(
				activity.getApplicationContext(),
				params,
				GetVersionEntity.class,
				listener,
				errorListener);
		getVersion.connection(false);
	}

	/**
	 * Call APIconnection, check status of update
	 *
	 * @param appId : id of  application 
	 * @param context   : context used for the request and the version lookup
	 * @param update    : callback notified of the result
	 */
	public void checkUpdate(final Context context, String appId, final DmmUpdateInterface update){
		Map<String, String> params = new HashMap<String, String>();
		params.put(GetVersionConnection.API_KEY_APPID, appId);
		DmmListener<GetVersionEntity> listener = new DmmListener<GetVersionEntity>() {
			@Override
			public void onResponse(GetVersionEntity response) {

				String message              = response.getData().getMessage();
				int remoteVersion           = Integer.parseInt(response.getData().getVersion());
				int remoteCurrentVersion    = Integer.parseInt(response.getData().getCurrentVersion());
				String updateUrl            = response.getData().getRedirectUrl();

				int currentVersion = getVersionCode(context);

				// Both update branches make the same call, so the callback cannot tell a forced
				// update from an optional one, and the remembered version is never consulted.
				if (currentVersion < remoteVersion){
					update.isUpdate(message, updateUrl);
				}else if(currentVersion < remoteCurrentVersion){
					update.isUpdate(message, updateUrl);
				}else{
					update.noUpdate();
				}
			}

			@Override
			public void onErrorResponse(DmmApiError error) {
				update.noUpdate();
			}
		};

		// A failed check, from the API or the network, is reported as no update.
		Response.ErrorListener errorListener = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				update.noUpdate();
			}
		};

		GetVersionConnection<GetVersionEntity> getVersion = new GetVersionConnection<GetVersionEntity>(
				context.getApplicationContext(),
				params,
				GetVersionEntity.class,
				listener,
				errorListener);
		getVersion.connection(false);
	}


	/**
	 * Reads the installed app's versionCode from PackageManager.
	 */
	private int getVersionCode(Context context){
		int versionCode = 0;
		PackageManager pm = context.getPackageManager();
		try {
			PackageInfo packageInfo = pm.getPackageInfo(context.getPackageName(), 0);
			versionCode = packageInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionCode;
	}
}
