package name.markus.droesser.tapeatalk;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.SeekBar;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * Robolectric tests of CutActivity on a generated 16-bit mono WAV.
 */
@RunWith(RobolectricTestRunner.class)
public class CutActivityTest {
	@Rule public TemporaryFolder tmp = new TemporaryFolder();

	/** About 1 s of 8 kHz 16-bit mono, 16006 data bytes (not whole 16-byte copy blocks); sample
	 *  i holds the value i. */
	private byte[] wav() {
		ByteBuffer b = ByteBuffer.allocate(44 + 16006).order(ByteOrder.LITTLE_ENDIAN);
		// The header fields are RIFF size 36 + data, byte rate 8000 × 2 = 16000 and block align 2.
		b.put("RIFF".getBytes()).putInt(36 + 16006).put("WAVEfmt ".getBytes()).putInt(16)
				.putShort((short) 1).putShort((short) 1).putInt(8000).putInt(16000)
				.putShort((short) 2).putShort((short) 16).put("data".getBytes()).putInt(16006);
		for (int i = 0; i < 8003; i++) b.putShort((short) i);
		return b.array();
	}

	/** Sets the markers at 25% and 50%, cuts, and waits for the screen to close. */
	private void cut(File file, boolean keepOriginal) throws Exception {
		// The player reports 1000 ms for this path, so the seek bar markers map onto a known
		// length.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getPath()),
				new ShadowMediaPlayer.MediaInfo(1000, 0));
		CutActivity a = Robolectric.buildActivity(CutActivity.class, new Intent()
				.putExtra("filepath", file.getPath()).putExtra("filename", file.getName()))
				.setup().get();
		SeekBar bar = a.findViewById(R.id.cutseekbar);
		bar.setProgress(bar.getMax() / 4);
		a.findViewById(R.id.setmarkerone).performClick();
		bar.setProgress(bar.getMax() / 2);
		a.findViewById(R.id.setmarkertwo).performClick();
		((CheckBox) a.findViewById(R.id.keeporiginalcheckbox)).setChecked(keepOriginal);
		a.findViewById(R.id.cutconfirm).performClick();
		// Idles the main looper and sleeps in turns so the cut can finish and post back. After 500
		// rounds, about 5 s, the assert fails.
		for (int i = 0; i < 500 && !a.isFinishing(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		assertTrue(a.isFinishing());
	}

	/** The expected result: the header with new sizes, data bytes 4016..8000 gone (the markers at
	 *  bytes 4001 and 8003, moved to the 16-byte copy blocks). */
	private byte[] expected(byte[] in) {
		// 12022 = 16006 − (8000 − 4016). The tail from data byte 8000 is 16006 − 8000 = 8006
		// bytes.
		byte[] out = new byte[44 + 12022];
		System.arraycopy(in, 0, out, 0, 44 + 4016);
		System.arraycopy(in, 44 + 8000, out, 44 + 4016, 8006);
		ByteBuffer.wrap(out).order(ByteOrder.LITTLE_ENDIAN).putInt(4, 36 + 12022).putInt(40, 12022);
		return out;
	}

	@Test
	public void cutsBetweenMarkersIntoCopyOrFile() throws Exception {
		byte[] in = wav();
		File kept = tmp.newFile("rec.wav");
		Files.write(kept.toPath(), in);
		// Keeping the original leaves it unchanged byte for byte and writes the result as
		// reccut1.wav beside it.
		cut(kept, true);
		assertArrayEquals(in, Files.readAllBytes(kept.toPath()));
		assertArrayEquals(expected(in), Files.readAllBytes(new File(tmp.getRoot(), "reccut1.wav").toPath()));

		File replaced = tmp.newFile("other.wav");
		Files.write(replaced.toPath(), in);
		// Without keeping, the result replaces the file and no .tmp file is left behind.
		cut(replaced, false);
		assertArrayEquals(expected(in), Files.readAllBytes(replaced.toPath()));
		assertFalse(new File(replaced.getPath() + ".tmp").exists());
	}

	@Test
	public void leavingWhilePlayingStopsTheTimer() throws Exception {
		File file = tmp.newFile("rec.wav");
		Files.write(file.toPath(), wav());
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getPath()),
				new ShadowMediaPlayer.MediaInfo(1000, 0));
		ActivityController<CutActivity> c = Robolectric.buildActivity(CutActivity.class, new Intent()
				.putExtra("filepath", file.getPath()).putExtra("filename", file.getName())).setup();
		CutActivity a = c.get();
		a.findViewById(R.id.cutplaypausebutton).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The ticker is posted while playing. Teardown must remove it so it never runs after
		// destroy.
		assertTrue(a.handler.hasCallbacks(a.playbackTicker));
		c.pause().stop().destroy();
		assertFalse(a.handler.hasCallbacks(a.playbackTicker));
	}
}
