package com.bramenex.ApkInstaller;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;

import java.util.ArrayList;

/**
 * Confirmation screen for deleting the package names passed under "pending_delete".
 */
public class Delete extends Activity implements View.OnClickListener{

	ArrayAdapter adapter;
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
		adapter=new DeleteAdapter(this, this);
		deleteList.setAdapter(adapter);

		// get list of packages to be deleted
		pendingDeletes=getIntent().getStringArrayListExtra("pending_delete");
		// With nothing to delete, the screen closes at once without setting a result.
		if (pendingDeletes==null || pendingDeletes.size()==0) {
			finish();
			return;
		}
		// load delete items
		new DeleteLoader(this).execute();
	}

	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.cancel:
				// Only the cancel path sets a result here.
				setResult(RESULT_CANCELED);
				finish();
				break;
			case R.id.delete:
				// Each tap starts a new DeleteTask; the button is not disabled here.
				new DeleteTask(this).execute();
				break;
		}
	}
}
