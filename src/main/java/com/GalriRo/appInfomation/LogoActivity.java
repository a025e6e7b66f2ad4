/*
 * Splash screen that fades in the logo, then decides where the user goes next. In onCreate it
 * fetches the Firebase push token and stores it with its MD5 hex in FilenoriApp, sends a
 * launcher-shortcut broadcast once per install, and starts a background task that creates storage
 * directories. When the 500 ms animation ends, animationDone is set and checkNetworkAndProceed
 * either posts navigateRunnable or shows a dialog offering a retry or the offline
 * InventoryActivity. proceedToNextScreen opens PermissionActivity if a required permission is
 * missing, otherwise VerifyActivity, forwarding the push extras and finishing the splash.
 */
package com.GalriRo.appInfomation;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;

import app.filemanager.FileManager;

import com.GalriRo.FilenoriApp;
import com.GalriRo.R;
import com.GalriRo.storagebox.InventoryActivity;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.messaging.FirebaseMessaging;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import util.AppUtils;

public class LogoActivity extends Activity {

    /**
     * Created in onCreate with the main thread's looper; checkNetworkAndProceed posts navigation
     * onto it.
     */
    private Handler handler;
    /**
     * Gate for proceedToNextScreen; only the animation-end listener sets it to true.
     */
    protected boolean animationDone = false;

    /**
     * A single Runnable instance, so handler.removeCallbacks can match and drop an earlier post of
     * it.
     */
    private final Runnable navigateRunnable = () -> proceedToNextScreen();
    
    /**
     * Re-runs the network check, which may show a fresh dialog if the device is still offline.
     */
    private void onRetryClicked(DialogInterface dialog, int which) {
      checkNetworkAndProceed();
      dialog.dismiss();
    }
    
    /**
     * Opens InventoryActivity without finishing this activity.
     */
    private void onOfflineClicked(DialogInterface dialog, int which){
      try{
      	startActivity(new Intent(LogoActivity.this, InventoryActivity.class));
      } catch(NullPointerException noe){
      	noe.printStackTrace();
      }
    }

    /**
     * The logic of go to next page.
     */
    private void proceedToNextScreen() {
        //Make sure the animation is done.
        if (!animationDone) {
            return;
        }
        
        // These per-API lists match requiredPermissions in PermissionActivity.onCreate; if they
        // differ, the two screens disagree about what is missing.
        String[] permissions = null;
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S){
			permissions = new String[] {Manifest.permission.READ_PHONE_NUMBERS, Manifest.permission.READ_EXTERNAL_STORAGE};
		}
		else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.R){
			permissions = new String[] {Manifest.permission.READ_PHONE_NUMBERS, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
		}
		else{
			permissions = new String[] {Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
		}
		
		Intent intent = null;		
		// Runtime permissions exist only from API 23 (M); older devices always go straight to
		// VerifyActivity.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
			boolean permissionsGranted = true;
			for(String p : permissions){
				// The first missing permission sends the user to PermissionActivity.
				if(checkSelfPermission(p) != PackageManager.PERMISSION_GRANTED){
					intent = new Intent(LogoActivity.this, PermissionActivity.class);
					Log.i("LogoActivity", "LOGO PERMISSION NOT GRANTED IS " + p);
					permissionsGranted = false;
					break;
				}
			}
			if(permissionsGranted){
				intent = new Intent(LogoActivity.this, VerifyActivity.class);
			}
		}
		else	intent = new Intent(LogoActivity.this, VerifyActivity.class);

		Log.d("FCMTEST", "LOGO ACTIVITY FCM event_page : " + getIntent().getStringExtra("event_page"));
        Log.d("FCMTEST", "LOGO ACTIVITY FCM cont_id : " + getIntent().getStringExtra("cont_id"));
		Log.d("FCMTEST", "LOGO ACTIVITY FCM etc : " + getIntent().getStringExtra("etc"));
        // Extras that are null or empty are not copied, so the next screen sees them as absent.
        // For example, event_page "" is dropped, while cont_id "42" is forwarded.
        if(getIntent().getStringExtra("event_page") != null && getIntent().getStringExtra("event_page").length() > 0)
            intent.putExtra("event_page", getIntent().getStringExtra("event_page"));
        if(getIntent().getStringExtra("cont_id") != null && getIntent().getStringExtra("cont_id").length() > 0)
            intent.putExtra("cont_id", getIntent().getStringExtra("cont_id"));
		if(getIntent().getStringExtra("etc") != null && getIntent().getStringExtra("etc").length() > 0)
			intent.putExtra("etc", getIntent().getStringExtra("etc"));
		startActivity(intent);
		// Finishing removes the splash from the back stack, so Back does not return to it.
		finish();
		return;
    }
    
    public void checkNetworkAndProceed(){
    	if(AppUtils.isNetworkConnected(getApplicationContext())){
    		handler.post(navigateRunnable);
    	}
    	else{
    		AlertDialog.Builder builder = new AlertDialog.Builder(LogoActivity.this);
    		// The title says the network is not connected and asks whether to move to the storage
    		// box; the buttons are refresh (retry) and move (offline).
    		builder.setTitle("네트워크가 접속되지 않았습니다.\n보관함으로 이동하시겠습니까?");
    		
    		builder.setPositiveButton("새로고침", (dialog, which) -> onRetryClicked( dialog, which ));
    		
    		builder.setNegativeButton("이동", (dialog, which) -> onOfflineClicked( dialog, which ));
    		
    		try{
    			AlertDialog dialog = builder.create();
    			dialog.show();
    		} catch(NullPointerException noe){
    			noe.printStackTrace();
    		}
    		
    	}
    }
    
    /**
     * Returns the MD5 of the UTF-8 bytes as 32 lowercase hex characters, or null if MD5 is
     * unavailable; a null input throws.
     */
    public String md5Hex(String input){
        String hex = null;
        try{
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(input.getBytes(StandardCharsets.UTF_8));
            byte[] messageDigest = digest.digest();
            StringBuilder hexString = new StringBuilder();
            for(byte dat : messageDigest){
                // convert byte type dat into int type dat and make unsigned
                int unsignedDat = dat & 0xFF;
                // Adding 0x100 forces three hex digits, and dropping the first keeps two with any
                // leading zero. For example, 0x0A gives 10+256=266, then "10a", then "0a"; byte -1
                // gives 255+256=511, then "1ff", then "ff".
                String hexStr = Integer.toHexString(unsignedDat + 0x100);
                hexStr = hexStr.substring(1);
                hexString.append(hexStr);
            }
            hex = hexString.toString();
        } catch(NoSuchAlgorithmException e){
            e.printStackTrace();
        }
       return hex;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("KAITEST", "Main Activity Test : Logo Activity Start");

        // [START log_reg_token]
        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new OnCompleteListener<String>() {
            @Override
            public void onComplete(Task<String> task) {
                if (!task.isSuccessful()) {
                    Log.w("LogoActivity", "getInstanceId failed", task.getException());
                    return;
                }

                String token = task.getResult();
                String m = md5Hex(token);
                FilenoriApp.pushToken = token;
                FilenoriApp.pushTokenMd5 = m;
                Log.d("FCMTEST", "Logo Activity token select : " + token);
            }
        });
        // [END log_reg_token]
        // [START initialize_fbae]
        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(this);
        // [END initialize_fbae]
        setContentView(R.layout.logo);

        
        // "first_open" defaults to false, so only the first launch sends the shortcut broadcast.
        // The flag is saved after sending whether or not the launcher acted on it, and "duplicate"
        // false asks the launcher not to add a second icon.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        boolean isFirstOpen = prefs.getBoolean("first_open", false);
        if (!isFirstOpen) {
            Intent shortcutIntent = new Intent(Intent.ACTION_MAIN);
            shortcutIntent.setClassName(this, getClass().getName());

            Intent intent = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
            intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
            intent.putExtra(Intent.EXTRA_SHORTCUT_NAME, getString(R.string.app_name));
            intent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
                Intent.ShortcutIconResource.fromContext(this, R.drawable.ic_launcher_hd));
            intent.putExtra("duplicate", false);
            sendBroadcast(intent);

            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("first_open", true);
            editor.apply(); 
        }

        
        // new Handler() binds to the current thread's looper, which here is the main thread.
        this.handler = new Handler();
        ImageView imgview = findViewById(R.id.logoimg);

        AlphaAnimation anim = new AlphaAnimation(0.0f, 1.0f);
        anim.setDuration(500L);
        anim.setAnimationListener(new Animation.AnimationListener() {
            // Drops any pending navigateRunnable before re-checking, so only one navigation is
            // queued when the animation ends.
            public void onAnimationEnd(Animation animation) {
                LogoActivity.this.animationDone = true;
                handler.removeCallbacks(navigateRunnable);
                checkNetworkAndProceed();
            }

            public void onAnimationRepeat(Animation animation) {}

            public void onAnimationStart(Animation animation) {}
        });
        Log.d("TEST", "Domain equal");
        imgview.startAnimation(anim);
        // Directory setup runs alongside the animation; navigation does not wait for it.
        PrepareStorageTask prepareFs = new PrepareStorageTask();
        prepareFs.execute();
    }

    @SuppressLint("StaticFieldLeak")
	class PrepareStorageTask extends AsyncTask<Void, Void, Void>{

        @Override
        protected Void doInBackground(Void... args) {

            /** Setting directories */
            try{
            	FileManager fileManager = FileManager.create("Storefront", getApplicationContext()); 
            	
            	fileManager.createDirectory("file");
            	fileManager.createDirectory("book");
            	fileManager.createDirectory("music");
            }catch(Exception e){
            	finish();
            }

            return null;
        }
        
        @Override
        protected void onPostExecute(Void result){
        	super.onPostExecute(result);
        	return;
        }
    }
}
