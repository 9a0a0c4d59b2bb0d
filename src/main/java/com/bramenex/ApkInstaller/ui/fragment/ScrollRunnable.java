package com.bramenex.ApkInstaller.ui.fragment;

import android.view.View;

/**
 * A {@link Runnable} to scroll the navigation view to its right end.
 */
class ScrollRunnable implements Runnable {
    final LocalApkFragment fragment;

    ScrollRunnable(LocalApkFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        // FOCUS_RIGHT scrolls to the right end, which is only known once the view has been laid
        // out.
        fragment.navigationView.fullScroll(View.FOCUS_RIGHT);
    }
}
