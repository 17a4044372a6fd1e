/*
 * Hosts the call-log screen: a ViewPager whose pages are built in onCreate, plus a delete button
 * that toggles selection mode on whichever page is showing. The page list always starts with
 * CallLogFragment. The tab and history fragments are added only when the SIPProvider singleton has
 * both VOIP and CALLTHROUGH set, so the pager holds either one page or three. The page indexes 0,
 * 1 and 2 used in onClick follow that add order. Back presses go to the parent RootActivity and
 * resume events go to AppStatusTracker.
 */
package com.elvalio.itelmobiledialer.calllog;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.elvalio.itelmobiledialer.dialer.RootActivity;
import com.elvalio.itelmobiledialer.signalling.SIPProvider;
import com.elvalio.itelmobiledialer.util.AppStatusTracker;
import com.elvalio.mobiledialer.speed_call.gsb_call_68260_new.R;

import java.util.ArrayList;

public class CallLogActivity extends FragmentActivity implements View.OnClickListener {
   
    CallLogTabFragment tabFragment = null;
    CallLogHistoryFragment historyFragment = null;
    CallLogFragment callLogFragment = null;
    
	TextView leftTab, middleTab, rightTab;
	private Button deleteCallLog;
	private ViewPager viewPager;
	private android.support.v4.app.FragmentPagerAdapter pagerAdapter;
	
		/**
		 * Pages in pager order; the adapter receives this list, so index i here is pager item i.
		 */
		ArrayList fragments = new ArrayList();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.calllog_activity_layout);
		leftTab = (TextView) findViewById(R.id.all_tab);
		middleTab = (TextView) findViewById(R.id.voip_call_tab);
		rightTab = (TextView) findViewById(R.id.access_number_tab);
		deleteCallLog = (Button) findViewById(R.id.delete_call_log);
		deleteCallLog.setOnClickListener(this);
		viewPager = (ViewPager) findViewById(R.id.viewPager);
		callLogFragment = new CallLogFragment();
		fragments.add(callLogFragment);
		if(SIPProvider.getInstance().VOIP && SIPProvider.getInstance().CALLTHROUGH){
		tabFragment = new CallLogTabFragment();
		fragments.add(tabFragment);
		}
		if(SIPProvider.getInstance().VOIP && SIPProvider.getInstance().CALLTHROUGH) {
		historyFragment = new CallLogHistoryFragment();
		fragments.add(historyFragment);
		}
	
		pagerAdapter = new CallLogPagerAdapter(getSupportFragmentManager(),
				fragments);
		viewPager.setAdapter(pagerAdapter);
		// Every page stays built: a page built again would get its loader's same cursor back and stop paging.
		viewPager.setOffscreenPageLimit(2);
		viewPager.setCurrentItem(0);
		
		// With one page no tabs are needed, so the single call-history title is shown. With three
		// pages the tab strip appears and the left tab is drawn as selected to match item 0.
		if (fragments.size() == 1) {
			findViewById(R.id.call_history).setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.calllog_tabs).setVisibility(View.VISIBLE);
			leftTab.setBackgroundResource(R.drawable.viewpager_tab_background_left_selected);
			leftTab.setTextColor(getResources().getColor(R.color.white));
		}
		if(SIPProvider.getInstance().VOIP && SIPProvider.getInstance().CALLTHROUGH){
		viewPager.setOnPageChangeListener(new CallLogPageListener(this));
		}else{
			findViewById(R.id.calllog_tabs).setVisibility(View.GONE);
		}
	}

	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.all_tab:
			viewPager.setCurrentItem(0);
			break;
		case R.id.voip_call_tab:
			viewPager.setCurrentItem(1);
			break;
			
		case R.id.access_number_tab:
			viewPager.setCurrentItem(2);
			break;
		case R.id.delete_call_log:
			// The button acts on the page now showing: page 0 is the fragment added first, page 1
			// the tab fragment and page 2 the history fragment.
			int currentPage = viewPager.getCurrentItem();
			if(currentPage==0){
				if(callLogFragment!=null)
					callLogFragment.toggleSelectionMode();
				else
				tabFragment.toggleSelectionMode();
			}else if(currentPage==1)
				tabFragment.toggleSelectionMode();
			else
				historyFragment.toggleSelectionMode();
		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is handed to the parent RootActivity and consumed; getParent() is cast, so the
		// activity must run inside a RootActivity. Other keys return false without reaching super.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			((RootActivity) getParent()).onBackKeyPressed();
			return true;
		}
		return false;
	}
	
	@Override
	protected void onResume() {
		// The tracker is told of the resume before the framework's own onResume runs.
		AppStatusTracker.getInstance(this).onActivityResumed();
		super.onResume();
	}
}
