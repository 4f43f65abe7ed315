/*
 * Pager adapter that reports zero pages and matches no view to any object.
 */
package com.telvetia.znjj.view.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;

public class WelcomeAdapter extends PagerAdapter
{
	private int []images; 

	@Override
	public int getCount()
	{
		return 0;
	}

	@Override
	public boolean isViewFromObject(View arg0, Object arg1)
	{
		return false;
	}

}
