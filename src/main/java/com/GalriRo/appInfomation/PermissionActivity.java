/*
 * Screen that asks for runtime permissions one at a time. The Allow button requests the first
 * missing permission, and each granted result re-scans the list, so the permissions are asked for
 * in order until none is missing; the screen then opens VerifyActivity with the push extras
 * forwarded. Cancel shows a warning toast and opens VerifyActivity anyway. A denial marked "don't
 * ask again" shows a long toast and finishes without moving on, while a plain denial leaves the
 * screen open for another try.
 */
package com.GalriRo.appInfomation;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.GalriRo.R;

public class PermissionActivity extends androidx.appcompat.app.AppCompatActivity {
	/**
	 * Filled in onCreate with the same per-API lists LogoActivity checks; the request chain
	 * iterates over it.
	 */
	String[] requiredPermissions;

	private void onAllowClicked(View v) {
		requestMissingPermissions(requiredPermissions);
	}
	
	private void onCancelClicked(View v) {
		Toast.makeText(getApplicationContext(), "권한 거부 시 정상적인 앱 사용이 불가능할 수 있습니다", Toast.LENGTH_SHORT).show();
		
		Intent intent = new Intent(PermissionActivity.this, VerifyActivity.class);
        Log.d("FCMTEST", "PERMISSION ACTIVITY FCM event_page : " + getIntent().getStringExtra("event_page"));
        Log.d("FCMTEST", "PERMISSION ACTIVITY FCM cont_id : " + getIntent().getStringExtra("cont_id"));
        Log.d("FCMTEST", "PERMISSION ACTIVITY FCM etc : " + getIntent().getStringExtra("etc"));
        if(getIntent().getStringExtra("event_page") != null && getIntent().getStringExtra("event_page").length() > 0)
            intent.putExtra("event_page", getIntent().getStringExtra("event_page"));
        if(getIntent().getStringExtra("cont_id") != null && getIntent().getStringExtra("cont_id").length() > 0)
            intent.putExtra("cont_id", getIntent().getStringExtra("cont_id"));
		if(getIntent().getStringExtra("etc") != null && getIntent().getStringExtra("etc").length() > 0)
			intent.putExtra("etc", getIntent().getStringExtra("etc"));
		
		startActivity(intent);
		finish();
	}
	
	/**
	 * Requests only the first missing permission, with request code 1, then stops;
	 * onRequestPermissionsResult continues the chain. For example, with three permissions where
	 * the first is granted and the second missing, only the second is requested this round.
	 */
	private void requestMissingPermissions(String[] neededPermissions){
		boolean permissionsGranted = true;
		
		for(String p : neededPermissions){
			Log.i("PermissionActivity", "PERMISSIONLEVELCHECK REQUEST PERMISSION " + p);
			if(checkSelfPermission(p) != PackageManager.PERMISSION_GRANTED){
				permissionsGranted = false;
				requestPermissions(new String[] {p}, 1);
				Log.i("PermissionActivity", "Granted failed " + p);
				break;
			}
		}

		// Reached only when every permission in the list is already granted, which starts
		// VerifyActivity with the non-empty push extras.
		if(permissionsGranted){
			Intent intent = new Intent(PermissionActivity.this, VerifyActivity.class);
            Log.d("FCMTEST", "PERMISSION ACTIVITY FCM event_page : " + getIntent().getStringExtra("event_page"));
            Log.d("FCMTEST", "PERMISSION ACTIVITY FCM cont_id : " + getIntent().getStringExtra("cont_id"));
			Log.d("FCMTEST", "PERMISSION ACTIVITY FCM etc : " + getIntent().getStringExtra("etc"));
            if(getIntent().getStringExtra("event_page") != null && getIntent().getStringExtra("event_page").length() > 0)
                intent.putExtra("event_page", getIntent().getStringExtra("event_page"));
            if(getIntent().getStringExtra("cont_id") != null && getIntent().getStringExtra("cont_id").length() > 0)
                intent.putExtra("cont_id", getIntent().getStringExtra("cont_id"));
			if(getIntent().getStringExtra("etc") != null && getIntent().getStringExtra("etc").length() > 0)
				intent.putExtra("etc", getIntent().getStringExtra("etc"));
			
			startActivity(intent);
			finish();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_permission);

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S){
			requiredPermissions = new String[] {Manifest.permission.READ_PHONE_NUMBERS, Manifest.permission.READ_EXTERNAL_STORAGE};
		}
		else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.R){
			requiredPermissions = new String[] {Manifest.permission.READ_PHONE_NUMBERS, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
		}
		else{
			requiredPermissions = new String[] {Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
		}
		
		Button allowButton = findViewById(R.id.btn_allow);
		allowButton.setBackgroundColor(Color.parseColor("#3D61AB"));
		allowButton.setOnClickListener(v -> onAllowClicked(v));
		
		Button cancelButton = findViewById(R.id.btn_cancel);
		cancelButton.setBackgroundColor(Color.parseColor("#666666"));
		cancelButton.setOnClickListener(v -> onCancelClicked(v));
		
	}

	/**
	 * requestCode is not checked. Each request carries one permission, so only index 0 of the
	 * results is examined.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults){
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// An interrupted request delivers empty results
		if(grantResults.length == 0 || permissions.length == 0){
			return;
		}
	
		// Granted: re-scan, which either requests the next missing permission or navigates.
		if(grantResults[0] == PackageManager.PERMISSION_GRANTED){
			Log.i("PermissionActivity", "PERMISSION GRANTED : " + permissions[0] + " was " + grantResults[0]);
			requestMissingPermissions(requiredPermissions);
		}
		else{
			Log.i("PermissionActivity", "PERMISSION NOT GRANTED : " + permissions[0] + " was " + grantResults[0]);
			// A false rationale after a denial means the system will no longer show the prompt, so
			// the activity finishes; the user must grant the permission in the app settings.
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !shouldShowRequestPermissionRationale(permissions[0])) {
				Toast.makeText(getApplicationContext(), "권한 거부 시 정상적인 앱 사용이 불가능할 수 있습니다\n"+"권한 허용 다시 보지 않기 설정이 되어 있습니다\n"+"애플리케이션 설정에서 수동으로 권한 허용이 필요합니다", Toast.LENGTH_LONG).show();
				finish();
			}
			else{
				// Plain denial: the screen stays open so the user can tap Allow again.
				Toast.makeText(getApplicationContext(), "권한 거부 시 정상적인 앱 사용이 불가능할 수 있습니다", Toast.LENGTH_SHORT).show();
			}
		}
	}
}
