package com.GalriRo.appInfomation;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.GalriRo.webBrowser.MainActivity;

/**
 * The step after the permissions: opens the web store with the push extras that it was given
 * (only non-empty ones, as LogoActivity and PermissionActivity pass them) and finishes.
 */
public class VerifyActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = new Intent(VerifyActivity.this, MainActivity.class);
		for (String key : new String[] {"event_page", "cont_id", "etc"}) {
			String value = getIntent().getStringExtra(key);
			if (value != null && value.length() > 0)
				intent.putExtra(key, value);
		}
		startActivity(intent);
		finish();
	}
}
