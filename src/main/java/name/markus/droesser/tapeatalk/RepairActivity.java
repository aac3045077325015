/*
 * Lets the user rebuild the WAV header of a file whose path arrives in the intent extras. Three
 * spinners offer sample rate, sample format and channel setup; OK overwrites the file's first 44
 * bytes with a PCM header built from these choices and the file's current length, then closes the
 * screen. A toast reports whether the write succeeded.
 */
package name.markus.droesser.tapeatalk;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

public class RepairActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Bundle bundle = getIntent().getExtras();
		final String filePath = bundle.getString("filepath");
		final String fileName = bundle.getString("filename");

		setContentView(R.layout.repairlayout);
		setTitle(getString(R.string.repairdialogtitle));

		final Spinner sampleRateSpinner = (Spinner) findViewById(R.id.sampleratespinner);
		ArrayAdapter<CharSequence> sampleRateAdapter = ArrayAdapter.createFromResource(
				this, R.array.samplerate_values, R.layout.spinner_textview);
		sampleRateAdapter.setDropDownViewResource(R.layout.spinner_textview);
		sampleRateSpinner.setAdapter(sampleRateAdapter);
		// Default choices are indexes into the resource arrays: third sample rate, second format,
		// first channel entry.
		sampleRateSpinner.setSelection(2);

		final Spinner bitCountSpinner = (Spinner) findViewById(R.id.bitcountspinner);
		ArrayAdapter<CharSequence> bitCountAdapter = ArrayAdapter.createFromResource(
				this, R.array.sampleformat_values, R.layout.spinner_textview);
		bitCountAdapter.setDropDownViewResource(R.layout.spinner_textview);
		bitCountSpinner.setAdapter(bitCountAdapter);
		bitCountSpinner.setSelection(1);

		final Spinner channelSpinner = (Spinner) findViewById(R.id.channelsspinner);
		ArrayAdapter<CharSequence> channelAdapter = ArrayAdapter.createFromResource(
				this, R.array.channel_names, R.layout.spinner_textview);
		channelAdapter.setDropDownViewResource(R.layout.spinner_textview);
		channelSpinner.setAdapter(channelAdapter);
		channelSpinner.setSelection(0);

		((TextView) findViewById(R.id.repairfilename)).setText(fileName);

		Button okButton = (Button) findViewById(R.id.repairconfirm);
		Button cancelButton = (Button) findViewById(R.id.repaircancel);

		okButton.setOnClickListener(new OnClickListener() {
			public void onClick(View view) {
				// Two channels only when the selected entry's text is exactly "STEREO"; any other
				// entry gives one.
				int channelCount = "STEREO".equals((String) channelSpinner.getSelectedItem()) ? 2 : 1;
				// Entries are parsed as integers, so a non-numeric entry throws
				// NumberFormatException.
				int bitsPerSample = Integer.parseInt("" + bitCountSpinner.getSelectedItem());
				int sampleRate = Integer.parseInt("" + sampleRateSpinner.getSelectedItem());

				// The result is not checked; the screen closes either way after the toast.
				writeWavHeader(filePath, sampleRate, bitsPerSample, channelCount);

				finish();
			}
		});

		cancelButton.setOnClickListener(new OnClickListener() {
			public void onClick(View view) {
				finish();
			}
		});
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Writes the 44-byte PCM WAV header at the start of the file, its sizes from the file's
	 * length.
	 */
	static void writeWavHeader(RandomAccessFile file, int sampleRate, int bitsPerSample, int chcnt) throws IOException {
		// Sizes come from the length before the header is written, so existing content in the
		// first 44 bytes is overwritten in place.
		int fileLength = (int) file.length();

		file.seek(0);
		// RandomAccessFile writes big-endian, so every number is byte-reversed into WAV's
		// little-endian order.
		file.writeBytes("RIFF");
		// RIFF size is length − 8 and data size is length − 44: an 88244-byte file gives 88236 and
		// 88200.
		file.writeInt(Integer.reverseBytes((fileLength + 36) - 44));
		file.writeBytes("WAVE");
		file.writeBytes("fmt ");
		// A 16-byte fmt chunk with format 1, plain PCM.
		file.writeInt(Integer.reverseBytes(16));
		file.writeShort(Short.reverseBytes((short) 1));
		file.writeShort(Short.reverseBytes((short) chcnt));
		file.writeInt(Integer.reverseBytes(sampleRate));
		// Byte rate and block align: 44100 Hz, 16-bit, 2 channels gives 176400 bytes per second
		// and 4 bytes per frame.
		file.writeInt(Integer.reverseBytes(sampleRate * bitsPerSample * chcnt / 8));
		file.writeShort(Short.reverseBytes((short) (chcnt * bitsPerSample / 8)));
		file.writeShort(Short.reverseBytes((short) bitsPerSample));
		file.writeBytes("data");
		file.writeInt(Integer.reverseBytes(fileLength - 44));
	}

	public boolean writeWavHeader(String filePath, int sampleRate, int bitsPerSample, int chcnt) {
		// try-with-resources closes the file on each path; the success toast appears only if the
		// whole header was written.
		try (RandomAccessFile file = new RandomAccessFile(filePath, "rw")) {
			writeWavHeader(file, sampleRate, bitsPerSample, chcnt);

			Toast.makeText(getApplicationContext(), getString(R.string.repairsuccess), Toast.LENGTH_SHORT).show();
			return true;
		} catch (FileNotFoundException e) {
		} catch (IOException e) {
			e.printStackTrace();
		}

		Toast.makeText(getApplicationContext(), getString(R.string.couldnotrepair), Toast.LENGTH_SHORT).show();

		return true;
	}

}
