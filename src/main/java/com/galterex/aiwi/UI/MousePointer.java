/*
 * A fixed 10x10 view that draws a red anti-aliased circle of radius 5 centred at its public X and
 * Y.
 */
package com.galterex.aiwi.UI;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class MousePointer extends View {
	/**
	 * Defaults of 5 centre the circle in the 10x10 box. After changing X or Y, invalidate() is
	 * needed to redraw.
	 */
	public int X = 5;
	public int Y = 5;

	public MousePointer(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MousePointer(Context context) {
		super(context);
	}

	public MousePointer(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Ignores the measure specs and layout params, so the view is always 10x10.
		setMeasuredDimension(10, 10);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Paint mPaint = new Paint();
		mPaint.setColor(Color.RED);
		mPaint.setAntiAlias(true);
		canvas.drawCircle(X, Y, 5, mPaint);
		super.onDraw(canvas);
	}

}
