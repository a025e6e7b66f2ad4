/*
 * Runs a four-page file browser: storage, comic, music and download pages in a ViewPager, with a
 * top bar and a tab strip that setupViews inflates into two frames. Tab clicks and page swipes go
 * through onPageSelected, which repaints the tab highlights and refreshes the chosen fragment.
 * When select mode starts, a fragment receives the frames and uiHandler, and handler message 0
 * later restores the normal bars. The sort choice is stored in shared preferences as one number,
 * spinner index times two plus direction, and is pushed to the fragments on each change. A
 * repeating task updates the storage-size labels, and a title tap or network check can hand off to
 * MainActivity.
 */
package com.GalriRo.storagebox;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.StrictMode;
import android.os.SystemClock;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import java.lang.reflect.Method;

import app.filemanager.ComicFragment;
import app.filemanager.DownloadFragment;
import app.filemanager.FileItem;
import app.filemanager.FileManager;
import app.filemanager.MusicFragment;
import app.filemanager.StorageFragment;
import app.filemanager.StorageUtil;

import util.AppUtils;

import com.GalriRo.FilenoriApp;
import com.GalriRo.R;
import com.GalriRo.playlist.PlaylistActivity;
import com.GalriRo.webBrowser.MainActivity;

public class InventoryActivity extends FragmentActivity {
    private int sortDirection = -1;     // 0 down 1 up
    private int sortOption = 0;         // sort array index, same value as spinner selection
    /**
     * Gate for onPageSelected: set true at the end of setupViews and false when select mode
     * starts, so tab repaints are skipped while a fragment owns the top and sub frames.
     */
    private boolean pageReady = false;

    /**
     * The fragments are static, so every instance of this activity shares the same four fragment
     * objects, and they keep their state across activity instances.
     */
    @SuppressLint("StaticFieldLeak")
    private static StorageFragment storageFragment = new StorageFragment();

    @SuppressLint("StaticFieldLeak")
    private static ComicFragment comicFragment = new ComicFragment();

    @SuppressLint("StaticFieldLeak")
    private static MusicFragment musicFragment = new MusicFragment();

    @SuppressLint("StaticFieldLeak")
    private static DownloadFragment downloadFragment  = new DownloadFragment();
    private FrameLayout topFrame;
    private FrameLayout subFrame;

    private LinearLayout titleLayout;
    private ImageView checkBoxImage, subMenuImage, storageImage;
    private Spinner orderSpinner;
    private ArrayAdapter orderAdapter;
    private ImageView sortImage;
    private ImageView sortToggleImage;
    private TextView spinnerText;

    private TextView dataMenuTitle, downloadMenuTitle;
    private ImageView dataMenuIcon, downloadMenuIcon;
    private TextView comicMenuTitle, musicMenuTitle, videoMenuTitle;
    private FrameLayout comicFocusBox, musicFocusBox, videoFocusBox;
    private FrameLayout dataMenuFrame, downloadMenuFrame;
    private LinearLayout subFrame2;
    private FrameLayout videoMenuFrame, comicMenuFrame, musicMenuFrame;
    private FrameLayout menuLayout;
    private TextView totalStorageText, freeStorageText;
    private LinearLayout playlistLayout;

    private ViewPager pager;

    /**
     * Last media page shown (0 to 2); the download page leaves it unchanged, so dataTabClick can
     * return to the media tab the user left.
     */
    private int currentTab = 0;
    private TabPagerAdapter pagerAdapter = null;
    private Runnable topRunnable;
    private Runnable subRunnable;

    public Runnable getTopRunnable() {
        return this.topRunnable;
    }

    public Runnable getSubRunnable() {
        return this.subRunnable;
    }

    public void setTopRunnable(final Runnable topRunnable) {
        this.topRunnable = topRunnable;
    }

    public void setSubRunnable(final Runnable subRunnable) {
        this.subRunnable = subRunnable;
    }

    @Override
    public void onBackPressed() {

    }

    /**
     * Serves the four static fragments by fixed position: 0 storage, 1 comic, 2 music, 3 download.
     * The constructor needs menuLayout to be set already, because it passes it to the storage
     * fragment.
     */
    public class TabPagerAdapter extends androidx.fragment.app.FragmentPagerAdapter {
        public TabPagerAdapter(FragmentManager fragmentManager, FrameLayout topFrame, FrameLayout subFrame) {
            super(fragmentManager);
            storageFragment.setRetainInstance(true);
            comicFragment.setRetainInstance(true);
            musicFragment.setRetainInstance(true);
            downloadFragment.setRetainInstance(true);
            storageFragment.setMenuLayout(menuLayout);
        }

        @Override
        public int getCount() {
            // Must match the cases in getItem; any position outside 0 to 3 gets null.
            return 4;
        }

        @Override
        public Fragment getItem(final int position) {
            // currentPage holds the position of the latest getItem call, including the direct
            // calls from onPageSelected and onKeyDown, not only the pager's own calls; it is used
            // only in a log line.
            currentPage = position;
            switch (position) {

                case 0:
                    return storageFragment;
                case 1:
                    return comicFragment;
                case 2:
                    return musicFragment;
                case 3:
                    return downloadFragment;
            }
            return null;
        }
    }

    /**
     * A tap on the title runs checkNetwork, which opens MainActivity and finishes this activity
     * when the device is online.
     */
    private View.OnClickListener titleClickListener = (View v) -> this.onTitleClick(v);

    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(final int position, final float positionOffset, final int positionOffsetPixels) {

        }

        @Override
        public void onPageScrollStateChanged(final int state) {

        }

        @Override
        public void onPageSelected(final int position) {
            // While select mode has replaced the bars, the tab views belong to a detached layout,
            // so the repaint is skipped; handler message 0 calls this method again after
            // rebuilding.
            if(!pageReady)
                return;

            // All three media focus boxes are hidden first, and the matching case then shows
            // exactly one, so a highlight from the previous page never remains.
            videoFocusBox.setVisibility(View.INVISIBLE);
            comicFocusBox.setVisibility(View.INVISIBLE);
            musicFocusBox.setVisibility(View.INVISIBLE);

            switch (position){
                case 0:
                    ((StorageFragment)pagerAdapter.getItem(0)).refreshPage();

                    dataMenuTitle.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.white_bg));
                    downloadMenuTitle.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.black_focusBox));
                    dataMenuIcon.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.icon_received_on));
                    downloadMenuIcon.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.icon_download));

                    videoMenuTitle.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.blue_focusBox));
                    comicMenuTitle.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.black_focusBox));
                    musicMenuTitle.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.black_focusBox));

                    dataMenuFrame.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.layout_border_gray_select));
                    downloadMenuFrame.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.layout_border_gray));

                    videoFocusBox.setVisibility(View.VISIBLE);

                    // Cases 0 to 2 all keep the data tab selected and record the media page in
                    // currentTab; only the media highlight and the playlist bar differ between
                    // them.
                    currentTab = 0;
                    // The playlist bar shows on the storage page. The other pages use GONE and
                    // drop its space.
                    playlistLayout.setVisibility(View.VISIBLE);
                    break;

                case 1:
                    ((ComicFragment)pagerAdapter.getItem(1)).refreshPage();

                    dataMenuTitle.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.white_bg));
                    downloadMenuTitle.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.black_focusBox));
                    dataMenuIcon.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.icon_received_on));
                    downloadMenuIcon.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.icon_download));

                    videoMenuTitle.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.black_focusBox));
                    comicMenuTitle.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.blue_focusBox));
                    musicMenuTitle.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.black_focusBox));

                    dataMenuFrame.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.layout_border_gray_select));
                    downloadMenuFrame.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.layout_border_gray));

                    comicFocusBox.setVisibility(View.VISIBLE);

                    currentTab = 1;
                    playlistLayout.setVisibility(View.GONE);
                    break;

                case 2:
                    ((MusicFragment)pagerAdapter.getItem(2)).refreshPage();
                    // The music case shows subFrame2 again, because the download case hides it.
                    subFrame2.setVisibility(View.VISIBLE);

                    dataMenuTitle.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.white_bg));
                    downloadMenuTitle.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.black_focusBox));
                    dataMenuIcon.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.icon_received_on));
                    downloadMenuIcon.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.icon_download));

                    videoMenuTitle.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.black_focusBox));
                    comicMenuTitle.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.black_focusBox));
                    musicMenuTitle.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.blue_focusBox));

                    dataMenuFrame.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.layout_border_gray_select));
                    downloadMenuFrame.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.layout_border_gray));

                    musicFocusBox.setVisibility(View.VISIBLE);

                    currentTab = 2;
                    playlistLayout.setVisibility(View.GONE);
                    break;

                // The download page calls no refreshPage and does not touch currentTab. For
                // example, going comic (1) then download (3) leaves currentTab at 1, so a later
                // tap on the data tab returns to the comic page.
                case 3:
                    dataMenuTitle.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.black_focusBox));
                    downloadMenuTitle.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.white_bg));
                    dataMenuIcon.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.icon_received));
                    downloadMenuIcon.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.icon_download_on));

                    videoMenuTitle.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.black_focusBox));
                    comicMenuTitle.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.black_focusBox));
                    musicMenuTitle.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.black_focusBox));

                    dataMenuFrame.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.layout_border_gray));
                    downloadMenuFrame.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.layout_border_gray_select));

                    // Hides the media sub-tabs row, since the download page has no sub-tabs.
                    subFrame2.setVisibility(View.GONE);
                    playlistLayout.setVisibility(View.GONE);
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * Each tab jumps the pager with a smooth scroll, and onPageSelected then does the repainting.
     */
    private View.OnClickListener videoTabClick = (View view) -> pager.setCurrentItem(0, true);
    private View.OnClickListener comicTabClick = (View view) -> pager.setCurrentItem(1, true);
    private View.OnClickListener musicTabClick = (View view) -> pager.setCurrentItem(2, true);
    /**
     * subFrame2 is shown before the jump because the download page hid it. currentTab returns to
     * the last media page rather than always to storage.
     */
    private View.OnClickListener dataTabClick = (View view) -> {
        subFrame2.setVisibility(View.VISIBLE);
        pager.setCurrentItem(currentTab, true);
    };
    private View.OnClickListener downloadTabClick = (View view) -> pager.setCurrentItem(3, true);

    private View.OnClickListener checkBoxClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            // Select mode goes to the fragment of the visible page. Each fragment gets the two
            // frames to swap and uiHandler, so it can ask for the normal bars to be rebuilt later.
            switch(pager.getCurrentItem()){
                case 0:
                    storageFragment.startSelectMode(topFrame, subFrame, menuLayout, uiHandler);
                    break;

                case 1:
                    comicFragment.startSelectMode(topFrame, subFrame, menuLayout, uiHandler, selectedItem);
                    break;

                case 2:
                    musicFragment.startSelectMode(topFrame, subFrame, menuLayout, uiHandler);
                    break;

                case 3:
                    downloadFragment.startSelectMode(topFrame, subFrame, menuLayout, uiHandler);
                    break;

                default:
                    return;
            }

            // Reached only for pages 0 to 3; the default branch returns first and leaves pageReady
            // unchanged.
            pageReady = false;
        }
    };

    private View.OnClickListener subMenuClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            // The sub-menu button toggles: a tap while the menu is open only closes it.
            if(menuLayout.getVisibility() == View.VISIBLE){
                menuLayout.setVisibility(View.INVISIBLE);
                return;
            }

            // Sizes scale with screen density: the padding is 5 times AppUtils.dpToPx(1, density)
            // and the text size is 6 times that value.
            final int padding = (int)(5 * AppUtils.dpToPx(1, getResources().getDisplayMetrics().density));
            final int textSize = (int)(6 * AppUtils.dpToPx(1, getResources().getDisplayMetrics().density));

            final LinearLayout menuItems = menuLayout.findViewById(R.id.menuItemLayout);
            menuLayout.setVisibility(View.VISIBLE);
            // The item list is rebuilt on every open, so repeated opens do not stack duplicate
            // entries.
            menuItems.removeAllViews();

            final TextView textItem = new TextView(getApplicationContext());
            textItem.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.list_font_color));
            textItem.setText("선택하기");
            textItem.setTextSize(textSize);
            textItem.setPadding(padding,padding,padding,padding);

            // The single menu entry starts select mode for the current page, as the checkbox icon
            // does, and then hides the menu.
            textItem.setOnClickListener(view -> closeMenu(view));

            menuItems.addView(textItem);
        }

        private void closeMenu(final View view) {
            // checkBoxClickListener.onClick ignores its view argument, so passing null is enough
            // to trigger it.
            checkBoxClickListener.onClick(null);
            menuLayout.setVisibility(View.INVISIBLE);
        }
    };

    private View.OnClickListener sortClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            Log.d("fileTest", "UpdateListTask mOnOrderByClickListener");
            // The direction is flipped before saving so the stored value and the fragments'
            // re-sort use the new direction.
            toggleSortDirection();
            saveSortOrder();
        }
    };

    private View.OnClickListener spinnerClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            // The sort label and sort icon both open the spinner's dropdown, as if the spinner
            // itself were tapped.
            orderSpinner.performClick();
        }
    };

    // what 0: rebuild the normal top and sub frames, what 1: check the network and refresh storage info
    private Handler uiHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message message) {
            // Messages come from the fragments that received this handler in select mode, and from
            // this class.
            super.handleMessage(message);
            switch (message.what) {
                case 0:
                    setupViews();
                    // Called by hand because the new tab views start with their layout defaults;
                    // it restores the highlight for the page now shown.
                    pageChangeListener.onPageSelected(pager.getCurrentItem());
                    break;

                case 1:
                    checkNetwork();
                    refreshStorageInfo();
                    break;
            }
        }
    };

    private View.OnClickListener storageClickListener = new View.OnClickListener() {
        private void onStorageSelected(final boolean result) {
            storageImage.setImageResource(R.drawable.icon_storagelocation);
            // Rebuilds the content and reloads the storage fragment whatever the page. The
            // dialog's result value is not used.
            try {
                // A failure in initContent is printed only, and the storage fragment still reloads
                // after it.
                FileManager.create("Filenori",getApplicationContext()).initContent();
            } catch (final Exception e) {
                e.printStackTrace();
            }
            storageFragment.reloadContent();// Change video page data
            Log.i("InventoryActivity", "StorageClick video");
            Log.i("InventoryActivity", "StorageClick result : " + currentPage + " / " + storageFragment);
        }

        @Override
        public void onClick(final View v) {
            // As with the sub-menu, a tap while the menu is open only closes it and shows no
            // dialog.
            if(menuLayout.getVisibility() == View.VISIBLE){
                menuLayout.setVisibility(View.INVISIBLE);
                return;
            }

            Log.d("InventoryActivity", "StorageClick");
            StorageSelectDialog dialog = null;
            // The dialog serves the fragment of the page on screen.
            if (pager.getCurrentItem() == 0) {
                dialog = new StorageSelectDialog(storageFragment.getActivity());
            } else if (pager.getCurrentItem() == 1) {
                dialog = new StorageSelectDialog(comicFragment.getActivity());
            } else if (pager.getCurrentItem() == 2) {
                dialog = new StorageSelectDialog(musicFragment.getActivity());
            } else if (pager.getCurrentItem() == 3) {
                dialog = new StorageSelectDialog(downloadFragment.getActivity());
            }

            // The listener runs onStorageSelected whatever result the dialog reports.
            dialog.setStorageSelectListener(result -> onStorageSelected(result));
            dialog.show();
        }
    };

    private View.OnClickListener playlistClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            final Intent intent = new Intent(getApplicationContext(), PlaylistActivity.class);
            // CLEAR_TOP reuses an existing PlaylistActivity in the task and removes any activities
            // above it instead of stacking a new copy.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
    };

    /**
     * Any value other than 0 becomes 0, including the initial -1. For example, -1 gives 0 (down
     * icon), 0 gives 1 (up icon), and 1 gives 0.
     */
    private void toggleSortDirection()
    {
        if(sortDirection == 0) {
            sortDirection = 1;
            sortToggleImage.setImageResource(R.drawable.ic_top_sort_up);

        } else {
            sortDirection = 0;
            sortToggleImage.setImageResource(R.drawable.ic_top_sort_down);
        }
    }
    private FileItem selectedItem = null;

    private void refreshStorageInfo()
    {
        // The views are looked up on every call because setupViews and select mode replace frame
        // contents. When the current layout has no total-size view, nothing is updated.
        totalStorageText  = findViewById(R.id.totalStorageSizeText);
        freeStorageText   = findViewById(R.id.freeStorageSizeText);

        if(totalStorageText != null)
        {
            // Called on the main thread from refreshTask and uiHandler, so runOnUiThread runs the
            // update at once.
            runOnUiThread(updateStorageTask);
        }
    }

    @SuppressLint("InflateParams")
    private void setupViews() {
        final LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // The layout is inflated without a parent and then added to topFrame. It must be attached
        // before the activity-level findViewById calls below can find its views.
        View customView = inflater.inflate(R.layout.normal_top_frame_layout, null);
        topFrame.removeAllViews();
        topFrame.addView(customView);

        titleLayout = findViewById(R.id.titleLayout);
        titleLayout.setOnClickListener(titleClickListener);
        checkBoxImage = findViewById(R.id.checkBoxImageView);
        subMenuImage  = findViewById(R.id.subMenuImageView);
        storageImage  = findViewById(R.id.storageImageView);

        // Resets the storage icon each time the top bar is rebuilt.
        storageImage.setImageResource(R.drawable.icon_storagelocation);

        checkBoxImage.setOnClickListener(checkBoxClickListener);
        subMenuImage.setOnClickListener(subMenuClickListener);
        storageImage.setOnClickListener(storageClickListener);

        playlistLayout = findViewById(R.id.storagePlaylistMain);
        playlistLayout.setOnClickListener(playlistClickListener);
        // The playlist bar starts visible on every rebuild; onPageSelected hides it again for
        // pages other than storage.
        playlistLayout.setVisibility(View.VISIBLE);

        ///////////////////////// ORDER BY //////////////////////////////
        sortToggleImage = findViewById(R.id.itemOrderUpdown);
        orderSpinner    = findViewById(R.id.itemOrderTxt);
        sortImage       = findViewById(R.id.itemOrder);
        spinnerText     = findViewById(R.id.spinnerTxt);

        // Spinner indexes match positions in this string array, and sortOption indexes it again
        // when the label text is set.
        final String[] sortItems   = getResources().getStringArray(R.array.sort);
        orderAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, sortItems);

        final SharedPreferences settings = FilenoriApp.instance.getSharedPreferences("NotificationEnv", Context.MODE_PRIVATE);

        // The saved value packs both settings. For example, 5 gives spinner index 5 / 2 = 2, and
        // (5 % 2) ^ 1 = 0, which toggleSortDirection flips to 1 (up). 4 gives index 2, (4 % 2) ^ 1
        // = 1, flipped to 0 (down).
        final int orderValue = Integer.valueOf(settings.getString("ORDER_OPTION", "0"));
        final int i = (orderValue / 2);            // spinner index
        sortDirection = (orderValue % 2) ^ 1;
        toggleSortDirection();

        // Android calls onItemSelected for the initial selection once the spinner is laid out, so
        // the listener below runs once with index i and saves the same value again.
        orderSpinner.setAdapter(orderAdapter);     // set spinner item selected, to keep current setting
        orderSpinner.setSelection(i);

        orderSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                Log.d("SORT", "item selected i : " + position);
                // With the direction still at -1, both settings are read back from preferences
                // using the same decoding as above, and the spinner position is not used.
                // Otherwise only the option changes and the current direction is kept.
                if(sortDirection == -1) {
                    final int savedOption = Integer.valueOf(settings.getString("ORDER_OPTION", "0"));
                    sortDirection  = (savedOption % 2) ^ 1;
                    sortOption    = savedOption / 2;
                    toggleSortDirection();
                } else {
                    sortOption = position;
                }
                Log.d("fileTest", "UpdateListTask setOnItemSelectedListener");

                saveSortOrder();

                // Updates the visible label from the array, because the separate text view shows
                // the choice instead of the spinner itself.
                spinnerText.setText(sortItems[sortOption]);
                orderSpinner.setSelection(sortOption);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {}
        });

        sortToggleImage.setOnClickListener(sortClickListener);
        spinnerText.setOnClickListener(spinnerClickListener);
        sortImage.setOnClickListener(spinnerClickListener);
        //////////////////////// ORDER BY END //////////////////////////////

        View customView2 = inflater.inflate(R.layout.normal_sub_frame_layout, null);

        // These lookups go through customView2 because it is not attached yet, so findViewById on
        // the activity could not find these views.
        dataMenuTitle           = customView2.findViewById(R.id.dataMenu_title);
        downloadMenuTitle       = customView2.findViewById(R.id.downloadMenu_title);
        dataMenuIcon            = customView2.findViewById(R.id.dataMenu_title_image);
        downloadMenuIcon        = customView2.findViewById(R.id.downloadMenu_title_image);
        comicMenuTitle          = customView2.findViewById(R.id.comicSubMenu_title);
        musicMenuTitle          = customView2.findViewById(R.id.musicSubMenu_title);
        videoMenuTitle          = customView2.findViewById(R.id.videoSubMenu_title);
        comicFocusBox           = customView2.findViewById(R.id.comicSubMenu_focusBox);
        musicFocusBox           = customView2.findViewById(R.id.musicSubMenu_focusBox);
        videoFocusBox           = customView2.findViewById(R.id.videoSubMenu_focusBox);
        dataMenuFrame           = customView2.findViewById(R.id.dataMenu_frame);
        dataMenuFrame.setOnClickListener(dataTabClick);

        downloadMenuFrame           = customView2.findViewById(R.id.downloadMenu_frame);
        downloadMenuFrame.setOnClickListener(downloadTabClick);

        subFrame2           = customView2.findViewById(R.id.sub_frame2);
        videoMenuFrame      = customView2.findViewById(R.id.videoSubMenu_frame);
        videoMenuFrame.setOnClickListener(videoTabClick);

        comicMenuFrame      = customView2.findViewById(R.id.comicSubMenu_frame);
        comicMenuFrame.setOnClickListener(comicTabClick);

        musicMenuFrame      = customView2.findViewById(R.id.musicSubMenu_frame);
        musicMenuFrame.setOnClickListener(musicTabClick);

        // The new sub-tab views are attached only after their listeners are set. Their highlight
        // colours stay at the layout defaults until onPageSelected runs.
        subFrame.removeAllViews();
        subFrame.addView(customView2);

        // Any open pop-up menu is closed when the bars are rebuilt.
        menuLayout.setVisibility(View.INVISIBLE);

        // Set last, so page changes start repainting only after every tab view above is assigned.
        pageReady = true;

    }

    private void onRetryClick(final DialogInterface dialog, final int which) {
        checkNetwork();
    }

    private void onExitClick(final DialogInterface dialog, final int which) {
        try {
            moveTaskToBack(true);
            finish();
            android.os.Process.killProcess(android.os.Process.myPid());
        } catch (final NullPointerException e) {
        }
    }

    private void onTitleClick(final View view) {
        checkNetwork();
    }
    /**
     * Stores the current option and direction, then asks the storage, comic and music fragments to
     * re-sort; the download fragment is not called here.
     */
    private void saveSortOrder() {
        Log.d("SETNEWORDER", "SETNEWORDER");
        String sortOld = FilenoriApp.instance.getSharedPreferences("NotificationEnv", Context.MODE_PRIVATE).getString("ORDER_OPTION", "0");
        // For example, option 2 with direction 1 gives 2 * 2 + 1 = 5, which setupViews later
        // decodes back to index 2, up.
        final String sortNew = String.valueOf((sortOption * 2) + sortDirection);

        // The read above goes through the application context and this write through the activity.
        // Both use the same preference name within one app, so they reach the same file.
        final SharedPreferences settings = getSharedPreferences("NotificationEnv", Context.MODE_PRIVATE);
        SharedPreferences.Editor e = settings.edit();
        e.putString("ORDER_OPTION", sortNew);
        // apply writes in the background, so the value is not yet on disk when applySortOrder
        // runs; the in-memory preferences already hold the new value.
        e.apply();

        // NEW LIST
        if(storageFragment != null)
            storageFragment.applySortOrder();
        if(comicFragment != null)
            comicFragment.applySortOrder();
        if(musicFragment != null)
            musicFragment.applySortOrder();

        Log.d("SORT", "New Sort Order By : " + sortOld + " -> " + sortNew);
    }


    public void checkNetwork() {

        // Blocks the calling thread for 300 ms before the check. Callers here include click
        // handlers and uiHandler, so this runs on the main thread.
        SystemClock.sleep(300);
        if (AppUtils.isNetworkConnected(getApplicationContext())) {
            // When online, control passes to MainActivity and this activity finishes.
            startActivity(new Intent(this, MainActivity.class));
            finish();
        }
        else {
            final AlertDialog.Builder builder = new AlertDialog.Builder(this);

            builder.setTitle("네트워크가 접속되지 않았습니다. \n보관함을 종료하시겠습니까?");
            // Retry calls checkNetwork again, so each failed retry waits another 300 ms and opens
            // a new dialog.
            builder.setPositiveButton("새로고침", (dialog, which) -> onRetryClick(dialog, which));

            // Exit sends the task to the back, finishes the activity and then ends the whole
            // process.
            builder.setNegativeButton("종료", (dialog, which) -> onExitClick(dialog, which));

            try {
                // Any exception from creating or showing the dialog is swallowed, so no dialog
                // appears in that case.
                final AlertDialog dialog = builder.create();
                dialog.show();
            } catch (final Exception e) {

            }
        }
    }

    private int currentPage = 0;
    /**
     * Fills the internal size label on every run. The SD label is cleared whenever the second
     * getStorageInfo call returns an empty string.
     */
    Runnable updateStorageTask = new Runnable()
    {
        @Override
        public void run()
        {
            totalStorageText.setText(String.format("내장 : %s", StorageUtil.getStorageInfo(getApplicationContext(), true)));

            final String strFreeStorage = StorageUtil.getStorageInfo(getApplicationContext(), false);
            if (strFreeStorage.length() > 0) {
                freeStorageText.setText(String.format("SD : %s",strFreeStorage));
            } else {
                freeStorageText.setText("");
            }
        }
    };

    /**
     * Created while the activity is constructed on the main thread, so the refresh task runs on
     * the main looper.
     */
    Handler handler = new Handler();
    /**
     * Reschedules itself every 2000 ms once started, until onDestroy. The first run is 1000 ms
     * after onCreate.
     */
    private Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            refreshStorageInfo();
            handler.postDelayed(this, 2000);
        }
    };

    @Override
    @SuppressLint("CutPasteId")
    protected void onCreate(final Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        Log.i("DEVDEBUG", "InventoryActivity onCreate");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Log.i("DEVDEBUG", "InventoryActivity sdk >= 24");
            try {
                final Method m = StrictMode.class.getMethod("disableDeathOnFileUriExposure");
                m.invoke(null);
                Log.i("DEVDEBUG", "InventoryActivity UriExposure Disable");
            } catch (final Exception e) {
                e.printStackTrace();
            }
        }

        Log.i("InventoryActivity", "onCreate start");


        // menuLayout must be found before the adapter is built, because the TabPagerAdapter
        // constructor passes it to the storage fragment.
        setContentView(R.layout.activity_inventory);

        pager = findViewById(R.id.pager);
        menuLayout = findViewById(R.id.menuLayout);

        if(pagerAdapter == null){
            final FragmentManager fragmentManager = getSupportFragmentManager();
            pagerAdapter = new TabPagerAdapter(fragmentManager, findViewById(R.id.top_frame), findViewById(R.id.sub_frame));
        }

        // topFrame and subFrame must be set before setupViews, which clears them and adds the
        // inflated bars.
        topFrame = findViewById(R.id.top_frame);
        subFrame = findViewById(R.id.sub_frame);

        // Views are set up before the adapter is attached, so pageReady is true and the tab views
        // exist when the pager first reports a page.
        setupViews();

        pager.setAdapter(pagerAdapter);
        pager.addOnPageChangeListener(pageChangeListener);

        // Starts the repeating storage-size refresh that onDestroy stops.
        handler.postDelayed(refreshTask, 1000);
    }

    @Override
    protected void onDestroy()
    {
        // Removes the pending run so the task stops rescheduling itself and no longer touches this
        // activity's views.
        handler.removeCallbacks(refreshTask);
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Any key press closes the pop-up menu.
        menuLayout.setVisibility(View.INVISIBLE);

        if(keyCode == KeyEvent.KEYCODE_BACK) // BACK
        {
            // Back goes to the visible page's fragment through onBackKey. onBackPressed is empty,
            // so the default back handling reached through super.onKeyDown does not finish the
            // activity.
            switch(pager.getCurrentItem())
            {
                case 0:
                    ((StorageFragment)pagerAdapter.getItem(0)).onBackKey();
                    break;

                case 1:
                    ((ComicFragment)pagerAdapter.getItem(1)).onBackKey();
                    break;

                case 2:
                    ((MusicFragment)pagerAdapter.getItem(2)).onBackKey();
                    break;

                case 3:
                    ((DownloadFragment)pagerAdapter.getItem(3)).onBackKey();
                    break;
            }
        }

        return super.onKeyDown(keyCode, event);
    }


    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();

        final Intent intent = getIntent();
        if(intent != null) {

            // VIEW_ID 1 to 3 opens the comic, music or download page, and 4 (also the default)
            // opens storage.
            final int i = intent.getIntExtra("VIEW_ID", 4);   // default to storage

            // Recorded before the range check, so values outside 1 to 4, including the 0 written
            // below, are stored too.
            FilenoriApp.lastViewId = i;

            if((1 <= i) && (4 >= i)){
                switch(i){
                    case 1:
                        pager.setCurrentItem(1, true);
                        break;

                    case 2:
                        pager.setCurrentItem(2, true);
                        break;

                    case 3:
                        pager.setCurrentItem(3, true);
                        break;

                    case 4:
                        pager.setCurrentItem(0, true);
                        break;

                    default:
                        break;
                }

                // The same intent is read on every resume; writing 0, which is outside 1 to 4,
                // makes later resumes keep the current page instead of jumping again.
                intent.putExtra("VIEW_ID", 0);
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

}
