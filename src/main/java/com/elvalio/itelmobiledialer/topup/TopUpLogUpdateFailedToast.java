/*
 * Runnable that shows a long update-failed toast on the log load task's activity, letting that
 * background task post it.
 */
package com.elvalio.itelmobiledialer.topup;

import android.widget.Toast;

import com.elvalio.mobiledialer.speed_call.gsb_call_68260_new.R;

final class TopUpLogUpdateFailedToast implements Runnable {

    final TopUpLogLoadTask task;

    TopUpLogUpdateFailedToast(TopUpLogLoadTask loadTask) {
        this.task = loadTask;
    }

    @Override
    public final void run() {
        Toast.makeText(task.activity, R.string.update_failed_alert, Toast.LENGTH_LONG).show();
    }
}
