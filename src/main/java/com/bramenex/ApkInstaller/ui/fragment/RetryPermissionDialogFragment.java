/*
 * Shows a dialog saying write storage access is not granted, with Cancel and Retry buttons. Retry
 * calls the RetryListener's onRetry when one is set and then dismisses; Cancel only dismisses. The
 * listener lives in a plain field set through setRetryListener. It must therefore be set before
 * the dialog is shown, and a copy re-created by the framework starts with none, which the null
 * check allows.
 */
package com.bramenex.ApkInstaller.ui.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import com.bramenex.ApkInstaller.R;

public class RetryPermissionDialogFragment extends DialogFragment {
    RetryListener retryListener;

    public interface RetryListener {
        public void onRetry();
    }

    public void setRetryListener(RetryListener listener) {
        retryListener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(),R.style.AboutDialog);
        builder.setIcon(R.drawable.icon);
        builder.setTitle(R.string.app_name);
        builder.setMessage(R.string.write_external_storage_not_granted)
               .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                   public void onClick(DialogInterface dialog, int id) {
                       RetryPermissionDialogFragment.this.dismiss();
                   }
               })
               .setPositiveButton(R.string.retry, new DialogInterface.OnClickListener() {
                   public void onClick(DialogInterface dialog, int id) {
                       if (retryListener != null) {
                        retryListener.onRetry();
                       }
                       RetryPermissionDialogFragment.this.dismiss();
                   }
               });
        return builder.create();
    }
}
