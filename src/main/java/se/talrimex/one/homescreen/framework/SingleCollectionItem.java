/*
 * Wraps one item as a single adapter position at its offset. The range from the offset up to the
 * offset plus one decides lookups, and binding passes the position relative to the offset.
 */
package se.talrimex.one.homescreen.framework;

import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;

public class SingleCollectionItem<E extends RecyclerViewItem>
        implements CollectionItem<E> {

	private final int low;
	private final int high;
	private final E item;
	private final int offset;

	public SingleCollectionItem(int offset, E item) {
		this.item = item;
		this.offset = offset;
		low = offset;
		// getSize is 1, so high is offset + 1 and only the index equal to the offset is within
		// bound.
		high = low + getSize();
	}

	@Override
	public int getOffset() {
		return offset;
	}

	@Override
	@Nullable
	public E get(int index) {
		// Indexes outside that single position give null.
		if (isWithinBound(index)) {
			return item;
		} else {
			return null;
		}
	}

	@Override
	public boolean isWithinBound(int index) {
		return index >= low && index < high;
	}

	@Override
	public void bind(RecyclerView.ViewHolder holder) {
		int i = holder.getAdapterPosition();
		// A holder at the offset passes position 0.
		item.bind(holder, i - offset);
	}

	@Override
	public int getLayout() {
		return item.getLayout();
	}

	@Override
	public int getSize() {
		return 1;
	}
}
