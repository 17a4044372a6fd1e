/*
 * Drives the call log tab of the root activity against a stubbed contacts provider and the real
 * database helper. Rows added with addCallLog appear under day headers with contact names, can be
 * selected and deleted, load 50 at a time, and hand a number to the dial pad. Depending on the
 * callthrough flag they sit on one page or on three kinds of pages. List loading finishes
 * asynchronously, so every step waits with await until the expected views exist.
 */
package com.elvalio.itelmobiledialer.calllog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.provider.ContactsContract;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.elvalio.itelmobiledialer.database.DatabaseHelper;
import com.elvalio.itelmobiledialer.dialer.RootActivity;
import com.elvalio.itelmobiledialer.signalling.SIPProvider;
import com.elvalio.itelmobiledialer.stubs.ContactsProviderStub;
import com.elvalio.mobiledialer.speed_call.gsb_call_68260_new.R;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedLooper;

@RunWith(RobolectricTestRunner.class)
public class CallLogActivityTest {
    /**
     * Milliseconds in a day, used to put an entry 10 days back so it gets a dated header instead
     * of "Today".
     */
    private static final long DAY = 24L * 3600 * 1000;
    private final long now = System.currentTimeMillis();
    private DatabaseHelper db;
    private RootActivity root;

    @Before
    public void setUp() {
        // One contact whose number matches the first log entry, so that row shows a name while the
        // other number has no match.
        Robolectric.setupContentProvider(ContactsProviderStub.class, ContactsContract.AUTHORITY)
                .addContact("Alice", null, "5551234");
        db = DatabaseHelper.getInstance(RuntimeEnvironment.getApplication());
    }

    /**
     * Builds a fresh root activity on each call and switches to the call log tab; root is kept so
     * tests can read its tab host afterwards.
     */
    private CallLogActivity open() {
        root = Robolectric.buildActivity(RootActivity.class).setup().get();
        root.getTabHost().setCurrentTabByTag("calllog");
        return (CallLogActivity) root.getCurrentActivity();
    }

    /**
     * Each round runs main-looper work due in the next 20 ms of simulated time, checks the
     * condition, then polls briefly so background loads can post; it fails once 10 s of real time
     * have passed.
     */
    private static void await(BooleanSupplier condition) {
        ShadowPausedLooper main = (ShadowPausedLooper) shadowOf(Looper.getMainLooper());
        long deadline = System.currentTimeMillis() + 10000;
        while (true) {
            main.idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) return;
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            main.poll(20);
        }
    }

    /**
     * The fragment's list view exists only after its view is created, so it is waited for first.
     */
    private static ListView listOf(CallLogActivity log) {
        await(() -> log.callLogFragment.listView != null);
        return log.callLogFragment.listView;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void callLogTabShowsDaysAndContactsAndDeletesSelectedRows() {
        // A duration of 65 seconds is shown as "01:05" (1 minute, 5 seconds), as checked below.
        db.addCallLog("5551234", 65, 0, now);
        db.addCallLog("5559999", 5, 2, now - 10 * DAY);
        CallLogActivity log = open();
        ListView list = listOf(log);
        // Waits for both rows and for the second row's number field to read "unknown", which shows
        // the lookup for the unmatched number has finished.
        await(() -> list.getChildCount() == 2 && "unknown".equals(text(list.getChildAt(1), R.id.pcl_number)));

        View today = list.getChildAt(0), older = list.getChildAt(1);
        assertEquals("Today", text(today, R.id.header));
        assertEquals("Alice", text(today, R.id.pcl_name));
        assertEquals("5551234", text(today, R.id.pcl_number));
        assertEquals("01:05", text(today, R.id.pcl_duration));
        // Entries from earlier days get a header formatted as dd, MMM yyyy in the default locale.
        assertEquals(new SimpleDateFormat("dd, MMM yyyy").format(now - 10 * DAY), text(older, R.id.header));
        // With no matching contact, the name field shows the number itself.
        assertEquals("5559999", text(older, R.id.pcl_name));

        // Enters selection mode, ticks the older row and runs the action, which deletes only that
        // row.
        log.findViewById(R.id.delete_call_log).performClick();
        older.findViewById(R.id.log_item).performClick();
        log.findViewById(R.id.take_action).performClick();
        await(() -> list.getCount() == 1);
        assertEquals("Alice", text(list.getChildAt(0), R.id.pcl_name));
        // The database is queried directly, so a row that only left the adapter would not pass.
        assertEquals(1, db.getCallLogs(0, 3, 50).getCount());
    }

    @Test
    public void pagingStopsAfterALoadThatAddsNothing() {
        // 51 entries one second apart: the first page fills with 50 and one is left for the second
        // load.
        for (int i = 0; i < 51; i++) db.addCallLog("555" + i, i, 1, now - i * 1000);
        // three pages: a visit to the last one and back keeps the paging
        RuntimeEnvironment.getApplication().getSharedPreferences("MobileDialer", 0).edit().putBoolean("callthrough", true).commit();
        CallLogActivity log = open();
        CallLogFragment page = log.callLogFragment;
        await(() -> page.listView != null && page.listView.getChildCount() > 0);
        assertEquals(50, page.listView.getCount());
        ViewPager pager = (ViewPager) log.findViewById(R.id.viewPager); // unanimated: Robolectric draws no scroll
        pager.setCurrentItem(2, false);
        pager.setCurrentItem(0, false);
        await(() -> page.listView.getChildCount() > 0);

        // Selecting the last of 50 rows triggers a load that adds the 51st. Selecting row 50 then
        // triggers a third load that adds nothing and sets exhausted, so loadCount ends at 3.
        page.listView.setSelection(49);
        await(() -> page.listView.getCount() == 51);
        page.listView.setSelection(50);
        await(() -> page.exhausted);
        assertEquals(51, page.itemCount);
        assertEquals(3, page.loadCount);
    }

    @Test
    public void selectAllDeletesEveryRow() {
        for (int i = 0; i < 3; i++) db.addCallLog("555" + i, i, 0, now - i * 1000);
        CallLogActivity log = open();
        ListView list = listOf(log);
        await(() -> list.getChildCount() == 3);

        log.findViewById(R.id.delete_call_log).performClick();
        log.findViewById(R.id.edit_option_select_all).performClick();
        // A ticked box on the last row shows that select-all reached every row, not just the
        // first.
        await(() -> ((android.widget.CheckBox) list.getChildAt(2).findViewById(R.id.item_select)).isChecked());
        log.findViewById(R.id.take_action).performClick();
        await(() -> list.getCount() == 0);
        assertEquals(0, db.getCallLogs(0, 3, 50).getCount());
    }

    @Test
    public void tapOutsideSelectionModeHandsTheNumberToTheDialPad() {
        db.addCallLog("5557777", 1, 1, now);
        ListView list = listOf(open());
        await(() -> list.getChildCount() == 1);

        // Outside selection mode a tap switches to the dial pad tab and fills its number field.
        list.getChildAt(0).findViewById(R.id.log_item).performClick();
        assertEquals("dialpad", root.getTabHost().getCurrentTabTag());
        assertEquals("5557777", text(root.getCurrentActivity().getWindow().getDecorView(), R.id.number_field));
    }

    @Test
    public void flagsChooseOnePageOrThreeKindsOfPages() {
        db.addCallLog("5550000", 1, 0, now);
        db.addCallLog("5553333", 1, 3, now - 1000);
        // With callthrough off, there is a single page: the plain history view shows and the tab
        // bar is hidden.
        CallLogActivity single = open();
        assertEquals(1, single.fragments.size());
        assertEquals(View.VISIBLE, single.findViewById(R.id.call_history).getVisibility());
        assertEquals(View.GONE, single.findViewById(R.id.calllog_tabs).getVisibility());

        // Setting the static flag and opening again gives three pages and hides the single history
        // view.
        SIPProvider.getInstance().CALLTHROUGH = true;
        CallLogActivity log = open();
        assertEquals(3, log.fragments.size());
        assertEquals(View.GONE, log.findViewById(R.id.call_history).getVisibility());
        ListView all = listOf(log);
        await(() -> all.getCount() == 2);
        // After the access number tab is tapped, the history page lists only the kind 3 entry and
        // the tab page only the kind 0 entry. The right tab's text turns opaque white
        // (0xFFFFFFFF).
        log.findViewById(R.id.access_number_tab).performClick();
        await(() -> log.historyFragment.listView != null && log.historyFragment.listView.getChildCount() == 1
                && log.tabFragment.listView.getChildCount() == 1);
        assertEquals(0xFFFFFFFF, log.rightTab.getCurrentTextColor());
        assertEquals("5553333", text(log.historyFragment.listView.getChildAt(0), R.id.pcl_name));
        assertEquals("5550000", text(log.tabFragment.listView.getChildAt(0), R.id.pcl_name));
    }
}
