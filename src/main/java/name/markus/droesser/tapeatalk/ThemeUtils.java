/*
 * Maps a stored theme index from 0 to 7 to three matching resources: the activity style, the
 * dialog style and the list selector drawable. All three methods switch over the same constants,
 * and any index outside 0 to 7 falls back to the bluegray_light entry.
 */
package name.markus.droesser.tapeatalk;

/** Helping functions when setting themes. */
public class ThemeUtils {
	/**
	 * These constants are the theme choices shared by all three switches. A new one needs a case
	 * in each switch, or it silently gets the bluegray_light resources.
	 */
	final public static int bluegray_light = 0;
	final public static int bluegray_dark = 1;
	final public static int green_light = 2;
	final public static int lilac_dark = 3;
	final public static int pink_light = 4;
	final public static int red_light = 5;
	final public static int orange_dark = 6;
	final public static int holoblue_dark = 7;

	/**
	 * For example, getThemeResource(3) returns R.style.lilac_dark, while -1 or 8 hit the default.
	 */
	public static int getThemeResource(int theme) {
		switch (theme) {
		case bluegray_light:
			return R.style.bluegray_light;
		case bluegray_dark:
			return R.style.bluegray_dark;
		case green_light:
			return R.style.green_light;
		case lilac_dark:
			return R.style.lilac_dark;
		case pink_light:
			return R.style.pink_light;
		case red_light:
			return R.style.red_light;
		case orange_dark:
			return R.style.orange_dark;
		case holoblue_dark:
			return R.style.holoblue_dark;
		default:
			return R.style.bluegray_light;
		}
	}
	
	/**
	 * Returns the dialog variant of the same theme. For example, orange_dark (6) gives
	 * R.style.orange_dark_dialog.
	 */
	public static int getThemeDialogResource(int theme) {
		switch (theme) {
		case bluegray_light:
			return R.style.bluegray_light_dialog;
		case bluegray_dark:
			return R.style.bluegray_dark_dialog;
		case green_light:
			return R.style.green_light_dialog;
		case lilac_dark:
			return R.style.lilac_dark_dialog;
		case pink_light:
			return R.style.pink_light_dialog;
		case red_light:
			return R.style.red_light_dialog;
		case orange_dark:
			return R.style.orange_dark_dialog;
		case holoblue_dark:
			return R.style.holoblue_dark_dialog;
		default:
			return R.style.bluegray_light_dialog;
		}
	}

	/**
	 * Returns a drawable id rather than a style, for example
	 * R.drawable.listview_selector_pink_light for pink_light (4).
	 */
	public static int getThemeSelectorResource(int theme) {
		switch (theme) {
		case bluegray_light:
			return R.drawable.listview_selector_bluegray_light;
		case bluegray_dark:
			return R.drawable.listview_selector_bluegray_dark;
		case green_light:
			return R.drawable.listview_selector_green_light;
		case lilac_dark:
			return R.drawable.listview_selector_lilac_dark;
		case pink_light:
			return R.drawable.listview_selector_pink_light;
		case red_light:
			return R.drawable.listview_selector_red_light;
		case orange_dark:
			return R.drawable.listview_selector_orange_dark;
		case holoblue_dark:
			return R.drawable.listview_selector_holoblue_dark;
		default:
			return R.drawable.listview_selector_bluegray_light;
		}
	}

}
