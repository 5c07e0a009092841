/*
 * Settings screen built from the preferences XML resource. Choosing a language applies the
 * matching locale to the application's resources at once and shows a toast; other settings are
 * only stored, for the list screen to read.
 */
package ru.telveren.android;

import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.widget.Toast;

import java.util.Locale;

public class PreferencesActivity extends PreferenceActivity {
	/**
	 * Name of the separate preferences file that GroceryListActivity and ListItemsActivity use for
	 * their show/hide flags of completed lists and bought items; this screen edits the default
	 * preferences, not this file.
	 */
	public static final String PREFS_NAME = "GroceryListPrefsFile";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preferences);

		ListPreference listPreference = (ListPreference) findPreference("pr_language");
		listPreference
				.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
					@Override
					public boolean onPreferenceChange(Preference preference,
							Object newValue) {
						// Same name-to-locale mapping as GroceryListActivity. An unknown value
						// changes nothing and shows no toast.
						Locale locale = null;
						if (newValue.equals("Русский"))
							locale = new Locale("Ru", "ru");
						else if (newValue.equals("English"))
							locale = new Locale("En", "us");
						else if (newValue.equals("Español"))
							locale = new Locale("es", "ES");
						if (locale != null) {
							Locale.setDefault(locale);
							Configuration config = new Configuration();
							config.locale = locale;
							getApplication().getResources().updateConfiguration(
									config,
									getApplication().getResources()
											.getDisplayMetrics());
							Toast.makeText(PreferencesActivity.this,
									R.string.change_language_message,
									Toast.LENGTH_LONG).show();
						}
						// Returning true lets the new value be saved even when it maps to no
						// locale.
						return true;
					}
				});
	}

}
