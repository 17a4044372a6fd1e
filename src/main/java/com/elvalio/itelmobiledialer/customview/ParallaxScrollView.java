/*
 * Moves one chosen view down by half of the scroll position whenever the scroll changes. With no
 * view set, it scrolls like a plain ScrollView.
 */
package com.elvalio.itelmobiledialer.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

/** A ScrollView whose parallax view (a header) moves at half the scroll's pace. */
public class ParallaxScrollView extends ScrollView {
	private View parallaxView;

	public ParallaxScrollView(final Context context, final AttributeSet attrs) {
		super(context, attrs);
	}

	public void setParallaxView(final View view) {
		parallaxView = view;
	}

	@Override
	protected void onScrollChanged(final int left, final int top, final int oldLeft, final int oldTop) {
		super.onScrollChanged(left, top, oldLeft, oldTop);
		if (parallaxView != null) {
			// The translation is set from the absolute position, not from the step: top 300 gives
			// 150, and top 301 gives 150.5.
			parallaxView.setTranslationY(top / 2f);
		}
	}
}
