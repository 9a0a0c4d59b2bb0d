/*
 * Shows the storage-not-granted message with Cancel and a settings button. The settings button
 * opens this app's details screen in system settings, where the permission can be granted, and
 * then dismisses. LocalApkFragment shows this dialog when a storage request is refused and no
 * rationale would be shown.
 */
package com.bramenex.ApkInstaller.ui.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;

import com.bramenex.ApkInstaller.R;

public class SettingsPermissionDialogFragment extends DialogFragment {
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The activity is taken once here and reused by the click handler to read the package
        // name.
        final Context context = getActivity();
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(),R.style.AboutDialog);
        builder.setIcon(R.drawable.icon);
        builder.setTitle(R.string.app_name);
        builder.setMessage(R.string.write_external_storage_not_granted)
               .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                   public void onClick(DialogInterface dialog, int id) {
                       SettingsPermissionDialogFragment.this.dismiss();
                   }
               })
               .setPositiveButton(R.string.action_settings, new DialogInterface.OnClickListener() {
                   public void onClick(DialogInterface dialog, int id) {
                       Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                       // The "package" scheme with this app's package name makes the settings
                       // screen open on this app.
                       intent.setData(Uri.fromParts("package", context.getPackageName(), null));
                       // The activity is started before dismiss, while this fragment is still
                       // attached.
                       startActivityForResult(intent, 1);
                       SettingsPermissionDialogFragment.this.dismiss();
                   }
               });
        return builder.create();
    }
}
