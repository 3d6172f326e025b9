package com.pritario.app.adapter;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AutoCompleteTextView;

/**
 * An AutoCompleteTextView whose suggestions (rows of HashMaps) the callers fetch and show
 * themselves: typing filters nothing and opens no dropdown here, and picking a row leaves the
 * text to the caller's item click listener.
 */
public class CustomAutoCompleteTextView extends AutoCompleteTextView {

	public CustomAutoCompleteTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void performFiltering(CharSequence text, int keyCode) {
		// The callers set a fresh adapter for what was typed and call showDropDown.
	}

	@Override
	protected void replaceText(CharSequence text) {
		// The picked row is a HashMap; the caller's OnItemClickListener writes the text.
	}
}
