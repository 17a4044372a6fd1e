package com.elvalio.itelmobiledialer.util;

/**
 * An emoticon: the text typed in a message and the image shown for it.
 */
public final class EmoticonEntry {

	public final String text;
	public final int resId;

	public EmoticonEntry(final String text, final int resId) {
		this.text = text;
		this.resId = resId;
	}
}
