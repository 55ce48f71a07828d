/*
 * Draws one dot per page of a linked ViewFlow: the current page's dot is filled white and the
 * others are outlined. ViewFlow sets the current index through onSwitched.
 */
package com.renlelio.pub.view.viewflow;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 类描述: 轮播的页码圆点，每页一个，当前页实心
 */
public class CircleFlowIndicator extends View {
	private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private ViewFlow viewFlow;
	private int current;

	public CircleFlowIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		fillPaint.setColor(Color.WHITE);
		strokePaint.setColor(Color.WHITE);
		strokePaint.setStyle(Paint.Style.STROKE);
		strokePaint.setStrokeWidth(2);
	}

	public void setViewFlow(ViewFlow viewFlow) {
		this.viewFlow = viewFlow;
		invalidate();
	}

	public void onSwitched(int position) {
		current = position;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (viewFlow == null) {
			return;
		}
		int count = viewFlow.getViewsCount();
		// Sizes follow the view height: each dot has radius height/4 and dot centres are one
		// height apart. At height 20, width 100 and 3 pages, radius is 5, step is 20 and left is
		// 30, giving centres at 30, 50 and 70.
		float radius = getHeight() / 4f;
		float step = radius * 4;
		float left = (getWidth() - step * (count - 1)) / 2f;
		for (int i = 0; i < count; i++) {
			canvas.drawCircle(left + i * step, getHeight() / 2f, radius, i == current ? fillPaint : strokePaint);
		}
	}
}
