/*
 * Runnable that shows a long not-connected-to-server toast on its task's activity, letting the
 * background task post it.
 */
package com.elvalio.itelmobiledialer.topup;

import android.widget.Toast;

import com.elvalio.mobiledialer.speed_call.gsb_call_68260_new.R;

final class MobileTopUpNotConnectedToast implements Runnable {

    final MobileTopUpTask task;

    MobileTopUpNotConnectedToast(MobileTopUpTask task) {
        this.task = task;
    }

    @Override
    public final void run() {
        Toast.makeText(task.activity, R.string.not_connected_to_server, Toast.LENGTH_LONG).show();
    }
}
