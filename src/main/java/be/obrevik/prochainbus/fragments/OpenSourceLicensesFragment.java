/*
 * Builds the licences dialog as a framework dialog fragment: an alert with a title, the licence
 * text and an OK button that only closes it.
 */
package be.obrevik.prochainbus.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;

import be.obrevik.prochainbus.R;

/**
 * Dialog listing the licences of the libraries the app uses.
 */
public class OpenSourceLicensesFragment extends DialogFragment {

    public static OpenSourceLicensesFragment newInstance() {
        OpenSourceLicensesFragment fragment = new OpenSourceLicensesFragment();
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // A null listener on the positive button makes it just dismiss the dialog.
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.licenses_open_source_title)
                .setMessage(R.string.licenses_open_source_text)
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }
}
