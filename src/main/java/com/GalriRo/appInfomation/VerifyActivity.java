package com.GalriRo.appInfomation;

import android.app.Activity;

// SKELETON (compile only): to be replaced by the real class.
public class VerifyActivity extends Activity {
}
