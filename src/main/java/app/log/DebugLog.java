/*
 * Sends error messages to the Android log only while the static flag loggingEnabled is true.
 */
package app.log;

import android.util.Log;

public class DebugLog {
	
	public static boolean loggingEnabled = true;
	
	public static void logError(String tag, String msg) {
		if (loggingEnabled) {
			Log.e(tag, msg);
		}
	}

}
