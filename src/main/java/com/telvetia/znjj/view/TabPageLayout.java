/*
 * Tab layout made of a scrolling strip of title buttons, a thin indicator line and a ViewPager.
 * The constructor builds the strip container, the hidden line and the pager in that order.
 * setAdapter fills the strip with one button per page, shows the line unless isHintLine is set,
 * and hands the adapter to the pager. Style fields are read when views are built, so a setter
 * takes effect only if it is called before the method that builds those views.
 */
package com.telvetia.znjj.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

@SuppressLint("NewApi")
public class TabPageLayout extends LinearLayout{

	//控件
	private HorizontalScrollView hs_titlePage;
	private LinearLayout ll_title;
	private TextView tv_line;
    private ViewPager vp_TablePage;
	private Button btn ;
	
	private PagerAdapter adapter;
	
	//属性
    private int titleHeight = 60;
    private int titleItemWidth = 150;
    private int titleItemBGColor = Color.GRAY;
    /**
     * -1 means no drawable is set, and buttons then use titleItemBGColor.
     */
    private int titleItemBGResource = -1;
    private int titleItemTextColor = Color.WHITE;
    private int lineBGColor = Color.RED;
    private int lineHeight = 2;
    
    /**
     * When true, setAdapter leaves the indicator line hidden.
     */
    private boolean isHintLine;
	
	public TabPageLayout(Context context) {
		super(context);
		initWidget();
	}

	public TabPageLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		initWidget();
	}
	
	public TabPageLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initWidget();
	}
	
	/**
	 * Runs from every constructor, so the strip container and line take titleHeight, lineHeight
	 * and lineBGColor at their defaults. A later setTitleHeight still affects the row and buttons
	 * built in setAdapter, but lineHeight and lineBGColor are never read again.
	 */
	private void initWidget() {

        //绑定滚动标题
        hs_titlePage = new HorizontalScrollView(getContext());
        hs_titlePage.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, titleHeight));
        this.addView(hs_titlePage);
        
        
        //绑定指示红线
        tv_line = new TextView(getContext());
        tv_line.setLayoutParams( new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, lineHeight));
        tv_line.setBackgroundColor(lineBGColor);
        tv_line.setVisibility(View.GONE);
        this.addView(tv_line);

        //绑定滚动页面
        vp_TablePage   = new ViewPager(getContext());
        vp_TablePage.setBackgroundColor(Color.BLUE);
        vp_TablePage.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT));
        this.addView(vp_TablePage);
	}
	
	/**
	 * 设置TabPageLayout 的适配器
	 */
	public void setAdapter(FragmentStatePagerAdapter pageradapter) {
		tv_line.setVisibility(isHintLine?View.GONE:View.VISIBLE);
		
		int amount = pageradapter.getCount();
		// With zero pages no inner row is made and the loop does not run, so the strip stays empty
		// while the pager still gets the adapter.
		if (amount != 0) {
			ll_title = new LinearLayout(getContext());
			ll_title.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, titleHeight));
			// A HorizontalScrollView holds only one child, so a second setAdapter call with pages
			// makes this addView throw.
			hs_titlePage.addView(ll_title);
        }
		
		for (int i = 0; i < amount; i++) {
			btn = new Button(getContext());
			// The page index doubles as the view id so that the click handler can read it back.
			// Example: with three pages the ids are 0, 1 and 2, and tapping id 1 calls
			// setCurrentItem(1, true), a smooth scroll to the second page.
			btn.setId(i);
			// Each button is titleItemWidth wide, so three pages at the default 150 make a
			// 450-pixel row that scrolls when it is wider than the strip.
			btn.setLayoutParams(new LinearLayout.LayoutParams(titleItemWidth, titleHeight));

            if (titleItemBGResource==-1){
                btn.setBackgroundColor(titleItemBGColor);
            }else {
                btn.setBackgroundResource(titleItemBGResource);
            }
            btn.setText(pageradapter.getPageTitle(i));
			btn.setTextColor(titleItemTextColor);
			btn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					vp_TablePage.setCurrentItem(v.getId(), true);
				}
			});
			ll_title.addView(btn);
		}
		vp_TablePage.setAdapter(pageradapter);
		System.err.println("====");

	}
    

	public int getTitleHeight() {
		return titleHeight;
	}

	public void setTitleHeight(int titleHeight) {
		this.titleHeight = titleHeight;
	}

	public int getLineHeight() {
		return lineHeight;
	}

	public void setLineHeight(int lineHeight) {
		this.lineHeight = lineHeight;
	}

	public int getTitleItemWidth() {
		return titleItemWidth;
	}

	public void setTitleItemWidth(int titleItemWidth) {
		this.titleItemWidth = titleItemWidth;
	}

	public int getTitleItemBGColor() {
		return titleItemBGColor;
	}

	public void setTitleItemBGColor(int titleItemBGColor) {
		this.titleItemBGColor = titleItemBGColor;
	}

	public int getTitleItemTextColor() {
		return titleItemTextColor;
	}

	public void setTitleItemTextColor(int titleItemTextColor) {
		this.titleItemTextColor = titleItemTextColor;
	}

	public boolean isHintLine() {
		return isHintLine;
	}

	public void setHintLine(boolean isHintLine) {
		this.isHintLine = isHintLine;
	}

	public int getLineBGColor() {
		return lineBGColor;
	}

	public void setLineBGColor(int lineBGColor) {
		this.lineBGColor = lineBGColor;
	}

    public int getTitleItemBGResource() {
        return titleItemBGResource;
    }

    public void setTitleItemBGResource(int titleItemBGResource) {
        this.titleItemBGResource = titleItemBGResource;
    }
}
