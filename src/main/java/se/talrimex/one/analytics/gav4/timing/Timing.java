/*
 * Analytics timing whose constructor fixes name, label and time value; subclasses set the
 * category, which otherwise stays null.
 */
package se.talrimex.one.analytics.gav4.timing;

public abstract class Timing {
	protected String category;
	private final String name;
	private final String label;
	private final long value;

	public Timing(String variable, String label, long time) {
		this.name = variable;
		this.label = label;
		this.value = time;
	}

	public String getCategory() {
		return category;
	}

	public String getName() {
		return name;
	}

	public String getLabel() {
		return label;
	}

	public long getValue() {
		return value;
	}
}
