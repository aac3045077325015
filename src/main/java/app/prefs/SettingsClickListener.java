package app.prefs;

import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.Preference;

import java.io.File;

import name.markus.droesser.tapeatalk.Settings;

/**
 * Holds the preferences and directories the settings screen needs, so a click can pass them all on
 * together.
 */
public final class SettingsClickListener implements Preference.OnPreferenceClickListener {
    public final CheckBoxPreference moveCheckBox;
    public final Settings settings;
    public final File sourceDir;
    public final CheckBoxPreference deleteCheckBox;
    public final CheckBoxPreference keepCheckBox;
    public final EditTextPreference customDirPref;
    public final File customDir;

    public SettingsClickListener(Settings settings, CheckBoxPreference moveCheckBox, File sourceDir, CheckBoxPreference deleteCheckBox, EditTextPreference customDirPref, File customDir, CheckBoxPreference keepCheckBox) {
        this.settings = settings;
        this.moveCheckBox = moveCheckBox;
        this.sourceDir = sourceDir;
        this.deleteCheckBox = deleteCheckBox;
        this.customDirPref = customDirPref;
        this.customDir = customDir;
        this.keepCheckBox = keepCheckBox;
    }

    @Override
    public final boolean onPreferenceClick(Preference preference) {
        // The result says whether the click was handled, and it comes straight from
        // onDirectoryPreferenceClick.
        return Settings.onDirectoryPreferenceClick(settings, moveCheckBox, sourceDir, deleteCheckBox, customDirPref, customDir, keepCheckBox, preference);
    }
}
