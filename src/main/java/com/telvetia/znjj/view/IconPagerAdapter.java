package com.telvetia.znjj.view;

/**
 * Adapter contract pairing each page index with an icon resource id.
 */
public interface IconPagerAdapter {
	
	
    /**
     * Get icon representing the page at {@code index} in the adapter.
     */
    int getIconResId(int index);

    /**
     * Returns the number of pages to be displayed in the ViewPager.
     */
    int getCount();
}
