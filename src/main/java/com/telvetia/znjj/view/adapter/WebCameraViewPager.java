/*
 * Pager adapter with three kinds of fragment pages: position 0 gives the main camera fragment, 1
 * the image fragment and any later position a video fragment. The page count and page titles both
 * come from the titles array.
 */
package com.telvetia.znjj.view.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.telvetia.znjj.activity.jiankong.ImageFragment;
import com.telvetia.znjj.activity.jiankong.VideoFragment;
import com.telvetia.znjj.activity.jiankong.WebcamMainFragment;

/**
 * 填充ViewPager的数据适配器
 * FragmentStatePagerAdapter可用来管理多个Fragment
 */
public class WebCameraViewPager extends FragmentStatePagerAdapter {
	
	/**
	 * The array length sets the page count, so each title beyond the third adds another video
	 * page.
	 */
	public   String[] titles;
	public int flag;
	
	public WebCameraViewPager(FragmentManager fm, String[] titles, int falg) {
		super(fm);
		this.titles = titles;
		this.flag = falg;
	}
	@Override
	public Fragment getItem(int position) {
		return position == 0 ? WebcamMainFragment.newInstance()
				:
				position == 1 ? ImageFragment.newInstance()
						:
						VideoFragment.newInstance();
	}

	@Override
	public int getCount() {
		return titles.length;
	}
	
	@Override
	public CharSequence getPageTitle(int position) {
		return titles[position];
	}
}
