package com.elvalio.itelmobiledialer.topup;

import android.view.View;

/**
 * Button by the number spinner: sends the subscriber's number with the chosen number option.
 */
final class TopUpSelectionHolder implements View.OnClickListener {

    final MobileTopUpActivity activity;

    TopUpSelectionHolder(MobileTopUpActivity owner) {
        this.activity = owner;
    }

    @Override
    public final void onClick(View view) {
        new SelectedTopUpTask(this).execute();
    }
}
