/*
 * Retries a web fragment's page load when a broadcast arrives while the network is connected. It
 * acts only if the fragment has marked a reload as pending. It then clears that flag, hides the
 * error view and calls WebFragment.loadPage with the fragment.
 */
package com.bramenex.ApkInstaller.ui.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.bramenex.ApkInstaller.common.InstallerUtils;

public class ConnectionReceiver extends BroadcastReceiver {
	/**
	 * The fragment whose pending flag and error view this receiver reads and changes.
	 */
	final WebFragment fragment;
	
    public ConnectionReceiver(WebFragment fragment) {
		this.fragment=fragment;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
        // A null intent or no network leaves the pending flag set, so a later broadcast can still
        // retry.
        if ((intent != null) && (InstallerUtils.isNetworkConnected(context))) {
            if (this.fragment.pendingReload) {
                // Cleared before loading so further broadcasts while connected do not reload
                // again.
                this.fragment.pendingReload = false;
                this.fragment.errorView.setVisibility(View.GONE);
                WebFragment.loadPage(this.fragment);
            }
        }
    }
}
