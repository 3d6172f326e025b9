package com.pritario.app.adapter;

import android.view.View;

/**
 * Told which linked word of a LinkEnabledTextView was tapped.
 */
public interface TextLinkEnabledClickListener {
	void onTextLinkClick(View textView, String clickedString);
}
