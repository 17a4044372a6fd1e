package com.elvalio.itelmobiledialer.util;

import android.content.Context;

import com.elvalio.mobiledialer.speed_call.gsb_call_68260_new.R;

/**
 * Small helpers of the chat screens.
 */
public final class BaseUtil {

	private BaseUtil() {
	}

	/** The parts joined by the separator: join(";", {"111", "222"}) is "111;222". */
	public static String join(final String separator, final String[] parts) {
		final StringBuilder sb = new StringBuilder();
		for (int i = 0; i < parts.length; i++) {
			if (i > 0) {
				sb.append(separator);
			}
			sb.append(parts[i]);
		}
		return sb.toString();
	}

	/** The longest message the service carries. */
	public static int getMaxLength(final Context context) {
		return context.getResources().getInteger(R.integer.ims_max_message_length);
	}
}
