/*
 * AsyncTask that submits a top-up form. onPreExecute shows a cancelable please-wait dialog kept in
 * TopUpSharedState. doInBackground connects when needed and resolves the chosen operator to an
 * index in options.names. It then sends the typed amount text with the operator's value and the
 * chosen amount option's value.
 */
package com.elvalio.itelmobiledialer.topup;

import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.elvalio.mobiledialer.speed_call.gsb_call_68260_new.R;

import java.util.ArrayList;
import java.util.Iterator;

final class TopUpSubmitTask extends AsyncTask {

    final TopUpFormHolder owner;

    TopUpSubmitTask(TopUpFormHolder formHolder) {
        super();
        this.owner = formHolder;
    }

    @Override
    protected final Object doInBackground(Object... params) {
        if (!owner.activity.connection.isConnected()) {
            owner.activity.connection.connect();
        }
        if (owner.activity.connection.isConnected()) {
            // index counts the names before the first one equal to the operator spinner's selected
            // item text. For example, selecting the third listed name gives 2.
            int index = 0;
            Iterator it = owner.activity.connection.options.names.iterator();
            while (it.hasNext()) {
                if (((NamedOption) it.next()).getName().equals(owner.activity.operatorSpinner.getSelectedItem().toString())) {
                    break;
                }
                index++;
            }
            // The same index selects that operator's list in options.values, and the amount
            // spinner's position picks the entry whose value is sent.
            TopUpRequestSender.send(owner.activity.connection.getToken(), owner.activity.amountInput.getText().toString(), ((NamedOption) owner.activity.connection.options.names.get(index)).getValue(), ((NamedOption) ((ArrayList) owner.activity.connection.options.values.get(index)).get(owner.activity.amountSpinner.getSelectedItemPosition())).getValue());
        } else {
            TopUpSharedState.progressDialog.dismiss();
            owner.activity.handler.post(new TopUpSubmitNotConnectedToast(this));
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
