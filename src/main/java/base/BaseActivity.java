package base;

import android.app.Activity;

// SKELETON (compile only): to be replaced by the real class.
public class BaseActivity extends Activity {
}
