package com.elvalio.itelmobiledialer.customview;

/** Told when a MultiDirectionSlidingDrawer opens. */
public interface OnDrawerOpenListener {
	void onDrawerOpened();
}
