/*
 * Contract for a list entry spanning positions from an offset, resolving and binding holders by
 * position.
 */
package se.talrimex.one.homescreen.framework;

import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;

public interface CollectionItem<T> {
	int getOffset();
	int getSize();
	@Nullable
	T get(int index);
	boolean isWithinBound(int index);

	void bind(RecyclerView.ViewHolder holder);
	int getLayout();
}
