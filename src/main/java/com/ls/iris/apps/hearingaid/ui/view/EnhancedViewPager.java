package com.ls.iris.apps.hearingaid.ui.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A ViewPager whose paging by swipe can be turned off.
 */
public class EnhancedViewPager extends ViewPager
{

	private boolean pagingEnabled = true;

	public EnhancedViewPager(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}


	/**
	 * When disabled, both overrides return false. Swipes then neither steal touches from child
	 * views nor move the pager.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent event)
	{
		// Handle pan
		if (pagingEnabled)
		{
			return super.onInterceptTouchEvent(event);
		}

		// Not handled
		return false;
	}


	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		// Handle pan
		if (pagingEnabled)
		{
			return super.onTouchEvent(event);
		}

		// Not handled
		return false;
	}

	public void setPagingEnabled(boolean enabled)
	{
		this.pagingEnabled = enabled;
	}
}
