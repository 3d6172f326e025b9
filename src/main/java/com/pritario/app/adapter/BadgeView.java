package com.pritario.app.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * A small text badge (a count) drawn over a corner of a target view. The target is moved into a
 * FrameLayout that takes its place, size and position in its parent, and the badge is laid over
 * it there. A new badge for a target that already carries one takes the old badge's place.
 */
public class BadgeView extends TextView {
	public static final int POSITION_TOP_LEFT = 1;
	public static final int POSITION_TOP_RIGHT = 2;
	public static final int POSITION_BOTTOM_LEFT = 3;
	public static final int POSITION_BOTTOM_RIGHT = 4;

	private int badgePosition = POSITION_TOP_RIGHT;
	private int badgeMargin = 0;

	public BadgeView(Context context, View target) {
		super(context);
		setTextColor(Color.WHITE);
		setVisibility(View.GONE);
		ViewGroup parent = (ViewGroup) target.getParent();
		if (parent instanceof BadgeContainer) {
			// Children are the target and its earlier badge, which this badge replaces.
			parent.removeViewAt(1);
			parent.addView(this);
		} else {
			BadgeContainer container = new BadgeContainer(context);
			int index = parent.indexOfChild(target);
			ViewGroup.LayoutParams params = target.getLayoutParams();
			parent.removeView(target);
			parent.addView(container, index, params);
			container.addView(target);
			container.addView(this);
		}
	}

	/** One of the POSITION_ corners of the target. */
	public void setBadgePosition(int position) {
		badgePosition = position;
	}

	/** The badge's distance from the edges of its corner, in dip. */
	public void setBadgeMargin(int margin) {
		badgeMargin = (int) (margin * getResources().getDisplayMetrics().density);
	}

	/** Places the badge in its corner and makes it visible. */
	public void show() {
		int gravity;
		switch (badgePosition) {
		case POSITION_TOP_LEFT:
			gravity = Gravity.TOP | Gravity.LEFT;
			break;
		case POSITION_BOTTOM_LEFT:
			gravity = Gravity.BOTTOM | Gravity.LEFT;
			break;
		case POSITION_BOTTOM_RIGHT:
			gravity = Gravity.BOTTOM | Gravity.RIGHT;
			break;
		default:
			gravity = Gravity.TOP | Gravity.RIGHT;
			break;
		}
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, gravity);
		params.setMargins(badgeMargin, badgeMargin, badgeMargin, badgeMargin);
		setLayoutParams(params);
		setVisibility(View.VISIBLE);
	}

	/** The FrameLayout that holds a target and its badge. */
	private static class BadgeContainer extends FrameLayout {
		BadgeContainer(Context context) {
			super(context);
		}
	}
}
