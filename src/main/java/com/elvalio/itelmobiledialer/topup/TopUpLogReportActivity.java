/*
 * Shows the stored top-up log and keeps it in step with the service's replies, which arrive
 * through the shared connection at onReply. onCreate stores the account's number in the shared
 * state, reads the log (which also fills ids with the rows' ids), sets a fresh progress dialog and
 * then starts TopUpLogLoadTask. A STATE reply writes one row's status to the database, READY reads
 * the log again and dismisses the dialog, and ERR dismisses it and posts the message for display.
 * The cursor belongs to this screen: each refresh closes the last one, and onDestroy closes the
 * final one.
 */
package com.elvalio.itelmobiledialer.topup;

import android.app.Activity;
import android.app.ProgressDialog;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.widget.ListView;

import com.elvalio.itelmobiledialer.database.DatabaseHelper;
import com.elvalio.itelmobiledialer.signalling.SIPProvider;
import com.elvalio.mobiledialer.speed_call.gsb_call_68260_new.R;

/**
 * The top-up log, newest first under date headers; on opening it asks the service for the state
 * of the logged top-ups (ids) and shows the updated log.
 */
public class TopUpLogReportActivity extends Activity implements ConnectionHolder.Listener {

    private static final String SORT_ORDER = "date DESC";

    ConnectionHolder connection;
    Handler handler;
    long[] ids;
    private Cursor cursor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.top_up_log);
        handler = new Handler();
        connection = ConnectionHolder.get(this);
        TopUpSharedState.subscriberNumber = getSharedPreferences("MobileDialer", MODE_PRIVATE).getString("username", "");
        // On the main thread runOnUiThread runs the block at once, so ids and cursor are set
        // before the load task below starts.
        refreshLogList();
        // The dialog is set before the task starts because the READY and ERR replies dismiss this
        // shared dialog.
        TopUpSharedState.progressDialog = new ProgressDialog(this);
        new TopUpLogLoadTask(this).execute();
    }

    @Override
    protected void onResume() {
        super.onResume();
        ConnectionHolder.get(this);
        // Runs on every resume, with the active or inactive icon chosen by the SIP registration at
        // that moment.
        handler.post(new TopUpLogStatusUpdater(this, SIPProvider.registered ? R.drawable.active : R.drawable.inactive));
    }

    @Override
    protected void onDestroy() {
        cursor.close();
        super.onDestroy();
    }

    /** Reads the log again and shows it; safe off the main thread. */
    void refreshLogList() {
        runOnUiThread(() -> {
            // The list's previous cursor is closed before it is replaced; it is null only on the
            // first refresh.
            if (cursor != null) {
                cursor.close();
            }
            cursor = DatabaseHelper.getInstance(this).getTopUpLog(SORT_ORDER);
            // ids follows the cursor's row order, so it is in the same newest-first order as the
            // list.
            long[] rowIds = new long[cursor.getCount()];
            // The loop ends when moveToPosition fails past the last row: with 3 rows it fills
            // positions 0 to 2 and stops at 3.
            for (int row = 0; cursor.moveToPosition(row); row++) {
                rowIds[row] = cursor.getLong(cursor.getColumnIndex("_id"));
            }
            ids = rowIds;
            ((ListView) findViewById(R.id.log_list)).setAdapter(new TopUpLogAdapter(this, cursor, SORT_ORDER));
        });
    }

    @Override
    public void onReply(String[] reply) {
        // A reply's first field names its kind; a STATE reply carries the row id and the status
        // code, and any other kind is ignored.
        if (reply[0].equals("STATE")) {
            // The new status is only written here; the list shows it after the next READY triggers
            // a refresh.
            DatabaseHelper.getInstance(this).setTopUpStatus(Long.parseLong(reply[1]), Integer.parseInt(reply[2]));
        } else if (reply[0].equals("READY")) {
            refreshLogList();
            TopUpSharedState.progressDialog.dismiss();
        } else if (reply[0].equals("ERR")) {
            TopUpSharedState.progressDialog.dismiss();
            handler.post(new TopUpLogInfoUpdater(this, reply[1]));
        }
    }
}
