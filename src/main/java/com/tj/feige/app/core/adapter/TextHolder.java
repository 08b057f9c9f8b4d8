/*
 * Holds the single text view of a text_record row, stored as the row's tag by
 * TextItemAdapter.getView.
 */
package com.tj.feige.app.core.adapter;

import android.widget.TextView;

class TextHolder {
	TextView label;
}
