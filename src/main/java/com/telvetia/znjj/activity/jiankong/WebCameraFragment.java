/*
 * Hosts the camera section: a ViewPager whose pages come from WebCameraViewPager with titles from
 * the webcamera_item_name array, tied to a TabPageIndicator that also gets the sliding menu. The
 * instance and its inflated view are both held in static fields and reused until onDestoryCache
 * clears them.
 */
package com.telvetia.znjj.activity.jiankong;

import android.os.Bundle;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.telvetia.znjj.R;
import com.telvetia.znjj.activity.BaseFragment;
import com.telvetia.znjj.view.TabPageIndicator;
import com.telvetia.znjj.view.adapter.WebCameraViewPager;
import com.slidingmenu.lib.SlidingMenu;

public class WebCameraFragment extends BaseFragment{
	private static final String TAG="WebCamear";
	private static WebCameraFragment obj;
	private ViewPager vp;
	private static View contentView;
	private TabPageIndicator indicator;
	public static SlidingMenu slidingMenu;
	/**
	 * The menu is stored on every call, even when the existing instance is returned, but the
	 * indicator only receives it when the view is first built.
	 */
	public static WebCameraFragment newInstance(SlidingMenu menu){
		slidingMenu=menu;
		if (obj == null)
			obj = new WebCameraFragment();
		return obj;
	}
	private FragmentStatePagerAdapter adapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		Log.d(TAG, "WebCameraFragment  onCreateView");
		// Built once; contentView is static, so it outlives any single fragment instance until
		// onDestoryCache.
		if (contentView==null) {
			contentView=inflater.inflate(R.layout.activity_changjing_main, null);
			getActivity().setTitle(R.string.item_shexiang);
			initWidget();
			// setAdapter stores the pager adapter and returns it, so it can be passed straight to
			// the ViewPager; pages are managed by the activity's support fragment manager.
			getVp().setAdapter(setAdapter(new WebCameraViewPager(getActivity().getSupportFragmentManager(), getResources().getStringArray(R.array.webcamera_item_name), 0)));
			indicator.setViewPager(getVp(), slidingMenu);
		}
		// A reused view may still sit in an earlier container, and a view can have only one
		// parent, so it is detached first.
		ViewGroup vg = (ViewGroup) contentView.getParent();
		if (vg != null) {
			vg.removeView(contentView);
		}
		return contentView;
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Log.d(TAG, "WebCameraFragment  onActivityCreated");
	}
	private void initWidget() {
		setVp((ViewPager) contentView.findViewById(R.id.pager));
		indicator=(TabPageIndicator) contentView.findViewById(R.id.indicator);
	}
	@Override
	public void onResume() {
		super.onResume();
		Log.d(TAG, "WebCameraFragment  onResume");
	}
	
	/**
	 * Clearing both makes the next newInstance create a new fragment whose onCreateView inflates a
	 * fresh layout.
	 */
	public static void onDestoryCache() {
		obj=null;
		contentView=null;
		
	}
	public ViewPager getVp() {
		return vp;
	}
	public void setVp(ViewPager vp) {
		this.vp = vp;
	}
	public FragmentStatePagerAdapter getAdapter() {
		return adapter;
	}
	public FragmentStatePagerAdapter setAdapter(FragmentStatePagerAdapter adapter) {
		this.adapter=adapter;
		return adapter;
	}

	
	
}
