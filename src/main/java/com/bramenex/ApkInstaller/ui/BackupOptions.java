/*
 * Lets the user pick where backups go and how backup files are named, and saves both to the prefs
 * shared preferences only when Save is tapped. Key si holds true for the internal location and
 * false for the secondary storage. Key st holds 251 for package-name naming and 252 for app-name
 * naming. The location rows are toggled by hand in onClick and tracked in romSelected, while the
 * naming choice is read from the radio group at save time.
 */
package com.bramenex.ApkInstaller.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.bramenex.ApkInstaller.R;
import com.bramenex.ApkInstaller.common.InstallerUtils;
import com.bramenex.ApkInstaller.common.storage.ExternalStorageInfo;
import com.bramenex.ApkInstaller.common.storage.SdCardStorageInfo;

import apk.util.ApkUtils;

public class BackupOptions extends Activity implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {
	private RadioButton romButton;
	private RadioButton sdCardButton;
	private RadioGroup namingStyle;
	private boolean romSelected;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        Window window = getWindow();
        window.requestFeature(Window.FEATURE_LEFT_ICON);
		setContentView(R.layout.backup_options);
		window.setFeatureDrawableResource(Window.FEATURE_LEFT_ICON, R.drawable.ic_export);
		
		findViewById(R.id.cancel).setOnClickListener(this);
		findViewById(R.id.save).setOnClickListener(this);

		romButton = (RadioButton) findViewById(R.id.rbROM);
		sdCardButton = (RadioButton) findViewById(R.id.rbSDCard);

		// With no stored value, the internal location is chosen.
		romSelected = getSharedPreferences("prefs", MODE_PRIVATE).getBoolean("si", true);
		(romSelected ? romButton : sdCardButton).setChecked(true);
		
        View romButtonView = findViewById(R.id.vROM);
        View sdCardButtonView = findViewById(R.id.vSDCard);
		romButtonView.setOnClickListener(this);
        sdCardButtonView.setOnClickListener(this);
		
		ExternalStorageInfo externalStorage = new ExternalStorageInfo(this);
		((TextView) findViewById(R.id.rom)).setText(InstallerUtils.getAppDirectory(externalStorage.getPath()));
		((TextView) findViewById(R.id.rom_stats)).setText(getString(R.string.free_space, externalStorage.getAvailableSpaceText()));

		SdCardStorageInfo sdCardStorage = new SdCardStorageInfo(this);
        // Before Lollipop, the secondary option is hidden and internal is written to si at once,
        // without waiting for Save.
        if (!ApkUtils.isAtLeastLollipop()) {
            romButton.setChecked(true);
            ApkUtils.putPrefBoolean(this, "si", true);
			sdCardButtonView.setVisibility(View.GONE);
		} else {
			// On Lollipop and later, the secondary row is shown only when a StatFs could be made
			// for its path.
			if (!sdCardStorage.isStorageUnavailable()) {
				((TextView) findViewById(R.id.sdcard)).setText(InstallerUtils.getAppDirectory(sdCardStorage.getPath()));
				((TextView) findViewById(R.id.sdcard_stats)).setText(getString(R.string.free_space, sdCardStorage.getAvailableSpaceText()));
			} else {
				sdCardButtonView.setVisibility(View.GONE);
			}
		}
		
		namingStyle = (RadioGroup) findViewById(R.id.naming_style);
		// The listener is set before the check below, so the example file name is filled in when
		// the screen starts.
		namingStyle.setOnCheckedChangeListener(this);
		
		final int style = getSharedPreferences("prefs", MODE_PRIVATE).getInt("st", 251);
		// A stored value other than 251 or 252 leaves no button checked, and Save then writes
		// nothing to st.
		switch (style) {
			case 251:
				namingStyle.check(R.id.rbPackageName);
				break;
			case 252:
				namingStyle.check(R.id.rbAppName);
				break;
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup radioGroup, int selectedButton) {
		switch (radioGroup.getId()) {
			case R.id.naming_style:
				// Only the example text changes here; nothing is saved until Save is tapped.
				switch (selectedButton) {
					case R.id.rbPackageName:
						((TextView) findViewById(R.id.eg_save_name)).setText(R.string.eg_package_name);
						break;
					case R.id.rbAppName:
                        ((TextView) findViewById(R.id.eg_save_name)).setText(R.string.eg_app_name);
						break;
				}
				break;
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.cancel:
				// Cancel closes the screen without writing any preference.
				setResult(RESULT_CANCELED);
				finish();
				break;
			case R.id.save:
                ApkUtils.putPrefBoolean(this, "si", romSelected);
				switch (namingStyle.getCheckedRadioButtonId()) {
					case R.id.rbPackageName:
                        ApkUtils.putPrefInt(this, "st", 251);
						break;
					case R.id.rbAppName:
                        ApkUtils.putPrefInt(this, "st", 252);
						break;
				}
				setResult(RESULT_OK);
				finish();
				break;
			case R.id.vROM:
				sdCardButton.setChecked(false);
				romButton.setChecked(true);
				romSelected = true;
				break;
			case R.id.vSDCard:
				romButton.setChecked(false);
				sdCardButton.setChecked(true);
				romSelected = false;
				break;
		}
	}
}
