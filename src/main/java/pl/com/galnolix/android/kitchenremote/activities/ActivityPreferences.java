/*
 * Inflates the settings screen from an XML resource; each confirmed edit is saved immediately, so
 * the next ActivityMain start sees it.
 */
package pl.com.galnolix.android.kitchenremote.activities;

import android.os.Bundle;
import android.preference.PreferenceActivity;

import pl.com.galnolix.android.kitchenremote.R;

/**
 * Settings screen. Edits prefServerIP and prefServerPort, as text, in the default shared
 * preferences that ActivityMain reads in onCreate.
 */
public class ActivityPreferences extends PreferenceActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must follow super.onCreate, which sets up the preference manager that inflates the XML.
        addPreferencesFromResource(R.xml.preferences);
    }
}
