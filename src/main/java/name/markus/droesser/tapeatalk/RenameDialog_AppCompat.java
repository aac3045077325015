/*
 * Runs the same rename-and-optionally-share flow as RenameDialogActivity, but as a dialog. It
 * dismisses itself instead of finishing, sets no result code, and uses getContext() for resources,
 * preferences and starting the chooser.
 */
package name.markus.droesser.tapeatalk;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import androidx.appcompat.app.AppCompatDialog;
import android.view.View;
import android.widget.EditText;

import java.io.File;

public class RenameDialog_AppCompat extends AppCompatDialog implements View.OnClickListener {
	/**
	 * These package-visible fields are not set by the constructors here. filepath, textview and a
	 * content view holding the three buttons must be in place before any click reaches onClick.
	 * ending follows the same null-or-suffix rule as in the activity.
	 */
	EditText textview;
	String filepath = null;
	String ending = null;


	public RenameDialog_AppCompat(Context context, int theme) {
		super(context, theme);
		
	}

	public RenameDialog_AppCompat(Context context) {
		super(context);
		
	}

	public void onClick(View v) {
		// Buttons are told apart by comparing the clicked view with the one found by id, so the
		// dialog's content must contain these ids.
		if (v.equals(findViewById(R.id.confirmrename))) {

			File f = new File(filepath);

			if (!textview.getText().toString().equals("")) {
				File dest = null;
				if (ending == null)
					dest = new File(RemoteRecordService.getRecordingDirectory(
							getContext()) + textview.getText());
				else {
					dest = new File(RemoteRecordService.getRecordingDirectory(
							getContext()) + textview.getText() + ending);
				}

				// As in the activity, an unwritable source, a name taken by another file or a failed
				// rename leaves the dialog open.
				if (RenameDialogActivity.renameUnlessTaken(f, dest)) {
					dismiss();
				}
			}

		} else if (v.equals(findViewById(R.id.confirmrenameandsend))) {

			File f = new File(filepath);

			if (!textview.getText().toString().equals("")) {
				File dest = null;
				if (ending == null)
					dest = new File(RemoteRecordService.getRecordingDirectory(
							getContext()) + textview.getText());
				else {
					dest = new File(RemoteRecordService.getRecordingDirectory(
							getContext()) + textview.getText() + ending);
				}

				// On success the file is renamed before any intent is built, so the stream and
				// local_file1 extras name the new file.
				if (RenameDialogActivity.renameUnlessTaken(f, dest)) {

					// Send mail.
					Intent sendIntent = new Intent(Intent.ACTION_SEND);
					sendIntent.setType(".3gp".equals(ending) ? "audio/3gpp" : "audio/x-wav");
					sendIntent.putExtra(Intent.EXTRA_SUBJECT,getContext().getString(R.string.mail_subject));
					sendIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + RemoteRecordService.getRecordingDirectory(getContext()) + dest.getName()));
					
					// Extras for other apps that handle uploads.
					sendIntent.putExtra("local_file1", Uri.parse("file://"
							+ RemoteRecordService
							.getRecordingDirectory(getContext())
							+ dest.getName()).getPath());
					sendIntent.putExtra("command_type", "upload");
					
					SharedPreferences prefs = getContext().getSharedPreferences("_prefs", Context.MODE_MULTI_PROCESS);
					if (prefs.getBoolean("usepredefmailinfo", false)){
						String [] recipient = prefs.getString("predefmailinfo_recipient","").split(",");
						sendIntent.putExtra(Intent.EXTRA_EMAIL, recipient);
						sendIntent.putExtra(Intent.EXTRA_SUBJECT, prefs.getString("predefmailinfo_subject", ""));
		                sendIntent.putExtra(Intent.EXTRA_TEXT, prefs.getString("predefmailinfo_text",""));
					}
					
					// The chooser is started before dismiss, so the dialog closes only after the
					// share request has been issued.
					getContext().startActivity(Intent.createChooser(sendIntent,getContext().getString(R.string.mail_choose_program)));
					dismiss();
					
				}
			}

		} else if (v.equals(findViewById(R.id.cancelrename))) {
			// Cancel just closes the dialog and leaves the file untouched.
			dismiss();
		}

	}
}
