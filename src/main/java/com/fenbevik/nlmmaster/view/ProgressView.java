/*
 * Draws a filled bar from the left edge whose width follows a progress percentage, and each setter
 * triggers a redraw.
 */
package com.fenbevik.nlmmaster.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

/**
 * 页面加载进度条
 */
public class ProgressView extends View {

	private final Paint paint = new Paint();
	private int progress;

	public ProgressView(Context context) {
		super(context);
	}

	public void setColor(int color) {
		paint.setColor(color);
		invalidate();
	}

	public void setProgress(int progress) {
		this.progress = progress;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// progress is read as a percent: at 50 on a 400-pixel-wide view the bar spans 0 to 200,
		// and the 100f keeps the division in floating point.
		canvas.drawRect(0, 0, getWidth() * progress / 100f, getHeight(), paint);
	}
}
