package app.filemanager;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.GalriRo.FilenoriApp;
import com.GalriRo.R;
import com.GalriRo.download.DownloadInfo;
import com.GalriRo.download.DownloadManager;

import java.util.ArrayList;

/**
 * Page 3 of the storage box: the download service's queue, a row per item with its name,
 * progress and state. A tap pauses the running row, continues a paused one or downloads again;
 * select mode cancels.
 */
public class DownloadFragment extends Fragment {

	private final ArrayList<DownloadInfo>	items = new ArrayList<DownloadInfo>();	//	copy of the pending list
	private final Handler					handler = new Handler(Looper.getMainLooper());
	private ListView						listView = null;
	private ArrayAdapter<DownloadInfo>		adapter = null;

	/**
	 * Repeats every 500 ms while the fragment is resumed; only the page on screen is refreshed.
	 */
	private final Runnable refreshTask = new Runnable() {
		@Override
		public void run() {
			if (isMenuVisible())	refreshList();
			handler.postDelayed(this, 500);
		}
	};

	/*	다운로드 서비스가 연결되기 전에는 null을 반환한다.	*/
	private DownloadManager getManager() {
		if (FilenoriApp.downloadBinder == null)	return null;
		return FilenoriApp.downloadBinder.getService();
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		adapter = new ArrayAdapter<DownloadInfo>(inflater.getContext(), android.R.layout.simple_list_item_activated_2, items) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View row = convertView;
				if (row == null)
					row = inflater.inflate(android.R.layout.simple_list_item_activated_2, parent, false);
				DownloadInfo info = getItem(position);
				((TextView)row.findViewById(android.R.id.text1)).setText(info.fileName);
				((TextView)row.findViewById(android.R.id.text2)).setText(info.getProgressText() + getStateText(info));
				return row;
			}
		};
		listView = new ListView(inflater.getContext());
		listView.setAdapter(adapter);
		listView.setOnItemClickListener((parent, view, position, id) -> onItemClick(position));
		return listView;
	}

	@Override
	public void onResume() {
		super.onResume();
		handler.post(refreshTask);
	}

	@Override
	public void onPause() {
		super.onPause();
		handler.removeCallbacks(refreshTask);
	}

	private void refreshList() {
		DownloadManager manager = getManager();
		if (manager == null)	return;
		// consumeListChanged tells only of a shrinking list; an added item shows as a longer one.
		if (manager.consumeListChanged() || items.size() != manager.getPendingList().size()) {
			items.clear();
			items.addAll(manager.getPendingList());
		}
		if (adapter != null)	adapter.notifyDataSetChanged();
	}

	private boolean isPaused(DownloadInfo info) {
		return info.getCommand() == DownloadInfo.ForceCommand.CMD_PAUSE
				|| info.state == DownloadInfo.DownloadState.DOWNLOAD_PAUSE;
	}

	private String getStateText(DownloadInfo info) {
		if (isPaused(info))	return "일시정지";
		switch (info.state) {
			case DOWNLOADING:	return "다운로드 중";
			case ERROR_STOP:	return "오류 - 눌러서 다시 받기";
			default:			return "대기";
		}
	}

	private void onItemClick(int position) {
		DownloadManager manager = getManager();
		// In select mode a tap only checks the row.
		if (manager == null || listView.getChoiceMode() != ListView.CHOICE_MODE_NONE)	return;

		DownloadInfo info = items.get(position);
		if (info.state == DownloadInfo.DownloadState.ERROR_STOP)
			manager.reDownload(info);
		else if (isPaused(info))
			manager.continueDownload(info);
		else if (info.state == DownloadInfo.DownloadState.DOWNLOADING)	//	a waiting row stays in the queue
			manager.pauseDownload(info);
		refreshList();
	}

	/**
	 * Takes over the top and sub frames with a bar that cancels the checked downloads or just
	 * closes; either way uiHandler message 0 hands the frames back to the activity.
	 */
	public void startSelectMode(FrameLayout topFrame, FrameLayout subFrame, FrameLayout menuLayout, final Handler uiHandler) {
		menuLayout.setVisibility(View.INVISIBLE);
		listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);

		// The storage pages' select bar, its buttons named for the queue.
		View bar = LayoutInflater.from(topFrame.getContext()).inflate(R.layout.select_mode_bar, topFrame, false);
		TextView cancelButton = bar.findViewById(R.id.selectDeleteButton);
		cancelButton.setText("다운로드 취소");
		cancelButton.setOnClickListener(v -> {
			cancelChecked();
			endSelectMode(uiHandler);
		});
		TextView closeButton = bar.findViewById(R.id.selectCancelButton);
		closeButton.setText("닫기");
		closeButton.setOnClickListener(v -> endSelectMode(uiHandler));
		topFrame.removeAllViews();
		topFrame.addView(bar);
		subFrame.removeAllViews();
	}

	private void cancelChecked() {
		DownloadManager manager = getManager();
		SparseBooleanArray checked = listView.getCheckedItemPositions();
		for (int i = 0; i < checked.size(); i++) {
			if (checked.valueAt(i))
				manager.cancelDownload(items.get(checked.keyAt(i)));
		}
	}

	private void endSelectMode(Handler uiHandler) {
		listView.clearChoices();
		listView.setChoiceMode(ListView.CHOICE_MODE_NONE);
		refreshList();
		uiHandler.sendEmptyMessage(0);
	}

	/**
	 * The queue has no folders, so back does nothing more on this page.
	 */
	public void onBackKey() {
	}
}
