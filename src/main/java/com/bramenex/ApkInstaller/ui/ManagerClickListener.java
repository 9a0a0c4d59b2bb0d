/*
 * Handles button clicks from a PopupDialog for the Manager activity. Only the close button does
 * anything: it stores false under the preference key "frm". Every other id is ignored.
 */
package com.bramenex.ApkInstaller.ui;

import apk.util.ApkUtils;
import com.bramenex.ApkInstaller.widget.PopupDialog;

class ManagerClickListener implements PopupDialog.OnButtonClickListener {
    final Manager manager;

    ManagerClickListener(Manager activity) {
        manager = activity;
    }

    @Override public void onButtonClick(int id) {
        switch (id) {
            case android.R.id.closeButton:
                ApkUtils.putPrefBoolean(manager, "frm", false);
                break;
        }
    }
}
