/*
 * Pull-to-refresh indicator whose height comes from setShowHeight and whose text follows one of
 * four states. Measuring ignores the parent's height spec. Drawing centres the circle and text
 * horizontally and places them half a refresh height above the bottom edge, but never above the
 * vertical middle. As the header grows past the refresh height, they stay near its lower edge.
 */
package com.nordetix.forsnapchat.zview.zrclistview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.TypedValue;
import android.view.View;

/**
 * Pull-to-refresh header of ZrcListView: a small filled circle and a status text. Its height is
 * set by the list and follows the drag.
 */
public class SimpleHeader extends View {

	/**
	 * In order: dragging below the threshold, past the threshold, refreshing, and showing a result
	 * message.
	 */
	static final int STATE_PULL = 0;
	static final int STATE_RELEASE = 1;
	static final int STATE_REFRESHING = 2;
	static final int STATE_SUCCESS = 3;

	private Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private float density;
	private int showHeight = 0;
	private int state = STATE_PULL;
	private String msg;

	public SimpleHeader(Context context) {
		super(context);
		density = context.getResources().getDisplayMetrics().density;
		circlePaint.setColor(Color.GRAY);
		textPaint.setColor(Color.GRAY);
		// Given in sp, so the text follows the user's font scale.
		textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14,
				context.getResources().getDisplayMetrics()));
	}

	public void setTextColor(int color) {
		textPaint.setColor(color);
		invalidate();
	}

	public void setCircleColor(int color) {
		circlePaint.setColor(color);
		invalidate();
	}

	/** Height at which a released drag starts a refresh, and which the header keeps while refreshing. */
	int getRefreshHeight() {
		return (int) (60 * density);
	}

	void setShowHeight(int height) {
		// Only a real change triggers a new layout pass.
		if (showHeight != height) {
			showHeight = height;
			requestLayout();
		}
	}

	int getShowHeight() {
		return showHeight;
	}

	void setState(int state, String msg) {
		this.state = state;
		this.msg = msg;
		invalidate();
	}

	String getText() {
		switch (state) {
		case STATE_RELEASE:
			return "Release to refresh";
		case STATE_REFRESHING:
			return "Refreshing...";
		case STATE_SUCCESS:
			// A null result message is drawn as nothing.
			return msg == null ? "" : msg;
		default:
			return "Pull to refresh";
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), showHeight);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (getHeight() <= 0) {
			return;
		}
		String text = getText();
		float radius = 4 * density;
		float gap = 8 * density;
		float textWidth = textPaint.measureText(text);
		// The circle, the gap and the text are centred as one row: the left edge is half of the
		// width left over.
		float left = (getWidth() - textWidth - gap - radius * 2) / 2;
		// For example, at density 2 the refresh height is 120: a 200px header puts the row at 140,
		// while an 80px header gives 20, which is clamped to its middle, 40.
		float centerY = getHeight() - getRefreshHeight() / 2f;
		if (centerY < getHeight() / 2f) {
			centerY = getHeight() / 2f;
		}
		canvas.drawCircle(left + radius, centerY, radius, circlePaint);
		Paint.FontMetrics fm = textPaint.getFontMetrics();
		// Moving the baseline by half of ascent plus descent puts the middle of the text on
		// centerY.
		canvas.drawText(text, left + radius * 2 + gap, centerY - (fm.ascent + fm.descent) / 2, textPaint);
	}
}
