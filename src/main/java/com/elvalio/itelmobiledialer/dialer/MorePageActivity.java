/*
 * Fills a three-column grid with the More page items, in the order they are added. Each item
 * carries an icon, a title and the class name of the screen a tap opens. itemSize, a third of the
 * screen width, is left for the adapter to size cells.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.app.Activity;
import android.os.Bundle;
import android.widget.GridView;

import com.elvalio.mobiledialer.speed_call.gsb_call_68260_new.R;

import java.util.ArrayList;

/** The More tab: a grid of the screens no other tab opens. */
public class MorePageActivity extends Activity {
	private static final int COLUMNS = 3;
	int itemSize;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.morepage_layout);
		// Integer division: 1080 pixels gives 360, and 1000 gives 333 with the remainder dropped.
		itemSize = getResources().getDisplayMetrics().widthPixels / COLUMNS;
		final ArrayList<MorePageItem> items = new ArrayList<MorePageItem>();
		items.add(new MorePageItem(R.drawable.more_rates, getString(R.string.more_rates), RateActivity.class.getName()));
		// The top-up screens are named by string, so the class is only resolved when the icon is
		// tapped.
		items.add(new MorePageItem(R.drawable.more_topup, getString(R.string.more_topup), "com.elvalio.itelmobiledialer.topup.MobileTopUpActivity"));
		items.add(new MorePageItem(R.drawable.more_topup_log, getString(R.string.more_topup_log), "com.elvalio.itelmobiledialer.topup.TopUpLogReportActivity"));
		items.add(new MorePageItem(R.drawable.more_invite, getString(R.string.more_invite), InviteFriendsActivity.class.getName()));
		items.add(new MorePageItem(R.drawable.more_about, getString(R.string.more_about), AboutActivity.class.getName()));
		final GridView grid = (GridView) findViewById(R.id.more_grid);
		grid.setNumColumns(COLUMNS);
		grid.setAdapter(new MorePageAdapter(this, items));
	}
}
