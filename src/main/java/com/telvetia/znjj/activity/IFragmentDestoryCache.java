package com.telvetia.znjj.activity;

/**
 * Fragment静态缓存接口
 * 
 */
public interface IFragmentDestoryCache {
	/**销毁缓存Fragment对象*/
	public void onDestoryCache();
}
