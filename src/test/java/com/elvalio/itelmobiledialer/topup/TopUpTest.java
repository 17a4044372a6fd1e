/*
 * Tests the mobile top-up screens against a TopUpServiceStub, whose port and the subscriber
 * "4917012345" setUp stores in the preferences. A test builds MobileTopUpActivity, waits until its
 * spinners are filled from the service, chooses and submits. It then runs ConfirmTopUpActivity on
 * the started intent through confirm() and checks the result text. The log is read from
 * TopUpLogReportActivity, where each row's icon resource marks a top-up as pending, done or
 * failed.
 */
package com.elvalio.itelmobiledialer.topup;

import static com.elvalio.itelmobiledialer.TestLooper.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.elvalio.itelmobiledialer.database.DatabaseHelper;
import com.elvalio.itelmobiledialer.stubs.TopUpServiceStub;
import com.elvalio.mobiledialer.speed_call.gsb_call_68260_new.R;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TopUpTest {

    private TopUpServiceStub service;

    @Before
    public void startService() throws Exception {
        service = TopUpServiceStub.start(0);
        RuntimeEnvironment.getApplication().getSharedPreferences("MobileDialer", 0).edit()
                .putInt("topup_port", service.getPort()).putString("username", "4917012345").commit();
    }

    @After
    public void stopService() throws Exception {
        service.stop();
    }

    @Test
    public void operatorsLoadAndAConfirmedTopUpIsLoggedAsNotPaid() throws Exception {
        MobileTopUpActivity topUp = Robolectric.buildActivity(MobileTopUpActivity.class).setup().get();
        // Three amounts loaded means the service's answer has been applied to the screen.
        waitFor(() -> topUp.amountSpinner.getCount() == 3);
        assertEquals("Alpha Mobile", topUp.operatorSpinner.getSelectedItem().toString());
        assertEquals(2, topUp.operatorSpinner.getCount());
        // Index 1 is the amount 10 that the confirmation text shows.
        topUp.amountSpinner.setSelection(1);
        topUp.findViewById(R.id.submit_button).performClick();
        // peek leaves the intent in place, so confirm below can still take it with
        // getNextStartedActivity.
        waitFor(() -> shadowOf(topUp).peekNextStartedActivity() != null);

        Activity confirm = confirm(shadowOf(topUp).getNextStartedActivity(), "Top up +4917012345 with Alpha Mobile: 10");
        assertEquals(topUp.getString(R.string.topup_pending), text(confirm, R.id.info));

        // Position 1, because position 0 of the log is the date header for today.
        View row = logRow(1);
        assertEquals("+4917012345", text(row, R.id.pcl_name));
        assertEquals("Amount: 10", text(row, R.id.pcl_duration));
        assertEquals(R.drawable.ic_mtu_pending, shadowOf(row.findViewById(R.id.pcl_type).getBackground()).getCreatedFromResId());
    }

    @Test
    public void aNumberOptionThatTheServiceSetsPaidShowsDone() throws Exception {
        // With paid set, the service reports the top-up as paid, so the result is topup_done with
        // the success icon.
        service.setPaid(true);
        MobileTopUpActivity topUp = Robolectric.buildActivity(MobileTopUpActivity.class).setup().get();
        waitFor(() -> topUp.numberSpinner.getCount() == 2);
        // Index 1 of the number options is "100 minutes" for 6.
        topUp.numberSpinner.setSelection(1);
        topUp.findViewById(R.id.number_button).performClick();
        waitFor(() -> shadowOf(topUp).peekNextStartedActivity() != null);

        Activity confirm = confirm(shadowOf(topUp).getNextStartedActivity(), "Top up +4917012345 with 100 minutes: 6");
        assertEquals(topUp.getString(R.string.topup_done), text(confirm, R.id.info));
        assertEquals(R.drawable.ic_mtu_success, shadowOf(logRow(1).findViewById(R.id.pcl_type).getBackground()).getCreatedFromResId());
    }

    @Test
    public void logHasADateHeaderBeforeEachDayAndMarksTopUpsTheServiceDoesNotKnowAsFailed() throws Exception {
        DatabaseHelper db = DatabaseHelper.getInstance(RuntimeEnvironment.getApplication());
        long now = System.currentTimeMillis();
        db.addTopUp(7, "111", "5", 2, now);
        db.addTopUp(8, "222", "5", 2, now - 1000);
        // Two top-ups today and one three days earlier; ids 7 to 9 were never sent to the service.
        db.addTopUp(9, "333", "5", 2, now - 3 * 86400000L);
        ListView list = logList();
        CursorListAdapter adapter = (CursorListAdapter) list.getAdapter();
        // Three rows plus one header for each of the two days give 5 positions.
        assertEquals(5, adapter.getCount());
        assertEquals(Arrays.asList(0, 3), Arrays.asList(adapter.headers.keySet().stream().sorted().toArray()));
        // Each entry counts the headers at or before that position, so the data row is position
        // minus offset: position 4 minus 2 is row 2, the "333" top-up.
        assertEquals(Arrays.asList(1, 1, 1, 2, 2), adapter.headerOffsets);
        // View type 1 marks the header at position 3.
        assertEquals(1, adapter.getItemViewType(3));
        View oldest = adapter.getView(4, null, list);
        assertEquals("333", text(oldest, R.id.pcl_name));
        assertEquals(R.drawable.ic_mtu_failure, shadowOf(oldest.findViewById(R.id.pcl_type).getBackground()).getCreatedFromResId());
    }

    @Test
    public void aClosedAndThenStoppedServiceShowsItsToasts() throws Exception {
        MobileTopUpActivity topUp = Robolectric.buildActivity(MobileTopUpActivity.class).setup().get();
        waitFor(() -> topUp.amountSpinner.getCount() == 3);
        // Stopping the service while connected must show the connection-closed toast first.
        service.stop();
        waitFor(() -> topUp.getString(R.string.connection_closed_alert).equals(ShadowToast.getTextOfLatestToast()));
        topUp.findViewById(R.id.submit_button).performClick();
        waitFor(() -> topUp.getString(R.string.not_connected_to_server).equals(ShadowToast.getTextOfLatestToast()));

        // back on the same port: the submit reconnects and the top-up names the subscriber again
        service = TopUpServiceStub.start(service.getPort());
        topUp.findViewById(R.id.submit_button).performClick();
        waitFor(() -> shadowOf(topUp).peekNextStartedActivity() != null);
        confirm(shadowOf(topUp).getNextStartedActivity(), "Top up +4917012345 with Alpha Mobile: 5");
        service.stop();
        Activity again = Robolectric.buildActivity(MobileTopUpActivity.class).setup().get();
        // With the service stopped, a newly opened top-up screen finishes itself.
        waitFor(again::isFinishing);
    }

    /**
     * Waits until the details are shown with the expected text, confirms, and waits until the text
     * changes, so the returned activity already shows the outcome.
     */
    private static Activity confirm(Intent details, String text) throws Exception {
        Activity confirm = Robolectric.buildActivity(ConfirmTopUpActivity.class, details).setup().get();
        waitFor(() -> text.equals(text(confirm, R.id.info)));
        String shown = text(confirm, R.id.info);
        confirm.findViewById(R.id.confirm_button).performClick();
        waitFor(() -> !shown.equals(text(confirm, R.id.info)));
        return confirm;
    }

    private static ListView logList() throws Exception {
        TopUpLogReportActivity log = Robolectric.buildActivity(TopUpLogReportActivity.class).setup().get();
        // The log counts as loaded once the shared progress dialog is hidden.
        waitFor(() -> !TopUpSharedState.progressDialog.isShowing());
        return (ListView) log.findViewById(R.id.log_list);
    }

    private static View logRow(int position) throws Exception {
        ListView list = logList();
        // A null convertView makes the adapter build a new row view.
        return list.getAdapter().getView(position, null, list);
    }

    private static String text(Object parent, int id) {
        // Works for both an activity and a row view, so the same check serves the confirm screen
        // and log rows.
        View view = parent instanceof Activity ? ((Activity) parent).findViewById(id) : ((View) parent).findViewById(id);
        return ((TextView) view).getText().toString();
    }

}
