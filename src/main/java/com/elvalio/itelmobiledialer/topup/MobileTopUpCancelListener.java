package com.elvalio.itelmobiledialer.topup;

import android.content.DialogInterface;

/**
 * Cancelling the wait for the operators and amounts cancels the task and closes the screen, which
 * has nothing to show without them.
 */
final class MobileTopUpCancelListener implements DialogInterface.OnCancelListener {

    final MobileTopUpTask task;

    MobileTopUpCancelListener(MobileTopUpTask task) {
        this.task = task;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        task.cancel(true);
        task.activity.finish();
    }
}
