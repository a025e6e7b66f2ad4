package com.GalriRo.webBrowser;

import android.app.Activity;

// SKELETON (compile only): to be replaced by the real class.
public class MainActivity extends Activity {
}
