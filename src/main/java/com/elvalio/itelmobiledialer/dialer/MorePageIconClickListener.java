package com.elvalio.itelmobiledialer.dialer;

import android.content.Intent;
import android.view.View;

/** Opens the screen of the More page item whose icon was tapped. */
final class MorePageIconClickListener implements View.OnClickListener {
	final MorePageAdapter adapter;

	MorePageIconClickListener(final MorePageAdapter morePageAdapter) {
		this.adapter = morePageAdapter;
	}

	@Override
	public final void onClick(final View view) {
		final MorePageItemHolder holder = (MorePageItemHolder) ((View) view.getParent()).getTag();
		this.adapter.activity.startActivity(new Intent().setClassName(this.adapter.activity, holder.className));
	}
}
