/*
 * Opens the root activity's more tab with a stored username. It taps each grid item's icon and
 * collects the class name of the activity each tap starts. The result must match five screens in
 * grid order.
 */
package com.elvalio.itelmobiledialer.dialer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.GridView;

import com.elvalio.mobiledialer.speed_call.gsb_call_68260_new.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MorePageActivityTest {

    @Test
    public void eachItemOpensItsScreen() {
        RuntimeEnvironment.getApplication().getSharedPreferences("MobileDialer", 0).edit()
                .putString("username", "5550100").commit();
        RootActivity root = Robolectric.buildActivity(RootActivity.class).setup().get();
        root.getTabHost().setCurrentTabByTag("more");
        GridView grid = (GridView) root.getCurrentActivity().findViewById(R.id.more_grid);
        List<String> opened = new ArrayList<>();
        // The loop runs over the grid's own count, so an added or missing item changes the list
        // length and fails the final comparison.
        for (int i = 0; i < grid.getCount(); i++) {
            grid.getAdapter().getView(i, null, grid).findViewById(R.id.menu_icon).performClick();
            // getNextStartedActivity consumes one started intent, so a tap that starts nothing
            // yields null and fails at getComponent.
            opened.add(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent()
                    .getClassName());
        }
        assertEquals(List.of(RateActivity.class.getName(), "com.elvalio.itelmobiledialer.topup.MobileTopUpActivity",
                "com.elvalio.itelmobiledialer.topup.TopUpLogReportActivity", InviteFriendsActivity.class.getName(),
                AboutActivity.class.getName()), opened);
    }
}
