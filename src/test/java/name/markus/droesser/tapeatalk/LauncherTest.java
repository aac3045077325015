package name.markus.droesser.tapeatalk;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import com.google.android.material.snackbar.Snackbar;
import java.io.File;
import java.io.RandomAccessFile;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

import name.markus.droesser.tapeatalk.ui.RecordWidgetProvider2x2;

/**
 * Robolectric tests of the Launcher list, its record buttons, the record widget and the rate
 * snackbar.
 */
@RunWith(RobolectricTestRunner.class)
public class LauncherTest {

	/** Writes a 16-bit mono WAV of the given length into the recordings folder. */
	static File writeWav(String name, int rate, int seconds) throws Exception {
		// Writes into the folder the service reports, so the Launcher lists the file.
		File dir = new File(RemoteRecordService.getRecordingDirectory(RuntimeEnvironment.getApplication()));
		dir.mkdirs();
		File file = new File(dir, name);
		try (RandomAccessFile wav = new RandomAccessFile(file, "rw")) {
			// For example, 16000 Hz for 75 s is 16000 × 2 × 75 = 2400000 bytes. The int product
			// must stay below 2^31.
			int data = rate * 2 * seconds;
			wav.writeBytes("RIFF");
			// RandomAccessFile writes big-endian, and reverseBytes gives the little-endian fields
			// WAV needs.
			wav.writeInt(Integer.reverseBytes(data + 36));
			wav.writeBytes("WAVEfmt ");
			wav.writeInt(Integer.reverseBytes(16));
			wav.writeShort(Short.reverseBytes((short) 1));
			wav.writeShort(Short.reverseBytes((short) 1));
			wav.writeInt(Integer.reverseBytes(rate));
			wav.writeInt(Integer.reverseBytes(rate * 2));
			wav.writeShort(Short.reverseBytes((short) 2));
			wav.writeShort(Short.reverseBytes((short) 16));
			wav.writeBytes("data");
			wav.writeInt(Integer.reverseBytes(data));
			// Pads the samples with zeros, giving silence of the stated length.
			wav.setLength(44 + data);
		}
		return file;
	}

	static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void listShowsEachRecordingWithItsInfo() throws Exception {
		File one = writeWav("one.wav", 16000, 75);
		File two = writeWav("two.wav", 8000, 3);
		Launcher launcher = Robolectric.buildActivity(Launcher.class).setup().get();
		ListView list = launcher.findViewById(R.id.recordings);
		assertEquals(2, list.getAdapter().getCount());
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("one.wav", text(row, R.id.label));
		// 75 s shows as 1:15 and 3 s as 0:03: minutes are unpadded and seconds have two digits.
		assertEquals("1:15", text(row, R.id.length));
		assertTrue(text(row, R.id.quality).contains("16000"));
		// Date and size come from buildRecordInfo, so they are checked against it rather than
		// against fixed text.
		assertEquals(Launcher.buildRecordInfo(launcher, one.getPath()).getDate(), text(row, R.id.date));
		assertEquals(Launcher.buildRecordInfo(launcher, one.getPath()).getSize(), text(row, R.id.size));
		row = list.getAdapter().getView(1, null, list);
		assertEquals("two.wav", text(row, R.id.label));
		assertEquals("0:03", text(row, R.id.length));
		assertTrue(text(row, R.id.quality).contains("8000"));
		assertEquals(Launcher.buildRecordInfo(launcher, two.getPath()).getSize(), text(row, R.id.size));
	}

	static void assertOperation(String operation) {
		// Takes the next started service off the queue, so successive calls check the starts in
		// order.
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(RemoteRecordService.class.getName(), started.getComponent().getClassName());
		assertEquals(operation, started.getStringExtra("org.example.tapeatalk.operation"));
	}

	@Test
	public void buttonsStartTheRecordService() {
		Launcher launcher = Robolectric.buildActivity(Launcher.class).setup().get();
		Application app = RuntimeEnvironment.getApplication();
		// without RECORD_AUDIO, record asks for it first
		launcher.findViewById(R.id.recordbutton).performClick();
		assertNull(shadowOf(app).getNextStartedService());
		assertEquals(Manifest.permission.RECORD_AUDIO, shadowOf(launcher).getLastRequestedPermission().requestedPermissions[0]);
		shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
		// Robolectric delivers no result for the request, so the test passes the result in itself.
		launcher.onRequestPermissionsResult(1, new String[] { Manifest.permission.RECORD_AUDIO }, new int[] { PackageManager.PERMISSION_GRANTED });
		assertOperation("recordstart");
		launcher.findViewById(R.id.pausebutton).performClick();
		assertOperation("recordpause");
		launcher.findViewById(R.id.stopbutton).performClick();
		assertOperation("recordstop");
	}

	@Test
	public void uploadedFileIsMarkedSynced() throws Exception {
		writeWav("a.wav", 8000, 1);
		writeWav("b.wav", 8000, 1);
		Launcher launcher = Robolectric.buildActivity(Launcher.class).setup().get();
		// The broadcast names b.wav only. After the looper runs, b has status 1 and a does not.
		launcher.sendBroadcast(new Intent("tapeatalk.servicecomm").setPackage(launcher.getPackageName()).putExtra("filename", "b.wav"));
		shadowOf(Looper.getMainLooper()).idle();
		assertNotEquals(1, launcher.adapter.getItem(0).getStatus());
		assertEquals(1, launcher.adapter.getItem(1).getStatus());
	}

	@Test
	public void widgetRecordsAndOpensTheLauncher() {
		Application app = RuntimeEnvironment.getApplication();
		ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
		View widget = widgets.getViewFor(widgets.createWidget(RecordWidgetProvider2x2.class, R.layout.appwidget_layout2x2));
		widget.findViewById(R.id.widget_servicestart).performClick();
		assertOperation("recordstart");
		widget.findViewById(R.id.widget_activitystart).performClick();
		assertEquals(Launcher.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}

	static boolean rateSnackbarShown(Launcher launcher) {
		ViewGroup content = launcher.findViewById(android.R.id.content);
		// Only the first snackbar found is checked, and its text decides the result.
		for (int i = 0; i < content.getChildCount(); i++)
			if (content.getChildAt(i) instanceof Snackbar.SnackbarLayout)
				return ((TextView) content.getChildAt(i).findViewById(com.google.android.material.R.id.snackbar_text))
						.getText().toString().equals(launcher.getString(R.string.ratefreesnackbar));
		return false;
	}

	@Test
	public void rateSnackbarShowsUntilItIsAnswered() {
		Launcher launcher = Robolectric.buildActivity(Launcher.class).setup().get();
		// Idled so that work posted on the main looper at start has run.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(rateSnackbarShown(launcher));
		// An answered snackbar means the flag is false. A fresh Launcher then shows no snackbar.
		launcher.getSharedPreferences("_prefs", Context.MODE_MULTI_PROCESS).edit().putBoolean("show_feedbacksnackbar", false).commit();
		launcher = Robolectric.buildActivity(Launcher.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(rateSnackbarShown(launcher));
	}

	@Test
	public void noInfoForMissingFile() {
		// A missing file gives no record at all.
		assertNull(Launcher.buildRecordInfo(RuntimeEnvironment.getApplication(), "/nonexistent/none.wav"));
	}
}
