/*
 * Draws a grey full ring, then a coloured arc running clockwise from the top for the progress,
 * with the percentage centred inside. setProgress clamps the value and schedules a redraw from any
 * thread.
 */
package com.bratenor.zhuiju.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ring that fills clockwise with the progress (0 to 100) and shows it as a percentage.
 */
public class RoundProgressBar extends View {

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * Colour of the progress arc; setCricleProgressColor replaces it and redraws.
	 */
	private int cricleProgressColor = Color.rgb(0xFF, 0x8A, 0x00);
	private int progress;

	public RoundProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public synchronized int getProgress() {
		return progress;
	}

	public synchronized void setProgress(int progress) {
		// Clamped to 0..100, so 150 shows 100% and -5 shows 0%.
		this.progress = Math.max(0, Math.min(100, progress));
		postInvalidate();
	}

	public void setCricleProgressColor(int color) {
		cricleProgressColor = color;
		postInvalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The stroke is a tenth of the width, and the oval is inset by that much; on a 200-pixel
		// view the stroke is 20 wide, centred on an oval from 20 to 180.
		float stroke = getWidth() / 10f;
		RectF oval = new RectF(stroke, stroke, getWidth() - stroke, getHeight() - stroke);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(stroke);
		paint.setColor(Color.LTGRAY);
		canvas.drawArc(oval, 0, 360, false, paint);
		paint.setColor(cricleProgressColor);
		// Starting at -90 degrees puts zero at the top; progress 25 sweeps 90 degrees.
		canvas.drawArc(oval, -90, 360 * progress / 100f, false, paint);
		paint.setStyle(Paint.Style.FILL);
		paint.setStrokeWidth(0);
		paint.setColor(Color.DKGRAY);
		paint.setTextSize(getHeight() / 4f);
		String text = progress + "%";
		// The text is centred horizontally by its measured width, and its baseline sits a third of
		// the text size below the middle, which roughly centres it vertically.
		canvas.drawText(text, (getWidth() - paint.measureText(text)) / 2, getHeight() / 2f + paint.getTextSize() / 3, paint);
	}
}
