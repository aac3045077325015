/*
 * Builds and runs the app's preference screen, backed by the shared "_prefs" file that onCreate
 * reads for the theme before it inflates the layout. onCreate looks up each preference by key and
 * wires click and change listeners to private helpers. These open dialogs, links, mail and other
 * activities, or rewrite summaries. The three storage checkboxes share one SettingsClickListener
 * that calls back into onDirectoryPreferenceClick, so the rules between those boxes live in
 * updateDirectoryPreferences. Several options are locked: their listeners uncheck them or refuse
 * the pick with a toast, and their titles or list rows get a lock icon. Cloud status rows are
 * updated by a CloudRailListener, first at startup and then by a connectivity receiver that is
 * registered only while the screen is resumed.
 */
package name.markus.droesser.tapeatalk;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceScreen;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ImageSpan;
import android.text.util.Linkify;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialog;

import com.cloudrail.si.types.CloudMetaData;
import com.cloudrail.si.types.SpaceAllocation;

import java.io.File;

import app.cloud.CloudRailHandler;
import app.cloud.CloudRailListener;
import app.prefs.MigrateTask;
import app.prefs.SettingsClickListener;
import app.recording.DatabaseSync;
import app.recording.SyncResult;

import ui.DirectoryPicker;

@SuppressWarnings("deprecation")
public class Settings extends PreferenceActivity
{
	/**
	 * Set to this in onCreate; showDirectoryPicker passes it to DirectoryPicker as the host
	 * activity.
	 */
	Activity		activity;
	/**
	 * Replaced by a new picker on each click of the picker preference; only the latest one is held
	 * here.
	 */
	DirectoryPicker	directoryPicker;

	/**
	 * Built at the end of onCreate with the Wi-Fi state and connectivity actions. onResume
	 * registers receiver with it, which relies on onCreate having run first.
	 */
	IntentFilter			filter;
	/**
	 * Created in onCreate and registered on the application context from onResume until onPause.
	 */
	BroadcastReceiver		receiver;

	/**
	 * Click listener for the custom filename checkbox. The framework toggles the box before it
	 * calls the listener, so forcing it unchecked here undoes any attempt to turn it on. Returning
	 * true marks the click as handled.
	 */
	private boolean lockCustomFilename(Preference filenameDatetime)
	{
		((CheckBoxPreference) filenameDatetime).setChecked(false);
		Toast.makeText(Settings.this, R.string.profeature_locked, Toast.LENGTH_SHORT).show();

		return true;
	}

	/**
	 * Same lock as lockCustomFilename, applied to the predefined mail checkbox.
	 */
	private boolean lockPredefinedMail(Preference predefinedMail)
	{
		((CheckBoxPreference) predefinedMail).setChecked(false);
		Toast.makeText(Settings.this, R.string.profeature_locked, Toast.LENGTH_SHORT).show();

		return true;
	}

	/**
	 * Shows the picked directory as both the summary and the stored text of the custom directory
	 * preference. Unlike the change listener, it does not trim a trailing slash.
	 */
	private static void setDirectoryValue(final EditTextPreference customDirectory, File file)
	{
		customDirectory.setSummary(file.toString());
		customDirectory.setText(file.toString());
	}

	private boolean showDirectoryPicker(final EditTextPreference customDirectory,
			Preference dirPicker)
	{
		// A new picker is created on every click, and the chosen File flows back through the
		// callback into setDirectoryValue.
		directoryPicker = new DirectoryPicker(activity, null, true);
		directoryPicker.setCallback(f -> setDirectoryValue(customDirectory, f));
		directoryPicker.show();

		return true;
	}

	private static void saveSampleFormat(SharedPreferences settings, final String[] sampleformats,
			DialogInterface dialog, int which)
	{
		// which is the tapped row index, and the same index selects the stored value, so the names
		// and values arrays must line up. apply() writes in the background, unlike the commit()
		// used for sample rate and theme.
		settings.edit().putString("sampleformat", sampleformats[which]).apply();
		dialog.dismiss();
	}

	private boolean showSampleFormatDialog(int theme, Preference sampleFormatPref)
	{
		// Opens the same "_prefs" file the preference manager is bound to, so the value read here
		// is the one the screen stores.
		SharedPreferences mSettings = this.getSharedPreferences("_prefs",
				Context.MODE_MULTI_PROCESS);
		final String[] sampleFormatNames = getResources().getStringArray(R.array.sampleformat_names);
		final String[] sampleFormatValues = getResources().getStringArray(
				R.array.sampleformat_values);
		AlertDialog.Builder wrapper = new AlertDialog.Builder(this, theme);
		getApplicationContext().obtainStyledAttributes(null, R.styleable.AlertDialog,
				R.attr.alertDialogStyle, 0);

		// Exactly two rows, built by index from the names and values arrays; each array needs at
		// least two entries.
		OptionItem[] sampleFormatItems = new OptionItem[2];
		sampleFormatItems[0] = new OptionItem(this, sampleFormatNames[0], sampleFormatValues[0]);
		sampleFormatItems[1] = new OptionItem(this, sampleFormatNames[1], sampleFormatValues[1]);

		// With nothing stored, the default is "16". selected starts at 1, so if the stored value
		// equals sampleFormatValues[0] the first row is highlighted, and otherwise the second row
		// is.
		String currentFormat = mSettings.getString("sampleformat", "16");
		int selected = 1;

		for (int i = 0; i <= 1; i++)
			if (sampleFormatItems[i].value.equals(currentFormat)) selected = i;

		// The empty anonymous subclass keeps the default row rendering, which puts each item's
		// toString() into item_text.
		ArrayAdapter<OptionItem> adapter = new ArrayAdapter<OptionItem>(Settings.this,
				R.layout.dialog_samplerate_row, R.id.item_text, sampleFormatItems)
		{

		};
		// The dialog uses the theme passed in, which onCreate supplies as dialogThemeId.
		wrapper.setTitle(getString(R.string.settings_sampleformat_title)).setSingleChoiceItems(adapter, selected,
				(dialog, which) -> Settings.saveSampleFormat(mSettings,
						sampleFormatValues, dialog, which)).show();

		// Returns false, so the click is not marked as handled even though the dialog is already
		// open.
		return false;
	}

	private boolean openProPage(Preference upgrade)
	{
		// The link comes from an HTML string resource. Html.fromHtml(...).toString() strips markup
		// and entities, so Uri.parse gets plain text.
		startActivity(new Intent("android.intent.action.VIEW",
				Uri.parse(Html.fromHtml(getString(R.string.tapeatalkprolink)).toString())));
		return true;
	}

	private boolean openTapeatalkLink(Preference rate)
	{
		// Same link opening as openProPage, but with a different resource and with the
		// clear-when-task-reset flag added to the viewer intent.
		Intent intent = new Intent("android.intent.action.VIEW",
				Uri.parse(Html.fromHtml(getString(R.string.tapeatalklink)).toString()));
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
		startActivity(intent);

		return true;
	}

	private boolean onCloudEnableChanged(Preference cloudEnable, Object newValue)
	{
		// Change listener of the cloud checkbox. It runs during the toggle, before
		// lockCloudEnable's click listener unchecks the box again, and sets the result code that
		// the activity returns. Returning true lets the toggle be stored.
		setResult(9123771);
		return true;
	}

	private boolean lockCloudEnable(Preference cloudEnable)
	{
		((CheckBoxPreference) cloudEnable).setChecked(false);
		Toast.makeText(Settings.this, R.string.profeature_locked, Toast.LENGTH_SHORT).show();

		return true;
	}

	private static void dismissLicenseDialog(DialogInterface dialog, int which)
	{
		dialog.dismiss();
	}

	private boolean onCloudProviderChanged(Preference cloudProviderSetting,
			CloudRailListener listener, Preference cloudProviderSelect, Object newValue)
	{
		// Change listener of the provider list, where newValue is the chosen provider name as a
		// String.
		Log.d("CloudRail - Settings", "select new provider");
		cloudProviderSetting.setSummary(
				newValue + " - " + getString(R.string.settings_cloudprovider_summary));
		SharedPreferences mSettings = this.getSharedPreferences("_prefs",
				Context.MODE_MULTI_PROCESS);
		// Stores the provider and sets the logginginstarts counter back to 0. The local recordings
		// database is cleared next, so the new provider's login starts with an empty database.
		mSettings.edit().putString("settings_cloudproviderselect", (String) newValue)
				.putInt("logginginstarts", 0).apply();
		DatabaseSync.clearDatabase(getApplicationContext());
		CloudRailHandler handler = new CloudRailHandler(getApplicationContext(),
				(String) newValue, listener);
		// Saved logins are cleared before login(true, true); the startup and reconnect paths call
		// login(false, false) instead. The outcome arrives through listener, which updates the
		// status rows.
		handler.clearSavedLogins();
		handler.login(true, true);
		// Same result code as onCloudEnableChanged. Returning true lets the preference also store
		// newValue under its own key.
		setResult(9123771);

		return true;
	}

	private static void dismissTutorialDialog(DialogInterface dialog, int which)
	{
		dialog.dismiss();
	}

	private boolean showCloudUploadHelp(Preference cloudUploadHelp)
	{
		// Inflates the tutorial layout into a dialog with a single OK button that dismisses it.
		AlertDialog.Builder mDialog = new AlertDialog.Builder(this);
		mDialog.setView(R.layout.dialog_cloudtutorial);
		mDialog.setNeutralButton("OK", (dialog, which) -> dismissTutorialDialog(dialog, which));
		mDialog.show();

		return true;
	}

	private boolean openThirdPartySettings(Preference thirdPartySettings)
	{
		// Launched with the application context rather than this activity.
		startActivity(new Intent(getApplicationContext(), ThirdPartySettings.class));

		return true;
	}

	private boolean showLicenses(Preference paramPreference)
	{
		// Each license text is parsed from an HTML resource, and Linkify.ALL then adds link spans
		// for URLs, mail addresses and similar patterns found in the plain text.
		CharSequence licenseNineOld = Html.fromHtml(getString(R.string.license_nineoldandroids));
		SpannableString s = new SpannableString(licenseNineOld);
		Linkify.addLinks(s, Linkify.ALL);

		CharSequence licenseHoloSeekBar = Html.fromHtml(getString(R.string.license_holoseekbar));
		SpannableString s2 = new SpannableString(licenseHoloSeekBar);
		Linkify.addLinks(s2, Linkify.ALL);

		CharSequence licenseAndroidWebServerMikhaelLopez = Html.fromHtml(getString(
				R.string.license_androidwebserver_mikhaellopez));
		SpannableString s3 = new SpannableString(licenseAndroidWebServerMikhaelLopez);
		Linkify.addLinks(s3, Linkify.ALL);

		CharSequence licenseNanoHTTPD = Html.fromHtml(getString(R.string.license_nanohttpd));
		SpannableString s4 = new SpannableString(licenseNanoHTTPD);
		Linkify.addLinks(s4, Linkify.ALL);

		CharSequence licenseGDPRDialog = Html.fromHtml(getString(R.string.license_mflisar_gdprdialog));
		SpannableString s5 = new SpannableString(licenseGDPRDialog);
		Linkify.addLinks(s5, Linkify.ALL);

		// The separator is parsed once, and the same SpannableString goes between texts, which
		// gives five texts and four separators.
		CharSequence dash = Html.fromHtml("<br><p align=\"justify\">-</p></center><br>");

		SpannableStringBuilder ssb = new SpannableStringBuilder();
		SpannableString ss = new SpannableString(dash);
		ssb.append(s);
		ssb.append(ss);
		ssb.append(s2);
		ssb.append(ss);
		ssb.append(s3);
		ssb.append(ss);
		ssb.append(s4);
		ssb.append(ss);
		ssb.append(s5);

		AlertDialog.Builder mbuilder = new AlertDialog.Builder(this);
		mbuilder.setTitle(getString(R.string.freesoftware_licenses));
		mbuilder.setMessage(ssb);
		mbuilder.setNeutralButton("OK", (dialog, which) -> dismissLicenseDialog(dialog, which));
		// The message TextView exists only after show(), so the movement method that makes link
		// spans clickable is set afterwards. Any failure, such as a missing view, is ignored and
		// the text just stays unclickable.
		AppCompatDialog licenseDialog = mbuilder.show();
		try {
			((TextView) licenseDialog.findViewById(android.R.id.message)).setMovementMethod(
					LinkMovementMethod.getInstance());
		} catch (Exception ignored) {
		}
		return true;
	}

	private static void dismissPrivacyDialog(DialogInterface dialog, int which)
	{
		dialog.dismiss();
	}

	private boolean showDataPrivacy(Preference paramPreference)
	{
		// Unlike showLicenses, there is one text and no Linkify pass, so only links already
		// present in the HTML become clickable. The separator follows the text.
		CharSequence licensePrivacy = Html.fromHtml(getString(R.string.data_privacy));
		SpannableString s = new SpannableString(licensePrivacy);

		CharSequence dash = Html.fromHtml("<br><p align=\"justify\">-</p></center><br>");
		SpannableStringBuilder ssb = new SpannableStringBuilder();
		SpannableString ss = new SpannableString(dash);
		ssb.append(s);
		ssb.append(ss);

		AlertDialog.Builder mbuilder = new AlertDialog.Builder(this);
		mbuilder.setTitle(getString(R.string.settings_data_privacy));
		mbuilder.setMessage(ssb);
		mbuilder.setNeutralButton("OK", (dialog, which) -> dismissPrivacyDialog(dialog, which));
		AppCompatDialog licenseDialog = mbuilder.show();
		try {
			((TextView) licenseDialog.findViewById(android.R.id.message)).setMovementMethod(
					LinkMovementMethod.getInstance());
		} catch (Exception ignored) {
		}
		return true;
	}

	private static boolean onCustomDirectoryChanged(final EditTextPreference customDirectory,
			Preference preference, Object newValue)
	{
		// Only the summary loses one trailing slash; returning true stores newValue unchanged.
		// Example: "/x/rec/" is stored as typed and shown as "/x/rec", while "/x/rec//" is shown
		// as "/x/rec/". An empty string passes through as is.
		String s = (String) newValue;
		if (s.endsWith("/")) s = s.substring(0, s.length() - 1);
		customDirectory.setSummary(s);
		return true;
	}

	private static void dismissDirectoryWarning(DialogInterface dialog, int which)
	{
		dialog.dismiss();
	}

	private boolean updateDirectoryPreferences(final CheckBoxPreference sdcardDirectoryEnable,
			File secondaryDirectory, final CheckBoxPreference customDirectoryEnable,
			final EditTextPreference customDirectory, File publicDirectory,
			CheckBoxPreference oldDirectoryEnable, Preference preference)
	{
		// Shared logic for the three storage checkboxes, reached through
		// onDirectoryPreferenceClick. The clicked box has already toggled, so isChecked gives its
		// new state, and the boolean returned here goes back to the caller.
		if (preference.equals(sdcardDirectoryEnable))
		{
			// Turning the card box on: with a card present, the custom box is turned off and the
			// directory becomes the card path plus "/" plus the data folder name.
			if (((CheckBoxPreference) preference).isChecked())
			{
				// The file is the secondary storage directory. A null file means no removable
				// card was found.
				if (secondaryDirectory != null)
				{
					customDirectoryEnable.setChecked(false);
					customDirectory.setSummary(secondaryDirectory.getAbsolutePath() + "/"
							+ preference.getContext().getString(R.string.datafolder));
					customDirectory.setText(secondaryDirectory.getAbsolutePath() + "/"
							+ preference.getContext().getString(R.string.datafolder));
					return true;
				}
				else
				{
					// No card: the box is unchecked again and the text falls back to the public
					// recordings directory plus the data folder name. The trim changes something
					// only when that name ends in "/".
					Toast.makeText(preference.getContext(), getString(R.string.settings_nosdcardfound), Toast.LENGTH_LONG).show();
					String rec_path = publicDirectory.getAbsolutePath() + "/"
							+ preference.getContext().getString(R.string.datafolder);
					if (rec_path.endsWith("/")) rec_path = rec_path.substring(0,
							rec_path.length() - 1);
					customDirectory.setText(rec_path);
					customDirectory.setSummary(rec_path);
					((CheckBoxPreference) preference).setChecked(false);
					return false;
				}
			}
			else
			{
				// Turning the card box off restores the default recording directory, less one
				// trailing slash, in both the text and the summary.
				String rec_path = RemoteRecordService.getRecordingDirectory(getBaseContext());
				if (rec_path.endsWith("/")) rec_path = rec_path.substring(0, rec_path.length() - 1);
				customDirectory.setText(rec_path);
				customDirectory.setSummary(rec_path);
				return false;
			}
		}

		if (preference.equals(customDirectoryEnable))
		{
			// The card box is cleared on every click of the custom box, whether it is turned on or
			// off.
			sdcardDirectoryEnable.setChecked(false);
			if (((CheckBoxPreference) preference).isChecked())
			{
				// A null text skips the trim and leaves the summary null.
				String text = customDirectory.getText();
				if (customDirectory.getText() != null)
				{
					if (customDirectory.getText().endsWith("/"))
					{
						text = customDirectory.getText().substring(0,
								customDirectory.getText().length() - 1);
					}
				}

				customDirectory.setSummary(text);
				// Each time the custom box is turned on, a warning dialog built from an HTML
				// resource is shown.
				AlertDialog.Builder mBuilder = new AlertDialog.Builder(this);
				mBuilder.setMessage(Html.fromHtml(getString(R.string.warningcustomdirectory)));
				mBuilder.setNeutralButton("OK", (dialog, which) -> dismissDirectoryWarning(dialog, which));
				mBuilder.show();
				return true;
			}
			else
			{
				// Turning the custom box off resets only the summary; the stored custom text is
				// kept.
				String rec_path = RemoteRecordService.getRecordingDirectory(getBaseContext());
				if (rec_path.endsWith("/")) rec_path = rec_path.substring(0, rec_path.length() - 1);
				customDirectory.setSummary(rec_path);
				return false;
			}
		}
		// Both branches show the default recording directory untrimmed and return true.
		if (preference.equals(oldDirectoryEnable))
		{
			if (((CheckBoxPreference) preference).isChecked())
			{
				customDirectory.setSummary(RemoteRecordService.getRecordingDirectory(getBaseContext()));
				return true;
			}
			else
			{
				customDirectory.setSummary(RemoteRecordService.getRecordingDirectory(getBaseContext()));
				return true;
			}
		}

		// Any other preference falls through unhandled.
		return false;
	}

	private static boolean onFilenameDatetimeChanged(
			final CheckBoxPreference customFilenameEnable, Preference filenameDatetime,
			Object newValue)
	{
		// Turning date-time filenames on unchecks and disables the custom filename box. Turning
		// them off does not re-enable it here.
		if ((boolean) newValue)
		{
			customFilenameEnable.setChecked(false);
			customFilenameEnable.setEnabled(false);
		}

		return true;
	}

	// Entry point used by the shared click listener of the directory checkboxes
	public static boolean onDirectoryPreferenceClick(Settings settings,
			CheckBoxPreference sdcardDirectoryEnable, File secondaryDirectory,
			CheckBoxPreference customDirectoryEnable, EditTextPreference customDirectory,
			File publicDirectory, CheckBoxPreference oldDirectoryEnable, Preference preference)
	{
		// Forwards every argument unchanged to the instance method on settings.
		return settings.updateDirectoryPreferences(sdcardDirectoryEnable, secondaryDirectory,
				customDirectoryEnable, customDirectory, publicDirectory, oldDirectoryEnable,
				preference);
	}

	private boolean openUpdateCheck(Preference updateCheck)
	{
		// Identical to openTapeatalkLink: the same link resource with the same flag.
		Intent intent = new Intent("android.intent.action.VIEW",
				Uri.parse(Html.fromHtml(getString(R.string.tapeatalklink)).toString()));
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
		startActivity(intent);

		return true;
	}

	private boolean sendFeedbackMail(Preference contact)
	{
		// Collects the OS version, API level, device and model fields from Build into plain text
		// that is appended to the mail body.
		String debugInfo = "Debug-infos:\n OS Version: " + System.getProperty("os.version") + "("
				+ Build.VERSION.INCREMENTAL + ")";
		debugInfo = debugInfo + "\n OS API Level: " + Build.VERSION.RELEASE + "("
				+ Build.VERSION.SDK_INT + ")";
		debugInfo = debugInfo + "\n Device: " + Build.DEVICE;
		debugInfo = debugInfo + "\n Model (and Product): " + Build.MANUFACTURER + " " + Build.MODEL
				+ " (" + Build.PRODUCT + ")";

		String[] recipients = {"feedback@mail.example"};
		Intent intent = new Intent("android.intent.action.SEND");
		// The message/rfc822 type narrows the chooser to mail handlers. The recipients, subject
		// and body travel in the standard SEND extras.
		intent.setType("message/rfc822");
		intent.putExtra("android.intent.extra.SUBJECT", "Feedback Mail Tape-a-Talk");
		intent.putExtra("android.intent.extra.TEXT",
				getString(R.string.feedbackmailcontent) + "\n\n\nApp: " + getString(R.string.app_name)
						+ "\nVersion: " + getString(R.string.versionname) + "\n\n" + debugInfo);
		intent.putExtra("android.intent.extra.EMAIL", recipients);
		startActivity(Intent.createChooser(intent, "Send"));

		return true;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{

		// The theme has to be set before super.onCreate so the activity's views are inflated with
		// it. Theme number 0 is used when nothing is stored.
		SharedPreferences mSettings = this.getSharedPreferences("_prefs",
				Context.MODE_MULTI_PROCESS);
		int themeNumber = mSettings.getInt("settings_interface_theme", 0);
		int themeId = ThemeUtils.getThemeResource(themeNumber);
		// The dialog theme is reused by the theme, sample rate and sample format dialogs below.
		int dialogThemeId = ThemeUtils.getThemeDialogResource(themeNumber);

		this.setTheme(themeId);

		super.onCreate(savedInstanceState);

		this.activity = this;

		// The name and mode are set before addPreferencesFromResource, so every preference in the
		// layout reads and writes the same "_prefs" file that the helpers open directly.
		getPreferenceManager().setSharedPreferencesMode(Context.MODE_MULTI_PROCESS);
		getPreferenceManager().setSharedPreferencesName("_prefs");
		addPreferencesFromResource(R.xml.settings_layout);

		final Settings mActivity = this;

		Preference updateCheck = findPreference("settings_update_check");
		updateCheck.setOnPreferenceClickListener(prefference -> mActivity.openUpdateCheck(
				prefference));

		PreferenceCategory communityCategory = (PreferenceCategory) findPreference(
				"settings_cat_community");

		Preference contact = findPreference("settings_contact");
		contact.setOnPreferenceClickListener(prefference -> mActivity.sendFeedbackMail(
				prefference));

		Preference licensesPref = findPreference("freesoftware_licenses");
		licensesPref.setOnPreferenceClickListener(preference -> mActivity.showLicenses(
				preference));

		Preference privacyHint = findPreference("settings_data_privacy");
		privacyHint.setOnPreferenceClickListener(preference -> mActivity.showDataPrivacy(
				preference));

		final CheckBoxPreference customDirectoryEnable = (CheckBoxPreference) findPreference(
				"enablecustomdirectory");
		final CheckBoxPreference sdcardDirectoryEnable = (CheckBoxPreference) findPreference(
				"enablesecondarydirectory");
		final EditTextPreference customDirectory = (EditTextPreference) findPreference(
				"customdirectory");
		final CheckBoxPreference oldDirectoryEnable = (CheckBoxPreference) findPreference(
				"useolddirectory");

		// Resolved once and handed to the shared directory listener; secondaryDirectory is null
		// when no card is found.
		final File publicDirectory = RemoteRecordService.getPublicRecordingsDir(
				getApplicationContext());
		final File secondaryDirectory = RemoteRecordService.getSecondaryStorageDir(
				getApplicationContext());
		RemoteRecordService.getExternalStorageRoot(getApplicationContext());

		// The summary follows whichever box is on, checked in the order custom, then card, then
		// default.
		String rec_path;
		if (customDirectoryEnable.isChecked())
		{
			rec_path = customDirectory.getText();
			customDirectory.setSummary(rec_path);
		}
		else
		{
			if (sdcardDirectoryEnable.isChecked())
			{
				if (secondaryDirectory == null)
				{
					// A stored card choice with no card present is turned off, and no summary is
					// set in that case.
					sdcardDirectoryEnable.setChecked(false);
				}
				else
				{
					// Here the summary is the bare card path, without the data folder name that
					// the click handler appends.
					rec_path = secondaryDirectory.getAbsolutePath() + "";
					customDirectory.setSummary(rec_path);
				}
			}
			else
			{
				rec_path = RemoteRecordService.getRecordingDirectory(getBaseContext());
				if (rec_path.endsWith("/"))
					rec_path = rec_path.substring(0, rec_path.length() - 1);
				customDirectory.setSummary(rec_path);
			}
		}

		customDirectory.setOnPreferenceChangeListener((preference,
				newValue) -> onCustomDirectoryChanged(customDirectory,
				preference, newValue));

		// A single listener instance serves all three boxes and tells them apart by the preference
		// it receives.
		SettingsClickListener clickListener = new SettingsClickListener(this, sdcardDirectoryEnable,
				secondaryDirectory, customDirectoryEnable, customDirectory, publicDirectory,
				oldDirectoryEnable);
		customDirectoryEnable.setOnPreferenceClickListener(clickListener);
		sdcardDirectoryEnable.setOnPreferenceClickListener(clickListener);
		oldDirectoryEnable.setOnPreferenceClickListener(clickListener);

		Preference migratePrefs = findPreference("settings_migratedialog_init");
		migratePrefs.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
		{
			@Override
			public boolean onPreferenceClick(Preference preference)
			{
				// Opens the migrate dialog; the dismiss listener does nothing.
				MigrateTask.showMigrateDialog(Settings.this, new DialogInterface.OnDismissListener()
				{
					@Override
					public void onDismiss(DialogInterface dialog)
					{

					}
				});
				return true;
			}
		});

		final CheckBoxPreference datetimeFilenameEnable = (CheckBoxPreference) findPreference(
				"enablefilename_datetime");

		final CheckBoxPreference customFilenameEnable = (CheckBoxPreference) findPreference(
				"enablecustomfilename");

		datetimeFilenameEnable.setOnPreferenceChangeListener((preference,
				newValue) -> onFilenameDatetimeChanged(customFilenameEnable,
				preference, newValue));

		// The box gets only the locking click listener, so any click leaves it unchecked.
		customFilenameEnable.setOnPreferenceClickListener(preference -> lockCustomFilename(
				preference));

		// The title gets a lock icon that matches the theme. When the theme's dark flag resolves
		// to 1 the white icon is used, and otherwise the black one.
		TypedValue aTypedValue9 = new TypedValue();
		getTheme().resolveAttribute(R.attr.isDarkTheme, aTypedValue9, true);
		Drawable img2;

		if (aTypedValue9.data == 1)
		{
			img2 = getBaseContext().getResources().getDrawable(R.drawable.ic_lock_white_48dp);
		}
		else
		{
			img2 = getBaseContext().getResources().getDrawable(R.drawable.ic_lock_black_48dp);
		}

		// Drawables loaded from resources start with empty bounds. The ImageSpan draws at these 48
		// by 48 pixel bounds.
		img2.setBounds(0, 0, 48, 48); // required

		SpannableStringBuilder builderRev1 = new SpannableStringBuilder();
		builderRev1.append(new SpannableString("icon "));
		builderRev1.append(customFilenameEnable.getTitle());
		ImageSpan imageSpanRev1 = new ImageSpan(img2, ImageSpan.ALIGN_BOTTOM);
		// The span covers characters 0 to 4, the word "icon", which the drawable replaces on
		// screen. The space at index 4 stays as a gap before the real title.
		builderRev1.setSpan(imageSpanRev1, 0, 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		customFilenameEnable.setTitle(builderRev1);

		// Same lock pattern as the custom filename box: a click listener that unchecks, plus a
		// lock icon in the title.
		final CheckBoxPreference predefinedMailEnable = (CheckBoxPreference) findPreference(
				"usepredefmailinfo");

		predefinedMailEnable.setOnPreferenceClickListener(preference -> lockPredefinedMail(
				preference));

		TypedValue aTypedValue10 = new TypedValue();
		getTheme().resolveAttribute(R.attr.isDarkTheme, aTypedValue10, true);
		Drawable img3;

		if (aTypedValue10.data == 1)
		{
			img3 = getBaseContext().getResources().getDrawable(R.drawable.ic_lock_white_48dp);
		}
		else
		{
			img3 = getBaseContext().getResources().getDrawable(R.drawable.ic_lock_black_48dp);
		}

		img3.setBounds(0, 0, 48, 48); // required

		SpannableStringBuilder builderRev2 = new SpannableStringBuilder();
		builderRev2.append(new SpannableString("icon "));
		builderRev2.append(predefinedMailEnable.getTitle());
		ImageSpan imageSpanRev2 = new ImageSpan(img3, ImageSpan.ALIGN_BOTTOM);
		builderRev2.setSpan(imageSpanRev2, 0, 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		predefinedMailEnable.setTitle(builderRev2);

		Preference directoryPicker = findPreference("dirpicker");

		// The picker writes its result straight into customDirectory through setDirectoryValue.
		directoryPicker.setOnPreferenceClickListener(preferrence -> showDirectoryPicker(
				customDirectory, preferrence));

		Preference theme = findPreference("settings_interface_theme");
		theme.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
		{
			private void onThemeSelected(DialogInterface dialog, int which)
			{
				SharedPreferences settings = getSharedPreferences("_prefs",
						Context.MODE_MULTI_PROCESS);
				// Rows after the first two only show the locked toast and leave the dialog open.
				// Other picks are saved with commit(), which writes synchronously, before
				// System.exit(0) ends the process. onCreate then reads the new number the next
				// time the screen opens.
				if (which > 1)
					Toast.makeText(Settings.this, R.string.profeature_locked, Toast.LENGTH_SHORT).show();
				else
				{
					Log.d("Change Theme", "to theme number " + which);
					settings.edit().putInt("settings_interface_theme", which).commit();
					System.exit(0);
				}
			}

			@SuppressLint("ResourceType")
			@Override
			public boolean onPreferenceClick(Preference preferrence)
			{
				// Eight rows are built by index, so theme_names and theme_drawables need at least
				// eight entries; getResourceId yields -1 for a missing drawable.
				final String[] themeNames = getResources().getStringArray(R.array.theme_names);
				final TypedArray drawables = getResources().obtainTypedArray(
						R.array.theme_drawables);

				getApplicationContext().obtainStyledAttributes(null, R.styleable.AlertDialog,
						R.attr.alertDialogStyle, 0);

				ThemeItem[] themeItems = new ThemeItem[]{
						new ThemeItem(Settings.this, themeNames[0], drawables.getResourceId(0, -1)),
						new ThemeItem(Settings.this, themeNames[1], drawables.getResourceId(1, -1)),
						new ThemeItem(Settings.this, themeNames[2], drawables.getResourceId(2, -1)),
						new ThemeItem(Settings.this, themeNames[3], drawables.getResourceId(3, -1)),
						new ThemeItem(Settings.this, themeNames[4], drawables.getResourceId(4, -1)),
						new ThemeItem(Settings.this, themeNames[5], drawables.getResourceId(5, -1)),
						new ThemeItem(Settings.this, themeNames[6], drawables.getResourceId(6, -1)),
						new ThemeItem(Settings.this, themeNames[7], drawables.getResourceId(7, -1))
				};

				ArrayAdapter<ThemeItem> adapter = new ArrayAdapter<ThemeItem>(Settings.this,
						R.layout.setting_in_theme, R.id.set_theme_text1, themeItems)
				{

					@Override
					public View getView(int position, View convertView, ViewGroup parent)
					{
						View v = super.getView(position, convertView, parent);
						TextView tv = v.findViewById(R.id.set_theme_text1);
						// Each row gets its theme's image at 48 by 48 pixels on the left; locked
						// rows also get a lock icon on the right.
						Drawable img1 = getBaseContext().getResources().getDrawable(
								themeItems[position].drawableRes);
						img1.setBounds(new Rect(0, 0, 48, 48));

						// Themes beyond the first two are locked
						if (position > 1)
						{

							TypedValue aTypedValue1 = new TypedValue();
							getTheme().resolveAttribute(R.attr.isDarkTheme, aTypedValue1, true);
							Drawable img2;

							if (aTypedValue1.data == 1)
							{
								img2 = getBaseContext().getResources().getDrawable(
										R.drawable.ic_lock_white_48dp);
							}
							else
							{
								img2 = getBaseContext().getResources().getDrawable(
										R.drawable.ic_lock_black_48dp);
							}

							img2.setBounds(new Rect(0, 0, 48, 48));
							tv.setCompoundDrawables(img1, null, img2, null);
						}
						else
						{
							tv.setCompoundDrawables(img1, null, null, null);
						}

						// 5dp is converted to pixels and rounded. At density 1.5 this gives
						// (int)(7.5 + 0.5) = 8 pixels.
						tv.setCompoundDrawablePadding(
								(int) (Settings.this.getResources().getDisplayMetrics().density * 5
										+ 0.5f));
						return v;
					}
				};
				// No row is preselected (-1), so the current theme is not highlighted.
				AlertDialog.Builder builder = new AlertDialog.Builder(Settings.this, dialogThemeId);
				builder.setTitle(getString(R.string.settings_interface_selecttheme)).setSingleChoiceItems(adapter, -1,
						(dialog, which) -> onThemeSelected(dialog, which)).show();
				return false;
			}
		});

		Preference samplerate = findPreference("samplerate");
		samplerate.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
		{
			private void onSampleRateSelected(SharedPreferences settings,
					final String[] sampleRateValues, DialogInterface dialog, int which)
			{
				// Rows 4 and 5 only show the locked toast. Other rows commit the value at the same
				// index from sampleRateValues and close the dialog.
				if (which > 3)
					Toast.makeText(Settings.this, R.string.profeature_locked, Toast.LENGTH_SHORT).show();
				else
				{
					settings.edit().putString("samplerate", sampleRateValues[which]).commit();
					dialog.dismiss();
				}
			}

			@Override
			public boolean onPreferenceClick(Preference preferrence)
			{
				final SharedPreferences mSettings = getSharedPreferences("_prefs",
						Context.MODE_MULTI_PROCESS);

				final String[] sampleRateNames = getResources().getStringArray(
						R.array.samplerate_names);
				final String[] sampleRateValues = getResources().getStringArray(
						R.array.samplerate_values);
				getApplicationContext().obtainStyledAttributes(null, R.styleable.AlertDialog,
						R.attr.alertDialogStyle, 0);

				// Six rows are built by index, so the names and values arrays need at least six
				// entries each.
				OptionItem[] sampleRateItems = new OptionItem[6];
				sampleRateItems[0] = new OptionItem(Settings.this, sampleRateNames[0],
						sampleRateValues[0]);
				sampleRateItems[1] = new OptionItem(Settings.this, sampleRateNames[1],
						sampleRateValues[1]);
				sampleRateItems[2] = new OptionItem(Settings.this, sampleRateNames[2],
						sampleRateValues[2]);
				sampleRateItems[3] = new OptionItem(Settings.this, sampleRateNames[3],
						sampleRateValues[3]);
				sampleRateItems[4] = new OptionItem(Settings.this, sampleRateNames[4],
						sampleRateValues[4]);
				sampleRateItems[5] = new OptionItem(Settings.this, sampleRateNames[5],
						sampleRateValues[5]);
				// The default is "16000" when nothing is stored. selected starts at 2, so when no
				// value matches, the third row is highlighted; otherwise the last matching row is.
				String currentRate = mSettings.getString("samplerate", "16000");
				int selected = 2;

				for (int i = 0; i <= 5; i++)
					if (sampleRateItems[i].value.equals(currentRate)) selected = i;

				ArrayAdapter<OptionItem> adapter = new ArrayAdapter<OptionItem>(Settings.this,
						R.layout.dialog_samplerate_row, R.id.item_text, sampleRateItems)
				{

					// The drawables are also cleared for unlocked rows because ArrayAdapter reuses
					// row views. Without that, a reused locked row would keep its lock icon.
					@Override
					public View getView(int position, View convertView, ViewGroup parent)
					{
						View v = super.getView(position, convertView, parent);
						TextView tv = v.findViewById(R.id.item_text);
						// Sample rates beyond the fourth are locked
						if (position > 3)
						{

							TypedValue aTypedValue8 = new TypedValue();
							getTheme().resolveAttribute(R.attr.isDarkTheme, aTypedValue8, true);
							Drawable img8;

							if (aTypedValue8.data == 1)
							{
								img8 = getBaseContext().getResources().getDrawable(
										R.drawable.ic_lock_white_48dp);
							}
							else
							{
								img8 = getBaseContext().getResources().getDrawable(
										R.drawable.ic_lock_black_48dp);
							}

							img8.setBounds(new Rect(0, 0, 48, 48));
							tv.setCompoundDrawables(null, null, img8, null);
						}
						else
						{
							tv.setCompoundDrawables(null, null, null, null);
						}

						return v;
					}
				};
				AlertDialog.Builder builder = new AlertDialog.Builder(Settings.this, dialogThemeId);
				builder.setTitle(getString(R.string.settings_samplerate_title)).setSingleChoiceItems(adapter, selected,
						(dialog, which) -> onSampleRateSelected(mSettings,
								sampleRateValues, dialog,
								which))
						.show();
				return false;
			}
		});

		Preference sampleformat = findPreference("sampleformat");
		// The sample format dialog gets the same dialog theme as the other choice dialogs.
		sampleformat.setOnPreferenceClickListener(preference -> showSampleFormatDialog(
				dialogThemeId, preference));

		Preference upgrade = findPreference("settings_upgrade");
		PreferenceScreen settings = (PreferenceScreen) findPreference("settings_layout");
		findPreference("settings_upgrade_category");
		Preference rate = findPreference("settings_rate");

		final TypedValue tValue = new TypedValue();
		Resources.Theme currentTheme = getTheme();
		currentTheme.resolveAttribute(R.attr.isDarkTheme, tValue, true);
		// These theme lookups set isDark and isDark2, but neither value is used afterwards.
		int isDark = tValue.data;

		// Unlike the lock icons, the star and heart drawables do not depend on the dark flag. Both
		// use the same "icon " span trick to put the image before the title.
		Drawable img1 = getBaseContext().getResources().getDrawable(
				R.drawable.iconmonstr_star_240);
		img1.setBounds(0, 0, 48, 48); // required
		SpannableStringBuilder builder1 = new SpannableStringBuilder();
		builder1.append(new SpannableString("icon "));
		builder1.append(upgrade.getTitle());
		ImageSpan imageSpan1 = new ImageSpan(img1, ImageSpan.ALIGN_BOTTOM);
		builder1.setSpan(imageSpan1, 0, 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		upgrade.setTitle(builder1);

		upgrade.setOnPreferenceClickListener(preference -> openProPage(preference));

		currentTheme.resolveAttribute(R.attr.isDarkTheme, tValue, true);
		int isDark2 = tValue.data;

		Drawable img4 = getBaseContext().getResources().getDrawable(
				R.drawable.iconmonstr_heart_240);
		img4.setBounds(0, 0, 48, 48); // required
		SpannableStringBuilder builder2 = new SpannableStringBuilder();
		builder2.append(new SpannableString("icon "));
		builder2.append(rate.getTitle());
		ImageSpan imageSpan2 = new ImageSpan(img4, ImageSpan.ALIGN_BOTTOM);
		builder2.setSpan(imageSpan2, 0, 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		rate.setTitle(builder2);

		rate.setOnPreferenceClickListener(preference -> openTapeatalkLink(preference));

		CheckBoxPreference cloudEnabled = (CheckBoxPreference) findPreference("settings_cloudenable");

		Preference cloudProvider = findPreference("settings_cloudprovider_status");
		Preference cloudProviderAllocation = findPreference("settings_cloudprovider_allocated");
		final Preference cloudProviderSetting = findPreference("settings_cloudproviderselect");

		// Both listeners are set on the cloud box: the change listener records the result code
		// during the toggle, and then the click listener forces the box off.
		cloudEnabled.setOnPreferenceChangeListener((preference,
				newValue) -> onCloudEnableChanged(preference, newValue));

		cloudEnabled.setOnPreferenceClickListener(preference -> lockCloudEnable(preference));

		TypedValue aTypedValue13 = new TypedValue();
		getTheme().resolveAttribute(R.attr.isDarkTheme, aTypedValue13, true);
		Drawable img8;

		if (aTypedValue13.data == 1)
		{
			img8 = getBaseContext().getResources().getDrawable(R.drawable.ic_lock_white_48dp);
		}
		else
		{
			img8 = getBaseContext().getResources().getDrawable(R.drawable.ic_lock_black_48dp);
		}

		img8.setBounds(0, 0, 48, 48); // required

		SpannableStringBuilder builderRev3 = new SpannableStringBuilder();
		builderRev3.append(new SpannableString("icon "));
		builderRev3.append(cloudEnabled.getTitle());
		ImageSpan imageSpanRev3 = new ImageSpan(img8, ImageSpan.ALIGN_BOTTOM);
		builderRev3.setSpan(imageSpanRev3, 0, 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		cloudEnabled.setTitle(builderRev3);

		// Shared by every CloudRailHandler created in this screen: at startup, in
		// onCloudProviderChanged and in the receiver. Only the login, login-failed,
		// space-allocation and recordings-failed callbacks touch the UI.
		CloudRailListener listener = new CloudRailListener()
		{

			@Override
			public void onLoginStarted(CloudRailHandler handler, String provider)
			{

			}

			@Override
			public void onLogin(CloudRailHandler handler, String login)
			{
				// A null login is shown as having no network. In both cases the provider summary
				// is refreshed and a space lookup starts, whose result arrives in
				// onSpaceAllocationFetched.
				if (login != null)
					cloudProvider.setSummary(
							getString(R.string.settings_cloudprovider_status_loggedinas) + " " +
									login);
				else
					cloudProvider.setSummary(
							getString(R.string.taskbar_cloudprovider_status_nonetwork));

				cloudProviderSetting.setSummary(
						handler.getServiceName() + " - " + getString(
								R.string.settings_cloudprovider_summary));

				handler.fetchSpaceAllocation();
			}

			@Override
			public void onLoginFailed()
			{
				cloudProvider.setSummary(
						getString(R.string.taskbar_cloudservice_loginfailed));
				cloudProviderAllocation.setSummary(getString(R.string.taskbar_cloudservice_loginfailed));
			}

			@Override
			public void onUploadFinished(CloudRailHandler handler, CloudMetaData data)
			{

			}

			@Override
			public void onUploadProgress(CloudRailHandler handler, String data, long bytes,
					long position)
			{

			}

			@Override
			public void onSpaceAllocationFetched(CloudRailHandler handler, SpaceAllocation sa)
			{
				Log.d("CloudRail", "space alloc: " + sa);

				// The text comes from CloudRailHandler.formatAllocation, which gets both the
				// allocation and the handler.
				cloudProviderAllocation.setSummary(
						CloudRailHandler.formatAllocation(sa, handler));
			}

			@Override
			public void onRecordingsFetched(CloudRailHandler handler, SyncResult response)
			{

			}

			@Override
			public void onUploadsCancelled(CloudRailHandler handler)
			{

			}

			@Override
			public void onRecordingsFailed()
			{
				cloudProvider.setSummary(
						getString(R.string.settings_cloudprovider_status_nonetwork));
				cloudProviderAllocation.setSummary(getString(R.string.settings_cloudprovider_status_nonetwork));
			}
		};

		// The startup login runs only when the box is checked and a provider is stored. It calls
		// login(false, false), not the true, true used after a new pick.
		final String storedCloudProvider = mSettings.getString("settings_cloudproviderselect", null);
		if (cloudEnabled.isChecked() && storedCloudProvider != null)
		{

			cloudProviderSetting.setSummary(storedCloudProvider + " - " + getString(
					R.string.settings_cloudprovider_summary));
			CloudRailHandler handler = new CloudRailHandler(getApplicationContext(), storedCloudProvider,
					listener);
			handler.login(false, false);
		}

		// Picking a provider triggers onCloudProviderChanged, which clears data and logs in again
		// with the same listener.
		cloudProviderSetting.setOnPreferenceChangeListener(
				(preference, newValue) -> onCloudProviderChanged(cloudProviderSetting, listener,
						preference,
						newValue));

		Preference cloudUploadHelp = findPreference("settings_cloudupload_help");
		cloudUploadHelp.setOnPreferenceClickListener(preference -> showCloudUploadHelp(preference));

		Preference thirdPartySettings = findPreference("settings_thirdparty_consent_reset");
		thirdPartySettings.setOnPreferenceClickListener(
				preference -> openThirdPartySettings(preference));

		receiver = new BroadcastReceiver()
		{

			@Override
			public void onReceive(Context context, Intent intent)
			{
				// The sticky broadcast delivered on registration is only logged, so resuming the
				// screen does not by itself start a login or show a toast.
				if (!isInitialStickyBroadcast())
				{
					if (Launcher.loggingEnabled)
					{
						Log.d("Cloudrail", "onReceive " + intent.getAction());
					}
					ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(
							Context.CONNECTIVITY_SERVICE);
					NetworkInfo mWifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
					NetworkInfo mMobile = connManager.getNetworkInfo(
							ConnectivityManager.TYPE_MOBILE);

					// Either Wi-Fi or mobile being connected counts as online. WIFI_STATE_CHANGED
					// broadcasts get past the checks above but do nothing, since both branches act
					// only on CONNECTIVITY_ACTION.
					if ((mWifi != null && mWifi.isConnected())
							|| (mMobile != null && mMobile.isConnected()))
					{
						if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)
								&& cloudEnabled.isChecked() && storedCloudProvider != null)
						{
							// As at startup, only with cloud enabled and a provider stored. The
							// provider name comes from the preference read during onCreate. A
							// provider picked later in this screen is not used here.
							CloudRailHandler handler = new CloudRailHandler(
									getApplicationContext(),
									storedCloudProvider, listener);
							handler.login(false, false);
							Toast.makeText(Settings.this,
									R.string.settings_cloudprovider_statechange_toast_available,
									Toast.LENGTH_SHORT).show();
						}
					}
					else
					{
						if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION))
						{
							// While offline, both cloud status rows show the no-network text until
							// a later connectivity broadcast or login callback replaces it.
							cloudProvider.setSummary(getString(
									R.string.settings_cloudprovider_status_nonetwork));
							cloudProviderAllocation.setSummary(getString(R.string.settings_cloudprovider_status_nonetwork));
							Toast.makeText(Settings.this,
									R.string.settings_cloudprovider_statechange_toast_unavailable,
									Toast.LENGTH_SHORT).show();
						}
					}
				}
				else
				{
					if (Launcher.loggingEnabled)
					{
						Log.d("CloudRail", "initial sticky broadcast");
					}
				}
			}

		};

		// Both actions are delivered to receiver, but only CONNECTIVITY_ACTION changes anything.
		filter = new IntentFilter();
		filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		// The receiver is registered in onResume and unregistered in onPause, on the application
		// context.

	}

	@Override
	public void onDestroy()
	{
		this.finish();
		super.onDestroy();
	}

	@Override
	protected void onPause()
	{
		// This must be the same context used in onResume. Unregistering a receiver that a context
		// does not hold throws IllegalArgumentException.
		getApplicationContext().unregisterReceiver(receiver);
		super.onPause();
	}

	@Override
	protected void onResume()
	{
		// This is the matching registration for the unregister in onPause.
		getApplicationContext().registerReceiver(receiver, filter);
		super.onResume();
	}

}
