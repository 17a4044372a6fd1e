/*
 * Runnable that sets a drawable resource as the background of the registration status ImageView in
 * a MobileTopUpActivity when run. The image is fixed at construction, and run only applies it.
 */
package com.elvalio.itelmobiledialer.topup;

import android.widget.ImageView;

import com.elvalio.mobiledialer.speed_call.gsb_call_68260_new.R;

final class MobileTopUpStatusUpdater implements Runnable {

    final MobileTopUpActivity activity;
    private final int imageResId;

    MobileTopUpStatusUpdater(MobileTopUpActivity activity, int imageResId) {
        this.activity = activity;
        this.imageResId = imageResId;
    }

    @Override
    public final void run() {
        ((ImageView) activity.findViewById(R.id.registration_status)).setBackgroundResource(imageResId);
    }
}
