/*
 * Shows call log rows from a cursor as list entries, one per row. The constructor resolves the
 * column indexes once. bind moves the cursor to a row, packs its five string columns into a
 * HistoryItemDataBundle and hands that to HistoryPresenter, which computes title, colour, icon
 * visibility and timestamp for the call history view holder. getHistoryItemDataBundle reads the
 * same columns for a row without binding. Both depend on the column indexes found at construction.
 */
package se.talrimex.one.homescreen.item;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import se.talrimex.one.R;
import se.talrimex.one.db.calllog.CallLogTable;
import se.talrimex.one.homescreen.Hub2Adapter;
import se.talrimex.one.homescreen.framework.CursorItem;
import se.talrimex.one.utils.NumberLookup;

public class History implements CursorItem {
	/**
	 * The order here fixes the meaning of columnIndexes: 0 name, 1 number, 2 type, 3 time, 4
	 * remote id.
	 */
	private final String[] columnNames = new String[]{
	        CallLogTable.CallLogCol.NAME.getName(),
	        CallLogTable.CallLogCol.ANR.getName(),
	        CallLogTable.CallLogCol.TYPE.getName(),
	        CallLogTable.CallLogCol.TIME.getName(),
	        CallLogTable.CallLogCol.REMOTE_ID.getName(),
	};

	private final Cursor cursor;
	/**
	 * Filled by findColumns in columnNames order; left null when the cursor is null.
	 */
	private int[] columnIndexes;

	public History(Cursor cursor) {
		this.cursor = cursor;
		findColumns(cursor, columnNames);
	}

	@Override
	public void bind(RecyclerView.ViewHolder holder, int position) {
		Context context = holder.itemView.getContext();
		// The position is row-relative because the wrapping collection item subtracts its offset
		// first.
		cursor.moveToPosition(position);

		String name = cursor.getString(columnIndexes[0]);
		String number = cursor.getString(columnIndexes[1]);
		String callType = cursor.getString(columnIndexes[2]);
		String timeMillis = cursor.getString(columnIndexes[3]);
		String userId = cursor.getString(columnIndexes[4]);

		HistoryPresenter historyPresenter = new HistoryPresenter(context,
		        new HistoryItemDataBundle(userId, name, number, callType, timeMillis));

		// The holder must be the call history view holder, or this cast throws ClassCastException.
		Hub2Adapter.Hub2CallHistoryItemViewHolder hub2CallHistoryItemViewHolder =
		        (Hub2Adapter.Hub2CallHistoryItemViewHolder) holder;

		hub2CallHistoryItemViewHolder.callHistoryTitleTextView.setText(historyPresenter.getDisplayTitle());
		hub2CallHistoryItemViewHolder.callHistoryTitleTextView.setTextColor(historyPresenter.getDisplayTitleColor());
		hub2CallHistoryItemViewHolder.callHistoryOutgoingImageView.setVisibility(
				historyPresenter.getOutgoingImageViewVisibility());
		hub2CallHistoryItemViewHolder.callHistoryTimetampTextView.setText(historyPresenter.getTimestamp());
		hub2CallHistoryItemViewHolder.callHistoryRightArrowImageButton.setVisibility(
				historyPresenter.getRightArrowImageButtonVisibility());
	}

	/**
	 * Works out all display values once in the constructor, so the getters only return stored
	 * fields.
	 */
	public static class HistoryPresenter {
		private final HistoryItemDataBundle historyItemDataBundle;
		private final int titleTextColor;
		private final int outgoingImageViewVisibility;
		private final String timestamp;
		private final int rightArrowImageButtonVisibility;
		private NumberLookup.NLItem numberLookupItem;

		public HistoryPresenter(Context context, HistoryItemDataBundle historyItemDataBundle) {
			this.historyItemDataBundle = historyItemDataBundle;

			// Looks the number up only when the row has no user id, so numberLookupItem stays null
			// for rows that have one.
			if (!userIdExists(historyItemDataBundle.getUserId())) {
				numberLookupItem = NumberLookup.lookup(context, historyItemDataBundle.getNumber());
			}

			// OUTGOING shows the outgoing icon, MISSED turns the title orange, and any other type
			// gets the default gray title with the icon hidden.
			switch (historyItemDataBundle.getCallType()) {
				case "OUTGOING":
					titleTextColor = ContextCompat.getColor(context, R.color.telenor_dark_gray);
					outgoingImageViewVisibility = View.VISIBLE;
					break;
				case "MISSED":
					titleTextColor = ContextCompat.getColor(context, R.color.telenor_orange);
					outgoingImageViewVisibility = View.INVISIBLE;
					break;
				default:
					titleTextColor = ContextCompat.getColor(context, R.color.telenor_dark_gray);
					outgoingImageViewVisibility = View.INVISIBLE;
			}

			timestamp = buildTimestampString(historyItemDataBundle.getTimeMillis());

			// The arrow shows when the row has a user id or when the number lookup returned a
			// Found result.
			if (userIdExists(historyItemDataBundle.getUserId()) || numberLookupItem instanceof NumberLookup.Found) {
				rightArrowImageButtonVisibility = View.VISIBLE;
			} else {
				rightArrowImageButtonVisibility = View.INVISIBLE;
			}
		}

		private boolean userIdExists(String userId) {
			return userId != null && userId.length() > 0;
		}

		/**
		 * A stored value of -1 becomes "-"; otherwise the millis are formatted as date and time in
		 * the default time zone. Text that is not a number throws NumberFormatException.
		 */
		private String buildTimestampString(String timeMillis) {
			long timeMillisLong =
			        Long.valueOf(timeMillis);
			if (timeMillisLong == -1) {
				return "-";
			}
			Date date = new Date(timeMillisLong);
			DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd | HH:mm");
			String timeStamp = dateFormat.format(date);
			return timeStamp;
		}

		public String getDisplayTitle() {
			// A null lookup means the row has a user id, so the stored name is shown.
			if (numberLookupItem == null) {
				return historyItemDataBundle.getName();
			} else {
				return numberLookupItem.getDisplayName();
			}
		}

		public int getDisplayTitleColor() {
			return titleTextColor;
		}

		public int getOutgoingImageViewVisibility() {
			return outgoingImageViewVisibility;
		}

		public String getTimestamp() {
			return timestamp;
		}

		public int getRightArrowImageButtonVisibility() {
			return rightArrowImageButtonVisibility;
		}
	}

	@Override
	public int getSize() {
		// One list position per cursor row.
		return cursor.getCount();
	}

	@Override
	public int getLayout() {
		return R.layout.hub_2_call_history_item;
	}

	/**
	 * Holds the raw string values of one call log row.
	 */
	public static class HistoryItemDataBundle {
		final String name;
		final String number;
		final String callType;
		final String timeMillis;
		final String userId;

		public HistoryItemDataBundle(String userId, String name, String number, String callType, String timeMillis) {
			this.userId = userId;
			this.name = name;
			this.number = number;
			this.callType = callType;
			this.timeMillis = timeMillis;
		}

		public String getName() {
			return name;
		}

		public String getNumber() {
			return number;
		}

		public String getCallType() {
			return callType;
		}

		public String getTimeMillis() {
			return timeMillis;
		}

		public String getUserId() {
			return userId;
		}
	}

	/**
	 * Moves the shared cursor, so it changes the position that the next bind starts from.
	 */
	public HistoryItemDataBundle getHistoryItemDataBundle(int position) {
		cursor.moveToPosition(position);

		String name = cursor.getString(columnIndexes[0]);
		String number = cursor.getString(columnIndexes[1]);
		String callType = cursor.getString(columnIndexes[2]);
		String timeMillis = cursor.getString(columnIndexes[3]);
		String userId = cursor.getString(columnIndexes[4]);

		return new HistoryItemDataBundle(userId, name, number, callType, timeMillis);
	}

	private void findColumns(Cursor cursor, String[] columnNames) {
		if (cursor != null) {
			int length = columnNames.length;
			if (columnIndexes == null || columnIndexes.length != length) {
				columnIndexes = new int[length];
			}
			for (int i = 0; i < length; i++) {
				// Throws IllegalArgumentException if the cursor lacks any of the named columns.
				columnIndexes[i] = cursor.getColumnIndexOrThrow(columnNames[i]);
			}
		} else {
			columnIndexes = null;
		}
	}

}
