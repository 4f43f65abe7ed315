package com.telvetia.znjj.activity;

import android.support.v4.app.Fragment;

/**
 * 主界面（MainActivity）各页面的父类
 */
public class BaseFragment extends Fragment {
}
