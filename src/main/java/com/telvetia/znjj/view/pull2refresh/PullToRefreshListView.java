/*
 * Supplies a ListView from the layout's attributes. Instead of stacking the header above the list,
 * it adds the header inside the list as a non-selectable header view, so the header scrolls with
 * the rows.
 */
package com.telvetia.znjj.view.pull2refresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

/**
 * 下拉刷新的 ListView：头部是列表的第一行（不可点击），所以条目位置要减一
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> {

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ListView createRefreshableView(Context context, AttributeSet attrs) {
		return new ListView(context, attrs);
	}

	@Override
	protected void addHeader(View header) {
		getRefreshableView().addHeaderView(header, null, false);
	}
}
