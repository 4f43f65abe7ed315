/*
 * Horizontal scroll view that adds only a single-context constructor.
 */
package com.telvetia.znjj.view;

import android.content.Context;
import android.widget.HorizontalScrollView;

public class TabPageHScrollView extends HorizontalScrollView {

	public TabPageHScrollView(Context context) {
		super(context);
	}
	
	
}
