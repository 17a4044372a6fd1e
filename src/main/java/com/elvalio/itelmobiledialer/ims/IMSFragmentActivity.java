package com.elvalio.itelmobiledialer.ims;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.elvalio.itelmobiledialer.phonebook.ShowDetailsActivity;
import com.elvalio.itelmobiledialer.phonebook.ShowDetailsListener;
import com.elvalio.itelmobiledialer.phonebook.SubscribedContactsFragment;
import com.elvalio.mobiledialer.speed_call.gsb_call_68260_new.R;

/**
 * The messages tab: pages for the conversations, the subscribed contacts and the user's status,
 * under a strip of three tabs, with a delete button for the conversations.
 */
public class IMSFragmentActivity extends FragmentActivity implements View.OnClickListener, ShowDetailsListener {

	TextView leftTab, middleTab, rightTab;
	IMSHistoryFragment historyFragment;
	SubscribedContactsFragment contactsFragment;
	private StatusChangeFragment statusFragment;
	ViewPager viewPager;
	private View deleteButton;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ims_fragment_layout);
		leftTab = (TextView) findViewById(R.id.ims_tab_left);
		middleTab = (TextView) findViewById(R.id.ims_tab_middle);
		rightTab = (TextView) findViewById(R.id.ims_tab_right);
		deleteButton = findViewById(R.id.delete_ims_log);
		leftTab.setOnClickListener(this);
		middleTab.setOnClickListener(this);
		rightTab.setOnClickListener(this);
		deleteButton.setOnClickListener(this);
		historyFragment = new IMSHistoryFragment();
		contactsFragment = new SubscribedContactsFragment();
		statusFragment = new StatusChangeFragment();
		viewPager = (ViewPager) findViewById(R.id.ims_pager);
		viewPager.setOffscreenPageLimit(2);
		viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
			@Override
			public Fragment getItem(final int position) {
				return position == 0 ? historyFragment : position == 1 ? contactsFragment : statusFragment;
			}

			@Override
			public int getCount() {
				return 3;
			}
		});
		final IMSTabPageListener listener = new IMSTabPageListener(this);
		viewPager.setOnPageChangeListener(listener);
		listener.onPageSelected(0);
	}

	/** A subscribed contact's details open as a screen of their own. */
	@Override
	public void showDetails(final Bundle bundle) {
		startActivity(new Intent(this, ShowDetailsActivity.class).putExtras(bundle));
	}

	/** Back from a chat, the conversations show what was read there. */
	@Override
	protected void onResume() {
		super.onResume();
		if (historyFragment.isAdded()) {
			historyFragment.refresh();
		}
	}

	/** The delete button shows on the conversations page only. */
	static void refreshPageState(final IMSFragmentActivity activity) {
		activity.deleteButton.setVisibility(activity.viewPager.getCurrentItem() == 0 ? View.VISIBLE : View.GONE);
	}

	/** The status page: no delete button, and the conversations leave selection mode. */
	static void refreshOtherPageState(final IMSFragmentActivity activity) {
		activity.deleteButton.setVisibility(View.GONE);
		activity.historyFragment.exitSelectionMode();
	}

	/** The conversations were deleted: the lists show the rest. */
	public void onMessagesDeleted() {
		historyFragment.refresh();
		contactsFragment.refresh();
	}

	@Override
	public void onClick(final View v) {
		if (v == deleteButton) {
			historyFragment.toggleSelectionMode();
		} else {
			viewPager.setCurrentItem(v == leftTab ? 0 : v == middleTab ? 1 : 2);
		}
	}

}
