/*
 * Lets the user confirm deleting a list of APK files before they are removed. onCreate reads the
 * paths under "pending_delete" and closes at once if there are none. Otherwise it fills the list
 * in the background with each archive's icon and label. Cancel finishes with RESULT_CANCELED.
 * Delete removes every listed file on a worker thread, and only then sets the result and finishes,
 * so the caller gets the result after the loop has run.
 */
package com.bramenex.ApkInstaller;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;

import com.bramenex.ApkInstaller.helper.ApkInfoLoader;
import com.bramenex.ApkInstaller.model.FileItem;
import com.bramenex.ApkInstaller.model.IconItem;
import com.bramenex.ApkInstaller.ui.adapter.IconArrayAdapter;

import java.io.File;
import java.util.ArrayList;

/**
 * Confirmation screen for deleting the APK files whose paths are passed under "pending_delete".
 */
public class Delete extends Activity implements View.OnClickListener{

	ArrayAdapter adapter;
	/**
	 * The file paths as strings; both background tasks read them, and nothing changes the list
	 * after onCreate.
	 */
	ArrayList pendingDeletes;
	PackageManager packageManager;
	private ListView deleteList;
	Button deleteButton;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        Window window=getWindow();
	    window.requestFeature(Window.FEATURE_LEFT_ICON);
        setContentView(R.layout.delete);
		window.setFeatureDrawableResource(Window.FEATURE_LEFT_ICON, R.drawable.exit);
	    window.setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);

        packageManager=getPackageManager();
		deleteList=(ListView)findViewById(R.id.lvDelete);
        Button btnCancel=(Button)findViewById(R.id.cancel);
		btnCancel.setOnClickListener(this);
		deleteButton=(Button)findViewById(R.id.delete);
		deleteButton.setOnClickListener(this);
		// Reuses the report row layout; every row here is built with status icon 0, so no status
		// resource is given.
		adapter=new IconArrayAdapter(this, R.layout.backup_report_item);
		deleteList.setAdapter(adapter);

		// get list of packages to be deleted
		pendingDeletes=getIntent().getStringArrayListExtra("pending_delete");
		if (pendingDeletes==null || pendingDeletes.size()==0) {
			finish();
			return;
		}
		// load delete items: each archive's icon and label, or the default icon and "none"
		new AsyncTask<Void, IconItem, Void>() {
			protected Void doInBackground(Void... params) {
				ApkInfoLoader reader=new ApkInfoLoader(Delete.this);
				for (Object path : pendingDeletes) {
					// Only the label is taken from the returned item; the row's icon comes from
					// App.getCachedBitmap for the same path.
					FileItem item=reader.loadAppInfo((String)path, false);
					// A path that can't be read, for example a missing or damaged file, still gets
					// a row labelled "none", so the list shows every file that will be deleted.
					publishProgress(item==null ? new IconItem(getResources().getDrawable(R.drawable.ic_default_icon), getString(R.string.none), 0)
							: new IconItem(App.getCachedBitmap((String)path), item.label, 0));
				}
				return null;
			}

			protected void onProgressUpdate(IconItem... items) {
				adapter.add(items[0]);
			}
		}.execute();
	}

	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.cancel:
				setResult(RESULT_CANCELED);
				finish();
				break;
			case R.id.delete:
				// Each tap starts a new delete task; the button is not disabled here. The result
				// RESULT_FIRST_USER (1) makes Installer reload.
				new AsyncTask<Void, Void, Void>() {
					protected Void doInBackground(Void... params) {
						for (Object path : pendingDeletes) {
							// Runs off the UI thread so that file-system work does not block the
							// screen.
							new File((String)path).delete();
						}
						return null;
					}

					// Runs on the UI thread after the whole loop has finished, so setResult and
					// finish come only once every delete call has returned.
					protected void onPostExecute(Void result) {
						setResult(RESULT_FIRST_USER);
						finish();
					}
				}.execute();
				break;
		}
	}
}
