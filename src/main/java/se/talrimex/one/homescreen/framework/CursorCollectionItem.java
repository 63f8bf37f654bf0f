/*
 * Wraps a cursor-backed item as a block of adapter positions from the offset up to the offset plus
 * the item's row count, and turns each adapter position into a row index before binding.
 */
package se.talrimex.one.homescreen.framework;

import android.support.v7.widget.RecyclerView;

public class CursorCollectionItem<T extends CursorItem> implements CollectionItem<T> {
	private final int low;
	private final int high;
	private final T item;
	private final int offset;

	public CursorCollectionItem(int offset, T t) {
		this.item = t;
		this.offset = offset;
		low = offset;
		high = low + getSize();
	}

	@Override
	public int getSize() {
		return item.getSize();
	}

	@Override
	public int getOffset() {
		return offset;
	}

	@Override
	public T get(int index) {
		// Returns the wrapped item for any index, without a bound check.
		return item;
	}

	@Override
	public boolean isWithinBound(int index) {
		return index >= low && index < high;
	}

	@Override
	public void bind(RecyclerView.ViewHolder holder) {
		int i = holder.getAdapterPosition();
		// Example: with offset 3, adapter position 5 binds row 2.
		item.bind(holder, i - offset);
	}

	@Override
	public int getLayout() {
		return item.getLayout();
	}
}
