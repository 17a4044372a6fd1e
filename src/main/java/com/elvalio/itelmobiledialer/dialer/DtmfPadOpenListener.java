/*
 * When the DTMF drawer reports that it has closed, this swaps the call screen's drawer handle
 * image back to the open icon.
 */
package com.elvalio.itelmobiledialer.dialer;

import com.elvalio.itelmobiledialer.customview.OnDrawerCloseListener;
import com.elvalio.mobiledialer.speed_call.gsb_call_68260_new.R;

final class DtmfPadOpenListener implements OnDrawerCloseListener {

	final CallFrameGUIActivity activity;

	DtmfPadOpenListener(final CallFrameGUIActivity callFrameGUIActivity) {
		this.activity = callFrameGUIActivity;
	}

	@Override
	public final void onDrawerClosed() {
		this.activity.handle.setImageResource(R.drawable.ic_callframe_dtmfpad_open);

	}

}
