package name.markus.droesser.tapeatalk;

import android.content.Context;

/** A row of a settings choice list: the label shown and the value stored. */
public class OptionItem
{
	public final String label;
	public final String value;

	public OptionItem(Context context, String label, String value)
	{
		this.label = label;
		this.value = value;
	}

	/**
	 * ArrayAdapter shows toString, so the row text is the label.
	 */
	@Override
	public String toString()
	{
		return label;
	}
}
