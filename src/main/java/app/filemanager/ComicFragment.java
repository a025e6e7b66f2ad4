package app.filemanager;

import android.graphics.Bitmap;
import android.os.Handler;
import android.widget.FrameLayout;

/**
 * Page 1 of the storage box: the "book" category, each comic shown by the first image of its zip.
 */
public class ComicFragment extends CategoryFragment {

	public ComicFragment() {
		super("book");
	}

	@Override
	protected Bitmap getThumbnail(FileItem item) {
		return item.getThumbnail();
	}

	@Override
	public void startSelectMode(FrameLayout topFrame, FrameLayout subFrame, FrameLayout menuLayout, Handler uiHandler, FileItem first) {
		super.startSelectMode(topFrame, subFrame, menuLayout, uiHandler, first);
	}
}
