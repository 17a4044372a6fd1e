/*
 * Runnable that sets a drawable resource as the background of the registration status ImageView in
 * a TopUpLogReportActivity when run. The image is fixed at construction, and run only applies it.
 */
package com.elvalio.itelmobiledialer.topup;

import android.widget.ImageView;

import com.elvalio.mobiledialer.speed_call.gsb_call_68260_new.R;

final class TopUpLogStatusUpdater implements Runnable {

    final TopUpLogReportActivity activity;
    private final int imageResId;

    TopUpLogStatusUpdater(TopUpLogReportActivity logReportActivity, int imageResId) {
        this.activity = logReportActivity;
        this.imageResId = imageResId;
    }

    @Override
    public final void run() {
        ((ImageView) activity.findViewById(R.id.registration_status)).setBackgroundResource(imageResId);
    }
}
