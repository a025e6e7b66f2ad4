package com.GalriRo.download;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.os.PowerManager;

import androidx.core.app.NotificationCompat;

import com.GalriRo.R;

import util.AppUtils;

/**
 * Holds the download queue (DownloadManager, made on the main looper in onCreate) and gives it
 * the locks, the network state and the foreground notification that shows the running file's
 * progress. FilenoriApp.bindDownloadService starts and binds it.
 */
public class DownloadService extends Service {

    static final int NOTIFY_ID = 1;
    static final String CHANNEL_ID = "download";

    private final DownloadBinder binder = new DownloadBinder();
    private DownloadManager manager;
    private PowerManager.WakeLock wakeLock;
    private WifiManager.WifiLock wifiLock;

    public class DownloadBinder extends Binder {

        // The queue that FileDownloadTask, MainActivity and the download page work on.
        public DownloadManager getService() {
            return manager;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();

        wakeLock = ((PowerManager) getSystemService(Context.POWER_SERVICE)).newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "DownloadService:download");
        wifiLock = ((WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE)).createWifiLock(WifiManager.WIFI_MODE_FULL_HIGH_PERF, "DownloadService:download");
        // DownloadManager takes each lock only while it isn't held and may release it from the task's
        // thread and the main thread alike, so the locks are not reference-counted.
        wakeLock.setReferenceCounted(false);
        wifiLock.setReferenceCounted(false);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).createNotificationChannel(
                    new NotificationChannel(CHANNEL_ID, getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW));

        manager = new DownloadManager(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        manager.unregisterNetworkReceiver();
        manager.resetDownload();
        super.onDestroy();
    }

    public boolean isNetworkAvailable() {
        return AppUtils.isNetworkConnected(this);
    }

    public void acquireWakeLock() {
        wakeLock.acquire();
    }

    public void releaseWakeLock() {
        wakeLock.release();
    }

    public boolean isWakeLockHeld() {
        return wakeLock.isHeld();
    }

    public void acquireWifiLock() {
        wifiLock.acquire();
    }

    public void releaseWifiLock() {
        wifiLock.release();
    }

    public boolean isWifiLockHeld() {
        return wifiLock.isHeld();
    }

    // 진행 상황을 포그라운드 알림으로 표시
    public void updateProgress(String name, String text) {
        startForeground(NOTIFY_ID, buildNotification(name, text, true));
    }

    public void stopForegroundNotification() {
        stopForeground(Service.STOP_FOREGROUND_REMOVE);
    }

    // 다운로드할 항목이 없음: 완료 알림을 남김
    public void onQueueFinished() {
        ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).notify(NOTIFY_ID,
                buildNotification(getString(R.string.app_name), "다운로드가 완료되었습니다.", false));
    }

    private Notification buildNotification(String title, String text, boolean ongoing) {
        return new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.drawable.icon_download)
                .setContentTitle(title)
                .setContentText(text)
                .setOngoing(ongoing)
                .build();
    }
}
