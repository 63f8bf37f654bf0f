/*
 * Forces this FrameLayout to its full offered width and a height of two thirds of that width
 * scaled by 0.8, ignoring the parent's height spec.
 */
package se.talrimex.one.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class ThreeTwoLayout extends FrameLayout {

	public ThreeTwoLayout(Context context) {
		super(context);
	}

	public ThreeTwoLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ThreeTwoLayout(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int size = MeasureSpec.getSize(widthMeasureSpec);
		// Example: width 600 gives 600 * 2/3 = 400, then 400 * 0.8 = 320 px, truncated to int.
		super.onMeasure(MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec((int)(size * 2.0 / 3.0 * 0.8), MeasureSpec.EXACTLY));
	}
}
