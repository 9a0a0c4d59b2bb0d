/*
 * Collapses a content child to a fixed height and animates it open and shut when a handle child is
 * clicked. The constructor reads the content id, handle id, duration and collapsed height from
 * styled attributes and rejects missing ids. onFinishInflate finds both children and makes the
 * handle call toggle. The first onMeasure records the content's natural height, then either
 * collapses the content or unhooks the handle when the content already fits. toggle runs a
 * HeightAnimation that rewrites the content's layout height on every frame.
 */
package com.bramenex.ApkInstaller.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.LinearLayout;

import com.bramenex.ApkInstaller.AttrIds;

public class AnimTextView extends LinearLayout
		implements View.OnClickListener
{
	/**
	 * Animation length in milliseconds, used by every toggle.
	 */
	private int duration = 0;
	private View contentView;

	// content view id
	private int contentId;

	private boolean expanded = false;

	// handle view id
	private int handleId;

	// handle view
	private View handleView;
	// if the view is measured?
	private boolean measured = false;
	// the collapsed height
	private int collapsedHeight = 0;
	// the expanded height
	private int expandedHeight = 0;

	public AnimTextView(Context context, AttributeSet attrs)
	{
		this(context, attrs, 0);
	}

	public AnimTextView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);

		TypedArray attributes = context.obtainStyledAttributes(attrs,
				AttrIds.animTextViewAttrs, 0, 0);

		// Attributes are read by index from AttrIds.animTextViewAttrs: 0 is the content id, 1 the
		// duration in ms (default 600), 2 the handle id, 3 the collapsed height (default 0).
		collapsedHeight = (int) attributes.getDimension(3, 0f);

		duration = attributes.getInteger(1, 600);

		handleId = attributes.getResourceId(2, 0);
		contentId = attributes.getResourceId(0, 0);

		// Both ids are required, so a layout without them fails at inflation instead of at the
		// first click.
		if (handleId == 0)
			throw new IllegalArgumentException("handle id cannot be null");
		if (contentId == 0)
			throw new IllegalArgumentException("content id cannot be null");
		attributes.recycle();
	}

	/**
	 * toggle the view
	 */
	public void toggle()
	{
		// create the view animation
		Animation animation;
		// expandedHeight is the natural height found by the latest onMeasure, so expanding reaches
		// the content's current full size.
		if (expanded)
		{
			animation = new HeightAnimation(expandedHeight, collapsedHeight);
		} else
		{
			animation = new HeightAnimation(collapsedHeight, expandedHeight);
		}
		animation.setDuration(duration);
		// A content sized to 0 pixels is set to one pixel and relaid out before the animation is
		// started on it.
		if (contentView.getLayoutParams().height == 0)
		{
			ViewGroup.LayoutParams params = contentView.getLayoutParams();
			params.height = 1;
			contentView.setLayoutParams(params);
			contentView.requestLayout();
		}
		contentView.startAnimation(animation);
		// The flag flips when the animation starts, so a click during an animation starts a new
		// one from the opposite end height, not from the current height.
		expanded = !expanded;
	}

	/**
	 * set the content view height
	 * 
	 * @param height new height in pixels
	 */
	public void setContentHeight(int height)
	{
		ViewGroup.LayoutParams params = contentView.getLayoutParams();
		params.height = height;
		contentView.setLayoutParams(params);
		contentView.requestLayout();
	}

	@Override
	public void onClick(View v)
	{
		toggle();
	}

	@Override
	protected void onFinishInflate()
	{
		super.onFinishInflate();

		handleView = findViewById(handleId);
		contentView = findViewById(contentId);

		if (handleView == null)
			throw new IllegalArgumentException("invalid handle");
		if (contentView == null)
			throw new IllegalArgumentException("invalid content");

		handleView.setOnClickListener(this);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		// Measuring with an UNSPECIFIED height gives the content's full natural height, even while
		// its layout params hold it collapsed.
		contentView.measure(widthMeasureSpec, MeasureSpec.UNSPECIFIED);
		expandedHeight = contentView.getMeasuredHeight();

		// Only the first measure acts: with collapsedHeight 100, content of 300 is collapsed to
		// 100, while content of 80 is left as is and its handle stops responding.
		if (measured == false)
		{
			if (expandedHeight > collapsedHeight)
			{
				setContentHeight(collapsedHeight);
			} else
			{
				handleView.setOnClickListener(null);
			}
			measured = true;
		}

		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	private class HeightAnimation extends Animation
	{
		private final int startHeight;
		private final int heightDelta;

		public HeightAnimation(int fromHeight, int toHeight)
		{
			startHeight = fromHeight;
			// For 100 to 300 the delta is 200, so at interpolatedTime 0.5 the height is 100 + 200
			// × 0.5 = 200.
			heightDelta = toHeight - fromHeight;
		}

		@Override
		protected void applyTransformation(float interpolatedTime,
				Transformation t)
		{
			final ViewGroup.LayoutParams lp = contentView.getLayoutParams();
			lp.height = (int) (startHeight + (heightDelta * interpolatedTime));
			contentView.setLayoutParams(lp);
		}

		@Override
		public boolean willChangeBounds()
		{
			// Returning true tells the framework the animation changes the view's size.
			return true;
		}
	}
}
