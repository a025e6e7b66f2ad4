package explorerdata;

import android.app.Activity;
import android.app.Dialog;

// SKELETON (compile only): to be replaced by the real class.
public class StreamingDialog extends Dialog {
	public StreamingDialog(Activity activity) { super(activity); }
}
