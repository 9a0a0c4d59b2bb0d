/*
 * Lets the user choose how backup files are named and shows the folder they are saved in. onCreate
 * reads the "st" preference, which defaults to 251, and checks the matching radio button. A change
 * listener shows an example file name for whichever button is checked. Save writes 251 for the
 * package-name button or 252 for the app-name button back to "st" and closes the screen. Cancel
 * closes it without writing anything.
 */
package com.bramenex.ApkInstaller;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.bramenex.ApkInstaller.common.InstallerUtils;

import apk.util.ApkUtils;

public class BackupOptions extends Activity implements View.OnClickListener {
    /**
     * Holds the two naming choices; its checked id is the only input Save persists.
     */
    private RadioGroup namingStyleGroup;

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.save:
                // If neither button is checked, getCheckedRadioButtonId returns -1, so nothing is
                // written and the stored style stays as it was.
                switch (namingStyleGroup.getCheckedRadioButtonId()){
                    case R.id.rbPackageName:
                        ApkUtils.putPrefInt(this, "st", 251);
                        break;
                    case R.id.rbAppName:
                        ApkUtils.putPrefInt(this, "st", 252);
                        break;
                }
                finish();
                break;
            case R.id.cancel:
                finish();
                break;
        }
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Window window=getWindow();
	    window.requestFeature(Window.FEATURE_LEFT_ICON);
        setContentView(R.layout.backup_options);
	    window.setFeatureDrawableResource(Window.FEATURE_LEFT_ICON, R.drawable.dev);
	    // FLAG_NOT_TOUCH_MODAL lets touches outside this window pass through to the windows behind
	    // it.
	    window.setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
	    Button btnCancel=(Button)findViewById(R.id.cancel);
	    btnCancel.setOnClickListener(this);
        Button btnSave=(Button)findViewById(R.id.save);
        btnSave.setOnClickListener(this);

        TextView tvPath=(TextView)findViewById(R.id.save_directory);
        tvPath.setText(InstallerUtils.getStoragePath(this, true));

        namingStyleGroup=(RadioGroup)findViewById(R.id.naming_style);
	    // The listener is attached before the stored style is checked below, so that first check()
	    // also fires it and fills in the example name.
	    namingStyleGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
	        // shows an example file name for the checked style
	        public void onCheckedChanged(RadioGroup group, int checkedId) {
	            ((TextView)findViewById(R.id.eg_save_name)).setText(checkedId==R.id.rbPackageName ? R.string.eg_package_name : R.string.eg_app_name);
	        }
	    });
        int backupNamingStyle=ApkUtils.getPrefInt(this, "st", 251);

        // A stored value other than 251 or 252 checks no button, which leaves the example name
        // unset.
        switch(backupNamingStyle) {
            case 251:
                namingStyleGroup.check(R.id.rbPackageName);
                break;
            case 252:
                namingStyleGroup.check(R.id.rbAppName);
                break;
        }
    }
}
