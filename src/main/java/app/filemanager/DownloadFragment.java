package app.filemanager;

import android.os.Handler;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

// SKELETON (compile only): to be replaced by the real class.
public class DownloadFragment extends Fragment {
	public void refreshPage() { throw new UnsupportedOperationException("skeleton"); }
	public void reloadContent() { throw new UnsupportedOperationException("skeleton"); }
	public void applySortOrder() { throw new UnsupportedOperationException("skeleton"); }
	public void onBackKey() { throw new UnsupportedOperationException("skeleton"); }
	public void startSelectMode(FrameLayout topFrame, FrameLayout subFrame, FrameLayout menuLayout, Handler uiHandler) { throw new UnsupportedOperationException("skeleton"); }
}
