/*
 * Tells the user usage access is not granted and offers Cancel or a button that opens the system
 * usage-access settings. Cancel notifies the UsageAccessListener, if one was set, before
 * dismissing. The settings button starts the screen from the host activity with request code 4000,
 * so its result reaches the activity rather than this fragment.
 */
package com.bramenex.ApkInstaller.ui.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;

import com.bramenex.ApkInstaller.R;

public class UsageAccessDialogFragment extends DialogFragment {
	UsageAccessListener usageListener;

	public interface UsageAccessListener {
		void onCancel();
	}

	public void setUsageListener(UsageAccessListener listener) {
		usageListener = listener;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.AboutDialog);
		builder.setIcon(R.drawable.icon);
        	builder.setTitle(R.string.app_name);
		builder.setMessage(R.string.usage_access_not_granted).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				if (usageListener != null) {
					usageListener.onCancel();
				}
				UsageAccessDialogFragment.this.dismiss();
			}
		}).setPositiveButton(R.string.request_permission, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				Intent intent = new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS);
				getActivity().startActivityForResult(intent, 4000);
				UsageAccessDialogFragment.this.dismiss();
			}
		});
		return builder.create();
	}
}
