/*
 * An ExpandableListView without the default group indicator that also carries scroll and
 * group-click listener methods. The scroll methods do nothing.
 */
package com.bramenex.ApkInstaller.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ExpandableListView;

public class ExpandableListViewExtended extends ExpandableListView implements
        AbsListView.OnScrollListener,
        ExpandableListView.OnGroupClickListener
{
    public ExpandableListViewExtended(Context context, AttributeSet attrs)
    {
		super(context, attrs);
		setGroupIndicator(null); // Suppress the default group indicator
    }

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState)
	{
	}

	@Override
	public void onScroll(
            AbsListView view,
            int firstVisibleItem,
            int visibleItemCount,
            int totalItemCount)
	{

	}

	@Override
	public boolean onGroupClick(
            ExpandableListView parent,
            View v,
            int groupPosition,
            long id)
	{
        // Returning true marks the click as handled, so wherever this view is set as the group
        // click listener, clicking a group neither expands nor collapses it.
        return true;
	}

}
