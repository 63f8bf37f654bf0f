/*
 * Gson model of a saved preset diversion with start and end times, texts, duration, reason and
 * destination. Through the DiversionSetting interface it also renders itself as a list row. Only
 * id and label are public; the other fields can be read only through toString.
 */
package se.talrimex.one.gson;

import android.content.Context;
import android.view.View;

import com.google.gson.annotations.SerializedName;

import se.talrimex.one.R;
import se.talrimex.one.profile.settings.DiversionSetting;
import se.talrimex.one.views.DiversionViewCreator;

/**	Gson wrapper for a preset diversion */
public class GPresetDiversion implements DiversionSetting
{
	@SerializedName("id")
	public String id = null;
	
	@SerializedName("start")
	private String startTime = null;
	@SerializedName("end")
	private String endTime = null;
	@SerializedName("active")
	private boolean isActive = false;
	@SerializedName("message")
	private String message = null;
	@SerializedName("text")
	private String text = null;
	
	@SerializedName("label")
	public String label = null;
	@SerializedName("duration")
	private String duration	= null;
	
	@SerializedName("reason")
	private GReason reason = null;
	@SerializedName("destination")
	private GDestination destination = null;
	
	@Override
	public String toString() {
		return "GPresetDiversion [id=" + id + ", startTime=" + startTime
				+ ", endTime=" + endTime + ", isActive=" + isActive
				+ ", message=" + message + ", text=" + text + ", label="
				+ label + ", duration=" + duration + ", reason=" + reason
				+ ", destination=" + destination + "]";
	}

	@Override
	public View toView(Context c, View.OnClickListener createEntryOnClickListener,
			View.OnClickListener deleteEntryOnClickListener) {
		
		// The row is built from the label alone; the other fields do not affect how it looks.
		View entry = DiversionViewCreator.createQuickDiversionView(c, label);
		
		// The row and its delete button both carry this object as their tag, so the shared
		// listeners can find out which preset was clicked through getTag. The layout must contain
		// R.id.DeleteButton, or setTag throws NullPointerException.
		View deleteButton = entry.findViewById(R.id.DeleteButton);
		deleteButton.setTag( this );
		deleteButton.setOnClickListener(deleteEntryOnClickListener);
		
		entry.setTag(this);
		entry.setOnClickListener(createEntryOnClickListener);		
		
		return entry;
	}



}
