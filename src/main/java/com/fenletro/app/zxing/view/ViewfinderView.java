/*
 * Draws the scanning overlay whenever the view is invalidated, which is what drawViewfinder
 * triggers. The geometry is recomputed from the current view size on every draw, so the only state
 * kept between draws is the reused Paint.
 */
package com.fenletro.app.zxing.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 取景框: darkens the preview around a centred square frame and draws the frame's border and a
 * scan line across its middle.
 */
public final class ViewfinderView extends View {
	private static final int MASK_COLOR = 0x60000000;
	private static final int FRAME_COLOR = Color.WHITE;
	private static final int LASER_COLOR = Color.GREEN;

	private final Paint paint = new Paint();

	public ViewfinderView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void drawViewfinder() {
		invalidate();
	}

	@Override
	public void onDraw(Canvas canvas) {
		int width = getWidth();
		int height = getHeight();
		// The frame is three quarters of the shorter side, centred; for a 1080 by 1920 view, size
		// is 810, left 135, top 555, right 945 and bottom 1365.
		int size = Math.min(width, height) * 3 / 4;
		int left = (width - size) / 2;
		int top = (height - size) / 2;
		int right = left + size;
		int bottom = top + size;

		paint.setStyle(Paint.Style.FILL);
		paint.setColor(MASK_COLOR);
		// The four strips cover everything outside the frame without overlapping, so the
		// translucent mask has one even shade.
		canvas.drawRect(0, 0, width, top, paint);
		canvas.drawRect(0, top, left, bottom, paint);
		canvas.drawRect(right, top, width, bottom, paint);
		canvas.drawRect(0, bottom, width, height, paint);

		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(4);
		paint.setColor(FRAME_COLOR);
		canvas.drawRect(left, top, right, bottom, paint);

		paint.setColor(LASER_COLOR);
		int middle = (top + bottom) / 2;
		canvas.drawLine(left + 8, middle, right - 8, middle, paint);
	}
}
