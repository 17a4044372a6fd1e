/*
 * Shows call-through history in a list fed by a loader, with a selection mode for deleting rows.
 * onCreateView must run before onActivityCreated, which builds the handler, list and adapter and
 * posts the start of loading. Each finished load swaps the cursor in. If the row count changed,
 * the scroll point saved by the adapter is restored and paging continues; otherwise exhausted is
 * set so the adapter stops asking for more. Deletion goes through the DatabaseHelper singleton, by
 * context menu for one row or by the take-action button for the selection.
 */
package com.elvalio.itelmobiledialer.calllog;

import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.elvalio.itelmobiledialer.database.DatabaseHelper;
import com.elvalio.itelmobiledialer.dialer.RootActivity;
import com.elvalio.mobiledialer.speed_call.gsb_call_68260_new.R;

import java.util.ArrayList;

public final class CallLogHistoryFragment extends Fragment implements android.support.v4.app.LoaderManager.LoaderCallbacks, View.OnClickListener{



	
	CheckBox selectAllCheckBox;
	ListView listView = null;
	CallLogHistoryAdapter adapter;
	Handler handler = null;
	 int savedPosition = 0;
	 /**
	  * Starts at 1 and rises by one for each load that changed the row count.
	  */
	 int loadCount = 1;
	 final int limit = 50;
	int	 itemCount = 0;
	private int previousItemCount = 0;
	int savedTop = 0;
	boolean exhausted = false;
	ArrayList selectedIds = null;
	private boolean initialized =false;
	Cursor cursor = null;
    boolean inSelectionMode = false;
    private ViewGroup rootView = null;
    private LinearLayout selectAllHeader;
    /**
     * Static, so the adapter can get an inflater from the most recent saved state of any instance.
     */
    static Bundle lastBundle;


	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public final void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		lastBundle = savedInstanceState;
		
		handler = new Handler();
		// rootView must already be set by onCreateView(LayoutInflater, ViewGroup, Bundle), or this throws
		// NullPointerException.
		listView = (ListView) rootView.findViewById(R.id.list_call_logs);
		adapter = new CallLogHistoryAdapter(this);
		listView.setAdapter(adapter);
		registerForContextMenu(listView);
		handler.post(new HistoryLoadStarter(this));

	}
	
	@Override
	public final View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		lastBundle = savedInstanceState;
		rootView = (ViewGroup) inflater.inflate(R.layout.calllog_main, null);
		Button button = (Button) rootView.findViewById(R.id.take_action);
		button.setOnClickListener(this);
		
		selectAllHeader = (LinearLayout) rootView.findViewById(R.id.select_all_header);
		selectAllCheckBox = (CheckBox) rootView.findViewById(R.id.edit_option_select_all);

		selectAllCheckBox.setOnClickListener(new HistorySelectAllListener(this));
		
		// A new empty selection is made each time the view is created, so selections do not
		// outlive the view.
		selectedIds = new ArrayList();
		return rootView;
	}
	

	public final void toggleSelectionMode() {
		if (!inSelectionMode) {
			// The cursor field must be set before this runs; an empty cursor leaves selection mode
			// off.
			if (cursor.getCount() == 0)
				return;
			inSelectionMode = true;
			selectAllHeader.setVisibility(View.VISIBLE);
			selectAllCheckBox.setChecked(false);

			getActivity().findViewById(R.id.delete_call_log)
					.setBackgroundResource(android.R.drawable.ic_delete);
			// Rebinding shows or hides every row's checkbox to match the new mode.
			adapter.notifyDataSetChanged();
		} else {
			exitSelectionMode();
		}
	}

	public final void exitSelectionMode() {
		if (inSelectionMode) {
			inSelectionMode = false;
			selectAllHeader.setVisibility(View.GONE);
			getActivity().findViewById(R.id.delete_call_log)
					.setBackgroundResource(android.R.drawable.ic_menu_delete);
			adapter.notifyDataSetChanged();

		}
	}
	
	
	@Override
	public final boolean onContextItemSelected(MenuItem item) {
	    switch (item.getItemId()) {
	        case R.id.delete_item:
	        	
	            // info.id is the adapter's row id, which CursorAdapter takes from the _id column;
	            // it is passed on as a string.
	            AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
	            if(info!=null){
	            	DatabaseHelper.getInstance(getActivity()).deleteCallLogs(info.id+"");
	            }
	            return true;
	        default:
	            return super.onContextItemSelected(item);
	    }
	}
	@Override
	public final void onResume() {
		super.onResume();
		// Every resume leaves selection mode, hiding the checkboxes and restoring the normal
		// delete icon.
		exitSelectionMode();
	}
	
	@Override
	public final android.support.v4.content.Loader onCreateLoader(int id, Bundle args) {
		return new HistoryCursorLoader(this,getActivity());
	}


	@Override
	public final void onLoadFinished(android.support.v4.content.Loader loader, Object data) {
		Cursor loadedCursor = (Cursor) data;
		adapter.swapCursor(loadedCursor);
		// For example, 50 rows followed by 100 means new rows arrived, so the scroll point is
		// restored and paging goes on; 100 followed by 100 means the source is used up.
		if(itemCount!=previousItemCount){
			listView.setSelectionFromTop(savedPosition, savedTop);
			previousItemCount = itemCount;
			loadCount++;
			exhausted = false;
		}else
			exhausted = true;
		
	}

	@Override
	public final void onLoaderReset(android.support.v4.content.Loader loader) {
		
		adapter.swapCursor(null);
	}

	@Override
	public final void onClick(View v) {
		switch (v.getId()) {
		case R.id.take_action:
			
			String removeString = "";
			// Joins the selected ids with commas, so 4, 9 and 12 become 4,9,12; with nothing
			// selected the string stays empty.
			for (int i = 0; i < selectedIds.size(); i++) {
				if (removeString.length() == 0)
					removeString += selectedIds.get(i);
				else
					removeString += "," + selectedIds.get(i);

			}
			// Select-all deletes every call log regardless of the id list.
			if (selectAllCheckBox.isChecked())
				DatabaseHelper.getInstance(getActivity()).deleteAllCallLogs();
			else
				DatabaseHelper.getInstance(getActivity()).deleteCallLogs(removeString);
			
			selectAllHeader.setVisibility(View.GONE);
			selectAllCheckBox.setChecked(false);
			adapter.notifyDataSetChanged();
			exitSelectionMode();
			
			break;

		default:
			break;
		}
		
	}

	@Override
	public final void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
	    super.onCreateContextMenu(menu, v, menuInfo);
	    MenuInflater inflater = getActivity().getMenuInflater();
	    inflater.inflate(R.menu.context_menu_edit_options, menu);
	}
	
	/**
	 * Casts the activity's parent, so this needs the activity to be hosted inside a RootActivity.
	 */
	void passNumberToParent(String number) {
		((RootActivity) getActivity().getParent()).onNumberSelected(number);
	}
}
