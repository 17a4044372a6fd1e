/*
 * AsyncTask that starts the mobile top-up flow. onPreExecute shows a cancelable please-wait dialog
 * whose cancel listener receives this task. doInBackground connects, prepares the connection, and
 * then sends the token with the shared subscriber number.
 */
package com.elvalio.itelmobiledialer.topup;

import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.elvalio.mobiledialer.speed_call.gsb_call_68260_new.R;

final class MobileTopUpTask extends AsyncTask {

    final MobileTopUpActivity activity;

    MobileTopUpTask(MobileTopUpActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    protected final Object doInBackground(Object... params) {
        // Unlike the sibling tasks, connect and prepare run every time, with no isConnected check
        // first.
        activity.connection.connect();
        activity.connection.prepare();
        if (activity.connection.isConnected()) {
            TopUpRequestSender.send(activity.connection.getToken(), TopUpSharedState.subscriberNumber);
        } else {
            // On failure the screen is finished as well as showing the toast.
            TopUpSharedState.progressDialog.dismiss();
            activity.handler.post(new MobileTopUpNotConnectedToast(this));
            activity.finish();
        }
        return null;
    }

    @Override
    protected final void onPreExecute() {
        TopUpSharedState.progressDialog.dismiss();
        TopUpSharedState.progressDialog = ProgressDialog.show(activity, "", activity.getString(R.string.please_wait), false, true, new MobileTopUpCancelListener(this));
        TopUpSharedState.progressDialog.setCancelable(true);
    }
}
