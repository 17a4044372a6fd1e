/*
 * A member row's call button: a click sends a local broadcast on the dialer GUI action carrying
 * the number under "startcall".
 */
package com.elvalio.itelmobiledialer.ims;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;

/**
 * Calls the member (startcall to the engine).
 */
final class CallClickListener implements View.OnClickListener {
	private final GroupMembersOptionsAdapter adapter;
	private final String number;

	CallClickListener(final GroupMembersOptionsAdapter adapter, final String number) {
		this.adapter = adapter;
		this.number = number;
	}

	@Override
	public void onClick(final View v) {
		final Intent i = new Intent("com.elvalio.itelmobiledialer.dialerguiintent");
		i.putExtra("startcall", number);
		// LocalBroadcastManager delivers only inside this process, so a receiver registered in the
		// app must handle "startcall".
		LocalBroadcastManager.getInstance(v.getContext()).sendBroadcast(i);
	}
}
