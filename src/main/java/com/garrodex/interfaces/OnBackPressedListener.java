/*
 * Callback with one no-argument method for handling a back press.
 */
package com.garrodex.interfaces;

public interface OnBackPressedListener {
	public void onBackPressed();

}
