package be.obrevik.prochainbus.activities;

import android.support.v7.app.AppCompatActivity;

import be.obrevik.prochainbus.models.nextride.OfflinePicks;
import be.obrevik.prochainbus.models.nextride.OfflinePicksResponse;

import java.util.ArrayList;

/**
 * A screen that keeps departures for offline use: it receives the days as the sync answers them
 * and shows a saving progress while requests are pending.
 */
public abstract class IOfflineActivity extends AppCompatActivity {

    /**
     * Adds the departures of answered days to the saved entry of the same stop, route and
     * direction.
     *
     * @param offline          the saved entry being synced
     * @param offlinePicksList the departures of the answered days
     */
    public abstract void addOfflineToOfflines(OfflinePicksResponse offline, ArrayList<OfflinePicks> offlinePicksList);

    /**
     * Shows that offline departures are being saved.
     */
    public abstract void ShowOfflineSaving();

    /**
     * Hides the saving progress once nothing is pending.
     */
    public abstract void HideOfflineSaving();
}
