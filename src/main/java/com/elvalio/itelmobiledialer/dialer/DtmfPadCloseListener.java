/*
 * When the DTMF drawer reports that it has opened, this swaps the call screen's drawer handle
 * image to the close icon.
 */
package com.elvalio.itelmobiledialer.dialer;

import com.elvalio.itelmobiledialer.customview.OnDrawerOpenListener;
import com.elvalio.mobiledialer.speed_call.gsb_call_68260_new.R;

final class DtmfPadCloseListener implements OnDrawerOpenListener {
	final CallFrameGUIActivity activity;

	DtmfPadCloseListener(final CallFrameGUIActivity callFrameGUIActivity) {
		this.activity = callFrameGUIActivity;
	}

	@Override
	public final void onDrawerOpened() {
		this.activity.handle.setImageResource(R.drawable.ic_callframe_dtmfpad_close);

	}
}
