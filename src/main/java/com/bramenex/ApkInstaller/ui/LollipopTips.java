/*
 * Shows one of three messages about granting SD card access, chosen by the code in the launching
 * intent. Its single button returns RESULT_OK so the caller can go on to the picker.
 */
package com.bramenex.ApkInstaller.ui;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.bramenex.ApkInstaller.R;

/**
 * Explains the SD-card grant before the document tree picker opens. "nodeName" is Manager's code:
 * 6001 not granted yet, 6003 nothing was picked, 6004 the pick was not the SD card's root.
 * OK returns RESULT_OK, and Manager opens the picker.
 */
public class LollipopTips extends AppCompatActivity implements View.OnClickListener {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lollipop_tips);
		TextView message = (TextView) findViewById(android.R.id.message);
		// A missing extra counts as 6001. 6001, or any code not listed, keeps the text the layout
		// gives the message view.
		switch (getIntent().getIntExtra("nodeName", 6001)) {
			case 6003:
				message.setText(R.string.lollipop_tips_not_selected);
				break;
			case 6004:
				message.setText(R.string.lollipop_tips_not_root);
				break;
		}
		findViewById(android.R.id.button1).setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		// Only button1 is wired, so every click means OK; leaving with back keeps Android's
		// default RESULT_CANCELED.
		setResult(RESULT_OK);
		finish();
	}
}
