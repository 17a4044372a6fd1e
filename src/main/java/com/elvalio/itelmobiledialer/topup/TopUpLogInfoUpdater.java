/*
 * Runnable that writes a fixed text into the info TextView of a TopUpLogReportActivity when run,
 * so the update can be built now and posted to apply later.
 */
package com.elvalio.itelmobiledialer.topup;

import android.widget.TextView;

import com.elvalio.mobiledialer.speed_call.gsb_call_68260_new.R;

final class TopUpLogInfoUpdater implements Runnable {

    final TopUpLogReportActivity activity;
    private final CharSequence text;

    TopUpLogInfoUpdater(TopUpLogReportActivity logReportActivity, CharSequence text) {
        this.activity = logReportActivity;
        this.text = text;
    }

    @Override
    public final void run() {
        ((TextView) activity.findViewById(R.id.info)).setText(text);
    }
}
