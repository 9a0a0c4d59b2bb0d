package com.bramenex.ApkInstaller.ui.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;

/**
 * A base fragment that keeps the hosting activity as context and callbacks.
 */
public class BaseFragment extends Fragment {
    /**
     * A callback interface that the hosting activity may implement.
     */
    public interface Callbacks {
        void onPositionSelected(int position);

        void onBrowseModeChanged(int browseMode);
    }

    protected Callbacks listener;
    protected Context context;

    /**
     * context and listener come from the host activity; listener stays null when the activity does
     * not implement Callbacks, so callers must check it.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        context=activity;
        try {
            listener = (Callbacks) activity;
        } catch (ClassCastException e) {
            // host does not implement Callbacks
        }
    }
}
