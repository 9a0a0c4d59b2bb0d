/*
 * Shows a layout resource in a dialog window placed by the given gravity and animated with the
 * given style. A view with id android.R.id.closeButton must exist in that layout; pressing it
 * passes its id to an optional listener and then dismisses the dialog.
 */
package com.bramenex.ApkInstaller.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;

import com.bramenex.ApkInstaller.R;

/**
 * {@link PopupDialog} class extends and implements an {@link Dialog} that
 * hosts a popup view with a close button.
 * 
 * @see Dialog
 * 
 */

public class PopupDialog extends Dialog implements View.OnClickListener {

	private OnButtonClickListener listener;

	public PopupDialog(Context context, int gravity, int animStyle, int resource) {
		super(context, R.style.PopupDialog);

		// The back key does not close the dialog, but a touch outside it does.
		setCancelable(false);
		setCanceledOnTouchOutside(true);

		Window window = getWindow();
		window.setGravity(gravity);
		window.setWindowAnimations(animStyle);
		setContentView(resource);

		findViewById(android.R.id.closeButton).setOnClickListener(this);
	}

	public void setListener(OnButtonClickListener listener) {
		this.listener = listener;
	}

	@Override
	public void onClick(View v) {
		if (listener != null) {
			listener.onButtonClick(v.getId());
		}
		dismiss();
	}

	public interface OnButtonClickListener {
		public void onButtonClick(int viewId);
	}
}
