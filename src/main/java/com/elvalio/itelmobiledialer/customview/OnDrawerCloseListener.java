package com.elvalio.itelmobiledialer.customview;

/** Told when a MultiDirectionSlidingDrawer closes. */
public interface OnDrawerCloseListener {
	void onDrawerClosed();
}
