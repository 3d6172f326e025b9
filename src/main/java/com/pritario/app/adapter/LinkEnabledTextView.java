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
 * A TextView in which chosen words are links. getPattern names the words before the text is
 * set; each later setText makes every occurrence of them clickable, and a tap on one reports
 * the word to the TextLinkEnabledClickListener. Taps reach the links only with a
 * LinkMovementMethod on the view.
 */
public class LinkEnabledTextView extends TextView {
	private TextLinkEnabledClickListener mListener;
	private Pattern mPattern;

	public LinkEnabledTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** Names the words that become links in the text set next; none leaves the text plain. */
	public void getPattern(String... words) {
		if (words.length == 0) {
			mPattern = null;
			return;
		}
		StringBuilder regex = new StringBuilder();
		for (String word : words) {
			if (regex.length() > 0) {
				regex.append('|');
			}
			regex.append(Pattern.quote(word));
		}
		mPattern = Pattern.compile(regex.toString());
	}

	public void setOnTextLinkClickListener(TextLinkEnabledClickListener listener) {
		mListener = listener;
	}

	@Override
	public void setText(CharSequence text, BufferType type) {
		if (mPattern == null || text == null) {
			super.setText(text, type);
			return;
		}
		SpannableString linked = new SpannableString(text);
		Matcher matcher = mPattern.matcher(text);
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
