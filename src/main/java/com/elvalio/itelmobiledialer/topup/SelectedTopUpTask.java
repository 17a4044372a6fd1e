/*
 * AsyncTask that sends a top-up for a chosen number option. onPreExecute replaces the shared
 * progress dialog with a cancelable please-wait one. doInBackground connects when needed, then
 * sends the request or, if still unconnected, dismisses the dialog and posts a not-connected
 * toast.
 */
package com.elvalio.itelmobiledialer.topup;

import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.elvalio.mobiledialer.speed_call.gsb_call_68260_new.R;

final class SelectedTopUpTask extends AsyncTask {

    final TopUpSelectionHolder owner;

    SelectedTopUpTask(TopUpSelectionHolder holder) {
        super();
        this.owner = holder;
    }

    @Override
    protected final Object doInBackground(Object... params) {
        if (!owner.activity.connection.isConnected()) {
            owner.activity.connection.connect();
        }
        if (owner.activity.connection.isConnected()) {
            // The number is built by joining prefix, subscriberNumber and numberSuffix. For
            // example, prefix 44, number 7700 and suffix 9 give 4477009. The option value comes
            // from the number spinner's selected position.
            TopUpRequestSender.send(owner.activity.connection.getToken(), new StringBuilder(String.valueOf(owner.activity.connection.numbers.prefix)).append(TopUpSharedState.subscriberNumber).append(TopUpSharedState.numberSuffix).toString(), ((NamedOption) owner.activity.connection.numbers.numberOptions.get(owner.activity.numberSpinner.getSelectedItemPosition())).getValue());
        } else {
            TopUpSharedState.progressDialog.dismiss();
            owner.activity.handler.post(new SelectedTopUpNotConnectedToast(this));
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
