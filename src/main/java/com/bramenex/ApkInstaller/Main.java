/*
 * Shows a grid home screen whose first two cells open the installer list and the Featured screen,
 * while counting launches in the "prefs" store. The launch count under "sl" starts at 1 and is
 * written back one higher on every onCreate. Once the count read is above 10 and the "sz" flag is
 * false, the Rating screen opens, but only if a network connection is active.
 */
package com.bramenex.ApkInstaller;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.bramenex.ApkInstaller.adapter.MainGridAdapter;
import com.bramenex.ApkInstaller.ui.Rating;

public class Main extends Activity {
	private MainGridAdapter adapter;

	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		
		adapter = new MainGridAdapter(this);
		GridView grid = (GridView) findViewById(R.id.grid);
		grid.setAdapter(adapter);
		grid.setOnItemClickListener(itemClickListener);
		
		// The first launch reads the default 1, so the Rating check first passes on the eleventh
		// launch, when 11 is read.
		int launchCount = this.getSharedPreferences("prefs", MODE_PRIVATE).getInt("sl", 1);
		if(launchCount > 10 && !this.getSharedPreferences("prefs", MODE_PRIVATE).getBoolean("sz", false))
		{
			ConnectivityManager connectivity = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
			NetworkInfo networkInfo = connectivity.getActiveNetworkInfo();
			boolean connected = networkInfo != null && networkInfo.isConnected();
			if(connected)
			{
				startActivity(new Intent(Main.this, Rating.class));
			}
		}
		++launchCount;
		// The count is stored after the check, and commit writes it synchronously.
		this.getSharedPreferences("prefs", MODE_PRIVATE).edit().putInt("sl", launchCount).commit();
	}

	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener()
	{
		public void onItemClick(AdapterView<?> list, View view, int position, long id)
		{
			Intent enter = null;
			// Grid positions other than 0 and 1 leave enter null, so tapping them does nothing.
			switch(position)
			{
				case 0:
					enter = new Intent(Main.this, Installer.class);
					break;
				case 1:
					enter = new Intent(Main.this, Featured.class);
					break;
			}
			if(enter != null)
			{
				startActivity(enter);
			}
		}
	};


}
