/*
 * Builds one equal-width tab per ViewPager page from the adapter's page titles, and keeps the
 * highlighted tab and the pager in step both ways. A tab click moves the pager, and the pager's
 * page-selected callback restyles the tabs. The indicator installs itself as the pager's
 * page-change listener, so other code gets page events by passing its listener to
 * setOnPageChangeListener, which forwards all three callbacks. When a SlidingMenu is given, it
 * drags full-screen on page 0 and only from the edge on other pages. setViewPager must run before
 * notifyDataSetChanged or setCurrentItem, because both read the pager.
 */
package com.telvetia.znjj.view;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.slidingmenu.lib.SlidingMenu;
import com.telvetia.znjj.R;

/**
 * 分页上方的标签：标签取分页标题，点标签翻页，翻页时选中对应标签
 */
public class TabPageIndicator extends LinearLayout implements PageIndicator {

	private ViewPager viewPager;
	private ViewPager.OnPageChangeListener listener;
	private SlidingMenu slidingMenu;

	public TabPageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** 绑定分页；不在第一页时侧滑菜单只能从边缘拉出，以免抢走分页的左右滑动 */
	public void setViewPager(ViewPager view, SlidingMenu menu) {
		slidingMenu = menu;
		setViewPager(view);
	}

	@Override
	public void setViewPager(ViewPager view) {
		viewPager = view;
		view.setOnPageChangeListener(this);
		notifyDataSetChanged();
	}

	@Override
	public void setViewPager(ViewPager view, int initialPosition) {
		setViewPager(view);
		setCurrentItem(initialPosition);
	}

	@Override
	public void notifyDataSetChanged() {
		removeAllViews();
		PagerAdapter adapter = viewPager.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			// Copied to a final local so that each click listener keeps its own page index.
			final int page = i;
			TextView tab = new TextView(getContext());
			tab.setText(adapter.getPageTitle(i));
			tab.setGravity(Gravity.CENTER);
			tab.setPadding(0, 20, 0, 20);
			tab.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					viewPager.setCurrentItem(page);
				}
			});
			// Width 0 with weight 1 splits the row evenly, so four pages give each tab a quarter
			// of the width.
			addView(tab, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		}
		// Restyling from the pager's current page makes a rebuilt row highlight the right tab.
		setCurrentItem(viewPager.getCurrentItem());
	}

	@Override
	public void setCurrentItem(int item) {
		viewPager.setCurrentItem(item);
		for (int i = 0; i < getChildCount(); i++) {
			TextView tab = (TextView) getChildAt(i);
			tab.setBackgroundResource(i == item ? R.color.command_greenbutton_bg : R.color.bg_gray);
			tab.setTextColor(getResources().getColor(i == item ? R.color.white : R.color.gray));
		}
		if (slidingMenu != null) {
			slidingMenu.setTouchModeAbove(item == 0 ? SlidingMenu.TOUCHMODE_FULLSCREEN : SlidingMenu.TOUCHMODE_MARGIN);
		}
	}

	@Override
	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		this.listener = listener;
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		if (listener != null) {
			listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
		}
	}

	@Override
	public void onPageSelected(int position) {
		setCurrentItem(position);
		if (listener != null) {
			listener.onPageSelected(position);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		if (listener != null) {
			listener.onPageScrollStateChanged(state);
		}
	}
}
