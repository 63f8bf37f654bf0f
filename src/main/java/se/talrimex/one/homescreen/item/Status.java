package se.talrimex.one.homescreen.item;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;

import java.util.ArrayList;

import se.talrimex.one.R;
import se.talrimex.one.gson.GCFAccount;
import se.talrimex.one.gson.GCFSettings;
import se.talrimex.one.gson.GOne;
import se.talrimex.one.homescreen.Hub2Adapter;
import se.talrimex.one.homescreen.framework.RecyclerViewItem;
import se.talrimex.one.model.ServiceItem;
import se.talrimex.one.model.structs.DiversionStatus;

public class Status implements RecyclerViewItem {
	private String statusLine1Text = "";
	private String statusLine2Text = "";
	private String statusLine3FirstText = "";
	private String statusLine3SecondText = "";
	private String statusLine4FirstText = "";
	private String statusLine4SecondText = "";
	private String statusLine5FirstText = "";
	private String statusLine5SecondText = "";
	/**
	 * Stays 0, a transparent colour int, when gOne or its user is null.
	 */
	private int statusLine1TextColor;

	public Status(Context c, GOne gOne) {
		if (gOne != null) {
			if (gOne.getUser() != null) {
				@Nullable
				DiversionStatus diversionStatus = gOne.getDiversionStatus(c);
				if (diversionStatus != null) {
					statusLine1Text = diversionStatus.reason;
					statusLine1TextColor = ContextCompat.getColor(c, R.color.telenor_orange);
					statusLine2Text = diversionStatus.endTimeString;
					statusLine3FirstText = c.getString(R.string.status_forwarding_to);
					statusLine3SecondText = diversionStatus.divertTo;
				} else {
					statusLine1Text = c.getString(R.string.status_available);
					statusLine1TextColor = ContextCompat.getColor(c, R.color.emerald);
				}
			}
			// Needs the service enabled and a non-null CLI setting.
			if (gOne.isServiceEnabled(ServiceItem.EXTENDED_CLI) && gOne.getCliSetting() != null) {
				statusLine4FirstText = c.getString(R.string.status_cli);
				statusLine4SecondText = gOne.getCliSetting().toStatusLine(c);
			}
			if (gOne.isServiceEnabled(ServiceItem.CALL_FORWARD)) {
				GCFSettings gcfSettings =
				        gOne.getCallForwardingSettings();
				if (gcfSettings != null) {
					ArrayList<GCFAccount> gcfAccounts = gcfSettings.getAccounts();
					if (gcfAccounts != null) {
						int index;
						StringBuilder sb = new StringBuilder();
						String line;
						for (GCFAccount gcfAccount : gcfAccounts) {
							line = gcfAccount.getStatusLine(c);
							// Accounts with a null status line are skipped. The label is set only
							// if at least one account gives a line.
							if (line != null) {
								statusLine5FirstText = c.getString(R.string.status_forwarding);
								sb.append(line);
								sb.append("\n");
							}
						}
						// Removes the trailing newline, so the lines "A" and "B" become "A\nB".
						// When no line was added, the index is -1 and the result is empty.
						index = sb.lastIndexOf("\n");
						if (index != -1) {
							sb.deleteCharAt(index);
						}
						statusLine5SecondText = sb.toString();
					}
				}
			}
		}
	}

	@Override
	public void bind(RecyclerView.ViewHolder holder, int position) {
		Hub2Adapter.Hub2StatusItemViewHolder hub2Item =
		        (Hub2Adapter.Hub2StatusItemViewHolder) holder;
		hub2Item.statusView.setBackgroundColor(statusLine1TextColor);
		hub2Item.statusLine1TextView.setText(statusLine1Text);
		hub2Item.statusLine1TextView.setTextColor(statusLine1TextColor);
		hub2Item.statusLine2TextView.setText(statusLine2Text);
		hub2Item.statusLine3FirstTextView.setText(statusLine3FirstText);
		hub2Item.statusLine3SecondTextView.setText(statusLine3SecondText);
		hub2Item.statusLine4FirstTextView.setText(statusLine4FirstText);
		hub2Item.statusLine4SecondTextView.setText(statusLine4SecondText);
		hub2Item.statusLine5FirstTextView.setText(statusLine5FirstText);
		hub2Item.statusLine5SecondTextView.setText(statusLine5SecondText);
	}

	@Override
	public int getLayout() {
		return R.layout.hub_2_status_item;
	}
}
