/*
 * A popup window holding copy, delete and forward buttons, each given its own listener that
 * receives this popup. It sizes to its content, takes focus and accepts outside touches. The
 * context, content view, buttons and database helper are kept as fields so the listeners can reach
 * them through the popup.
 */
package com.elvalio.itelmobiledialer.ims;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;

import com.elvalio.itelmobiledialer.database.DatabaseHelper;
import com.elvalio.mobiledialer.speed_call.gsb_call_68260_new.R;

public final class OptionsPopup extends PopupWindow {

	public Button copyButton, deleteButton, forwardButton;
	public Context context;
	DatabaseHelper database;

	public View contentView;

	public OptionsPopup(Context c) {
		super(c);
		this.context = c;
		this.contentView = LayoutInflater.from(this.context).inflate(R.layout.ims_popup_options_layout, null);
		this.setContentView(this.contentView);
		this.database = DatabaseHelper.getInstance(context);

		copyButton = (Button) contentView.findViewById(R.id.im_popup_me_copy_textview);
		deleteButton = (Button) contentView.findViewById(R.id.im_popup_me_delete_textview);
		forwardButton = (Button) contentView.findViewById(R.id.im_popup_me_forward_textview);

		this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		this.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		this.setOutsideTouchable(true);
		this.setFocusable(true);

		// PopupWindow only dismisses on outside touch or back when a background is set, so an
		// empty BitmapDrawable is supplied.
		this.setBackgroundDrawable(new BitmapDrawable());

		copyButton.setOnClickListener(new OptionsCopyListener(this));
		deleteButton.setOnClickListener(new OptionsDeleteListener(this));
		forwardButton.setOnClickListener(new OptionsForwardListener(this));
	}

}
