/*
 * Shows a rating prompt with two buttons, and both paths finish the activity. The rate path
 * records the choice in preferences and then leaves for the store.
 */
package com.bramenex.ApkInstaller.ui;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import apk.util.ApkUtils;

import com.bramenex.ApkInstaller.R;

/**
 * Asks the user to rate the app. "Rate" sets pref "sz", which stops both launchers from opening
 * this screen again, and opens the app's store page; "later" only closes it.
 */
public class Rating extends AppCompatActivity implements View.OnClickListener {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rating);
		findViewById(R.id.rate).setOnClickListener(this);
		findViewById(R.id.later).setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.rate:
				// Written before the store opens; leaving with back instead of a button writes
				// nothing, so the prompt can appear again.
				ApkUtils.putPrefBoolean(this, "sz", true);
				ApkUtils.openPlayStore(this, getPackageName());
				finish();
				break;
			case R.id.later:
				finish();
				break;
		}
	}
}
