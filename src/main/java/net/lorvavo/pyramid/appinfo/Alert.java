/*
 * Shows a one-button alert over Unity's current activity and, when the button is tapped, sends
 * message resv to the Unity object AppCoreInfoAlert.
 */
package net.lorvavo.pyramid.appinfo;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.unity3d.player.UnityPlayer;

/**
 * ゲーム・アプリ側で表示するアラートを制御するクラス
 */
public class Alert{
	/**
	 * アラートを表示します。
	 *
	 * @param title		title描画用引数
	 * @param msg 		メッセージ本文描画用引数
	 * @param button 	ボタン描画用引数
	 *
	 * @return 描画の成否
	 */
	public static boolean show(final String title, final String msg, final String button){
		boolean result = false;
		try{
			// If no activity is set, the runOnUiThread call throws and show returns false.
			final Activity activity = UnityPlayer.currentActivity;

			activity.runOnUiThread( new Runnable(){
				@Override
				public void run(){
					new AlertDialog.Builder( activity )
						.setTitle( title )
						.setMessage( msg )
						.setPositiveButton( button, new DialogInterface.OnClickListener(){
							@Override
							public void onClick(DialogInterface dialog, int which){
								UnityPlayer.UnitySendMessage( "AppCoreInfoAlert", "resv", "" );
							}
						})
						.show();
				}
			});

			// True only means the dialog was queued; a failure inside run() is not reported.
			result = true;
		}catch(Exception e){
			// アラートの表示に失敗
		}

		return result;
	}
}
