/*
 * Shows the settings screen. Its own toolbar becomes the action bar with an Up button, and the
 * settings fragment is placed in its container only on a first creation.
 */
package be.obrevik.prochainbus.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;

import be.obrevik.prochainbus.R;
import be.obrevik.prochainbus.fragments.SettingsFragment;

/**
 * Hosts SettingsFragment, a framework PreferenceFragment, under the toolbar.
 */
public class SettingsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar_settings);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The framework fragment manager restores the fragment after a recreation.
        if (savedInstanceState == null) {
            // The framework manager is needed because SettingsFragment is not a support fragment.
            // Adding it again after a recreation would put a second copy in the container.
            getFragmentManager().beginTransaction()
                    .add(R.id.settings_container, SettingsFragment.newInstance())
                    .commit();
        }
    }
}
