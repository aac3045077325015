package name.markus.droesser.tapeatalk;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.Spinner;
import android.widget.TextView;
import java.io.File;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The four text screens of the app, each started with its Intent as the app starts it. */
@RunWith(RobolectricTestRunner.class)
public class TextScreensTest {

	/**
	 * setup() runs create, start and resume, as the app's own start does.
	 */
	private static <T extends Activity> T start(Class<T> cls, Intent intent) {
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	private static Intent intent(Class<?> cls) {
		return new Intent(RuntimeEnvironment.getApplication(), cls);
	}

	@Test
	public void faqShowsTheFaqAndCloses() {
		FAQActivity a = start(FAQActivity.class, intent(FAQActivity.class));
		String text = ((TextView) a.findViewById(R.id.faqtext)).getText().toString();
		assertTrue(text, text.contains("Where are my recordings?"));
		// HTML tags are rendered, not shown as text.
		assertFalse(text.contains("<b>"));
		a.findViewById(R.id.faqclose).performClick();
		assertTrue(a.isFinishing());
	}

	@Test
	public void customFolderWarningShowsTheWarningAndCloses() {
		WarningCustomFileDirectory a = start(WarningCustomFileDirectory.class, intent(WarningCustomFileDirectory.class));
		String text = ((TextView) a.findViewById(R.id.warningtext)).getText().toString();
		assertTrue(text, text.startsWith("Warning: a custom folder"));
		a.findViewById(R.id.warningclose).performClick();
		assertTrue(a.isFinishing());
	}

	@Test
	public void rateReminderButtonsStoreTheReminderFlag() {
		Context c = RuntimeEnvironment.getApplication();
		RateAndFreeReminder a = start(RateAndFreeReminder.class, intent(RateAndFreeReminder.class));
		assertEquals(c.getString(R.string.rateandfreedialogtitle), a.getTitle().toString());
		assertTrue(((TextView) a.findViewById(R.id.rateandfreetext)).getText().toString().contains("rate"));
		// close with "don't show again" unchecked keeps the reminder on
		a.findViewById(R.id.rateandfreeclose).performClick();
		assertTrue(a.isFinishing());
		// The default is false, so this passes only if true was stored.
		assertTrue(c.getSharedPreferences("org.example.tapeatalk", 0).getBoolean("enabledratereminder", false));

		// rate now turns it off and opens the pro page
		a = start(RateAndFreeReminder.class, intent(RateAndFreeReminder.class));
		a.findViewById(R.id.ratenow).performClick();
		// The default is true, so this passes only if false was stored.
		assertFalse(c.getSharedPreferences("org.example.tapeatalk", 0).getBoolean("enabledratereminder", true));
		Intent view = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(c.getString(R.string.tapeatalkprolink), view.getDataString());
	}

	@Test
	public void repairWritesTheChosenWavHeader() throws Exception {
		File wav = new File(RuntimeEnvironment.getApplication().getFilesDir(), "broken.wav");
		// 1044 bytes: room for a 44-byte header plus 1000 bytes of data.
		Files.write(wav.toPath(), new byte[1044]);
		Intent i = intent(RepairActivity.class).putExtra("filepath", wav.getPath()).putExtra("filename", "broken.wav");
		RepairActivity a = start(RepairActivity.class, i);
		assertEquals("broken.wav", ((TextView) a.findViewById(R.id.repairfilename)).getText().toString());
		((Spinner) a.findViewById(R.id.sampleratespinner)).setSelection(4); // 44100
		((Spinner) a.findViewById(R.id.bitcountspinner)).setSelection(0);   // 8
		((Spinner) a.findViewById(R.id.channelsspinner)).setSelection(1);   // STEREO
		a.findViewById(R.id.repairconfirm).performClick();

		assertTrue(a.isFinishing());
		assertEquals(a.getString(R.string.repairsuccess), ShadowToast.getTextOfLatestToast());
		byte[] h = new byte[44];
		try (RandomAccessFile f = new RandomAccessFile(wav, "r")) {
			// The header is written over the first 44 bytes, and the length stays the same.
			assertEquals(1044, f.length());
			f.readFully(h);
		}
		ByteBuffer b = ByteBuffer.wrap(h).order(ByteOrder.LITTLE_ENDIAN);
		assertEquals("RIFF", new String(h, 0, 4, "US-ASCII"));
		// RIFF size is the file length minus 8: 1044 - 8 = 1036.
		assertEquals(1036, b.getInt(4));
		assertEquals("WAVEfmt ", new String(h, 8, 8, "US-ASCII"));
		assertEquals(1, b.getShort(20));      // PCM
		assertEquals(2, b.getShort(22));      // channels
		assertEquals(44100, b.getInt(24));    // rate
		// 44100 frames a second × 2 channels × 1 byte = 88200.
		assertEquals(88200, b.getInt(28));    // byte rate
		// 2 channels × 8 bits / 8 = 2 bytes a frame.
		assertEquals(2, b.getShort(32));      // block align
		assertEquals(8, b.getShort(34));      // bits
		assertEquals("data", new String(h, 36, 4, "US-ASCII"));
		// The data size is the file length minus the header: 1044 - 44 = 1000.
		assertEquals(1000, b.getInt(40));
	}
}
