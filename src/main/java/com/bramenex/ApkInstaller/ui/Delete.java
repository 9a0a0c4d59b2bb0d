/*
 * Shows a list of icon-and-label rows for the paths passed in the pending extra of the launching
 * intent, and starts deletion on request. ArchiveLoadTask is started with this activity when that
 * list is non-empty. The Delete button starts FileDeleteTask, while Cancel returns
 * RESULT_CANCELED. The adapter shows each IconLabel's icon and label.
 */
package com.bramenex.ApkInstaller.ui;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bramenex.ApkInstaller.R;
import com.bramenex.ApkInstaller.model.IconLabel;

import java.util.ArrayList;

public class Delete extends Activity implements View.OnClickListener {
	ArrayAdapter<IconLabel> adapter;
	Button deleteButton;
	ListView list;
	PackageManager packageManager;
	ArrayList<String> deletedPaths;
	ArrayList<String> pendingPaths;
	
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.cancel:
				setResult(RESULT_CANCELED);
				finish();
				break;
			case R.id.delete:
                // The button is disabled so that a second tap cannot start another FileDeleteTask.
                deleteButton.setEnabled(false);
                new FileDeleteTask(this).execute();
				break;
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        Window window = getWindow();
        window.requestFeature(Window.FEATURE_LEFT_ICON);
		setContentView(R.layout.delete);
        window.setFeatureDrawableResource(Window.FEATURE_LEFT_ICON, R.drawable.ic_remove);

        // Starts empty on each create and is not restored from saved state.
        deletedPaths = new ArrayList<String>();
        packageManager = getPackageManager();
		list = (ListView) findViewById(R.id.lvDelete);
		
		findViewById(R.id.cancel).setOnClickListener(this);
		deleteButton = (Button) findViewById(R.id.delete);
		deleteButton.setOnClickListener(this);
        adapter = new ArrayAdapter<IconLabel>(this, R.layout.delete_item) {
			@Override
			public View getView(int position, View view, ViewGroup parent) {
				DeleteViewHolder viewHolder;
				// Views are inflated only when none is recycled, and the holder in the tag saves
				// repeated lookups.
				if (view == null) {
                    view = getLayoutInflater().inflate(R.layout.delete_item, parent, false);
					viewHolder = new DeleteViewHolder();
					viewHolder.icon = (ImageView) view.findViewById(R.id.ivIcon);
					viewHolder.label = (TextView) view.findViewById(R.id.tvLabel);
					view.setTag(viewHolder);
				}
				IconLabel item = getItem(position);
				
				viewHolder = (DeleteViewHolder) view.getTag();
				viewHolder.icon.setImageDrawable(item.icon);
				viewHolder.label.setText(item.label);
				return view;
			}
		};
        list.setAdapter(adapter);
		
		pendingPaths = getIntent().getStringArrayListExtra("pending");
		// A null or empty list closes the screen at once, without setting a result.
		if (pendingPaths != null && pendingPaths.size() != 0) {
            new ArchiveLoadTask(this).execute();
			return;
		}
		finish();
	}
	
	static class DeleteViewHolder {
		public ImageView icon;
		public TextView label;
	}
}
