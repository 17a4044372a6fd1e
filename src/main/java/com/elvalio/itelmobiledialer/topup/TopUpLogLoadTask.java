/*
 * AsyncTask that refreshes the top-up log. onPreExecute shows a cancelable getting-data dialog
 * kept in TopUpSharedState. doInBackground connects when needed. It then sends the activity's ids
 * with the subscriber number or, when there are no ids, refreshes the list directly.
 */
package com.elvalio.itelmobiledialer.topup;

import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.elvalio.mobiledialer.speed_call.gsb_call_68260_new.R;

final class TopUpLogLoadTask extends AsyncTask {

    final TopUpLogReportActivity activity;

    TopUpLogLoadTask(TopUpLogReportActivity logActivity) {
        super();
        this.activity = logActivity;
    }

    @Override
    protected final Object doInBackground(Object... params) {
        if (!activity.connection.isConnected()) {
            activity.connection.connect();
        }
        if (activity.connection.isConnected()) {
            // With an empty ids array no request is sent, so the dialog is dismissed here after
            // the refresh.
            if (activity.ids.length > 0) {
                TopUpRequestSender.send(activity.connection.getToken(), activity.ids, TopUpSharedState.subscriberNumber);
            } else {
                activity.refreshLogList();
                TopUpSharedState.progressDialog.dismiss();
            }
        } else {
            // When unconnected, the failure shows as an update-failed toast rather than a
            // not-connected one.
            TopUpSharedState.progressDialog.dismiss();
            activity.handler.post(new TopUpLogUpdateFailedToast(this));
        }
        return null;
    }

    @Override
    protected final void onPreExecute() {
        TopUpSharedState.progressDialog.dismiss();
        TopUpSharedState.progressDialog = ProgressDialog.show(activity, activity.getString(R.string.getting_data), activity.getString(R.string.please_wait));
        TopUpSharedState.progressDialog.setCancelable(true);
    }
}
