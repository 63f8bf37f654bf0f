/*
 * Sets this ListView's height to fit every row, estimated from the first child's height, so the
 * list itself does not need to scroll; the height is recomputed during drawing whenever the item
 * count changes.
 */
package se.talrimex.one.views;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import se.talrimex.one.R;

public class WrappedListView extends ListView {

	private int oldCount = 0;
	private ViewGroup.LayoutParams params;

	public WrappedListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Resizing only on a count change keeps setLayoutParams from requesting a new layout on
		// every draw.
		if (getCount() != oldCount) {
			View first = getChildAt(0);
			// an emptied list has no first child to measure
			int childHeight = first == null ? 0 : first.getHeight() + 1;
			oldCount = getCount();
			this.params = getLayoutParams();
			// Example: 5 items with a 99 px first child give 5 * 100 px plus the sixteen_dp
			// offset; every row is assumed as tall as the first.
			this.params.height = getCount() * childHeight + getResources().getDimensionPixelOffset(R.dimen.sixteen_dp);
			setLayoutParams(this.params);
		}
		super.onDraw(canvas);
	}
}
