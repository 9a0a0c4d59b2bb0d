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
		
		// "sl" counts launches and starts at 1. The nth launch reads n, so the Rating screen can
		// appear from the 11th launch on. It keeps appearing until "sz" is true, and only when a
		// network is connected.
		int showLauncher = this.getSharedPreferences("prefs", 0).getInt("sl", 1);
		if(showLauncher > 10 && !this.getSharedPreferences("prefs", 0).getBoolean("sz", false))
		{
			ConnectivityManager connect = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
			NetworkInfo networkInfo = connect.getActiveNetworkInfo();
			boolean connected = networkInfo != null && networkInfo.isConnected();
			if(connected)
			{
				Intent i = new Intent(Main.this, Rating.class);
				startActivity(i);
			}
		}
		++showLauncher;
		// commit() writes the count before onCreate returns.
		this.getSharedPreferences("prefs", 0).edit().putInt("sl", showLauncher).commit();
	}

	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener()
	{
		public void onItemClick(AdapterView<?> list, View view, int position, long id)
		{
			Intent enter = null;
			// Only the first two grid cells open a screen. Other positions do nothing.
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
