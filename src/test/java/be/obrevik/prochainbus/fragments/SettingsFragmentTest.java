/*
 * Opens the settings the way a user does: it picks the drawer entry on the main screen, then
 * builds SettingsActivity from the intent that pick started and takes its PreferenceFragment.
 * click locates a preference's row by scanning the list adapter for that exact Preference
 * instance, clicks it, and idles the main looper. The push test reads this installation's channels
 * from a local Parse server and watches one channel leave and return as its switch is toggled,
 * while another stays. The second test checks the support mail intent, the licences dialog and the
 * offline sync screen.
 */
package be.obrevik.prochainbus.fragments;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceFragment;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.parse.ParseInstallation;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStreamReader;
import java.net.URLConnection;
import java.net.URL;

import be.obrevik.prochainbus.AppTestBase;
import be.obrevik.prochainbus.R;
import be.obrevik.prochainbus.activities.MainActivity;
import be.obrevik.prochainbus.activities.SettingsActivity;
import be.obrevik.prochainbus.activities.SettingsOfflineSyncActivity;

/** Job 15: the settings opened from the drawer; push switches seen on the Parse server. */
public class SettingsFragmentTest extends AppTestBase {

    @Test
    public void pushSwitchUnsubscribesAndSubscribesItsChannel() {
        PreferenceFragment settings = openSettings();
        // The start subscribes the permitted channels.
        waitFor(() -> channels().contains("\"a-STIB\""));
        // The first toggle turns the switch off and should drop only the "a-STIB" channel.
        click(settings, "PUSH_NOTIF_STIB");
        waitFor(() -> !channels().contains("\"a-STIB\""));
        // The other permitted channel must survive the unsubscribe.
        assertTrue(channels().contains("\"a-TEC-BW\""));
        click(settings, "PUSH_NOTIF_STIB");
        waitFor(() -> channels().contains("\"a-STIB\""));
    }

    @Test
    public void supportMailLicencesAndOfflineEntries() {
        PreferenceFragment settings = openSettings();
        click(settings, "SUPPORT_MAIL");
        // The started intent carries the mail intent in EXTRA_INTENT, as a chooser intent does, so
        // the action and scheme are read from that inner intent.
        Intent mail = shadowOf(settings.getActivity()).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());

        click(settings, "LICENSES_OPEN_SOURCE");
        AlertDialog licences = (AlertDialog) ShadowDialog.getLatestDialog();
        // The dialog must be showing and its message must name one of the bundled libraries.
        assertTrue(licences.isShowing() && shadowOf(licences).getMessage().toString().contains("Volley"));

        click(settings, "OFFLINE_SYNC");
        Intent offline = shadowOf(settings.getActivity()).getNextStartedActivity();
        assertEquals(SettingsOfflineSyncActivity.class.getName(), offline.getComponent().getClassName());
    }

    private PreferenceFragment openSettings() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestScreens.pick(main, R.id.navigation_settings);
        // Robolectric only records the started intent; the activity is built from it by hand on
        // the next lines.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), intent.getComponent().getClassName());
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
        // PreferenceFragment is a framework fragment, so it is found through getFragmentManager
        // rather than the support manager.
        return (PreferenceFragment) activity.getFragmentManager().findFragmentById(R.id.settings_container);
    }

    /** Taps the preference's row of the settings list. */
    private static void click(PreferenceFragment settings, String key) {
        ListView list = settings.getView().findViewById(android.R.id.list);
        ListAdapter adapter = list.getAdapter();
        int i = 0;
        // Preferences are compared by identity with the instance findPreference returns; the key
        // must be in the list, since the loop has no end check.
        while (adapter.getItem(i) != settings.findPreference(key)) {
            i++;
        }
        // A fresh row view is built for the click, and performItemClick hands the listener the
        // same position and id the list would.
        list.performItemClick(adapter.getView(i, null, list), i, adapter.getItemId(i));
        // Idling runs the work the click posted, such as showing a dialog or recording a started
        // activity.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The channels of this installation on the Parse server, as JSON ("" while it is not saved). */
    private static String channels() {
        // The installation id picks this device's entry out of every installation the server
        // returns.
        String id = ParseInstallation.getCurrentInstallation().getInstallationId();
        try {
            URLConnection c = new URL("http://127.0.0.1:1338/parse/installations").openConnection();
            c.setRequestProperty("X-Parse-Application-Id", "prochainbus");
            c.setRequestProperty("X-Parse-Master-Key", "masterkey");
            // The master key header lets the request list every installation; the reply's
            // "results" array holds them.
            JsonObject answer = new Gson().fromJson(new InputStreamReader(c.getInputStream(), "UTF-8"), JsonObject.class);
            for (JsonElement installation : answer.getAsJsonArray("results")) {
                if (id.equals(installation.getAsJsonObject().get("installationId").getAsString())) {
                    // String.valueOf gives the JSON text, such as ["a-STIB","a-TEC-BW"], which is
                    // why the checks include quotes; an entry with no channels field gives "null".
                    return String.valueOf(installation.getAsJsonObject().get("channels"));
                }
            }
            // An empty string means the installation is not on the server yet, so a contains check
            // simply fails and waitFor keeps polling.
            return "";
        } catch (Exception e) {
            // Any network or parse failure is rethrown as an AssertionError, which fails the test.
            throw new AssertionError(e);
        }
    }
}
