/*
 * Shows a rename prompt for one recording. onCreate reads the file path and name from the
 * launching intent's extras, moves a .wav or .3gp suffix into ending so only the base name can be
 * edited, and wires three buttons to onClick. Both confirm buttons build the target path by
 * joining the recording directory, the typed name and the saved ending, then rename through
 * renameUnlessTaken. The send variant then offers the renamed file through a share chooser,
 * optionally prefilled from shared preferences. The activity finishes only on a successful rename
 * or on cancel.
 */
package name.markus.droesser.tapeatalk;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import androidx.appcompat.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import java.io.File;

public class RenameDialogActivity extends AppCompatActivity implements View.OnClickListener {
	EditText textview;
	String filepath = null;
	/**
	 * Holds the four-character suffix removed in onCreate, or null when the name had neither .wav
	 * nor .3gp. It is appended back to the typed name on confirm.
	 */
	String ending = null;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		
		// Dialog parameters
		Intent intent = getIntent();
	    Bundle bundle = intent.getExtras();
		filepath = bundle.getString("filepath");
		// onCreate expects both extras, and filename is dereferenced below without a null check.
		String filename = bundle.getString("filename");
		
		setContentView(R.layout.renamedialogactivity);
		getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.WRAP_CONTENT);

		textview = (EditText) findViewById(R.id.editfilename);
		// For example, "memo.3gp" gives ending ".3gp" and shows "memo", while "memo.mp3" stays
		// whole in the field and ending stays null.
		if (filename.endsWith(".wav") || filename.endsWith(".3gp")) {
			ending = filename.substring(filename.length() - 4, filename.length());
			filename = filename.substring(0, filename.length() - 4);
		}
		textview.setText(filename);
		
		setTitle(this.getString(R.string.renamedialogtitle));

		Button rename = (Button) findViewById(R.id.confirmrename);
		Button cancel = (Button) findViewById(R.id.cancelrename);
		rename.setOnClickListener(this);
		cancel.setOnClickListener(this);

		Button renameandsend = (Button) findViewById(R.id.confirmrenameandsend);
		renameandsend.setOnClickListener(this);
	}

	/**
	 * Renames f to dest if f is writable and dest is f itself or no file yet; renameTo would
	 * replace another recording.
	 */
	static boolean renameUnlessTaken(File f, File dest) {
		// The checks run left to right, so renameTo is attempted only after both pass.
		// dest.equals(f) lets a confirm with the unchanged name succeed.
		return f.canWrite() && (dest.equals(f) || !dest.exists()) && f.renameTo(dest);
	}

	public void onClick(View v) {
		if (v.equals(findViewById(R.id.confirmrename))) {

			File f = new File(filepath);

			// An empty name is ignored, so nothing happens and the dialog stays open.
			if (!textview.getText().toString().equals("")) {
				File dest = null;
				if (ending == null)
					dest = new File(
							RemoteRecordService.getRecordingDirectory(getBaseContext())
									+ textview.getText());
				else {
					dest = new File(RemoteRecordService
							.getRecordingDirectory(getBaseContext())
							+ textview.getText() + ending);
				}

				// If the source is not writable, the name is taken by another file or the rename
				// fails, nothing happens and the dialog stays open.
				if (renameUnlessTaken(f, dest)) {
					setResult(0);
					this.finish();
				}
			}

		} else if (v.equals(findViewById(R.id.confirmrenameandsend))) {

			File f = new File(filepath);

			if (!textview.getText().toString().equals("")) {
				File dest = null;
				if (ending == null)
					dest = new File(
							RemoteRecordService.getRecordingDirectory(getBaseContext())
									+ textview.getText());
				else {
					dest = new File(RemoteRecordService
							.getRecordingDirectory(getBaseContext())
							+ textview.getText() + ending);
				}

				if (renameUnlessTaken(f, dest)) {
					setResult(0);
					// Send mail.
					Intent sendIntent = new Intent(Intent.ACTION_SEND);
					// The MIME type follows the saved ending, so a null ending (neither suffix) is
					// also sent as audio/x-wav.
					sendIntent.setType(".3gp".equals(ending) ? "audio/3gpp" : "audio/x-wav");
					sendIntent
							.putExtra(
									Intent.EXTRA_SUBJECT,
									getString(R.string.mail_subject));
					// The stream URI is rebuilt from the directory and dest's name, so it points
					// at the renamed file, not the original path.
					sendIntent
							.putExtra(
									Intent.EXTRA_STREAM,
									Uri.parse("file://"
											+ RemoteRecordService
													.getRecordingDirectory(getBaseContext())
											+ dest.getName()));
					
					// Extras for other apps that handle uploads.
					sendIntent.putExtra("local_file1", Uri.parse("file://"
							+ RemoteRecordService
							.getRecordingDirectory(getBaseContext())
							+ dest.getName()).getPath());
					// local_file1 carries the plain path of the same URI, and command_type marks
					// the request as an upload for receivers that read these keys.
					sendIntent.putExtra("command_type", "upload");
					
					SharedPreferences prefs = getSharedPreferences("_prefs", Context.MODE_MULTI_PROCESS);
					// When usepredefmailinfo is set, recipients are split on commas and the stored
					// subject replaces the resource subject set above. An empty recipient
					// preference yields one empty string.
					if (prefs.getBoolean("usepredefmailinfo", false)){
						String [] recipient = prefs.getString("predefmailinfo_recipient","").split(",");
						sendIntent.putExtra(Intent.EXTRA_EMAIL, recipient);
						sendIntent.putExtra(Intent.EXTRA_SUBJECT, prefs.getString("predefmailinfo_subject", ""));
		                sendIntent.putExtra(Intent.EXTRA_TEXT, prefs.getString("predefmailinfo_text",""));
					}
					
					startActivity(Intent.createChooser(
							sendIntent,
							getString(R.string.mail_choose_program)));
					// The activity finishes right after launching the chooser, which runs as its
					// own activity.
					this.finish();
					
				}
			}

		} else if (v.equals(findViewById(R.id.cancelrename))) {
			// Cancel reports RESULT_CANCELED and closes without touching the file.
			setResult(RESULT_CANCELED);
			this.finish();
		}

	}
}
