/*
 * Builds the settings screen from the settings XML resource, which defines the preferences it
 * shows.
 */
package gr.evrimex.canada;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/** Settings screen that the wallpaper picker opens; it stores "speed" in the default preferences. */
public class SettingsActivity extends PreferenceActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.settings);
    }
}
