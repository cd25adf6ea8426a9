/*
 * Clips the drawn image to a circle or a rounded rectangle. The constructor reads type and
 * borderRadius once. onMeasure makes a circle view square, and onDraw rebuilds the clip path on
 * every draw before ImageView draws normally.
 */
package com.zenvitia.storageservice.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ImageView;

import com.zenvitia.storageservice.R;

/**
 * An ImageView drawn as a circle (type "circle", the default) or with rounded corners (type
 * "round", radius borderRadius, 10dp by default). attrs.xml: type is an enum circle=0, round=1.
 */
public class RoundImageView extends ImageView {

	public static final int TYPE_CIRCLE = 0;
	public static final int TYPE_ROUND = 1;

	private int type;
	private int borderRadius;
	/**
	 * path and rect are reused on every onDraw, so drawing allocates nothing.
	 */
	private final Path path = new Path();
	private final RectF rect = new RectF();

	public RoundImageView(Context context) {
		this(context, null);
	}

	public RoundImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RoundImageView);
		// The 10dp default is converted with the display density, for example to 30 px at density
		// 3.
		borderRadius = a.getDimensionPixelSize(R.styleable.RoundImageView_borderRadius,
				(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10,
						getResources().getDisplayMetrics()));
		type = a.getInt(R.styleable.RoundImageView_type, TYPE_CIRCLE);
		a.recycle();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (type == TYPE_CIRCLE) {
			int size = Math.min(getMeasuredWidth(), getMeasuredHeight());
			// A view measured 200×120 becomes 120×120, so the circle fills it.
			setMeasuredDimension(size, size);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		path.reset();
		// Any type value other than 0 draws the rounded rectangle.
		if (type == TYPE_CIRCLE) {
			float r = Math.min(getWidth(), getHeight()) / 2f;
			path.addCircle(getWidth() / 2f, getHeight() / 2f, r, Path.Direction.CW);
		} else {
			rect.set(0, 0, getWidth(), getHeight());
			path.addRoundRect(rect, borderRadius, borderRadius, Path.Direction.CW);
		}
		// Saving and restoring keeps the clip limited to this view's own drawing.
		int save = canvas.save();
		canvas.clipPath(path);
		super.onDraw(canvas);
		canvas.restoreToCount(save);
	}
}
