/*
 * Shows the app's preference screen and turns changes to its push-notification switches into
 * channel subscribe or unsubscribe calls on ParseNotififcationUtils. The change listener is
 * registered in onResume and removed in onPause, so only changes made while the screen is in front
 * are relayed. Clicks on the support-mail and licenses entries are handled here: the first opens
 * an email chooser with device and network details in the body, the second shows the licenses
 * dialog. All other clicks go to the default handling.
 */
package be.obrevik.prochainbus.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;
import android.telephony.TelephonyManager;

import be.obrevik.prochainbus.R;
import be.obrevik.prochainbus.utils.ParseNotififcationUtils;

public class SettingsFragment extends PreferenceFragment implements SharedPreferences.OnSharedPreferenceChangeListener {

    public static SettingsFragment newInstance() {
        SettingsFragment fragment = new SettingsFragment();
        return fragment;
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {

        if (key.equals("PUSH_NOTIF")) {
            ParseNotififcationUtils.SuscribeOrUnsuscribeAllChannels(getActivity(), sharedPreferences.getBoolean(key, true));

        } else if (key.equals("PUSH_NOTIF_STIB")) {
            ParseNotififcationUtils.SuscribeOrUnsuscribeToChannel(ParseNotififcationUtils.PARSE_PUSH_CHANNEL_STIB, sharedPreferences.getBoolean(key, true));

        } else if (key.equals("PUSH_NOTIF_TEC_BW")) {
            ParseNotififcationUtils.SuscribeOrUnsuscribeToChannel(ParseNotififcationUtils.PARSE_PUSH_CHANNEL_TEC_BW, sharedPreferences.getBoolean(key, true));

        } else if (key.equals("PUSH_NOTIF_TEC_CH")) {
            ParseNotififcationUtils.SuscribeOrUnsuscribeToChannel(ParseNotififcationUtils.PARSE_PUSH_CHANNEL_TEC_CH, sharedPreferences.getBoolean(key, true));

        } else if (key.equals("PUSH_NOTIF_TEC_HT")) {
            ParseNotififcationUtils.SuscribeOrUnsuscribeToChannel(ParseNotififcationUtils.PARSE_PUSH_CHANNEL_TEC_HT, sharedPreferences.getBoolean(key, true));

        } else if (key.equals("PUSH_NOTIF_TEC_LU")) {
            ParseNotififcationUtils.SuscribeOrUnsuscribeToChannel(ParseNotififcationUtils.PARSE_PUSH_CHANNEL_TEC_LU, sharedPreferences.getBoolean(key, true));

        } else if (key.equals("PUSH_NOTIF_TEC_LV")) {
            ParseNotififcationUtils.SuscribeOrUnsuscribeToChannel(ParseNotififcationUtils.PARSE_PUSH_CHANNEL_TEC_LV, sharedPreferences.getBoolean(key, true));

        } else if (key.equals("PUSH_NOTIF_TEC_NA")) {
            ParseNotififcationUtils.SuscribeOrUnsuscribeToChannel(ParseNotififcationUtils.PARSE_PUSH_CHANNEL_TEC_NA, sharedPreferences.getBoolean(key, true));

        } else if (key.equals("PUSH_NOTIF_YOUR_LINES")) {
            ParseNotififcationUtils.SuscribeOrUnsuscribeToFavoriteChannels(getActivity(),
                    sharedPreferences.getBoolean(key, sharedPreferences.getBoolean("PUSH_NOTIF", true)));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.mainpreferences);
    }

    @Override
    public void onResume() {
        super.onResume();
        getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);

    }

    @Override
    public void onPause() {
        super.onPause();
        getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);

    }

    @Override
    public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
        boolean bool = false;

        //On gere le clique sur le support mail
        if (preference.getKey().equals("SUPPORT_MAIL")) {
            SendMail();
            bool = true;
        } else if (preference.getKey().equals("LICENSES_OPEN_SOURCE")) {
            DisplayOpenSourceLicenses();
            bool = true;
        } else {
            bool = super.onPreferenceTreeClick(preferenceScreen, preference);
        }
        return bool;
    }

    private void DisplayOpenSourceLicenses() {
        // A new dialog is built on each click and shown under the tag "LicensesDialog".
        OpenSourceLicensesFragment dialog = OpenSourceLicensesFragment.newInstance();
        dialog.show(getFragmentManager(), "LicensesDialog");
    }

    /**
     * The body lists the Android release, the device name and the network operator name, one
     * bracketed line each, followed by a blank line.
     */
    public void SendMail() {


        //Infos mail
        String mailAddress = "support@feedback.example";
        String FeedbackInfos = "";

        //Infos sur le systeme et l'android
        FeedbackInfos += "[Android version : " + Build.VERSION.RELEASE + "]\n";
        FeedbackInfos += "[Device Name : " + getDeviceName() + "]\n";

        // The operator name comes from TelephonyManager, so this needs an attached activity when
        // the mail is built.
        TelephonyManager manager = (TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE);
        String carrierName = manager.getNetworkOperatorName();

        //Infos sur l'opérateur
        FeedbackInfos += "[Network Provider : " + carrierName + "]\n\n";
        // ACTION_SENDTO with a mailto URI limits the chooser to apps that handle that scheme, with
        // the address already filled in.
        Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                "mailto", mailAddress, null));

        //Construction du mail
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, "[NextRide " + getString(R.string.version_name) + " Android] Support/Feedback");
        emailIntent.putExtra(Intent.EXTRA_TEXT, FeedbackInfos);
        startActivity(Intent.createChooser(emailIntent, "Email..."));
    }

    /**
     * The manufacturer is added only when the model does not already start with it. For example,
     * manufacturer "abc" and model "Z1" give "Abc Z1", while model "abc Z1" gives "Abc Z1" with no
     * repeated prefix. The check is case-sensitive.
     */
    public String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        if (model.startsWith(manufacturer)) {
            return capitalize(model);
        } else {
            return capitalize(manufacturer) + " " + model;
        }
    }

    /**
     * Null or empty input gives "". Only the first character is uppercased and the rest stays as
     * it is, so "abc" becomes "Abc".
     */
    private String capitalize(String s) {
        if (s == null || s.length() == 0) {
            return "";
        }
        char first = s.charAt(0);
        if (Character.isUpperCase(first)) {
            return s;
        } else {
            return Character.toUpperCase(first) + s.substring(1);
        }
    }
}
