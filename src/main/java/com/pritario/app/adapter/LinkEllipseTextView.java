package com.pritario.app.adapter;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A TextView whose text has its @user and #tag words made clickable. A tap on one reports the
 * word with its @ or # to the TextLinkClickListener. Taps reach the links only with a
 * LinkMovementMethod on the view.
 */
public class LinkEllipseTextView extends TextView {
	/** An @ or # followed by letters, digits or underscores. */
	private static final Pattern LINK_PATTERN = Pattern.compile("[@#]\\w+");

	private TextLinkClickListener mListener;

	public interface TextLinkClickListener {
		void onTextLinkClick(View textView, String clickedString);
	}

	public LinkEllipseTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnTextLinkClickListener(TextLinkClickListener listener) {
		mListener = listener;
	}

	@Override
	public void setText(CharSequence text, BufferType type) {
		if (text == null) {
			super.setText(text, type);
			return;
		}
		SpannableString linked = new SpannableString(text);
		Matcher matcher = LINK_PATTERN.matcher(text);
		while (matcher.find()) {
			final String word = matcher.group();
			linked.setSpan(new ClickableSpan() {
				@Override
				public void onClick(View widget) {
					mListener.onTextLinkClick(widget, word);
				}
			}, matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		super.setText(linked, BufferType.SPANNABLE);
	}
}
