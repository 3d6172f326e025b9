package com.pritario.app.adapter;

import android.text.TextPaint;
import android.text.style.ClickableSpan;

/**
 * A clickable span drawn in the link colour, underlined or not; the caller gives onClick.
 */
public abstract class MySpannable extends ClickableSpan {
	private final boolean isUnderline;

	public MySpannable(boolean isUnderline) {
		this.isUnderline = isUnderline;
	}

	@Override
	public void updateDrawState(TextPaint ds) {
		ds.setUnderlineText(isUnderline);
		ds.setColor(0xFF33A6D6);
	}
}
