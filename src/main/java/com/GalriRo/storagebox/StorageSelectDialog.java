/*
 * A radio-button dialog for choosing between the primary app-specific external directory and a
 * second one, such as a removable card, for app storage. onCreate checks the radio that matches
 * the path saved in the "APPINFO" preferences and disables the second option when no second
 * directory exists. Clicking either option stores the chosen paths and dismisses the dialog. The
 * dismiss listener then reports the choice to the registered listener, which runs on every
 * dismissal, including ones without a click.
 */
package com.GalriRo.storagebox;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import app.filemanager.FileManager;

import com.GalriRo.FilenoriApp;
import com.GalriRo.R;

import java.io.File;

public class StorageSelectDialog extends Dialog {
	private final Context context;
	private RadioButton localRadio = null;
	private RadioButton externalRadio = null;

	/**
	 * Set from the saved path in onCreate and overwritten by saveStoragePaths. The dismiss
	 * listener reports whichever value it holds at that point.
	 */
	private boolean localSelected = false;

	public interface OnStorageSelectedListener {
		void onStorageSelected(boolean localSelected);
	}
	/**
	 * Optional, and it must be set before the dialog is dismissed to receive the result.
	 */
	private OnStorageSelectedListener listener = null;
	public void setStorageSelectListener(OnStorageSelectedListener listener) {
		this.listener = listener;
	}

	public StorageSelectDialog(Context context) {
		super(context);

		this.context = context;
	}

	@SuppressLint("CutPasteId")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// A transparent window background, so only the layout's own background shows.
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		setContentView(R.layout.image_view_content_listview_select_storage);

		RadioGroup radioGroup = findViewById(R.id.storageRadioGroup);

		localRadio = findViewById(R.id.radioButton_local);
		externalRadio = findViewById(R.id.radioButton_external);

		// Index 0 of getExternalFilesDirs is the primary external directory, which counts as local
		// storage.
		String localPathString = context.getExternalFilesDirs(null)[0].getPath();
		SharedPreferences prefs = context.getSharedPreferences("APPINFO", Context.MODE_PRIVATE);

		String storagePathString = prefs.getString(FilenoriApp.storagePathKey, "");

		File[] fileList = context.getExternalFilesDirs(null);

		// The external option is disabled when the device reports fewer than two directories or
		// the second slot is null, for example when no removable card is mounted.
		if(fileList != null && fileList.length < 2 || (fileList.length >= 2 && fileList[1] == null)){
			RadioButton swSubStorage = findViewById(R.id.radioButton_external);
			swSubStorage.setEnabled(false);
		}

		localRadio.setOnClickListener(clickListener);
		externalRadio.setOnClickListener(clickListener);

		// An unset preference (the "" default) or a saved path equal to the primary directory both
		// check the local option.
		if(storagePathString.compareTo("") == 0 || storagePathString.compareTo(localPathString) == 0){
			localRadio.setChecked(true);
			localSelected = true;
		}
		else {
			externalRadio.setChecked(true);
			localSelected = false;
		}

		WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
		layoutParams.copyFrom(getWindow().getAttributes());
		layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
		layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
		getWindow().setAttributes(layoutParams);

		// Dismissal by back press or outside touch also reaches the listener, with localSelected
		// still holding its value from onCreate.
		setOnDismissListener(this::onDismissed);
	}

	View.OnClickListener clickListener = this::onOptionClicked;
	private void onOptionClicked(View v)	{
		// The clicked button's id chooses the target. Saving happens before dismiss() so the
		// listener sees the updated localSelected.
		saveStoragePaths(v.getId() == R.id.radioButton_local);
		dismiss();
	}

	private void onDismissed(DialogInterface dialog) {
		if(listener != null) {
			listener.onStorageSelected(localSelected);
		}
	}

	/**
	 * Writes the primary directory path under the local key every time. For an external choice it
	 * also writes the sd-card key, and it then writes the final choice under the storage path key.
	 */
	private void saveStoragePaths(boolean toLocal) {
		SharedPreferences.Editor editor = context.getSharedPreferences("APPINFO", Context.MODE_PRIVATE).edit();

		String storagePathString = context.getExternalFilesDirs(null)[0].getPath();
		editor.putString(FilenoriApp.localStoragePathKey, storagePathString);

		localSelected = true;

		if(!toLocal) {
			File[] storageDirs = context.getExternalFilesDirs(null);

			localSelected = false;
			// If the second directory is missing when the external option is chosen, the primary
			// path is stored instead and the choice is reported as local.
			if(storageDirs == null || storageDirs.length < 2 || storageDirs[1] == null) {
				storagePathString = getContext().getExternalFilesDirs(null)[0].getPath();
				localSelected = true;
			}
			else {
				storagePathString = storageDirs[1].getAbsolutePath();
			}

			editor.putString(FilenoriApp.sdcardStoragePathKey, storagePathString);

			// Any exception while setting up the FileManager is swallowed, so the preferences are
			// still written and the dialog still closes.
			try {
				FileManager fileManager = FileManager.create("Filenori", context);
				fileManager.initContent();
			}
			catch(Exception ignored) {

			}
		}

		editor.putString(FilenoriApp.storagePathKey, storagePathString);
		// apply() writes asynchronously, but reads through SharedPreferences see the new values
		// right away.
		editor.apply();
	}
}
