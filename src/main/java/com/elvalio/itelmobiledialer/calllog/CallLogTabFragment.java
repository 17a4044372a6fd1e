/*
 * Fragment with the same paged list, selection mode and deletion flow as CallLogFragment, but
 * built on CallLogCursorAdapter, CallLogCursorLoaderTab, InitialLoadTaskTab and
 * SelectAllClickListenerTab. onCreateView inflates calllog_main and the select-all controls, and
 * onActivityCreated creates the handler, list and adapter and posts the first load. After each
 * load, itemCount is compared with previousItemCount, either to mark the list exhausted or to
 * restore the saved scroll position. The take-action button deletes every log when select-all is
 * ticked, or otherwise the comma-joined ids in selectedIds.
 */
package com.elvalio.itelmobiledialer.calllog;

import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.content.Loader;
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

public final class CallLogTabFragment extends Fragment implements android.support.v4.app.LoaderManager.LoaderCallbacks, View.OnClickListener {
    /**
     * Static, so every instance shares it; it holds whatever bundle the last onCreateView or
     * onActivityCreated received, and that may be null.
     */
    static Bundle lastBundle;
    CallLogCursorAdapter adapter;
    CheckBox selectAllCheckBox;
    private LinearLayout selectAllHeader;
    ListView listView = null;
    Handler handler = null;
    /**
     * Meant to be written while rows are bound and read back in onLoadFinished, together with
     * savedTop.
     */
    int savedPosition = 0;
    /**
     * Starts at 1 and goes up by one for each load that brings more rows than the one before.
     */
    int loadCount = 1;
    final int limit = 50;
    int itemCount = 0;
    private int previousItemCount = 0;
    int savedTop = 0;
    /**
     * Set when a load brings no new rows.
     */
    boolean exhausted = false;
	/**
	 * Ids of the ticked rows; onClick joins them with commas for deletion.
	 */
	ArrayList selectedIds = null;
    private boolean initialized = false;
    /**
     * toggleSelectionMode reads this cursor's count, so it must be set before selection mode can
     * be entered.
     */
    Cursor cursor = null;
    boolean inSelectionMode = false;
	private ViewGroup rootView = null;

    // Hands the entry to the activity hosting this fragment's activity
    static void forwardToRootActivity(CallLogTabFragment fragment, String entry) {
        ((RootActivity) fragment.getActivity().getParent()).handleCallLogEntry(entry);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        lastBundle = savedInstanceState;
        rootView = (ViewGroup) inflater.inflate(R.layout.calllog_main, null);
        ((Button) rootView.findViewById(R.id.take_action)).setOnClickListener(this);
        selectAllHeader = (LinearLayout) rootView.findViewById(R.id.select_all_header);
        selectAllCheckBox = (CheckBox) rootView.findViewById(R.id.edit_option_select_all);
        selectAllCheckBox.setOnClickListener(new SelectAllClickListenerTab(this));
        // A new list each time the view is created, so any earlier selection is dropped.
        selectedIds = new ArrayList();
        return rootView;
    }

    /**
     * Entry is refused when the cursor is empty. On entry the select-all header is shown unticked,
     * the delete button gets ic_delete, and the rows are rebound so their checkboxes show.
     */
    public final void toggleSelectionMode() {
        if (inSelectionMode) exitSelectionMode();
        else {
            if (cursor.getCount() != 0) {
                inSelectionMode = true;
                selectAllHeader.setVisibility(View.VISIBLE);
                selectAllCheckBox.setChecked(false);
                getActivity().findViewById(R.id.delete_call_log).setBackgroundResource(android.R.drawable.ic_delete);
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public final void onCreate(Bundle icicle) {
        super.onCreate(icicle);
    }

    @Override
    public final void onLoaderReset(Loader loader) {
        // Drops the adapter's cursor so the list stops reading the loader's data.
        adapter.swapCursor(null);
    }

    @Override
    public final void onLoadFinished(Loader loader, Object c) {
        Cursor data = (Cursor) c;
        adapter.swapCursor(data);
        // no new rows since the previous load
        if (itemCount == previousItemCount) exhausted = true;
        else {
            // Example: with previousItemCount 50 and itemCount 100 the list returns to the saved
            // row and previousItemCount becomes 100; a later load still at 100 sets exhausted.
            listView.setSelectionFromTop(savedPosition, savedTop);
            previousItemCount = itemCount;
            loadCount++;
            exhausted = false;
        }
    }

    @Override
    public final boolean onContextItemSelected(MenuItem item) {
        boolean handled = true;
        switch (item.getItemId()) {
            case R.id.delete_item:
                AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
                // For a cursor-backed list, info.id is the row's _id, passed to deleteCallLogs as
                // a one-id string.
                if (info != null) DatabaseHelper.getInstance(getActivity()).deleteCallLogs(new StringBuilder().append(info.id).toString());
                break;
            default:
                handled = super.onContextItemSelected(item);
                break;
        }
        return handled;
    }

    @Override
    public final Loader onCreateLoader(int id, Bundle args) {
        // The loader id and args are ignored; each request gets a new CallLogCursorLoaderTab bound
        // to this fragment.
        return new CallLogCursorLoaderTab(this, getActivity());
    }

    /**
     * Does nothing when selection mode is off, so callers need not check first.
     */
    public final void exitSelectionMode() {
        if (inSelectionMode) {
            inSelectionMode = false;
            selectAllHeader.setVisibility(View.GONE);
            getActivity().findViewById(R.id.delete_call_log).setBackgroundResource(android.R.drawable.ic_menu_delete);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        lastBundle = savedInstanceState;
        // Created on the main thread that runs this callback.
        handler = new Handler();
        listView = (ListView) rootView.findViewById(R.id.list_call_logs);
        adapter = new CallLogCursorAdapter(this);
        listView.setAdapter(adapter);
        registerForContextMenu(listView);
        // Posted so that the first load starts after onActivityCreated returns.
        handler.post(new InitialLoadTaskTab(this));
    }

    @Override
    public final void onClick(View v) {
        switch (v.getId()) {
            case R.id.take_action:
                // Comma-joined ids: 4, 9 and 12 give "4,9,12", and no selection gives an empty
                // string.
                String ids = "";
                for (int i = 0; i < selectedIds.size(); i++)
                    if (ids.length() == 0) ids = ids + selectedIds.get(i);
                    else ids = ids + "," + selectedIds.get(i);
                // A ticked select-all takes priority and deletes every log.
                if (selectAllCheckBox.isChecked()) DatabaseHelper.getInstance(getActivity()).deleteAllCallLogs();
                else DatabaseHelper.getInstance(getActivity()).deleteCallLogs(ids);
                selectAllHeader.setVisibility(View.GONE);
                selectAllCheckBox.setChecked(false);
                adapter.notifyDataSetChanged();
                exitSelectionMode();
                break;
            default:
        }
    }

	@Override
	public final void onCreateContextMenu (ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, view, menuInfo);
		MenuInflater inflater = getActivity().getMenuInflater();
		inflater.inflate(R.menu.context_menu_edit_options, menu);
	}

    @Override
    public final void onResume() {
        super.onResume();
        // Selection mode is ended on every resume, so it never carries over.
        exitSelectionMode();
    }
}
