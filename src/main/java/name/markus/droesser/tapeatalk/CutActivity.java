/*
 * Lets the user play a WAV recording, set two positions on a seek bar and write the file again
 * with the audio between them removed. onCreate reads the path from the intent extras, prepares a
 * MediaPlayer and wires the controls, while the seek bar moves the player and PlaybackTicker,
 * posted on the shared Handler, refreshes the time label. The marker buttons turn the seek bar's
 * fraction of the duration into milliseconds. Confirm releases the player, shows a progress dialog
 * and starts WavCutThread, which maps the marker times to byte offsets in the data after a 44-byte
 * header, copies the header and the two kept ranges into a ".tmp" file, patches its size fields,
 * then replaces the original or saves under a new name before finishing the activity.
 */
package name.markus.droesser.tapeatalk;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;


public class CutActivity extends Activity {

	/**
	 * Shown by the confirm handler and dismissed from WavCutThread on each exit path that reaches
	 * a dismiss.
	 */
	ProgressDialog progressDialog = null;
	String filePath = null;
	String fileName = null;

	ImageButton playPauseButton = null;
	Button setMarkerOneButton = null;
	Button setMarkerTwoButton = null;
	Button confirmButton = null;
	Button cancelButton = null;
	TextView timerText = null;
	TextView markerOneText = null;
	TextView markerTwoText = null;
	CheckBox keepOriginalBox = null;

	MediaPlayer mediaPlayer = null;
	SeekBar cutSeekBar = null;
	Handler handler = null;

	/**
	 * Cut start and end in milliseconds; both stay 0 until their buttons are pressed, and with
	 * equal values WavCutThread skips the cut.
	 */
	int markerOneMs = 0;
	int markerTwoMs = 0;

	PlaybackTicker playbackTicker = null;

	/**
	 * Read from the "volumekeysoverwrite" preference; when true, onKeyDown and onKeyUp consume the
	 * volume keys and use them to move the seek bar.
	 */
	boolean volumeKeysSeek = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The same "_prefs" file is written again by the confirm handler to remember the
		// keep-original choice.
		final SharedPreferences sharedPrefs = getSharedPreferences("_prefs", Context.MODE_MULTI_PROCESS);
		int theme = sharedPrefs.getInt("settings_interface_theme", 0);
		setTheme(ThemeUtils.getThemeResource(theme));

		Bundle bundle = getIntent().getExtras();
		// filePath serves both as the player's data source and as the file the worker thread cuts.
		filePath = bundle.getString("filepath");
		fileName = bundle.getString("filename");

		setContentView(R.layout.cutlayout);
		setTitle(R.string.cut);
		getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

		volumeKeysSeek = sharedPrefs.getBoolean("volumekeysoverwrite", false);

		playbackTicker = new PlaybackTicker();
		handler = new Handler();

		keepOriginalBox = (CheckBox) findViewById(R.id.keeporiginalcheckbox);
		// Restores the last keep-original choice, true by default; it is saved again when confirm
		// is pressed.
		keepOriginalBox.setChecked(sharedPrefs.getBoolean("keeporiginalcheckboxchecked", true));

		timerText = (TextView) findViewById(R.id.cuttimer);

		cutSeekBar = (SeekBar) findViewById(R.id.cutseekbar);
		cutSeekBar.setOnSeekBarChangeListener(seekListener);

		playPauseButton = (ImageButton) findViewById(R.id.cutplaypausebutton);
		playPauseButton.setOnClickListener(new OnClickListener() {
			public void onClick(View view) {
				// mediaPlayer is set to null once confirm releases it or onDestroy runs.
				if (mediaPlayer == null) return;

				if (mediaPlayer.isPlaying()) {
					mediaPlayer.pause();
					playPauseButton.setSelected(false);
					// The ticker is removed so the label stops updating while paused; the start
					// branch posts it again.
					handler.removeCallbacks(playbackTicker);
				} else {
					if (! mediaPlayer.isPlaying()) {
						mediaPlayer.start();
						playPauseButton.setSelected(true);
						handler.post(playbackTicker);
					}
				}
			}
		});

		markerOneText = (TextView) findViewById(R.id.markerone);
		markerTwoText = (TextView) findViewById(R.id.markertwo);

		setMarkerOneButton = (Button) findViewById(R.id.setmarkerone);
		setMarkerTwoButton = (Button) findViewById(R.id.setmarkertwo);

		setMarkerOneButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				try {
					if (mediaPlayer != null) {
						// The marker comes from the seek bar's position, not the player's:
						// duration × progress / max in doubles. Example: 120000 ms with progress
						// 250 of max 1000 gives 30000 ms, shown as "0:30".
						markerOneMs = (int) (mediaPlayer.getDuration()
								* (cutSeekBar.getProgress() * 1.0 / (cutSeekBar.getMax() * 1.0)));
						// Whole minutes, then the seconds remainder, padded to two digits below
						// 10: 65000 ms gives "1:05".
						int minutes = (int) ((markerOneMs * 1.0) / 60000.0);
						int seconds = (int) ((markerOneMs * 1.0) / 1000.0 % 60.0);
						if (seconds < 10)
							markerOneText.setText(minutes + ":0" + seconds);
						else
							markerOneText.setText(minutes + ":" + seconds);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		setMarkerTwoButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				try {
					if (mediaPlayer != null) {
						markerTwoMs = (int) (mediaPlayer.getDuration()
								* (cutSeekBar.getProgress() * 1.0 / (cutSeekBar.getMax() * 1.0)));
						int minutes = (int) ((markerTwoMs * 1.0) / 60000.0);
						int seconds = (int) ((markerTwoMs * 1.0) / 1000.0 % 60.0);
						if (seconds < 10)
							markerTwoText.setText(minutes + ":0" + seconds);
						else
							markerTwoText.setText(minutes + ":" + seconds);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		confirmButton = (Button) findViewById(R.id.cutconfirm);
		cancelButton = (Button) findViewById(R.id.cutcancel);

		confirmButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Stays 0 if there is no player, which makes WavCutThread skip the cut and only
				// finish.
				int durationMs = 0;
				
				try {
					if (mediaPlayer != null) {
						durationMs = mediaPlayer.getDuration();
						mediaPlayer.stop();
					}
				} catch (Exception e1) {
					e1.printStackTrace();
				}
				try {
					// The player is released before the worker thread opens the same file.
					mediaPlayer.release();
				} catch (Exception e2) {
					e2.printStackTrace();
				}
				mediaPlayer = null;
				System.gc();

				// The final true makes the dialog indeterminate; it stays up until WavCutThread
				// dismisses it.
				progressDialog = ProgressDialog.show(CutActivity.this, getString(R.string.cutprogressdialogtitle), getString(R.string.cutprogressdialogtext), true);
				
				SharedPreferences.Editor editor = getSharedPreferences("_prefs", Context.MODE_MULTI_PROCESS).edit();
				editor.putBoolean("keeporiginalcheckboxchecked", keepOriginalBox.isChecked());
				editor.commit();

				(new WavCutThread(markerOneMs, markerTwoMs, durationMs, keepOriginalBox.isChecked())).start();
			}
		});

		cancelButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		// prepare() runs synchronously, so getDuration is available to the marker and seek
		// handlers; if setup fails the exception is only printed and those handlers rely on their
		// own try/catch.
		mediaPlayer = new MediaPlayer();
		mediaPlayer.setOnCompletionListener(new OnCompletionListener() {
			public void onCompletion(MediaPlayer player) {
				// Playback reached the end, so the ticker stops and the button returns to its play
				// state.
				handler.removeCallbacks(playbackTicker);
				playPauseButton.setSelected(false);
			}
		});

		try {
			mediaPlayer.setDataSource(filePath);
			mediaPlayer.prepare();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Without this the ticker would keep reposting itself after the screen is gone.
		handler.removeCallbacks(playbackTicker);

		try {
			if (mediaPlayer != null) {
				mediaPlayer.stop();
				mediaPlayer.release();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		mediaPlayer = null;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (volumeKeysSeek) {
			if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
				if (cutSeekBar.isEnabled()) {
					// The step grows with key repeat: (2 + repeatCount × 10) / 2 gives 1 on the
					// first press, 6 on the first repeat and 11 on the second. Volume up moves
					// back; below 0 the bar goes to 0, or to 1 when it is already at 0.
					int newPos = cutSeekBar.getProgress() - (2 + event.getRepeatCount() * 10) / 2;
					if (newPos > cutSeekBar.getMax())
						cutSeekBar.setProgress(cutSeekBar.getMax());
					else if (newPos < 0)
						if (cutSeekBar.getProgress() == 0)
							cutSeekBar.setProgress(1);
						else
							cutSeekBar.setProgress(0);
					else
						cutSeekBar.setProgress(newPos);
				}
				// The key is consumed even when the bar is disabled, so volume stays unchanged
				// while the option is on.
				return true;
			} else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
				if (cutSeekBar.isEnabled()) {
					// Volume down moves forward by the same growing step, clamped to the bar's
					// maximum.
					int newPos = cutSeekBar.getProgress() + (2 + event.getRepeatCount() * 10) / 2; 
					if (newPos > cutSeekBar.getMax())
						cutSeekBar.setProgress(cutSeekBar.getMax());
					else
						cutSeekBar.setProgress(newPos);
				}
				return true;
			}
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Releases of the volume keys are consumed too, matching onKeyDown.
		if (volumeKeysSeek) {
			if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
				return true;
			} else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
				return true;
			}
		}

		return super.onKeyUp(keyCode, event);
	}

	final SeekBar.OnSeekBarChangeListener seekListener = new SeekBar.OnSeekBarChangeListener() {
		// Every progress change seeks, including those made by the volume keys, since fromUser is
		// not checked. Example: progress 500 of max 1000 on a 60000 ms file seeks to 30000 ms.
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			try {
				if (mediaPlayer != null)
					mediaPlayer.seekTo((int) (mediaPlayer.getDuration() * ((progress * 1.0) / (seekBar.getMax() * 1.0))));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		public void onStartTrackingTouch(SeekBar seekBar) {
		}

		public void onStopTrackingTouch(SeekBar seekBar) {
		}
	};

	/**
	 * Refreshes the time label and secondary progress every 300 ms. It reposts itself until
	 * removeCallbacks stops it on pause, on completion or when the screen is destroyed.
	 */
	class PlaybackTicker implements Runnable {
		public void run() {
			try {
				int minutes = 0;
				int seconds = 0;
				if (mediaPlayer != null) {
					int position = mediaPlayer.getCurrentPosition();
					seconds = (int) (position * 1.0 / 1000.0 % 60.0);
					minutes = (int) (position * 1.0 / 60000.0);
					// Playback position is shown as secondary progress, position / duration × max:
					// 30000 of 120000 ms with max 1000 gives 250, leaving primary progress to the
					// user.
					cutSeekBar.setSecondaryProgress(
						(int) ((position * 1.0) / (mediaPlayer.getDuration() * 1.0) * (cutSeekBar.getMax() * 1.0)));
				}
				// With no player the label reads "0:00".
				if (seconds < 10)
					timerText.setText(minutes + ":0" + seconds);
				else
					timerText.setText(minutes + ":" + seconds);
			} catch (Exception e) {
				e.printStackTrace();
			}

			// The repost sits outside the try, so an exception during one refresh does not stop
			// the ticker.
			handler.postDelayed(this, 300);
		}
	}

	class WavCutThread extends Thread {
		int startMs, endMs, durationMs;
		boolean keepOriginal;

		WavCutThread(int startMs, int endMs, int durationMs, boolean keepOrig) {
			this.startMs = startMs;
			this.endMs = endMs;
			this.durationMs = durationMs;
			this.keepOriginal = keepOrig;
		}

		public void run() {
			// Runs the cut only with start before end and a known duration; otherwise it goes
			// straight to dismissing the dialog and finishing.
			if (startMs < endMs && durationMs > 0) {
				// Output is built next to the source under the same path plus ".tmp".
				File tempFile = new File(filePath + ".tmp");
				File oldFile = new File(filePath);
				RandomAccessFile srcFile = null;
				RandomAccessFile dstFile = null;
				long fileLength = 0;

				try {
					srcFile = new RandomAccessFile(oldFile, "r");
					fileLength = srcFile.length();
					dstFile = new RandomAccessFile(tempFile, "rw");
				} catch (FileNotFoundException e) {
					if (progressDialog != null)
						progressDialog.dismiss();
					e.printStackTrace();
					if (srcFile != null) {
						try {
							srcFile.close();
						} catch (IOException e1) {
							e1.printStackTrace();
						}
					}
					return;
				} catch (IOException e) {
					e.printStackTrace();
					if (srcFile != null) {
						try {
							srcFile.close();
						} catch (IOException e1) {
							e1.printStackTrace();
						}
					}
					if (progressDialog != null)
						progressDialog.dismiss();
					return;
				}

				if (fileLength == -1) return;

				// Offsets are proportional over the data after the 44-byte header. Example: a
				// 1000044-byte file lasting 100000 ms with markers 25000 and 50000 gives 250000
				// and 500000, counted from the start of the data.
				int cutStartByte = (int)
						((startMs * 1.0) / (durationMs * 1.0) * (((fileLength * 1.0) - 44.0)));
				int cutEndByte = (int)
						((endMs * 1.0) / (durationMs * 1.0) * (((fileLength * 1.0) - 44.0)));

				try {
					srcFile.seek(0);
					dstFile.seek(0);

					byte header[] = new byte[44];
					srcFile.read(header, 0, 44);
					dstFile.write(header);

					// walk the copied header; only the channel count and bits per sample are used
					dstFile.seek(16);
					Short.reverseBytes(dstFile.readShort());
					Integer.reverseBytes(dstFile.readInt());
					// Channel count sits at offset 22 and bits per sample at 34; WAV stores them
					// little-endian, hence reverseBytes on the big-endian reads.
					short channelCount = Short.reverseBytes(dstFile.readShort());
					Integer.reverseBytes(dstFile.readInt());
					Integer.reverseBytes(dstFile.readInt());
					Short.reverseBytes(dstFile.readShort());
					short bitsPerSample = Short.reverseBytes(dstFile.readShort());
					dstFile.readByte();
					dstFile.readByte();
					dstFile.readByte();
					dstFile.readByte();
					Integer.reverseBytes(dstFile.readInt());

					// Audio is written right after the copied header.
					dstFile.seek(44);

					// Copying works in chunks of bitsPerSample × channelCount bytes, 32 for 16-bit
					// stereo.
					int bufSize = (bitsPerSample * channelCount);
					byte[] buffer = new byte[bufSize];

					if (cutStartByte != 0) {
						// Copies whole chunks until the data position reaches cutStartByte, so it
						// can run past it by less than one chunk.
						while ((srcFile.getFilePointer() - 44) < cutStartByte) {
							int read = srcFile.read(buffer, 0, bufSize);
							dstFile.write(buffer, 0, read);
						}
					}
					// Skips to cutEndByte rounded down to a chunk multiple: 500010 with 32-byte
					// chunks becomes 500000, so reading resumes at 500044.
					srcFile.seek(44 +
							((int) ((cutEndByte * 1.0) / (bufSize * 1.0)) * bufSize));
					// The rest of the source, up to its end, is appended.
					while (srcFile.getFilePointer() < srcFile.length()) {
						int read = srcFile.read(buffer, 0, bufSize);
						dstFile.write(buffer, 0, read);
					}

					int outputFileSize = (int) dstFile.length();
					
					// RIFF size goes at offset 4 as length − 8 and data size at 40 as length − 44:
					// a 600044-byte output gives 600036 and 600000.
					dstFile.seek(4);
					dstFile.writeInt(Integer.reverseBytes((outputFileSize + 36) - 44));
					dstFile.seek(40);
					dstFile.writeInt(Integer.reverseBytes(outputFileSize - 44));

					dstFile.close();
					srcFile.close();

					if (! keepOriginal) {
						// Without keep-original, the original is deleted and the temp file takes
						// its name.
						oldFile.delete();
						tempFile.renameTo(oldFile);
					} else {
						String newFileName = null;
						// Only paths ending in ".wav" receive a new name.
						if (oldFile.getAbsolutePath().endsWith(".wav")) {
							String ext = oldFile.getAbsolutePath().substring(
									oldFile.getAbsolutePath().length() - 4,
									oldFile.getAbsolutePath().length());
							String rawName = oldFile.getAbsolutePath().substring(
									0,
									oldFile.getAbsolutePath().length() - 4);
							// Tries "cut1", "cut2" and so on after the base name until no file
							// with that name exists.
							int cutnum = 1;
							String proposedName = rawName + "cut1";
							while ((new File(proposedName + ext)).exists()) {
								proposedName = rawName + "cut" + cutnum;
								cutnum = cutnum + 1;
							}
							newFileName = proposedName + ext;
						}

						tempFile.renameTo(new File(newFileName));
					}
				} catch (Exception e) {
					// Both files are closed before the dialog is dismissed on a failure during
					// copying.
					try {
						srcFile.close();
						dstFile.close();
					} catch (IOException e1) {
						e1.printStackTrace();
					}
					e.printStackTrace();
					if (progressDialog != null)
						progressDialog.dismiss();
				}
			}

			// Reached after a completed cut, a skipped cut or a copying failure; the activity
			// finishes in each case.
			if (progressDialog != null)
				progressDialog.dismiss();

			finish();
		}
	}

}
