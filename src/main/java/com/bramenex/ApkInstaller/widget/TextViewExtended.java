/*
 * A text view that draws a white underline under its text while it is selected. The constructor
 * reads two required dimensions, the gap below the baseline and the stroke width, and builds the
 * paint from them. setSelected stores the flag that onDraw checks, and onDraw draws the lines
 * before the text.
 */
package com.bramenex.ApkInstaller.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.TextView;

import com.bramenex.ApkInstaller.AttrIds;

public class TextViewExtended extends TextView {

	int indicatorPadding;
	int indicatorWidth;

	Paint indicatorPaint;

	Rect lineRect;
	Rect textRect;
	
	boolean indicatorVisible;

	public TextViewExtended(Context context) {
		this(context, null);
	}

	public TextViewExtended(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public TextViewExtended(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		TypedArray typedArray = context.obtainStyledAttributes(attrs,
				AttrIds.indicatorAttrs, 0, 0);

		// Index 0 of AttrIds.indicatorAttrs is the indicator padding. A missing or zero value throws,
		// so every layout using this view must set it.
		indicatorPadding = typedArray.getDimensionPixelSize(
				0, 0);
		if (indicatorPadding == 0) {
			throw new IllegalArgumentException(
					"indicator padding id cannot be null");
		}
		
		indicatorWidth = typedArray.getDimensionPixelSize(
				1, 0);
		if (indicatorWidth == 0) {
			throw new IllegalArgumentException(
					"indicator width id cannot be null");
		}
		
		typedArray.recycle();
		
		lineRect = new Rect();
		textRect = new Rect();
		
		indicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		indicatorPaint.setStrokeWidth(indicatorWidth);
		indicatorPaint.setStyle(Paint.Style.STROKE);
		indicatorPaint.setColor(Color.WHITE);
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		Paint paint = getPaint();
		String text = getText().toString();
		// The field rect is reused so each frame allocates nothing; its bounds cover the whole
		// text as one run, so every line gets the same underline length and position.
		Rect textRect = this.textRect;
		paint.getTextBounds(text, 0, text.length(), textRect);

		if (indicatorVisible) {
			int lineCount = getLineCount();
			Rect lineRect = this.lineRect;

			for (int i = 0; i < lineCount; i++) {
				int baseline = getLineBounds(i, lineRect);

				// Centers the underline in the view, e.g. width 300 and text bounds 2 to 122 give
				// startX 90 and a line from 92 to 212.
				int startX = (getWidth() - textRect.width()) / 2;
				float left = textRect.left + startX;
				float right = textRect.right + startX;

				canvas.drawLine(left, baseline + indicatorPadding, right,
						baseline + indicatorPadding, indicatorPaint);
			}
		}

		super.onDraw(canvas);
	}

	@Override
	public void setSelected(boolean selected) {
		// The flag is set before super, which redraws when the state changes, so that redraw sees
		// it.
		indicatorVisible = selected;
		super.setSelected(selected);
	}
}
