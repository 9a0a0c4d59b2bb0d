/*
 * Shows a menu layout in a dialog window, optionally shifted from its gravity position, and wires
 * each view whose id is listed in an array resource to onClick. A click passes the view's id to an
 * optional listener and then dismisses, so every listed item closes the menu. setItemContent fills
 * an item with text and a left icon.
 */
package com.bramenex.ApkInstaller.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import apk.util.ApkUtils;
import com.bramenex.ApkInstaller.R;

/**
 * {@link PopupMenuDialog} class extends and implements an {@link Dialog} that
 * hosts a popup view with menu items
 * 
 * @see Dialog
 * 
 */

public class PopupMenuDialog extends Dialog implements View.OnClickListener {

	private PopupMenuListener listener;

	public PopupMenuDialog(Context context, int gravity, int animStyle,
			int layoutId, int arrayId, int yOffset, int xOffset) {
		super(context, R.style.PopupMenu);

		setCancelable(false);
		setCanceledOnTouchOutside(true);

		Window window = getWindow();
		window.setGravity(gravity);
		window.setWindowAnimations(animStyle);
		setContentView(layoutId);

		// Offsets are given in dp and converted to pixels; when both are zero the window keeps its
		// default position attributes.
		if (yOffset != 0 || xOffset != 0) {
			WindowManager.LayoutParams params = window.getAttributes();
			params.x = ApkUtils.dpToPixels(context, xOffset);
			params.y = ApkUtils.dpToPixels(context, yOffset);
			window.setAttributes(params);
		}

		TypedArray ids = context.getResources().obtainTypedArray(arrayId);
		for (int i = 0; i < ids.length(); ++i) {
			// Every listed id must name a view in the layout, since a missing one gives null here.
			findViewById(ids.getResourceId(i, -1)).setOnClickListener(this);
		}
		ids.recycle();
	}

	public void setItemContent(int itemId, Drawable drawable, String text) {
		TextView itemView = findViewById(itemId);
		itemView.setText(text);

		itemView.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null,
				null);
	}

	public void setListener(PopupMenuListener listener) {
		this.listener = listener;
	}

	@Override
	public void onClick(View v) {
		if (listener != null) {
			listener.onMenuItemClick(v.getId());
		}
		dismiss();
	}

	public interface PopupMenuListener {
		public void onMenuItemClick(int itemResId);
	}
}
