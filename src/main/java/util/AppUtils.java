package util;

import android.content.Context;

// SKELETON (compile only): to be replaced by the real class.
public class AppUtils {
	public static String getVersionName(Context context) { throw new UnsupportedOperationException("skeleton"); }
	public static boolean isNetworkConnected(Context context) { throw new UnsupportedOperationException("skeleton"); }
	public static float dpToPx(float dp, float density) { throw new UnsupportedOperationException("skeleton"); }
}
