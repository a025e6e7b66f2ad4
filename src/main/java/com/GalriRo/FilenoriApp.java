/*
 * Application subclass that holds process-wide static state: the app version, push token,
 * per-install id, index URLs, the controller and its task runner, the download-service binder and
 * the storage manager. onCreate fills most of it. It records the version in the "NotificationEnv"
 * preferences, builds the index URLs, sets instance, creates the ServiceHub and the FileManager,
 * and on the first launch stores a random UUID. getAppVersion and getUid fall back to those
 * preferences and need instance to be set. initController must run before startTaskRunnerAsync,
 * because the runner reads controller.data.
 */
package com.GalriRo;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import app.filemanager.FileItem;
import app.filemanager.FileManager;
import app.filemanager.ServiceHub;
import app.filemanager.StorageUtil;

import com.GalriRo.download.DownloadService;

import java.util.UUID;

import tasks.TaskRunner;
import tasks.AppController;
import util.AppUtils;

public class FilenoriApp extends Application {
	/**
	 * Assigned in onCreate (and again in bindDownloadService); the static getters dereference it,
	 * so they need onCreate to have run first.
	 */
	public static FilenoriApp instance;
	public static String pushToken;
	public static String pushTokenMd5;
	/**
	 * Both URLs stay empty until onCreate appends the app version to them.
	 */
	public static String indexUrlHttps = "";
	public static String indexUrlHttp = "";
	public static String appVersion;
	public static int lastViewId = 0;

	/**
	 * Stays null until the thread started by startTaskRunnerAsync assigns it; that method checks
	 * it for null before starting a thread.
	 */
	public static TaskRunner taskRunner = null;

	@SuppressLint("StaticFieldLeak")
	private static ServiceHub services = null;


	/**
	 * Set by onServiceConnected and cleared by onServiceDisconnected. downloadConnection is never
	 * cleared, so once a bind has started, bindDownloadService only returns this field and never
	 * binds again.
	 */
	public static DownloadService.DownloadBinder downloadBinder = null;
	public static ServiceConnection downloadConnection = null;

	private FileManager storage = null;

	/**
	 * Prefers the field set in onCreate; otherwise reads the "APP_VER" value that onCreate writes,
	 * and gets an empty string if it was never stored.
	 */
	public static String getAppVersion(){
		if (FilenoriApp.appVersion != null) {
			return FilenoriApp.appVersion;
		}

		return instance.getSharedPreferences("NotificationEnv", Context.MODE_PRIVATE).getString("APP_VER", "");
	}

	public static ServiceHub getServices() {
		return services;
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler(Looper.getMainLooper()) {
		public void handleMessage(Message msg) {
		}
	};

	public Runnable controllerStarter = () -> {
		startController();
	};

	public static AppController controller;
	/**
	 * Needs controller to be non-null, which initController guarantees by assigning it before it
	 * starts this thread.
	 */
	private static void startController() {
		controller.run();
	}

	public Runnable taskStarter = () -> {
		initTaskRunner();
	};

	/**
	 * Dereferences controller.data, so it throws NullPointerException unless initController has
	 * already assigned controller.
	 */
	private static void initTaskRunner() {
		taskRunner = new TaskRunner();
		taskRunner.execute(controller, controller.data, 0, 2);
	}

	/**
	 * Only a null taskRunner starts a thread, and the runner is then built off the calling thread.
	 */
	public void startTaskRunnerAsync() {
		if (taskRunner == null) {
			Thread tt = new Thread(taskStarter);
			tt.setPriority(Thread.NORM_PRIORITY);
			tt.start();
		}
	}

	/**
	 * controller is static, so only the first call creates it and uses the file argument; later
	 * calls are ignored.
	 */
	public void initController(FileItem plainTextEditedFile) {
		if (controller == null) {
			controller = new AppController(plainTextEditedFile);
			Thread t = new Thread(controllerStarter);
			t.setPriority(Thread.NORM_PRIORITY);
			t.start();
		}
	}

	public static String uid;

	/**
	 * The local variable shadows the field. When the field is unset it reads "UID" from the
	 * preferences, giving an empty string if absent, and does not cache that value back into the
	 * field.
	 */
	public static String getUid() {
		String uid = FilenoriApp.uid;
		if (uid == null) {
			SharedPreferences sharedPref = instance.getSharedPreferences("NotificationEnv", Context.MODE_PRIVATE);
			uid = sharedPref.getString("UID", "");
		}

		Log.i("FilenoriApp", "getUidOfPhone : " + uid);
		return uid;
	}

	/**
	 * The binder is delivered asynchronously to onServiceConnected, so a first call returns null
	 * unless that callback has already run. Binds once; later calls return the binder it delivers.
	 */
	public DownloadService.DownloadBinder bindDownloadService() {
		// Either field being non-null means a bind was already started; the binder returned may
		// still be null if the callback has not arrived yet.
		if (downloadBinder != null || downloadConnection != null) {
			return downloadBinder;
		}
		instance = this;

		Intent bindIntent = new Intent(this, DownloadService.class);
		// bindService below passes flags 0, without BIND_AUTO_CREATE, so it only attaches to a
		// running service; startService is what creates that service.
		this.startService(bindIntent);
		downloadConnection = new ServiceConnection() {
			@Override
			public void onServiceConnected(ComponentName name, IBinder service) {
				Log.d("LISTDEBUG", "WeStoreApp onServiceConnected, mDownloadBinder = service");
				downloadBinder = (DownloadService.DownloadBinder) service;
			}

			@Override
			public void onServiceDisconnected(ComponentName name) {
				Log.d("LISTDEBUG", "WeStoreApp onServiceDisconnected, mDownLoadBinder = null");
				downloadBinder = null;
			}
		};
		// Waits 100 ms before binding. If interrupted, the catch branch runs the same retry loop
		// and returns from there.
		try {
			Thread.sleep(100);
		} catch (InterruptedException e) {
			e.printStackTrace();
			while (!this.bindService(bindIntent, downloadConnection, 0)) {
				try {
					Thread.sleep(100);
				} catch (InterruptedException e2) {
					e2.printStackTrace();
				}
			}
			return downloadBinder;
		}
		// bindService returns false when no binding could be made; it retries every 100 ms until
		// it succeeds, blocking the calling thread the whole time.
		while (true) {
			if (this.bindService(bindIntent, downloadConnection, 0)) {
				break;
			}
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		return downloadBinder;
	}

	public static String storagePathKey = "STORAGE_PATH";
	public static String localStoragePathKey = "STORAGE_PATH_LOCAL";
	public static String sdcardStoragePathKey = "STORAGE_PATH_SDCARD";
	public static String internalStoragePathKey = "STORAGE_PATH_INTERNAL";


	/**
	 * Created lazily. Exceptions are swallowed, so this can return null, and the next call tries
	 * again.
	 */
	public FileManager getStorage() {
		if (storage == null) {
			try {
				storage = FileManager.create("Storefront", this.getApplicationContext());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return storage;
	}

	/**
	 * Random (version 4) UUID, used by onCreate as the per-install id.
	 */
	public String generateUuid() {
		return UUID.randomUUID().toString();
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// The same preferences file is read by getAppVersion and getUid.
		SharedPreferences sharedPref = getSharedPreferences("NotificationEnv", Context.MODE_PRIVATE);
		FilenoriApp.appVersion =  AppUtils.getVersionName(this);

		// Writes only when the stored version differs, for example on the first run or after an
		// update; apply saves asynchronously.
		if (!sharedPref.getString("APP_VER", "").equals(FilenoriApp.appVersion)) {
			SharedPreferences.Editor editor = sharedPref.edit();
			editor.putString("APP_VER", FilenoriApp.appVersion);
			editor.apply();
		}

		indexUrlHttps = "https://m.storefront.example/mobile/app_index_c.jsp?appversion=" + FilenoriApp.appVersion + "&part=L";
		indexUrlHttp = "http://m.storefront.example/mobile/app_index_c.jsp?appversion=" + FilenoriApp.appVersion + "&part=L";
		Log.i("KAITEST", "URL Setting : " + indexUrlHttps);
		// Set before the ServiceHub and storage are created so that static lookups during them can
		// reach this instance.
		instance = this;

		services = new ServiceHub(this);
		StorageUtil.initStoragePrefs(this);
		// Create reference to storage implementation
		getStorage();

		SharedPreferences.Editor editor;
		// "FirstExecution" defaults to true, so a fresh install generates and saves a UID. The UID
		// is committed before the flag, so a crash between the two commits yields a new UID on the
		// next launch rather than a cleared flag with no UID. Later launches read "UID",
		// defaulting to the string "null".
		if (sharedPref.getBoolean("FirstExecution", true)) {
			editor = sharedPref.edit();
			uid = this.generateUuid();
			Log.i("FilenoriApp", "PHONEUID : " + uid);
			editor.putString("UID", uid);
			editor.commit();

			editor.putBoolean("FirstExecution", false);
			editor.commit();
		} else
			uid = sharedPref.getString("UID", "null");
	}


	@Override
	public void onTerminate() {
		super.onTerminate();
	}

}
