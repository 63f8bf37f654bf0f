/*
 * Forces this FrameLayout to its full offered width and a height of 80 percent of that width,
 * ignoring the parent's height spec.
 */
package se.talrimex.one.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class SquareLayout extends FrameLayout {

	public SquareLayout(Context context) {
		super(context);
	}

	public SquareLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SquareLayout(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int size = MeasureSpec.getSize(widthMeasureSpec);
		// Example: a width of 500 gives a height of (int)(500 * 0.8) = 400, both passed as
		// EXACTLY.
		super.onMeasure(MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec((int)(size * 0.8), MeasureSpec.EXACTLY));
	}
}
