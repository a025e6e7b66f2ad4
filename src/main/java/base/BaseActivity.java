package base;

import android.app.Activity;

/**
 * Common base of the playlist and explorer screens. They need no more than a plain activity.
 */
public class BaseActivity extends Activity {
}
