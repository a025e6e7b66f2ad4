package app.filemanager;

import android.widget.FrameLayout;

/**
 * Page 0 of the storage box, the video tab: the "file" category.
 */
public class StorageFragment extends CategoryFragment {

	public StorageFragment() {
		super("file");
	}

	/**
	 * While this menu is open, a tap on the list only closes it.
	 */
	public void setMenuLayout(FrameLayout menuLayout) {
		this.menuLayout = menuLayout;
	}
}
