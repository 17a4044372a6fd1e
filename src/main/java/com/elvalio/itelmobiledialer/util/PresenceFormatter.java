/*
 * Keeps a fixed table of emoticons and turns each occurrence of their texts into an inline image
 * span. The spans are laid over the original characters, so the returned text keeps its length and
 * its characters, and only its rendering changes.
 */
package com.elvalio.itelmobiledialer.util;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ImageSpan;

import com.elvalio.mobiledialer.speed_call.gsb_call_68260_new.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows message and status texts with their emoticons as inline images.
 */
public final class PresenceFormatter {

	public static final List<EmoticonEntry> emoticonEntries = new ArrayList<EmoticonEntry>();
	public static final int[] emoticonIds = { R.drawable.emo_smile, R.drawable.emo_sad, R.drawable.emo_wink,
			R.drawable.emo_laugh, R.drawable.emo_tongue, R.drawable.emo_surprise };

	static {
		// Texts are paired with emoticonIds by index, so both arrays must keep the same order; an
		// ids array shorter than texts would throw here.
		final String[] texts = { ":)", ":(", ";)", ":D", ":P", ":O" };
		for (int i = 0; i < texts.length; i++) {
			emoticonEntries.add(new EmoticonEntry(texts[i], emoticonIds[i]));
		}
	}

	private PresenceFormatter() {
	}

	/** The text with each emoticon's text replaced by its image; null gives "". */
	public static CharSequence format(final Context context, final String text) {
		if (text == null) {
			return "";
		}
		final SpannableStringBuilder sb = new SpannableStringBuilder(text);
		for (final EmoticonEntry ee : emoticonEntries) {
			// The search resumes after each match, so matches never overlap: ":):)" gets spans at
			// 0 to 2 and 2 to 4.
			int at = text.indexOf(ee.text);
			while (at >= 0) {
				// EXCLUSIVE_EXCLUSIVE keeps text later inserted at either edge out of the image
				// span.
				sb.setSpan(new ImageSpan(context, ee.resId), at, at + ee.text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				at = text.indexOf(ee.text, at + ee.text.length());
			}
		}
		return sb;
	}
}
