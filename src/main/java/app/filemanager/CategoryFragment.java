package app.filemanager;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.GalriRo.FilenoriApp;
import com.GalriRo.R;

import java.util.ArrayList;
import java.util.Collections;

/**
 * One page of the storage box: the items of one category (internal and SD folders merged), opened
 * folder by folder. StorageFragment, ComicFragment and MusicFragment differ only in their category
 * and thumbnail.
 */
public class CategoryFragment extends Fragment {

	private final String categoryName;
	private final ArrayList<FileItem> items = new ArrayList<FileItem>();	//	own copy: FileManager reuses its list
	private FileItem folder = null;		//	folder shown, null at the category's top
	private ArrayAdapter<FileItem> adapter = null;
	private boolean selectMode = false;
	protected FrameLayout menuLayout = null;

	protected CategoryFragment(String categoryName) {
		this.categoryName = categoryName;
	}

	/**
	 * The picture of a row; none unless a page gives one.
	 */
	protected Bitmap getThumbnail(FileItem item) {
		return null;
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ListView listView = new ListView(inflater.getContext());
		adapter = new ArrayAdapter<FileItem>(inflater.getContext(), R.layout.file_list_row, items) {
			@Override
			public View getView(int position, View view, ViewGroup parent) {
				if (view == null)
					view = inflater.inflate(R.layout.file_list_row, parent, false);
				FileItem item = getItem(position);
				CheckBox check = view.findViewById(R.id.rowCheck);
				check.setVisibility(selectMode ? View.VISIBLE : View.GONE);
				check.setChecked(item.selected);
				((TextView)view.findViewById(R.id.rowName)).setText(item.getFileName());
				((ImageView)view.findViewById(R.id.rowThumb)).setImageBitmap(getThumbnail(item));
				return view;
			}
		};
		listView.setAdapter(adapter);
		listView.setOnItemClickListener((parent, view, position, id) -> onItemClick(items.get(position)));
		refreshPage();
		return listView;
	}

	private void onItemClick(FileItem item) {
		// While the popup menu is open, a tap only closes it.
		if (menuLayout != null && menuLayout.getVisibility() == View.VISIBLE) {
			menuLayout.setVisibility(View.INVISIBLE);
		} else if (selectMode) {
			item.selected = !item.selected;
			adapter.notifyDataSetChanged();
		} else if (item.getFile().isDirectory()) {
			folder = item;
			show(FileManager.getInstance().getChildren(item));
		} else {
			String name = item.getName();
			String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(name.substring(name.lastIndexOf('.') + 1).toLowerCase());
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(Uri.fromFile(item.getFile()), type);
			try {
				startActivity(intent);
			} catch (ActivityNotFoundException e) {
			}
		}
	}

	private void show(ArrayList<FileItem> list) {
		items.clear();
		if (list != null)
			items.addAll(list);
		applySortOrder();
	}

	/**
	 * Shows the current folder anew.
	 */
	public void refreshPage() {
		FileManager fileManager = FileManager.getInstance();
		show(folder == null ? fileManager.getCategoryContents(categoryName) : fileManager.getChildren(folder));
	}

	/**
	 * Shows the category's top anew, after the storage location changed.
	 */
	public void reloadContent() {
		folder = null;
		refreshPage();
	}

	/**
	 * Goes up one folder; at the category's top nothing more happens.
	 */
	public void onBackKey() {
		if (folder == null)
			return;
		FileManager fileManager = FileManager.getInstance();
		ArrayList<FileItem> list = fileManager.getParentContents(folder);
		folder = fileManager.isTopLevelItem(folder) ? null : fileManager.getParentItem(folder);
		show(list);
	}

	/**
	 * Orders the list as "ORDER_OPTION" says: option * 2 + direction, option an index of R.array.sort
	 * (name, date, size), direction 1 up (ascending), 0 down.
	 */
	public void applySortOrder() {
		final int order = Integer.valueOf(FilenoriApp.instance.getSharedPreferences("NotificationEnv", Context.MODE_PRIVATE).getString("ORDER_OPTION", "0"));
		final int sign = (order % 2 == 1) ? 1 : -1;
		Collections.sort(items, (a, b) -> sign * compare(order / 2, a, b));
		if (adapter != null)
			adapter.notifyDataSetChanged();
	}

	private static int compare(int option, FileItem a, FileItem b) {
		if (option == 1)
			return Long.compare(a.getFile().lastModified(), b.getFile().lastModified());
		if (option == 2)
			return Long.compare(a.getFile().length(), b.getFile().length());
		return a.getName().compareToIgnoreCase(b.getName());
	}

	public void startSelectMode(FrameLayout topFrame, FrameLayout subFrame, FrameLayout menuLayout, Handler uiHandler) {
		startSelectMode(topFrame, subFrame, menuLayout, uiHandler, null);
	}

	/**
	 * Puts a bar to delete the checked items or cancel in the top frame and empties the sub frame;
	 * both end select mode and hand the frames back with uiHandler message 0. first, when given,
	 * starts checked.
	 */
	protected void startSelectMode(FrameLayout topFrame, FrameLayout subFrame, FrameLayout menuLayout, final Handler uiHandler, FileItem first) {
		menuLayout.setVisibility(View.INVISIBLE);
		for (FileItem item : items)
			item.selected = (first != null && item.getPath().equals(first.getPath()));
		selectMode = true;

		View bar = LayoutInflater.from(topFrame.getContext()).inflate(R.layout.select_mode_bar, topFrame, false);
		bar.findViewById(R.id.selectDeleteButton).setOnClickListener(v -> {
			for (FileItem item : items)
				if (item.selected)
					item.delete();
			endSelectMode(uiHandler);
		});
		bar.findViewById(R.id.selectCancelButton).setOnClickListener(v -> endSelectMode(uiHandler));
		topFrame.removeAllViews();
		topFrame.addView(bar);
		subFrame.removeAllViews();
		adapter.notifyDataSetChanged();
	}

	private void endSelectMode(Handler uiHandler) {
		selectMode = false;
		refreshPage();
		uiHandler.sendEmptyMessage(0);
	}
}
