package name.markus.droesser.tapeatalk;

import android.util.Log;

/** Writes the app's log lines to Android's log. */
public class LogWriter {
	/**
	 * Every line goes out at debug level under the caller's tag.
	 */
	public static void log(String tag, String message) {
		Log.d(tag, message);
	}
}
