/*
 * Draws a draggable thumb at the right edge over an AbsListView child and scrolls that list when
 * the thumb is dragged. Adding the list as a child makes this view its scroll listener. onScroll
 * decides whether the list is long enough, moves the thumb to match and shows it, then posts
 * fadeTask to hide it after FADE_TIMEOUT. Touches are handled only after
 * setFastScrollEnabled(true): a press on the visible thumb starts a drag, and each move turns the
 * thumb's top into a fraction of the list and selects that position. The state value drives draw:
 * 2 shows the thumb, DRAGGING shows it pressed, and 4 fades it and slides it out until it returns
 * to NORMAL.
 */
package com.bramenex.ApkInstaller.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.bramenex.ApkInstaller.R;

public class FastScroller extends FrameLayout
				implements AbsListView.OnScrollListener, ViewGroup.OnHierarchyChangeListener
{
	private static final int[] PRESSED_STATE_SET = { 
		android.R.attr.state_pressed 
	};
	private static final int[] EMPTY_STATE_SET = {
	};

	/**
	 * A list counts as long when total / visible is at least 2; 30 items with 10 visible gives 3.
	 */
	private static final int MIN_PAGES = 2;

	static final int NORMAL = 0;
	static final int DRAGGING = 3;
	/**
	 * Milliseconds the thumb stays shown after scrolling stops; FADE_DURATION is the length of the
	 * fade itself.
	 */
	static final int FADE_TIMEOUT = 1500;
	static final int FADE_DURATION = 200;


	/**
	 * Scroll state.
	 * 
	 * {@link #NORMAL} while the thumb is hidden, 2 while it is shown,
	 * {@link #DRAGGING} while it is dragged and 4 while it fades out.
	 */
	private int state;
	private Handler handler;
	/**
	 * First visible position at the last show, so the thumb reappears only when scrolling changes
	 * it.
	 */
	private int lastFirstVisible;
	private boolean useChildPosition;
	private Drawable thumbDrawable;
	private boolean alwaysVisible;
	private int touchSlop;
	private boolean needsLayout;
	private boolean isLongList;
	private int lastTotalCount;
	private boolean fastScrollEnabled;
	AbsListView list;
	BaseAdapter adapter;
	int headerCount;
	int thumbWidth;
	int thumbHeight;
	float touchY;
	boolean thumbPressed;
	/**
	 * Cleared by scrollToFraction and set again by the next onScroll, so a drag selects at most
	 * once per scroll callback.
	 */
	boolean updateThumbPosition;
	/**
	 * Thumb top in pixels within this view; draw translates the canvas by it.
	 */
	int thumbTop;

	public FastScroller(Context context)
	{
		super(context);
		// The -1 makes the first onScroll with visible items compute isLongList.
		lastTotalCount = -1;
		// Runs fadeTask on the thread that built this view.
		handler = new Handler();
		initialize(context);
	}

	private void initialize(Context context)
	{
		fastScrollEnabled = false;
		Resources res = context.getResources();
		// The drawable's intrinsic size fixes the thumb size and the hit area.
		thumbDrawable = res.getDrawable(R.drawable.scroll_thumb);
		thumbWidth = thumbDrawable.getIntrinsicWidth();
		thumbHeight = thumbDrawable.getIntrinsicHeight();	
		needsLayout = true;
		updateThumbPosition = true;
		// Clearing the will-not-draw flag makes the framework call draw(), which paints the thumb;
		// otherwise a FrameLayout without a background can skip straight to its children.
		setWillNotDraw(false);
		// Listening to its own children lets an added list be hooked up as soon as it appears.
		setOnHierarchyChangeListener(this);
		updateThumbPosition = true;
        state = NORMAL;
		refreshDrawableState();
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		useChildPosition = false;
	}

	@Override
	public void onChildViewAdded(View parent, View child)
	{
		// Only an AbsListView child is tracked, and a later one replaces the earlier reference.
		if ((child instanceof AbsListView))
		{
			list = (AbsListView) child;
			// A list that is already sized gets the thumb bounds at once instead of waiting for a
			// size change.
			if (list.getWidth() > 0 && list.getHeight() > 0) {
				onSizeChanged(list.getWidth(), list.getHeight(), 0, 0);
			}
			list.setOnScrollListener(this);
		}
	}

	@Override
	public void onChildViewRemoved(View parent, View child)
	{
		if (child == list) {
			list = null;
			adapter = null;
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, final int totalItemCount)
	{
		// A callback with no visible items is skipped, which also avoids dividing by zero.
		if ((lastTotalCount != totalItemCount) && (visibleItemCount > 0))
		{
			lastTotalCount = totalItemCount;
			// Integer division: 25 / 10 = 2 is long, 19 / 10 = 1 is not.
			isLongList = lastTotalCount / visibleItemCount >= MIN_PAGES;
		}
		if (alwaysVisible)
		{
			isLongList = true;
		}
		if (!isLongList)
		{
			if (state != NORMAL)
			{
				setScrollState(NORMAL);
			}
		} 
		else
		{
			// With 50 items and 10 visible, the first item can range over 40 positions.
			final int scrollRange = totalItemCount - visibleItemCount;
			if ((scrollRange > 0) && (state != DRAGGING))
			{
				final int y;
				int viewWidth = list.getWidth();
				// The old thumb area is invalidated here and the new one after thumbTop moves, so
				// both get redrawn.
				invalidate(
						viewWidth - thumbWidth,
						thumbTop, 
						viewWidth, 
						thumbTop + thumbHeight
					);
				if (!useChildPosition)
				{
					// With list height 1000, thumb 100, first item 20 and range 40: (900 × 20) /
					// 40 = 450.
					y = ((list.getHeight() - thumbHeight) * firstVisibleItem) / (scrollRange);
				} 
				else
				{
					int realFirstVisibleItem = firstVisibleItem - headerCount;
					// While header rows are still the first visible items, the thumb stays at 0.
					y = realFirstVisibleItem >= 0 ? calculateUsingChild(list, realFirstVisibleItem, visibleItemCount, totalItemCount) : 0;
				}
				thumbTop = y;
				invalidate(
						viewWidth - thumbWidth,
						thumbTop,
						viewWidth,
						thumbTop + thumbHeight
				);
				if (needsLayout)
				{
					positionThumb();
					needsLayout = false;
				}
			}
			updateThumbPosition = true;
			// Only a new first visible item shows the thumb and restarts the fade timer.
			if (firstVisibleItem != lastFirstVisible)
			{
				lastFirstVisible = firstVisibleItem;
				if (state != DRAGGING)
				{
					setScrollState(2);
					handler.removeCallbacks(fadeTask);
					if (!alwaysVisible)
					{
						handler.postDelayed(fadeTask, FADE_TIMEOUT);
					}
				}
			}
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event)
	{
		if (!fastScrollEnabled)
		{
			return false;
		}
		switch (event.getAction())
		{
			case MotionEvent.ACTION_DOWN:
				// Any state above NORMAL means the thumb is on screen; a hit on it takes over the
				// gesture from the list.
				if (state > NORMAL && isOnThumb(event.getX(), event.getY()))
				{
					startDrag();
					return true;
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				stopDrag();
				break;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		if (state != NORMAL && fastScrollEnabled)
		{
			int action = event.getAction();
			if (action == MotionEvent.ACTION_DOWN)
			{
				if (isOnThumb(event.getX(), event.getY()))
				{
					startDrag();
					return true;
				}
			} 
			else if (action == MotionEvent.ACTION_UP)
			{
				if (thumbPressed)
				{
					startDrag();
					int offsetY;
					int viewHeight = list.getHeight();
					// The thumb is placed so its bottom sits 10 px below the finger, then clamped
					// to the range 0 to viewHeight − thumbHeight.
					int newThumbY = ((int) event.getY()) - thumbHeight + 10;
					if (newThumbY < 0)
					{
						offsetY = 0;
					} 
					else if (newThumbY + thumbHeight > viewHeight)
					{
						offsetY = viewHeight - thumbHeight;
					} 
					else
					{
						offsetY = newThumbY;
					}
					thumbTop = offsetY;
					// A top of 450 within a range of 900 gives the fraction 0.5.
					scrollToFraction(((float) thumbTop) / (viewHeight - thumbHeight));
					stopDrag();
				}
				// Ending a drag returns to the shown state and schedules the fade, unless
				// alwaysVisible is set.
				if (state == DRAGGING)
				{
					if (list != null)
					{
						list.requestDisallowInterceptTouchEvent(false);
					}
					setScrollState(2);
					handler.removeCallbacks(fadeTask);
					if (!alwaysVisible)
					{
						handler.postDelayed(fadeTask, FADE_TIMEOUT);
					}
					invalidate();
					return true;
				}
			} 
			else if (action == MotionEvent.ACTION_MOVE)
			{
				if (thumbPressed && Math.abs(event.getY() - this.touchY) > touchSlop)
				{
					setScrollState(DRAGGING);
					if (list != null)
					{
						list.requestDisallowInterceptTouchEvent(true);
					}
					cancelListTouch();
					stopDrag();
				}
				if (state == DRAGGING)
				{
					int offsetY;
					int viewHeight = list.getHeight();
					int newThumbY = ((int) event.getY()) - thumbHeight + 10;
					if (newThumbY < 0)
					{
						offsetY = 0;
					} 
					else if (newThumbY + thumbHeight > viewHeight)
					{
						offsetY = viewHeight - thumbHeight;
					} 
					else
					{
						offsetY = newThumbY;
					}
					// Moves of less than 2 px are consumed without selecting again.
					if (Math.abs(thumbTop - offsetY) < 2)
					{
						return true;
					}
					thumbTop = offsetY;
					if (updateThumbPosition)
					{
						scrollToFraction(((float) thumbTop) / (viewHeight - thumbHeight));
					}
					return true;
				}
			} 
			else if (action == MotionEvent.ACTION_CANCEL)
			{
				stopDrag();
			}
		}
		return false;
	}

	/**
	 * Applies the side effects of entering a state, then stores it and refreshes the thumb's
	 * pressed look; 2 means shown and 4 means fading.
	 */
	public void setScrollState(int value)
	{
		switch (value)
		{
			case NORMAL:
				handler.removeCallbacks(fadeTask);
				invalidate();
				break;
			case 2:
				// Entering the shown state from another state restores the thumb's bounds and full
				// opacity after a fade.
				if (state != 2)
				{
					positionThumb();
				}
				handler.removeCallbacks(fadeTask);
				break;
			case DRAGGING:
				// A drag that starts during the fade gets the thumb's normal bounds and opacity back.
				if (state == 4)
				{
					positionThumb();
				}
				handler.removeCallbacks(fadeTask);
				break;
			case 4:
				// Invalidating the thumb area makes draw start the fade.
				int width = list.getWidth();
				invalidate(
						width - thumbWidth,
						thumbTop,
						width,
						thumbTop + thumbHeight
				);
				break;
		}
		state = value;
		refreshDrawableState();
	}

	private void positionThumb()
	{
		int width = list.getWidth();
		// The thumb is bounded at y 0; draw shifts it down by thumbTop.
		thumbDrawable.setBounds(
				width - thumbWidth,
				0,
				width,
				thumbHeight
			);
		thumbDrawable.setAlpha(255);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState)
	{
	}

	@Override
	public void onSizeChanged(int width, int height, int oldWidth, int oldHeight)
	{
		super.onSizeChanged(width, height, oldWidth, oldHeight);
		if (thumbDrawable != null)
		{
			thumbDrawable.setBounds(width - thumbWidth, 0, width, thumbHeight);
		}
	}

	private int calculateUsingChild(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
	{
        int posFromChild = 0;
        int thumbMax = view.getHeight() - this.thumbHeight;
        // Only when the last item is on screen, the thumb follows how much of the last child
        // shows; in every other case it is placed at 0.
        if (firstVisibleItem > 0 && totalItemCount - this.headerCount == firstVisibleItem + visibleItemCount)
        {
            View child = view.getChildAt(visibleItemCount - 1);
            // A last child 100 px tall with 60 px above the bottom padding gives 0.6, so the thumb
            // sits at 0.6 × thumbMax.
            float childProgress = (view.getHeight() - view.getPaddingBottom() - child.getTop()) / ((float) child.getHeight());
            posFromChild = (int) (thumbMax * childProgress);
        }
        return posFromChild;
	}

	private boolean isOnThumb(float x, float y)
	{
		boolean onThumbH = false;
		boolean onThumbV = false;
		// Any x in the list's rightmost thumbWidth pixels counts as horizontally on the thumb.
		if (x > list.getWidth() - thumbWidth)
		{
			onThumbH = true;
		}
		if (y >= thumbTop && y <= thumbTop + thumbHeight)
		{
			onThumbV = true;
		}
		return onThumbH && onThumbV;
	}

	private void startDrag()
	{
		setScrollState(DRAGGING);
		if (list != null)
		{
			list.requestDisallowInterceptTouchEvent(true);
		}
		cancelListTouch();
	}

	private void cancelListTouch()
	{
		// A synthetic cancel makes the list drop its own touch handling while the thumb owns the
		// gesture.
		MotionEvent cancel = MotionEvent.obtain(0, 0, MotionEvent.ACTION_CANCEL, 0.0f, 0.0f, 0);
		list.onTouchEvent(cancel);
		cancel.recycle();
	}

	private void stopDrag()
	{
		// Drops any pending updatePositionTask from the list's queue before clearing the pressed
		// flag.
		list.removeCallbacks(updatePositionTask);
		thumbPressed = false;
	}

	/**
	 * Applies the same clamp and scroll as a touch release, but from the stored touchY.
	 */
	private final Runnable updatePositionTask = new Runnable()
	{
			@Override
			public void run()
			{
				startDrag();
				int offsetY;
				int viewHeight = list.getHeight();
				int newThumbY = ((int) touchY) - thumbHeight + 10;
				if (newThumbY < 0)
				{
					offsetY = 0;
				} 
				else if (newThumbY + thumbHeight > viewHeight)
				{
					offsetY = viewHeight - thumbHeight;
				} 
				else
				{
					offsetY = newThumbY;
				}
				thumbTop = offsetY;
				scrollToFraction(((float) thumbTop) / (viewHeight - thumbHeight));
				thumbPressed = false;
			}
	};

	private FadeRunnable fadeTask = new FadeRunnable();

	private class FadeRunnable implements Runnable
	{
		long fadeDuration;
		long fadeStartTime;

		@Override
		public void run()
		{
			// The first run only switches to state 4 and records the start time; draw then drives
			// the fade frame by frame.
			if (getScrollState() != 4)
			{
				fadeDuration = FADE_DURATION;
				fadeStartTime = SystemClock.uptimeMillis();
				setScrollState(4);
				return;
			}
			if (getAlpha() > 0)
			{
				invalidate();
			} 
			else
			{
				setScrollState(NORMAL);
			}
		}

		int getAlpha()
		{
			if (getScrollState() != 4)
			{
				return 255;
			}
			long now = SystemClock.uptimeMillis();
			if (now > fadeStartTime + fadeDuration)
			{
				return 0;
			}
			// 100 ms into a 200 ms fade: 255 − (100 × 255 / 200) = 255 − 127 = 128.
			return (int) (255 - (now - fadeStartTime) * 255 / fadeDuration);
		}
	}

	public void setFastScrollEnabled(boolean enabled)
	{
		fastScrollEnabled = enabled;
	}

	private void scrollToFraction(float fraction)
	{
		int itemCount = list.getCount();
		updateThumbPosition = false;
		// A fraction of 0.5 with 200 items selects 100; a fraction of 1.0 gives 200, which is
		// clamped to 199.
		int position = (int) (fraction * itemCount);
		if (position > itemCount - 1)
		{
			position = itemCount - 1;
		}
		if (list instanceof ExpandableListView)
		{
			ExpandableListView expList = (ExpandableListView) list;
			// itemCount counts the expanded children too, so the position is already a flat one.
			expList.setSelectionFromTop(position + headerCount, 0);
		} 
		else if (list instanceof ListView)
		{
			ListView listView = (ListView) list;
			listView.setSelectionFromTop(position + headerCount, 0);
		} 
		else
		{
			list.setSelection(position + headerCount);
		}
	}

	@Override
	public void refreshDrawableState()
	{
		// The thumb looks pressed only while it is being dragged.
		int[] drawableState = state == DRAGGING ? PRESSED_STATE_SET : EMPTY_STATE_SET;
		if (thumbDrawable != null && thumbDrawable.isStateful())
		{
			thumbDrawable.setState(drawableState);
		}
	}

	public int getScrollState()
	{
		return state;
	}

	@Override
	public void draw(Canvas canvas)
	{
		super.draw(canvas);
		if (state != NORMAL)
		{
			if (fastScrollEnabled)
			{
				int top = thumbTop;
				int right = list.getWidth();
				int alpha = -1;
				if (state == 4)
				{
					alpha = fadeTask.getAlpha();
					// At alpha 127 or more the drawable keeps its previous opacity; below that it
					// is doubled, for example 100 becomes 200.
					if (alpha < 127)
					{
						thumbDrawable.setAlpha(alpha * 2);
					}
					// the thumb slides out to the right while fading
					int left = right - ((thumbWidth * alpha) / 255);
					// With alpha 128 and a thumb 20 px wide, left is right − 10, so half the thumb
					// has slid off.
					thumbDrawable.setBounds(
							left,
							0,
							left + thumbWidth,
							thumbHeight);
					// The slide changes the bounds, so the next onScroll calls positionThumb to
					// restore them.
					needsLayout = true;
				}
				// Translating back after drawing keeps later drawing on the canvas unshifted.
				canvas.translate(0.0f, top);
				thumbDrawable.draw(canvas);
				canvas.translate(0.0f, -top);
				if (state == 4)
				{
					// A zero alpha ends the fade here; otherwise invalidating the thumb area
					// requests the next frame, so the fade runs without the handler.
					if (alpha == 0)
					{
						setScrollState(NORMAL);
					} 
					else
					{
						invalidate(right - thumbWidth, top, right, thumbHeight + top);
					}
				}
			}
		}
	}

	public FastScroller(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		lastTotalCount = -1;
		handler = new Handler();
		initialize(context);
	}

	public FastScroller(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		lastTotalCount = -1;
		handler = new Handler();
		initialize(context);
	}
}
