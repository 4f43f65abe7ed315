/*
 * Hosts the message screen: a ViewPager of three tabs titled from R.array.msg_item_name, with a
 * TabPageIndicator tied to the side sliding menu. newInstance hands out one shared instance. The
 * inflated view, pager, adapter and indicator live in static fields, so later onCreateView calls
 * reuse them. onDestoryCache clears that cache together with the caches of the alarm, info and
 * notice pages, so the next view is built again.
 */
package com.telvetia.znjj.activity.message;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.telvetia.znjj.R;
import com.telvetia.znjj.activity.BaseFragment;
import com.telvetia.znjj.view.TabPageIndicator;
import com.telvetia.znjj.view.TabPageLayout;
import com.telvetia.znjj.view.adapter.CommandViewPager;
import com.slidingmenu.lib.SlidingMenu;

public class MessageFragment extends BaseFragment {
	private static MessageFragment obj;
	private static CommandViewPager adapter;
	private static TabPageIndicator indicator;
	private LinearLayout img_window_show;
	private static ViewPager vp;
	private ImageView message_window_alarm, message_window_notice, message_window_myinfo;
	private TabPageLayout layout;
	private static final String TAG = "MessageFragment";
	private static View contentView;
	private Display dsp = null;
	public static SlidingMenu slidingMenu;

	public static MessageFragment newInstance(SlidingMenu slidingMenu) {
		// The menu is stored on every call, even when the existing instance is returned.
		MessageFragment.slidingMenu = slidingMenu;
		if (obj == null) {
			obj = new MessageFragment();
		}
		return obj;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.d(TAG, "messageFragment oncreateView");
		// A fragment the system restores (e.g. after a rotation) belongs to a new activity. The view
		// cached for the old one, whose pager pages are in the old activity's FragmentManager, is
		// dropped and built again.
		if (savedInstanceState != null) {
			onDestoryCache();
		}
		if (contentView == null) {
			contentView = inflater.inflate(R.layout.activity_changjing_main,
					null);

			getActivity().setTitle(R.string.item_msg);
			initWidget();

			if (obj == null) {
				obj = this;
			}
			// The pages are added through the activity's FragmentManager, not this fragment's
			// child manager.
			getVp().setAdapter(
					adapter = new CommandViewPager(obj.getActivity()
							.getSupportFragmentManager(), getResources()
							.getStringArray(R.array.msg_item_name), 0));

			indicator.setViewPager(getVp(), slidingMenu);
		} else {
			// A reused view resets the indicator to the first tab.
			indicator.onPageSelected(0);
		}
		ViewGroup parent = (ViewGroup) contentView.getParent();

		if (parent != null) {
			parent.removeView(contentView);
		}

		return contentView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Log.d(TAG, "messageFragment onActivityCreated");
	}

	private void initWidget() {
		setVp((ViewPager) contentView.findViewById(R.id.pager));
		indicator = (TabPageIndicator) contentView
				.findViewById(R.id.indicator);
	}

	public ViewPager getVp() {
		return vp;
	}

	public void setVp(ViewPager vp) {
		// vp is static, so this sets the pager for every instance and for getCurrentPage.
		this.vp = vp;
	}


	/**
	 * Reads the static pager, which stays null until a view has been built.
	 */
	public static int getCurrentPage() {
		return vp.getCurrentItem();
	}

	public static void onDestoryCache() {
		obj = null;
		contentView = null;
		// Items 0, 1 and 2 are cast to the alarm, info and notice fragments, so the adapter's page
		// order must match; the adapter itself stays set.
		if (adapter != null) {
			((AlarmMsgFragment) adapter.getItem(0)).onDestoryCache();
			((MsgInfoFragment) adapter.getItem(1)).onDestoryCache();
			((MsgNoticeFragment) adapter.getItem(2)).onDestoryCache();
		}

	}

}
