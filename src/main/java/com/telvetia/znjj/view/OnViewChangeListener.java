/*
 * Callback interface whose single method is handed an int when a view changes.
 */
package com.telvetia.znjj.view;

public interface OnViewChangeListener {

	public void OnViewChange(int view);
    
}
