/*
 * Footer view whose height is set from outside. Measuring uses only that stored height, and
 * drawing puts a circle of 6dp radius at the centre once the height is above zero.
 */
package com.nordetix.forsnapchat.zview.zrclistview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

/**
 * Load-more footer of ZrcListView: a small filled circle shown while load-more is enabled.
 */
public class SimpleFooter extends View {

	private Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private float density;
	private int showHeight = 0;

	public SimpleFooter(Context context) {
		super(context);
		density = context.getResources().getDisplayMetrics().density;
		circlePaint.setColor(Color.GRAY);
	}

	public void setCircleColor(int color) {
		circlePaint.setColor(color);
		invalidate();
	}

	/** Height of the footer while load-more is enabled. */
	int getLoadHeight() {
		// 50dp in pixels, for example 150 at density 3.
		return (int) (50 * density);
	}

	void setShowHeight(int height) {
		// Only a real change triggers a new layout pass.
		if (showHeight != height) {
			showHeight = height;
			requestLayout();
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The parent's height spec is ignored, so the stored height always wins.
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), showHeight);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (getHeight() <= 0) {
			return;
		}
		canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, 6 * density, circlePaint);
	}
}
