package net.lorvavo.pyramid.appinfo;

import android.app.Activity;
import android.content.pm.PackageManager;

import com.unity3d.player.UnityPlayer;

import java.io.IOException;

public class Crackify{

	/**
	 * 端末が root 化されているかを返す。
	 * @return true: されている / false: されていない
	 */
	public static boolean isJailbroken(){
		final Activity activity;
		final PackageManager pm;

		try{
			activity = UnityPlayer.currentActivity;
			pm = activity.getPackageManager();
		}catch(Exception e){  // if failed to get the package manager
			// Failing to reach the package manager counts as rooted.
			return true;
		}

		String[] packages = new String[]{
			"com.noshufou.android.su",
			"com.noshufou.android.su.elite",
			"eu.chainfire.supersu",
			"eu.chainfire.newsupersu",
			"eu.chainfire.supersu.pro"
		};
		// Counts packages found missing; any other exception counts as installed.
		int defect_count = 0;
		for(int i=0; i<packages.length; i++){
			try{
				String packageName = packages[i];
				pm.getApplicationInfo(packageName, 0);
			}catch(PackageManager.NameNotFoundException e){  // expected, means this app is not installed
				defect_count++;
			}catch(Exception e){
				// fail safe
			}
		}

		// Starts true so any error other than IOException counts as su being available.
		boolean can_exec_su = true;
		try{
			Process process = Runtime.getRuntime().exec("su");
			// The process only tests that su can start, so it is ended at once.
			process.destroy();
		}catch(IOException e){  // expected, means "su" command could not be executed
			can_exec_su = false;
		}catch(Exception e){
			// fail safe
		}

		// Not rooted only when all five packages are missing and su could not start.
		if(packages.length == defect_count && false == can_exec_su){
			return false;
		}

		return true;
	}
}
