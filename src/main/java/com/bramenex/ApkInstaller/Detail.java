/*
 * Shows details for one app, either an installed package or an APK file: icon, label, package
 * name, version, date, path, sizes and requested permissions. onCreate reads the "ke" extra and
 * uses the boolean "hs" to pick a loader. If "hs" is true, loadArchiveInfo parses "ke" as an
 * archive path; otherwise loadInstalledInfo looks it up as an installed package. For installed
 * apps the sizes arrive later: SizeFetcher calls the hidden getPackageSizeInfo by reflection, and
 * the system calls back onGetStatsCompleted. The handler then moves the stats to the UI thread for
 * showPackageStats. A popup menu opened from the actions button copies the name or path, or
 * launches another app.
 */
package com.bramenex.ApkInstaller;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.ClipboardManager;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.bramenex.ApkInstaller.common.InstallerUtils;

import apk.util.ApkUtils;

import java.io.File;
import java.lang.reflect.Method;

public class Detail extends Activity implements View.OnClickListener {
	private ImageView iconView;
    private TextView versionView;
	private TextView packageNameView;
	private TextView installDateView;
	private TextView filePathView;
	TextView codeSizeView;
	TextView userDataView;
	TextView cacheDataView;
	private Button actionsButton;
	private TextView titleView;
	private TextView permissionsView;
	private View cacheSection;
	private View userSection;
	/**
	 * Created with the activity on the main thread, so handleMessage runs there even though the
	 * stats callback arrives on a binder thread.
	 */
	Handler handler=new Handler() {
		public void handleMessage(Message msg) {
			showPackageStats(Detail.this, msg);
		}
	};
	/**
	 * Holds the raw "ke" extra: a package name, or the archive path when "hs" is true. copy_pkg
	 * copies it exactly as given.
	 */
	private String packageName;
	private PopupWindow menuPopup;
	private PackageManager packageManager;
	/**
	 * Set by both loaders; copy_location copies it.
	 */
	private String filePath;
	/**
	 * Stays null if the lookup in the static block throws, because that exception is swallowed.
	 */
	static Method packageSizeInfoMethod;

	// hidden PackageManager API, looked up by reflection
	static {
		try {
			packageSizeInfoMethod=PackageManager.class.getMethod("getPackageSizeInfo", String.class, IPackageStatsObserver.class);
		} catch (Exception e) {
		}
	}

	// asks the hidden getPackageSizeInfo for the sizes and hands them to the handler
	class SizeFetcher extends IPackageStatsObserver.Stub {
		void getPackageSizeInfo(String pkgName, PackageManager pm) throws Exception {
			// Passes this observer to the system, which reports back through onGetStatsCompleted;
			// any failure of the call is thrown to the caller.
			packageSizeInfoMethod.invoke(pm, pkgName, this);
		}

		public void onGetStatsCompleted(PackageStats stats, boolean succeeded) {
			// The stats go into the message's data bundle under "PackageStats", which is the key
			// showPackageStats reads back.
			Message msg=handler.obtainMessage();
			msg.getData().putParcelable("PackageStats", stats);
			handler.sendMessage(msg);
		}
	}

	// show the sizes delivered in the message's package stats
	static void showPackageStats(Detail detail, Message msg) {
		PackageStats stats=(PackageStats)msg.getData().getParcelable("PackageStats");
		// Each field is a byte count turned into readable text by InstallerUtils.formatSize.
		detail.codeSizeView.setText(InstallerUtils.formatSize(stats.codeSize));
		detail.userDataView.setText(InstallerUtils.formatSize(stats.dataSize));
		detail.cacheDataView.setText(InstallerUtils.formatSize(stats.cacheSize));
	}

	private void loadArchiveInfo(String pkgPath) {
        Drawable icon=null;
		String label=null;
		// get package info
		PackageInfo metaInfo=packageManager.getPackageArchiveInfo(pkgPath, PackageManager.GET_PERMISSIONS);
        // Assigned before the null check, so copy_location still has the path even when the file
        // can't be parsed.
        filePath=pkgPath;
		// If parsing fails, every view keeps its default content from the layout.
		if (metaInfo==null) return;

        Resources appResources=getResources();
		Resources archiveResources;
		// getPackageArchiveInfo gives only resource ids, so an AssetManager pointed at the archive
		// is needed to resolve the archive's own icon and label.
		AssetManager assets=new AssetManager();
		assets.addAssetPath(pkgPath);
		// Uses this app's display metrics and configuration, so resources are picked for the
		// current screen and locale.
		archiveResources=new Resources(assets, appResources.getDisplayMetrics(), appResources.getConfiguration());

		// get application icon
		if (metaInfo.applicationInfo.icon != 0) {
			try {
				icon=archiveResources.getDrawable(metaInfo.applicationInfo.icon);
			} catch (Resources.NotFoundException e) {
				icon=packageManager.getDefaultActivityIcon();
			}
		}
		if (icon == null) {
			icon=packageManager.getDefaultActivityIcon();
		}
		// The label follows the same rule: no labelRes or a missing string gives the "none" text.
		if (metaInfo.applicationInfo.labelRes != 0) {
			try {
				label=archiveResources.getString(metaInfo.applicationInfo.labelRes);
			} catch (Resources.NotFoundException e) {
				label=getString(R.string.none);
			}
		}
		if (label==null) {
			label=getString(R.string.none);
		}

        titleView.setText(label);
		iconView.setImageDrawable(icon);
		packageNameView.setText(metaInfo.packageName);

		versionView.setText(metaInfo.versionName);
		filePathView.setText(pkgPath);

		try {
			File srcFile=new File(pkgPath);
			String modDate= InstallerUtils.formatDate(srcFile.lastModified(), false);
			installDateView.setText(modDate);
			// For an archive, the code-size row shows the file's length in bytes, formatted.
			long modSize=srcFile.length();
			codeSizeView.setText(InstallerUtils.formatSize(modSize));
		} catch (Exception e) {
		}
		// Data and cache sizes only exist for installed apps, so these rows are hidden for a file.
		userSection.setVisibility(View.GONE);
		cacheSection.setVisibility(View.GONE);

		// get permissions
		String[] permissions=metaInfo.requestedPermissions;
		StringBuffer permissionBuffer=new StringBuffer();
		if (permissions!=null) {
			// Writes one permission per line, each followed by a newline; a null array leaves the
			// text empty.
			for (String eachPermission : permissions) {
				permissionBuffer.append(eachPermission);
				permissionBuffer.append("\n");
			}
		}
		permissionsView.setText(permissionBuffer.toString());
	}

	private void loadInstalledInfo(String pkgName) {
		// Everything runs inside one try block. Any exception, such as a package that isn't
		// installed, stops filling at that step, and fields already set keep their values.
		try {
			PackageInfo packageInfo=packageManager.getPackageInfo(pkgName, PackageManager.GET_PERMISSIONS);
			if (packageInfo==null) return;
			// get package sizes
			new SizeFetcher().getPackageSizeInfo(packageInfo.packageName, packageManager);
			titleView.setText(packageManager.getApplicationLabel(packageInfo.applicationInfo).toString());
			iconView.setImageDrawable(packageManager.getApplicationIcon(packageInfo.applicationInfo));
			packageNameView.setText(packageInfo.packageName);
			versionView.setText(packageInfo.versionName);
			// get app installation path
			filePath=packageManager.getApplicationInfo(pkgName, 0).sourceDir;
			filePathView.setText(filePath);
			String apkInstallDate;
			try {
				apkInstallDate=InstallerUtils.formatDate(new File(filePath).lastModified(), false);
			} catch (Exception e) {
				apkInstallDate="";
			}
			installDateView.setText(apkInstallDate);

			String[] permissions=packageInfo.requestedPermissions;
			StringBuffer permissionBuffer=new StringBuffer();
			if (permissions!=null) {
				for (String eachPermission : permissions) {
					permissionBuffer.append(eachPermission);
					permissionBuffer.append("\n");
				}
			}
			permissionsView.setText(permissionBuffer.toString());
		} catch (Exception e) {
		}
	}

    private void dismissMenu(){
        // Checks for null and isShowing, so it can be called whether or not the popup exists or is
        // open.
        if (menuPopup!=null && menuPopup.isShowing()) {
            menuPopup.dismiss();
        }
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.actions:
                // Closes a popup that is still open before showing it again anchored to the
                // button.
                dismissMenu();
				// The offsets are 25dp right and 20dp down converted to pixels; at density 2.0
				// that is 50 and 40 px, with the int cast truncating any fraction.
				menuPopup.showAsDropDown(actionsButton,
						(int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 25, getResources().getDisplayMetrics()),
						(int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, getResources().getDisplayMetrics()));
                break;
            case R.id.back:
                finish();
                break;
			case R.id.cleaner:
				dismissMenu();
				ApkUtils.launchApp(this, "com.bramenex.Cleaner");
				break;
            case R.id.copy_pkg:
				dismissMenu();
				try {
					ClipboardManager clipboard=(ClipboardManager)getSystemService(CLIPBOARD_SERVICE);
					// Uses the older text ClipboardManager; any failure here only means the toast
					// is not shown.
					clipboard.setText(packageName);
					Toast.makeText(this, getString(R.string.copied_to_clipboard), Toast.LENGTH_SHORT).show();
				} catch (Exception e) {
				}
				break;
            case R.id.copy_location:
                dismissMenu();
				try {
					ClipboardManager clipboard=(ClipboardManager)getSystemService(CLIPBOARD_SERVICE);
					clipboard.setText(filePath);
					Toast.makeText(this, getString(R.string.copied_to_clipboard), Toast.LENGTH_SHORT).show();
				} catch (Exception e) {
				}
                break;
		}
	}
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.detail);
        packageManager=getPackageManager();
		iconView=(ImageView)findViewById(R.id.ivIcon);
		Button btnBack=(Button)findViewById(R.id.back);
		btnBack.setOnClickListener(this);
        actionsButton=(Button)findViewById(R.id.actions);
        actionsButton.setOnClickListener(this);
		cacheSection=findViewById(R.id.llCache);
		userSection=findViewById(R.id.llUser);
		titleView=(TextView)findViewById(R.id.tvTitle);
		versionView=(TextView)findViewById(R.id.tvVersion);
		packageNameView=(TextView)findViewById(R.id.tvPackageName);
		installDateView=(TextView)findViewById(R.id.tvInstallDate);
		codeSizeView=(TextView)findViewById(R.id.tvCodeSize);
		userDataView=(TextView)findViewById(R.id.tvUserData);
		cacheDataView=(TextView)findViewById(R.id.tvCacheData);
		filePathView=(TextView)findViewById(R.id.tvFilePath);
		permissionsView=(TextView)findViewById(R.id.tvDetailPermission);

		Intent intent=getIntent();
		packageName=intent.getStringExtra("ke");
		if (packageName==null){
			finish();
			return;
		}
        // prepare menu
        View menu=getLayoutInflater().inflate(R.layout.detail_menu, null);
        Button copyPkg=(Button)menu.findViewById(R.id.copy_pkg);
        copyPkg.setOnClickListener(this);
        Button copyLoc=(Button)menu.findViewById(R.id.copy_location);
        copyLoc.setOnClickListener(this);
		Button cleanerBtn=(Button)menu.findViewById(R.id.cleaner);
		cleanerBtn.setOnClickListener(this);
        menu.setFocusableInTouchMode(true);
        // The true argument makes the popup focusable, and setOutsideTouchable lets a touch
        // outside it reach the popup so it can close.
        menuPopup=new PopupWindow(menu, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		menuPopup.setBackgroundDrawable(getResources().getDrawable(R.drawable.tool_bg));
        menuPopup.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        menuPopup.setTouchable(true);
        menuPopup.setOutsideTouchable(true);
        menuPopup.update();
		// The date label follows the mode: last-modified date for an archive file, installation
		// date for an installed app.
		if (intent.getBooleanExtra("hs", false)){
			((TextView)findViewById(R.id.labDate)).setText(R.string.last_modified_date);
			loadArchiveInfo(packageName);
		} else {
			((TextView)findViewById(R.id.labDate)).setText(R.string.installation_date);
			loadInstalledInfo(packageName);
		}
	}

	protected void onDestroy() {
		// Dismissing here keeps a popup that is still showing from outliving the activity's
		// window.
		dismissMenu();
		super.onDestroy();
	}
}
