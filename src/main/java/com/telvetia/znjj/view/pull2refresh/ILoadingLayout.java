/*
 * Setters a pull-to-refresh loading layout offers: its pull, release and refreshing labels, its
 * last-updated label, its loading drawable and the text typeface.
 */
package com.telvetia.znjj.view.pull2refresh;

import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

public interface ILoadingLayout {

	public void setLastUpdatedLabel(CharSequence label);

	public void setLoadingDrawable(Drawable drawable);

	public void setPullLabel(CharSequence pullLabel);

	public void setRefreshingLabel(CharSequence refreshingLabel);
	
	
	public void setReleaseLabel(CharSequence releaseLabel);
	
	 /**
     * 设置文字字体
     */
	public void setTextTypeface(Typeface tf);

}
