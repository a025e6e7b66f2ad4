package app.filemanager;

import android.graphics.Bitmap;

/**
 * Page 2 of the storage box: the "music" category, each file shown by the default music picture.
 */
public class MusicFragment extends CategoryFragment {

	public MusicFragment() {
		super("music");
	}

	@Override
	protected Bitmap getThumbnail(FileItem item) {
		return item.getDefaultThumbnail(getActivity());
	}
}
