/*
 * Base fragment that ties a DrawerLayout to a content view and shifts that content sideways by
 * padding, both when the drawer opens and while a horizontal swipe is tracked. setDrawerLayout
 * must run first, because onDrawerLayout and the ACTION_UP branch read layout and view.
 * contentView is public and never set here, so the code using this class must assign it. x1
 * carries the ACTION_DOWN position to the later events of the same gesture.
 */
package com.telvetia.znjj.util;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

public class CommandFragment extends Fragment{
	public DrawerLayout layout;	//侧滑菜单
	public  int x1;			//侧滑菜单触摸坐标
	private static final int FLING_MIN_DISTANCE = 200;
	public static final String TAG = "CommandFragment";
	public View contentView;
	public View view;
	
	/**
	 * Any touch on the drawer layout toggles the drawer; returning false lets the layout still
	 * handle the event itself.
	 */
	public void setDrawerLayout(DrawerLayout mDrawlayout,View view){
		this.layout = mDrawlayout;
		this.view = view;
		layout.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				onDrawerLayout();
				return false;
			}
		});
	}
	
	/**
	 * When the drawer is open, the padding is reset before closing. When it is closed, the drawer
	 * opens and the content moves right by Constant.PADDING_VALUE, mirrored by a negative right
	 * padding.
	 */
	public void onDrawerLayout() {
			if(layout.isDrawerOpen(view)){
				if(contentView!=null){
					contentView.setPadding(0, 0, 0, 0);
				}
				layout.closeDrawer(view);
			}else{
				layout.openDrawer(view);
				if(contentView!=null){
					contentView.setPadding(Constant.PADDING_VALUE, 0, -Constant.PADDING_VALUE, 0);
				}
			}
	}
	
	/**
	 * Swipe tracking runs only when envctrl is 0. Example: x1 = 100 and a move to x2 = 180 gives
	 * padding 80, since that is under PADDING_VALUE. Releasing at x2 = 350 moves 250, which
	 * exceeds FLING_MIN_DISTANCE of 200, so the padding snaps to PADDING_VALUE.
	 */
	public void flagDrawerLayout(int envctrl,MotionEvent event,ViewPager vp){
		switch (event.getAction()){
        	case MotionEvent.ACTION_DOWN:
                x1 = (int) event.getX();
                Log.d("Touch", "\ufffd\ufffd\u01f0x1\ufffd\ufffd"+x1);
                break;
        	case MotionEvent.ACTION_MOVE:
        		if(envctrl==0){
        			int x2 = (int) event.getX();
        			Log.i("Touch", "\ufffd\ufffd\u01f0==\ufffd\ufffd"+(x1 - x2)+",x1="+x1+",x2:"+x2);
        			// Only rightward moves shorter than PADDING_VALUE are applied. contentView
        			// must be non-null here because it is not checked.
        			if(x2 - x1 > 0  && (x2 - x1) < Constant.PADDING_VALUE){
        				// vp is null when called through the two-argument overload
        				if(vp!=null){
        					vp.setFocusable(false);
        					vp.setFocusableInTouchMode(false);
        				}
        				contentView.setPadding((x2 - x1), 0, -(x2 - x1), 0);
        			}
        		}
        		break;
        	case MotionEvent.ACTION_UP:
        		if(envctrl==0){
	        		int x2 = (int) event.getX();
	        			if(x2 - x1 > FLING_MIN_DISTANCE) {
	        			// Fling left
	        			contentView.setPadding(Constant.PADDING_VALUE, 0, -Constant.PADDING_VALUE, 0);
	        		}else if(x1 - x2 > FLING_MIN_DISTANCE){
	        			// Fling right
	            		if(layout.isDrawerOpen(view)){
	            			contentView.setPadding(Constant.PADDING_VALUE, 0, -Constant.PADDING_VALUE, 0);
	            		}
	        		}
        		}
        		break;
		}
	}
	
	public void flagDrawerLayout(int envctrl,MotionEvent event) {
		flagDrawerLayout(envctrl, event,null);
	}
	
	/**
	 * Treats the drawer as open when the view has a positive left padding, which is the padding
	 * the toggle and swipe code set; a null view gives false.
	 */
	public boolean isDrawerOpen(View view){
		if(view!=null && view.getPaddingLeft()>0){
			return true;
		}
		return false;
	}
}
