/*
 * AsyncTask that submits the confirmed top-up. onPreExecute swaps in a cancelable please-wait
 * dialog kept in TopUpSharedState. doInBackground connects if needed, then either sends the
 * request or, with no connection, dismisses that dialog and posts a not-connected toast.
 */
package com.elvalio.itelmobiledialer.topup;

import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.elvalio.mobiledialer.speed_call.gsb_call_68260_new.R;

final class ConfirmTopUpTask extends AsyncTask {

    final ConfirmTopUpHolder owner;

    ConfirmTopUpTask(ConfirmTopUpHolder holder) {
        super();
        this.owner = holder;
    }

    @Override
    protected final Object doInBackground(Object... params) {
        // Connect only when not already connected. The state is checked again after this, because
        // connect does not decide which branch runs.
        if (!owner.activity.connection.isConnected()) {
            owner.activity.connection.connect();
        }
        if (owner.activity.connection.isConnected()) {
            // The request carries the token, the value of the option at selectedIndex,
            // selectedValue and the connection's details code.
            TopUpRequestSender.send(owner.activity.connection.getToken(), ((NamedOption) owner.activity.connection.options.names.get(owner.activity.selectedIndex)).getValue(), owner.activity.selectedValue, owner.activity.connection.details.code);
        } else {
            TopUpSharedState.progressDialog.dismiss();
            owner.activity.handler.post(new ConfirmTopUpNotConnectedToast(this));
        }
        return null;
    }

    @Override
    protected final void onPreExecute() {
        TopUpSharedState.progressDialog.dismiss();
        TopUpSharedState.progressDialog = ProgressDialog.show(owner.activity, "", owner.activity.getString(R.string.please_wait));
        TopUpSharedState.progressDialog.setCancelable(true);
    }
}
