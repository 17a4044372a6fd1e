/*
 * Runnable that shows a short connection-closed toast in the context held by the given
 * ConnectionHolder when it is run.
 */
package com.elvalio.itelmobiledialer.topup;

import android.widget.Toast;

import com.elvalio.mobiledialer.speed_call.gsb_call_68260_new.R;

final class ConnectionClosedToast implements Runnable {

    final ConnectionHolder connection;

    ConnectionClosedToast(ConnectionHolder connection) {
        this.connection = connection;
    }

    @Override
    public final void run() {
        Toast.makeText(connection.context, R.string.connection_closed_alert, Toast.LENGTH_SHORT).show();
    }
}
