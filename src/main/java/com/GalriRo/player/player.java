package com.GalriRo.player;

import android.app.Activity;

// SKELETON (compile only): to be replaced by the real class.
public class player extends Activity {
}
