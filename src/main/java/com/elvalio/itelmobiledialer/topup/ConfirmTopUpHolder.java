package com.elvalio.itelmobiledialer.topup;

import android.view.View;

/**
 * Confirm button: sends the confirmation of the top-up the service detailed.
 */
final class ConfirmTopUpHolder implements View.OnClickListener {

    final ConfirmTopUpActivity activity;

    ConfirmTopUpHolder(ConfirmTopUpActivity owner) {
        this.activity = owner;
    }

    @Override
    public final void onClick(View view) {
        new ConfirmTopUpTask(this).execute();
    }
}
