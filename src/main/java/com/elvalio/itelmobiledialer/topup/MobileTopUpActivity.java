/*
 * Fills the top-up form from the connection's replies. By the time READY arrives,
 * connection.options and connection.numbers already hold the operators and number options that the
 * earlier OPERATOR and NUMBERS lines brought, and these go into the spinners. Picking an operator
 * loads the amounts stored at the same index. A DETAILS reply opens the confirmation screen with
 * the chosen operator's position and the detailed amount, and an ERR reply shows its text. Each of
 * these three replies dismisses the shared progress dialog.
 */
package com.elvalio.itelmobiledialer.topup;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import com.elvalio.itelmobiledialer.signalling.SIPProvider;
import com.elvalio.mobiledialer.speed_call.gsb_call_68260_new.R;

import java.util.ArrayList;

/**
 * Mobile top-up of the subscriber's number (the account's number, preference username): asks the
 * service for the operators, amounts and number options, shows them and submits the choice; the
 * service's details open ConfirmTopUpActivity.
 */
public class MobileTopUpActivity extends Activity implements ConnectionHolder.Listener, AdapterView.OnItemSelectedListener {

    ConnectionHolder connection;
    Handler handler;
    Spinner operatorSpinner;
    Spinner amountSpinner;
    Spinner numberSpinner;
    EditText amountInput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mobile_top_up);
        handler = new Handler();
        operatorSpinner = (Spinner) findViewById(R.id.operator_spinner);
        amountSpinner = (Spinner) findViewById(R.id.amount_spinner);
        numberSpinner = (Spinner) findViewById(R.id.number_spinner);
        amountInput = (EditText) findViewById(R.id.amount_input);
        operatorSpinner.setOnItemSelectedListener(this);
        findViewById(R.id.submit_button).setOnClickListener(new TopUpFormHolder(this));
        findViewById(R.id.number_button).setOnClickListener(new TopUpSelectionHolder(this));
        // Makes this screen the connection's context, so that its replies reach onReply.
        connection = ConnectionHolder.get(this);
        // Set before the first request: a later reconnect tells this number to the new session,
        // but only when it is not empty.
        TopUpSharedState.subscriberNumber = getSharedPreferences("MobileDialer", MODE_PRIVATE).getString("username", "");
        // Kept in shared state, so that the confirmation screen can dismiss the same dialog.
        TopUpSharedState.progressDialog = new ProgressDialog(this);
        new MobileTopUpTask(this).execute();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Takes the connection back from the confirmation screen when the user comes back here.
        ConnectionHolder.get(this);
        handler.post(new MobileTopUpStatusUpdater(this, SIPProvider.registered ? R.drawable.active : R.drawable.inactive));
    }

    @Override
    public void onReply(String[] reply) {
        if (reply[0].equals("READY")) {
            TopUpSharedState.progressDialog.dismiss();
            // Setting the operator adapter also leads to onItemSelected once an operator is
            // selected, which fills the amount spinner.
            operatorSpinner.setAdapter(adapter(connection.options.names));
            numberSpinner.setAdapter(adapter(connection.numbers.numberOptions));
            handler.post(new MobileTopUpInfoUpdater(this, getString(R.string.topup_choose)));
        } else if (reply[0].equals("DETAILS")) {
            TopUpSharedState.progressDialog.dismiss();
            startActivity(new Intent(this, ConfirmTopUpActivity.class)
                    .putExtra("selectedIndex", operatorSpinner.getSelectedItemPosition())
                    .putExtra("selectedValue", connection.details.value));
        } else if (reply[0].equals("ERR")) {
            TopUpSharedState.progressDialog.dismiss();
            handler.post(new MobileTopUpInfoUpdater(this, reply[1]));
        }
    }

    /** The amount spinner shows the amounts of the chosen operator. */
    @Override
    public void onItemSelected(AdapterView parent, View view, int position, long id) {
        // Each OPERATOR reply adds to names and values together, so position p in the operator
        // spinner indexes that operator's amounts; for example, the second operator shows
        // values.get(1).
        amountSpinner.setAdapter(adapter((ArrayList) connection.options.values.get(position)));
    }

    @Override
    public void onNothingSelected(AdapterView parent) {
    }

    private ArrayAdapter adapter(ArrayList items) {
        // Copies the items, so that clearing the connection's lists before a new request leaves
        // the spinners' contents as they are.
        ArrayAdapter adapter = new ArrayAdapter(this, android.R.layout.simple_spinner_item, new ArrayList(items));
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        return adapter;
    }
}
