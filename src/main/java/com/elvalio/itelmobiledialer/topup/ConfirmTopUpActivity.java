/*
 * Shows the top-up that the service's last DETAILS reply described, and lets the user confirm it.
 * The service's RESULT or ERR reply reaches onReply because onCreate and onResume make this screen
 * the connection's context. A RESULT is logged with the current time, and an ERR shows the
 * service's text. Both dismiss the progress dialog that the form screen keeps in the shared state.
 */
package com.elvalio.itelmobiledialer.topup;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;

import com.elvalio.itelmobiledialer.database.DatabaseHelper;
import com.elvalio.itelmobiledialer.signalling.SIPProvider;
import com.elvalio.mobiledialer.speed_call.gsb_call_68260_new.R;

/**
 * The confirmation step: shows the service's details of the top-up; confirming sends it with the
 * operator at selectedIndex and selectedValue, and the service's result goes into the top-up log.
 */
public class ConfirmTopUpActivity extends Activity implements ConnectionHolder.Listener {

    ConnectionHolder connection;
    Handler handler;
    int selectedIndex;
    String selectedValue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.confirm_top_up);
        handler = new Handler();
        connection = ConnectionHolder.get(this);
        selectedIndex = getIntent().getIntExtra("selectedIndex", 0);
        selectedValue = getIntent().getStringExtra("selectedValue");
        findViewById(R.id.confirm_button).setOnClickListener(new ConfirmTopUpHolder(this));
        // details.text was filled in by the DETAILS reply that opened this screen, before that
        // reply reached the form.
        handler.post(new ConfirmTopUpInfoUpdater(this, connection.details.text));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Takes the connection back as its context when this screen returns to the front, so
        // replies come here.
        ConnectionHolder.get(this);
        handler.post(new ConfirmTopUpStatusUpdater(this, SIPProvider.registered ? R.drawable.active : R.drawable.inactive));
    }

    @Override
    public void onReply(String[] reply) {
        if (reply[0].equals("RESULT")) {
            TopUpSharedState.progressDialog.dismiss();
            // A status of 1 reads as done, 0 as failed, and any other value as pending; for
            // example, RESULT, 42, 2 logs code 42 as pending.
            int status = Integer.parseInt(reply[2]);
            DatabaseHelper.getInstance(this).addTopUp(Long.parseLong(reply[1]), reply[3], reply[4], status, System.currentTimeMillis());
            handler.post(new ConfirmTopUpInfoUpdater(this, getString(status == 1 ? R.string.topup_done
                    : status == 0 ? R.string.topup_failed : R.string.topup_pending)));
        } else if (reply[0].equals("ERR")) {
            TopUpSharedState.progressDialog.dismiss();
            handler.post(new ConfirmTopUpInfoUpdater(this, reply[1]));
        }
    }
}
