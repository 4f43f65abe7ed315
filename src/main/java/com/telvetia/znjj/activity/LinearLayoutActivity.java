/*
 * Shows the test layout, and once init has found its TabPageLayout, gives that layout a drawable
 * resource for its title item background; init must run before that call.
 */
package com.telvetia.znjj.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.telvetia.znjj.R;
import com.telvetia.znjj.view.TabPageLayout;

public class LinearLayoutActivity extends FragmentActivity {

	private TabPageLayout layout;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.testlayout);
		init();
		layout.setTitleItemBGColor(R.drawable.command_button);
 
	}
	private void init(){
		layout =(TabPageLayout)findViewById(R.id.ll_test);
		
	}
	 
}
