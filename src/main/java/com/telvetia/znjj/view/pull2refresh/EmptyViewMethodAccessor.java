package com.telvetia.znjj.view.pull2refresh;

import android.view.View;

/**
 * Lets a pull-to-refresh wrapper reach both the wrapped AdapterView's setEmptyView and its own
 * internal one.
 */
public interface EmptyViewMethodAccessor {

	/**
	 * Calls the actual setEmptyView() method of {@link AdapterView}
	 * 
	 * @param emptyView
	 */
	public void setEmptyView(View emptyView);

	/**
	 * Calls the internal method of {@link PullToRefresh}, should eventually
	 * call setEmptyView() on the {@link AdapterView}
	 * 
	 * @param emptyView
	 */
	public void setEmptyViewInternal(View emptyView);

}
