package com.elvalio.itelmobiledialer.customview;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.elvalio.mobiledialer.speed_call.gsb_call_68260_new.R;

/**
 * A drawer whose content opens and closes when its handle is tapped. The handle and the content are
 * children named by the app:handle and app:content attributes; their order and the layout's
 * orientation set the side the content comes out on. It starts closed.
 */
public class MultiDirectionSlidingDrawer extends LinearLayout implements View.OnClickListener {
	private final int handleId;
	private final int contentId;
	private View content;
	private com.elvalio.itelmobiledialer.customview.OnDrawerOpenListener openListener;
	private com.elvalio.itelmobiledialer.customview.OnDrawerCloseListener closeListener;

	public MultiDirectionSlidingDrawer(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MultiDirectionSlidingDrawer);
		handleId = a.getResourceId(R.styleable.MultiDirectionSlidingDrawer_handle, 0);
		contentId = a.getResourceId(R.styleable.MultiDirectionSlidingDrawer_content, 0);
		a.recycle();
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		findViewById(handleId).setOnClickListener(this);
		content = findViewById(contentId);
		content.setVisibility(GONE);
	}

	@Override
	public void onClick(final View handle) {
		if (content.getVisibility() == VISIBLE) {
			content.setVisibility(GONE);
			if (closeListener != null) {
				closeListener.onDrawerClosed();
			}
		} else {
			content.setVisibility(VISIBLE);
			if (openListener != null) {
				openListener.onDrawerOpened();
			}
		}
	}

	public void setOnDrawerOpenListener(final com.elvalio.itelmobiledialer.customview.OnDrawerOpenListener listener) {
		openListener = listener;
	}

	public void setOnDrawerCloseListener(final com.elvalio.itelmobiledialer.customview.OnDrawerCloseListener listener) {
		closeListener = listener;
	}

	/** The drawer's own name for its open listener. */
	public interface OnDrawerOpenListener extends com.elvalio.itelmobiledialer.customview.OnDrawerOpenListener {
	}

	/** The drawer's own name for its close listener. */
	public interface OnDrawerCloseListener extends com.elvalio.itelmobiledialer.customview.OnDrawerCloseListener {
	}
}
