/*
 * Shows a fixed no-SD-card notice whose single button returns RESULT_OK and finishes.
 */
package com.bramenex.ApkInstaller.ui;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.bramenex.ApkInstaller.R;

/**
 * Says that no SD card is present; the button returns RESULT_OK, and Manager checks the space again
 * (too little opens BackupOptions).
 */
public class SDCardAbsent extends AppCompatActivity implements View.OnClickListener {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sdcard_absent);
		findViewById(android.R.id.button1).setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		// Any click returns OK, while back leaves the default RESULT_CANCELED, so the caller can
		// tell the two apart.
		setResult(RESULT_OK);
		finish();
	}
}
