package app.prefs;

/** Styleable ids the settings dialogs read. */
public class StyleableIds {
	public static final int[] ALERT_DIALOG = androidx.appcompat.R.styleable.AlertDialog;
}
