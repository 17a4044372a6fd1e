package com.elvalio.itelmobiledialer.dialer;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TabHost;

import com.elvalio.itelmobiledialer.signalling.SIPProvider;
import com.elvalio.itelmobiledialer.calllog.CallLogActivity;
import com.elvalio.itelmobiledialer.ims.IMSFragmentActivity;
import com.elvalio.itelmobiledialer.phonebook.PhoneBookContainerActivity;
import com.elvalio.mobiledialer.speed_call.gsb_call_68260_new.R;

/**
 * The app's start: a tab host whose tabs show the app's screens as child activities. The children
 * reach it through getParent().
 */
public class RootActivity extends TabActivity {

	static final String TAB_DIALPAD = "dialpad";

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.root_layout);
		SIPProvider.getInstance().start(this);
		addTab(TAB_DIALPAD, R.string.tab_dialpad, R.drawable.tab_dialpad, ITelMobileDialerGUI.class);
		addTab("calllog", R.string.calllog_tab, R.drawable.tab_calllog, CallLogActivity.class);
		addTab("contacts", R.string.tab_contacts, R.drawable.tab_contacts, PhoneBookContainerActivity.class);
		addTab("messages", R.string.tab_messages, R.drawable.tab_messages, IMSFragmentActivity.class);
		addTab("more", R.string.tab_more, R.drawable.tab_more, MorePageActivity.class);
		if (getSharedPreferences("MobileDialer", MODE_PRIVATE).getString("username", null) == null) {
			startActivity(new Intent(this, SignupActivity.class));
		}
	}

	private void addTab(final String tag, final int titleId, final int iconId, final Class<?> screen) {
		final TabHost tabHost = getTabHost();
		tabHost.addTab(tabHost.newTabSpec(tag)
				.setIndicator(getString(titleId), getResources().getDrawable(iconId))
				.setContent(new Intent(this, screen)));
	}

	/** Puts the number on the dial pad and shows the dial pad's tab. */
	public void onNumberSelected(final String number) {
		getTabHost().setCurrentTabByTag(TAB_DIALPAD);
		((ITelMobileDialerGUI) getLocalActivityManager().getActivity(TAB_DIALPAD)).setNumber(number);
	}

	public void handleCallLogEntry(final String number) {
		onNumberSelected(number);
	}

	/** Back in a tab's screen returns to the dial pad; Back on the dial pad leaves the app. */
	public void onBackKeyPressed() {
		if (TAB_DIALPAD.equals(getTabHost().getCurrentTabTag())) {
			finish();
		} else {
			getTabHost().setCurrentTabByTag(TAB_DIALPAD);
		}
	}

	public void onChildBackPressed() {
		onBackKeyPressed();
	}

	/** A child asks for the root's attention: the dial pad is brought forward. */
	public void onChildRequest() {
		getTabHost().setCurrentTabByTag(TAB_DIALPAD);
	}
}
