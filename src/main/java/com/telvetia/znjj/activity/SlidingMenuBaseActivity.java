/*
 * Base activity that lifts its window content into a SlidingMenu so that a menu lies beneath it.
 * onCreate only builds the menu and registers with ActivityControlTool, leaving the content view
 * to the subclass. onPostCreate runs after the subclass's onCreate and moves every child of
 * android.R.id.content into an opaque frame, which becomes the menu's content. findViewById also
 * searches the menu, so menu views can be found before the menu is attached. The lifecycle
 * callbacks report to MobclickAgent and ActivityControlTool.
 */
package com.telvetia.znjj.activity;

import android.content.res.TypedArray;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.slidingmenu.lib.SlidingMenu;
import com.telvetia.znjj.util.ToastShow;
import com.umeng.analytics.MobclickAgent;

/**
 * 带侧滑菜单的父类：菜单在内容下面；和 BaseActivity 一样登记到 ActivityControlTool
 */
public class SlidingMenuBaseActivity extends FragmentActivity {

	private final int titleRes;
	private SlidingMenu slidingMenu;

	public SlidingMenuBaseActivity(int titleRes) {
		this.titleRes = titleRes;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 这里不能碰窗口内容：子类在这之后才 requestFeature
		setTitle(titleRes);
		slidingMenu = new SlidingMenu(this);
		ActivityControlTool.add(this);
		ToastShow.INIT(this);
	}

	/** 子类 onCreate 之后，把窗口内容放到菜单上面 */
	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		ViewGroup content = (ViewGroup) findViewById(android.R.id.content);
		FrameLayout above = new FrameLayout(this);
		// 内容不透明，才不会透出下面的菜单
		TypedArray a = obtainStyledAttributes(new int[] { android.R.attr.windowBackground });
		// getResourceId returns 0 when the theme gives no windowBackground resource, and
		// setBackgroundResource(0) then leaves the frame without a background.
		above.setBackgroundResource(a.getResourceId(0, 0));
		a.recycle();
		// Always takes index 0 because each removal shifts the remaining children down, which
		// keeps their order; the loop ends when content is empty.
		while (content.getChildCount() > 0) {
			View child = content.getChildAt(0);
			content.removeViewAt(0);
			above.addView(child);
		}
		slidingMenu.setContent(above);
		// content now holds only the menu, whose content frame carries the subclass's views.
		content.addView(slidingMenu);
	}

	/** 菜单放进窗口之前，也能找到菜单里的视图（如放菜单 Fragment 的容器） */
	@Override
	public <T extends View> T findViewById(int id) {
		T view = super.findViewById(id);
		// Falls back to the menu's own view tree, which is not inside the window until
		// onPostCreate adds it.
		return view != null ? view : slidingMenu.<T>findViewById(id);
	}

	public SlidingMenu getSlidingMenu() {
		return slidingMenu;
	}

	/** 设置菜单的布局 */
	public void setBehindContentView(int layoutResID) {
		// Inflated with a null root, so the layout params on the layout's root element are not
		// applied.
		slidingMenu.setMenu(getLayoutInflater().inflate(layoutResID, null));
	}

	/** 菜单打开时，返回键先收起菜单 */
	@Override
	public void onBackPressed() {
		if (slidingMenu.isMenuShowing()) {
			slidingMenu.showContent();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		ActivityControlTool.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		ActivityControlTool.onStop(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Undoes the add made in onCreate, so the activity is no longer tracked once it is
		// destroyed.
		ActivityControlTool.remove(this);
		ActivityControlTool.onDestory(this);
	}
}
