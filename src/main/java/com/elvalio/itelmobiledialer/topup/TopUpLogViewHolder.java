package com.elvalio.itelmobiledialer.topup;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * The views of one top-up log row (entry or header, by viewType) and the entry's row id.
 */
final class TopUpLogViewHolder {

    int viewType;
    TextView nameView;
    ImageView typeView;
    TextView numberView;
    TextView textView;
    ImageView contactImageView;
    TextView durationView;
    long id;
}
