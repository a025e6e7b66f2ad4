package com.GalriRo.download;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

// SKELETON (compile only): to be replaced by the real class.
public class DownloadService extends Service {
	public class DownloadBinder extends Binder {
		public DownloadManager getService() { throw new UnsupportedOperationException("skeleton"); }
	}
	public IBinder onBind(Intent intent) { throw new UnsupportedOperationException("skeleton"); }
	public boolean isNetworkAvailable() { throw new UnsupportedOperationException("skeleton"); }
	public void acquireWakeLock() { throw new UnsupportedOperationException("skeleton"); }
	public void releaseWakeLock() { throw new UnsupportedOperationException("skeleton"); }
	public boolean isWakeLockHeld() { throw new UnsupportedOperationException("skeleton"); }
	public void acquireWifiLock() { throw new UnsupportedOperationException("skeleton"); }
	public void releaseWifiLock() { throw new UnsupportedOperationException("skeleton"); }
	public boolean isWifiLockHeld() { throw new UnsupportedOperationException("skeleton"); }
	public void updateProgress(String name, String text) { throw new UnsupportedOperationException("skeleton"); }
	public void stopForegroundNotification() { throw new UnsupportedOperationException("skeleton"); }
	public void onQueueFinished() { throw new UnsupportedOperationException("skeleton"); }
}
