/*
 * Analytics event with an action fixed at construction; subclasses fill in the category, label and
 * value that the getters return.
 */
package se.talrimex.one.analytics.gav4.event;

public abstract class Event {
	protected String category;
	protected String label;
	protected int value;
	private final String action;

	public Event(String action) {
		this.action = action;
	}

	public String getCategory() {
		return category;
	}

	public String getAction() {
		return action;
	}

	public String getLabel() {
		return label;
	}

	public int getValue() {
		return value;
	}
}
