/*
 * Forwards a preference click to Settings.onDirectoryPreferenceClick, along with the directory
 * checkboxes, the custom directory text field and the secondary and public folders the listener
 * was built with. All seven values are stored once as final fields. One listener therefore keeps
 * pointing at the same preference objects and folders for its whole life.
 */
package app.prefs;

import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.Preference;

import java.io.File;

import name.markus.droesser.tapeatalk.Settings;

public final class SettingsClickListener implements Preference.OnPreferenceClickListener {
    public final CheckBoxPreference sdcardDirectoryEnable;
    public final Settings settings;
    public final File secondaryDirectory;
    public final CheckBoxPreference customDirectoryEnable;
    public final CheckBoxPreference oldDirectoryEnable;
    public final EditTextPreference customDirectory;
    public final File publicDirectory;

    /**
     * The parameter order differs from the order the values are passed to
     * onDirectoryPreferenceClick, so callers must match each argument to the right parameter.
     */
    public SettingsClickListener(Settings settings, CheckBoxPreference sdcardDirectoryEnable, File secondaryDirectory, CheckBoxPreference customDirectoryEnable, EditTextPreference customDirectory, File publicDirectory, CheckBoxPreference oldDirectoryEnable) {
        this.settings = settings;
        this.sdcardDirectoryEnable = sdcardDirectoryEnable;
        this.secondaryDirectory = secondaryDirectory;
        this.customDirectoryEnable = customDirectoryEnable;
        this.customDirectory = customDirectory;
        this.publicDirectory = publicDirectory;
        this.oldDirectoryEnable = oldDirectoryEnable;
    }

    @Override
    public final boolean onPreferenceClick(Preference preference) {
        // The result says whether the click was handled, and it comes straight from
        // onDirectoryPreferenceClick.
        return Settings.onDirectoryPreferenceClick(settings, sdcardDirectoryEnable, secondaryDirectory, customDirectoryEnable, customDirectory, publicDirectory, oldDirectoryEnable, preference);
    }
}
