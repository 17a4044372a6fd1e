package com.elvalio.itelmobiledialer.topup;

import android.view.View;

/**
 * Submit button of the top-up form: sends operator, typed amount and amount option.
 */
final class TopUpFormHolder implements View.OnClickListener {

    final MobileTopUpActivity activity;

    TopUpFormHolder(MobileTopUpActivity owner) {
        this.activity = owner;
    }

    @Override
    public final void onClick(View view) {
        new TopUpSubmitTask(this).execute();
    }
}
