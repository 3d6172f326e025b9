package com.pritario.app.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * An indeterminate spinner: while spinning it draws an arc that turns around the centre of the
 * view. It is placed from layouts and draws nothing while stopped.
 */
public class ProgressWheel extends View {
	/** The length of the arc, in degrees. */
	private static final int BAR_LENGTH = 90;
	/** How far the arc turns on each frame, in degrees. */
	private static final int SPIN_SPEED = 10;

	private final Paint barPaint = new Paint();
	private final RectF circleBounds = new RectF();
	private boolean isSpinning = false;
	private int progress = 0;

	public ProgressWheel(Context context, AttributeSet attrs) {
		super(context, attrs);
		barPaint.setColor(0xFF33A6D6);
		barPaint.setAntiAlias(true);
		barPaint.setStyle(Paint.Style.STROKE);
		barPaint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// A square centred in the padded area, inset by half the stroke so the arc is not clipped.
		float width = w - getPaddingLeft() - getPaddingRight();
		float height = h - getPaddingTop() - getPaddingBottom();
		float size = Math.min(width, height) - barPaint.getStrokeWidth();
		float left = getPaddingLeft() + (width - size) / 2;
		float top = getPaddingTop() + (height - size) / 2;
		circleBounds.set(left, top, left + size, top + size);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (isSpinning) {
			canvas.drawArc(circleBounds, progress - 90, BAR_LENGTH, false, barPaint);
			progress = (progress + SPIN_SPEED) % 360;
			invalidate();
		}
	}

	/** Starts turning the arc. */
	public void spin() {
		isSpinning = true;
		invalidate();
	}

	/** Stops turning and clears the arc. */
	public void stopSpinning() {
		isSpinning = false;
		progress = 0;
		invalidate();
	}
}
