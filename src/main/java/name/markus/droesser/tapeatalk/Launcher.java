package name.markus.droesser.tapeatalk;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.format.Formatter;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import java.io.File;
import java.io.RandomAccessFile;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

import app.prefs.CloudAccount;
import name.markus.droesser.tapeatalk.httpd.ServerActivity;

/**
 * The main screen: lists the recordings of the recordings folder, plays them on a tap and sends
 * record, pause and stop to RemoteRecordService.
 */
public class Launcher extends AppCompatActivity {

	/**
	 * Both flags follow the build type, so release builds neither debug nor log.
	 */
	public static final boolean debugEnabled = BuildConfig.DEBUG;
	public static final boolean loggingEnabled = BuildConfig.DEBUG;

	TrackListAdapter adapter = null;
	ListView listView = null;
	MediaPlayer mediaPlayer = null;
	/**
	 * Integer.MIN_VALUE means nothing is playing; no list position can equal it.
	 */
	int playingPosition = Integer.MIN_VALUE;

	/**
	 * Registered only between onResume and onPause, after onCreate has set adapter.
	 */
	final BroadcastReceiver serviceReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// UploadListener sends "filename" for each uploaded file, "allsync" true when all
			// are uploaded, and "insync" with the names already in the cloud; anything else
			// comes from RemoteRecordService after a recording.
			if (intent.hasExtra("filename")) {
				adapter.checkName(intent.getStringExtra("filename"));
			} else if (intent.getBooleanExtra("allsync", false)) {
				adapter.resetSelection(true, null);
			} else if (intent.hasExtra("insync")) {
				adapter.resetSelection(false, intent.getStringArrayListExtra("insync"));
			} else {
				loadRecordings();
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// AppCompat reads the theme in onCreate, so it is set first.
		final SharedPreferences sharedPrefs = getSharedPreferences("_prefs", Context.MODE_MULTI_PROCESS);
		int theme = sharedPrefs.getInt("settings_interface_theme", 0);
		setTheme(ThemeUtils.getThemeResource(theme));
		super.onCreate(savedInstanceState);
		setContentView(R.layout.launcher);

		listView = (ListView) findViewById(R.id.recordings);
		listView.setSelector(ThemeUtils.getThemeSelectorResource(theme));
		adapter = new TrackListAdapter(this, R.layout.rowoflistview_more_cloudsync, new ArrayList<CloudAccount>(), listView);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				play(position);
			}
		});
		registerForContextMenu(listView);

		findViewById(R.id.recordbutton).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Without the permission the service refuses to record, so the button asks first;
				// the answer arrives in onRequestPermissionsResult.
				if (ContextCompat.checkSelfPermission(Launcher.this, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED)
					sendOperation("recordstart");
				else
					requestPermissions(new String[] { Manifest.permission.RECORD_AUDIO }, 1);
			}
		});
		findViewById(R.id.pausebutton).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				sendOperation("recordpause");
			}
		});
		findViewById(R.id.stopbutton).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				sendOperation("recordstop");
			}
		});

		if (sharedPrefs.getBoolean("settings_cloudenable", false))
			startService(new Intent(this, CloudUploadService.class));
		if (sharedPrefs.getBoolean("show_feedbacksnackbar", true))
			ExtendedSnackbar.getRateFreeSnackbar(this, findViewById(android.R.id.content), ThemeUtils.getThemeDialogResource(theme)).show();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// grantResults is empty when the request was cancelled; then nothing is recorded.
		if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
			sendOperation("recordstart");
	}

	void sendOperation(String operation) {
		startService(new Intent(this, RemoteRecordService.class).putExtra("org.example.tapeatalk.operation", operation));
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Not exported, so only broadcasts from this app arrive; RemoteRecordService addresses its
		// own package.
		ContextCompat.registerReceiver(this, serviceReceiver, new IntentFilter("tapeatalk.servicecomm"), ContextCompat.RECEIVER_NOT_EXPORTED);
		// Also brings back the changes of Rename, Cut and Repair when they return.
		loadRecordings();
	}

	@Override
	protected void onPause() {
		unregisterReceiver(serviceReceiver);
		stopPlayback();
		super.onPause();
	}

	void loadRecordings() {
		// The adapter is emptied next, so a kept playingPosition would point at another row.
		stopPlayback();
		adapter.clear();
		File recDir = new File(RemoteRecordService.getRecordingDirectory(this));
		String[] files = recDir.list();
		if (files == null) return;
		// Names sort as text: date-time names come out oldest first, rec_001 to rec_999 in number
		// order.
		Arrays.sort(files);
		for (String file : files) {
			// the same kinds of files CloudUploadService syncs
			if (file.endsWith(".wav") || file.endsWith(".3gp") || file.endsWith(".aac")) {
				CloudAccount info = buildRecordInfo(this, recDir.getAbsolutePath() + "/" + file);
				if (info != null) adapter.addItem(info);
			}
		}
		adapter.notifyDataSetChanged();
	}

	/** A tap plays a recording; a tap on the playing one pauses or resumes it. */
	void play(int position) {
		if (position == playingPosition && mediaPlayer != null) {
			if (mediaPlayer.isPlaying()) {
				mediaPlayer.pause();
				adapter.showPaused();
			} else {
				mediaPlayer.start();
				adapter.showEqualizer();
			}
			return;
		}
		stopPlayback();
		mediaPlayer = new MediaPlayer();
		mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			public void onCompletion(MediaPlayer player) {
				stopPlayback();
			}
		});
		// If the file can't be opened or decoded, the player is released and no row is marked
		// playing.
		try {
			mediaPlayer.setDataSource(adapter.getItem(position).getPath());
			mediaPlayer.prepare();
			mediaPlayer.start();
		} catch (Exception e) {
			e.printStackTrace();
			stopPlayback();
			return;
		}
		// Set only after start succeeded, so a failed tap leaves no position behind.
		playingPosition = position;
		adapter.setPlayingPosition(position);
		adapter.showEqualizer();
	}

	void stopPlayback() {
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
		if (playingPosition != Integer.MIN_VALUE) {
			playingPosition = Integer.MIN_VALUE;
			adapter.setPlayingPosition(Integer.MIN_VALUE);
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		CloudAccount track = adapter.getItem(((AdapterView.AdapterContextMenuInfo) menuInfo).position);
		menu.setHeaderTitle(track.getName());
		// Ids 1 to 3 must match onContextItemSelected.
		menu.add(0, 1, 0, R.string.renamedialogtitle);
		// CutActivity cuts WAV files only
		if (track.getName().endsWith(".wav")) menu.add(0, 2, 0, R.string.cut);
		menu.add(0, 3, 0, R.string.repairdialogtitle);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		CloudAccount track = adapter.getItem(((AdapterView.AdapterContextMenuInfo) item.getMenuInfo()).position);
		// 1 is rename, 2 is cut, and any other id opens RepairActivity.
		Class<?> screen = item.getItemId() == 1 ? RenameDialogActivity.class : item.getItemId() == 2 ? CutActivity.class : RepairActivity.class;
		startActivity(new Intent(this, screen).putExtra("filepath", track.getPath()).putExtra("filename", track.getName()));
		return true;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(0, 1, 0, R.string.launcher_settings);
		menu.add(0, 2, 0, R.string.launcher_faq);
		menu.add(0, 3, 0, R.string.launcher_wifitransfer);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == 1) {
			startActivity(new Intent(this, Settings.class));
		} else if (item.getItemId() == 2) {
			startActivity(new Intent(this, FAQActivity.class));
		} else if (item.getItemId() == 3) {
			ArrayList<String> paths = new ArrayList<String>();
			// The server gets the path of every listed recording under "arr".
			for (int i = 0; i < adapter.getCount(); i++) paths.add(adapter.getItem(i).getPath());
			startActivity(new Intent(this, ServerActivity.class).putStringArrayListExtra("arr", paths));
		} else {
			return super.onOptionsItemSelected(item);
		}
		return true;
	}

	/**
	 * The info of one recording as TrackListAdapter and the upload code read it: name, length
	 * (m:ss), modified time, date, quality, size, bytes and path, sync status -1. Length and
	 * quality come from the 44-byte WAV header; other files have none and show no details.
	 * Returns null when the file can't be read.
	 */
	public static CloudAccount buildRecordInfo(Context context, String path) {
		File file = new File(path);
		if (!file.canRead()) return null;
		long bytes = file.length();
		long modified = file.lastModified();
		String length = "";
		String quality = "";
		try {
			RandomAccessFile wav = new RandomAccessFile(file, "r");
			byte[] riff = new byte[4];
			wav.read(riff);
			// The header needs 44 bytes; a shorter or non-RIFF file keeps an empty length and
			// quality.
			if (bytes >= 44 && "RIFF".equals(new String(riff, "US-ASCII"))) {
				// WAV fields are little-endian while RandomAccessFile reads big-endian, hence
				// reverseBytes. Channels are at offset 22, sample rate at 24, bits per sample at
				// 34.
				wav.seek(22);
				short channelCount = Short.reverseBytes(wav.readShort());
				int sampleRate = Integer.reverseBytes(wav.readInt());
				wav.seek(34);
				short bitsPerSample = Short.reverseBytes(wav.readShort());
				long byteRate = (long) sampleRate * bitsPerSample * channelCount / 8;
				// A zero rate, width or channel count in a damaged header would divide by zero.
				if (byteRate > 0) {
					// Example: 16000 Hz, 16 bits, mono give 32000 bytes a second; 1,920,044 bytes
					// are 60 s, shown as 1:00.
					long seconds = (bytes - 44) / byteRate;
					length = String.format("%d:%02d", seconds / 60, seconds % 60);
					// Two channels pick the second channel name, any other count the first.
					quality = context.getString(R.string.launcher_quality, sampleRate, bitsPerSample,
							context.getResources().getStringArray(R.array.channel_names)[channelCount == 2 ? 1 : 0]);
				}
			}
			wav.close();
		} catch (Exception e) {
			return null;
		}
		String date = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT).format(new Date(modified));
		return new CloudAccount(file.getName(), length, modified, date, 0, quality, 0,
				Formatter.formatShortFileSize(context, bytes), bytes, file.getAbsolutePath(), -1);
	}
}
