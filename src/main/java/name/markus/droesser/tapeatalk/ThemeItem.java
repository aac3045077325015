package name.markus.droesser.tapeatalk;

import android.content.Context;

/** A row of the theme list: the theme's name and its preview drawable. */
public class ThemeItem
{
	public final String label;
	public final int drawableRes;

	public ThemeItem(Context context, String label, int drawableRes)
	{
		this.label = label;
		this.drawableRes = drawableRes;
	}

	/**
	 * ArrayAdapter shows toString, so the row text is the theme name.
	 */
	@Override
	public String toString()
	{
		return label;
	}
}
