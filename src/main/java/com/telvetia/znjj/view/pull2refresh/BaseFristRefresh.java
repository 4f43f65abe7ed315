/*
 * Declares a single callback holding a fragment's loading work, run when its refresh control
 * refreshes.
 */
package com.telvetia.znjj.view.pull2refresh;

/**
 * 当以后fragment中数据第一次加载时必须实现刷新控件自动刷新，因为过程不确定加到viewpager中，所以请把过程放到onrefresh方法里面，里面是通知。
 * 当下拉刷新仅需刷新fragment时，也要实现刷新控件自动刷新，同样的也在onrefresh方法中写过程。
 * 其它不定的刷新要求，也实现刷新控件自动刷新，同样的过程放到onrefresh中
 */
public interface BaseFristRefresh{

    public void onrefresh();
}
