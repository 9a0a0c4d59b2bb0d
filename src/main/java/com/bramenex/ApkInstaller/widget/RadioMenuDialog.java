/*
 * Shows a menu layout in a dialog and also watches one radio group in it. A click on any view
 * listed in the array resource reports type 1 with the view id and dismisses; a change of the
 * checked radio button reports type 2 with the button id and keeps the dialog open. checkedId
 * holds the last checked id seen, so a repeated id is not reported twice.
 */
package com.bramenex.ApkInstaller.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.res.TypedArray;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RadioGroup;

import apk.util.ApkUtils;
import com.bramenex.ApkInstaller.R;

/**
 * {@link RadioMenuDialog} class extends and implements an {@link Dialog} that
 * hosts a popup view with clickable items and a group of radio options
 * 
 * @see Dialog
 * 
 */

public class RadioMenuDialog extends Dialog implements View.OnClickListener,
		RadioGroup.OnCheckedChangeListener {

	private int checkedId;
	private RadioGroup radioGroup;

	private FilterPopupMenuListener listener;

	public RadioMenuDialog(Context context, int gravity, int animStyle,
			int layoutId, int arrayId, int yOffset, int xOffset,
			int radioGroupId) {
		super(context, R.style.PopupMenu);

		setCancelable(false);
		setCanceledOnTouchOutside(true);

		Window window = getWindow();
		window.setGravity(gravity);
		window.setWindowAnimations(animStyle);
		setContentView(layoutId);

		if (yOffset != 0 || xOffset != 0) {
			WindowManager.LayoutParams params = window.getAttributes();
			params.x = ApkUtils.dpToPixels(context, xOffset);
			params.y = ApkUtils.dpToPixels(context, yOffset);
			window.setAttributes(params);
		}

		TypedArray ids = context.getResources().obtainTypedArray(arrayId);
		for (int i = 0; i < ids.length(); ++i) {
			findViewById(ids.getResourceId(i, -1)).setOnClickListener(this);
		}
		ids.recycle();

		// -1 is also what the radio group passes when its check is cleared, so clearing before any
		// option was checked is not reported.
		checkedId = -1;

		radioGroup = findViewById(radioGroupId);
		radioGroup.setOnCheckedChangeListener(this);
	}

	/**
	 * Checking through the group fires onCheckedChanged, so a selection made in code also reaches
	 * the listener as type 2.
	 */
	public void selectOption(int radioButtonId) {
		radioGroup.check(radioButtonId);
	}

	public void setListener(FilterPopupMenuListener listener) {
		this.listener = listener;
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		if (this.checkedId == checkedId) {
			return;
		}

		if (listener != null) {
			// 2: a radio option was checked
			listener.onOptionChanged(2,
					checkedId);
		}
		this.checkedId = checkedId;
	}

	@Override
	public void onClick(View v) {
		if (listener != null) {
			// 1: a clickable item was pressed
			listener.onOptionChanged(1,
					v.getId());
		}
		dismiss();
	}

	public interface FilterPopupMenuListener {
		public void onOptionChanged(int type, int checkedId);
	}
}
