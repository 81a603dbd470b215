/*
 * Settings screen for offline sync. It hosts a SettingsOfflineSyncFragment in R.id.container and
 * forwards to it the calls from its IOfflineActivity base and from the offline item dialog. Each
 * forwarding method looks the fragment up again and does nothing when the container holds another
 * fragment or none.
 */
package be.obrevik.prochainbus.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.NavUtils;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import be.obrevik.prochainbus.R;
import be.obrevik.prochainbus.fragments.SettingsOfflineSyncFragment;
import be.obrevik.prochainbus.models.nextride.OfflinePicks;
import be.obrevik.prochainbus.models.nextride.OfflinePicksResponse;
import be.obrevik.prochainbus.views.dialogs.OfflineItemListDialogFragment;

import java.io.Serializable;
import java.util.ArrayList;

public class SettingsOfflineSyncActivity extends IOfflineActivity
        implements OfflineItemListDialogFragment.OfflineItemListDialogListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings_offline_sync);

        Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar_offline_sync);
        setSupportActionBar(mToolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        // The fragment is added only on first creation; after a recreation the fragment manager
        // restores it, and adding it again would stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, new SettingsOfflineSyncFragment())
                    .commit();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                // NavUtils goes to the parent activity declared for this screen in the manifest.
                NavUtils.navigateUpFromSameTask(this);
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void addOfflineToOfflines(OfflinePicksResponse offline, ArrayList<OfflinePicks> offlinePicksList) {
        // Passes a downloaded offline response and its picks to the fragment so it can store and
        // list them.
        Fragment frag = getSupportFragmentManager().findFragmentById(R.id.container);
        if (frag instanceof SettingsOfflineSyncFragment) {
            ((SettingsOfflineSyncFragment) frag).addOfflineToOfflines(offline, offlinePicksList);
        }
    }

    @Override
    public void ShowOfflineSaving() {
        Fragment frag = getSupportFragmentManager().findFragmentById(R.id.container);
        if (frag instanceof SettingsOfflineSyncFragment) {
            ((SettingsOfflineSyncFragment) frag).ShowOfflineSaving();
        }
    }

    @Override
    public void HideOfflineSaving() {
        Fragment frag = getSupportFragmentManager().findFragmentById(R.id.container);
        if (frag instanceof SettingsOfflineSyncFragment) {
            ((SettingsOfflineSyncFragment) frag).HideOfflineSaving();
        }
    }

    @Override
    public void onActionClick(Serializable Item) {
        Fragment frag = getSupportFragmentManager().findFragmentById(R.id.container);
        if (frag instanceof SettingsOfflineSyncFragment) {
            ((SettingsOfflineSyncFragment) frag).removeOfflineFromOfflines(Item);
        }
    }
}
