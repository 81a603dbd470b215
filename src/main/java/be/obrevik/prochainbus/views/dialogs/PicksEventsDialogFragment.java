/*
 * Lets the user report an event about a ride from a list and hands the result to the hosting
 * activity as an event key and a text. For fixed events, the tapped index is mapped to a key and a
 * localized message and the listener is called at once. The "tempstop" and "other" entries instead
 * open a second dialog with a text field and call the listener only when its positive button is
 * pressed. mEvent and mContent carry the choice from the list tap to that later button callback.
 * The hosting activity must implement PicksEventsItemDialogListener.
 */
package be.obrevik.prochainbus.views.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.EditText;

import be.obrevik.prochainbus.R;

public class PicksEventsDialogFragment extends DialogFragment {

	PicksEventsItemDialogListener mListener;
	/**
	 * Event key of the last tapped entry; the positive buttons of the free-text popups read it
	 * later.
	 */
	private String mEvent;
	private String mContent;


	/**
	 * Creates the dialog without arguments; nothing in the class reads getArguments.
	 */
	public static PicksEventsDialogFragment newInstance(){

		PicksEventsDialogFragment f = new PicksEventsDialogFragment();

		return f;
	}

	public interface PicksEventsItemDialogListener {
		public void onEventClick(String event, String content);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			mListener = (PicksEventsItemDialogListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement PicksEventsItemDialogListener");
		}
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Use the Builder class for convenient dialog construction

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

		builder.setTitle(getString(R.string.user_notification_title) );

		// The index order must match the entries of pick_event_item_list: 0 is tempstop, 1 to 8
		// are the fixed events and 9 is other.
		builder.setItems(R.array.pick_event_item_list, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case 0:
					mEvent = "tempstop";

					final View v = getActivity().getLayoutInflater().inflate(R.layout.popup_user_arret_deplace, null);

					AlertDialog.Builder dialog_tempstop = new AlertDialog.Builder(getActivity());
					dialog_tempstop.setView(v);
					dialog_tempstop.setTitle(getString(R.string.user_tempstop_changestop_sentence));
					dialog_tempstop.setPositiveButton(R.string.user_tempstop_button_text, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							EditText edit = (EditText) v.findViewById(R.id.edit_user_temp_stop);
							// mContent is whatever the user typed, and it may be empty; the text
							// goes to the listener as it is.
							mContent = edit.getText().toString();
							mListener.onEventClick(mEvent, mContent);
						}
					});
					dialog_tempstop.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.cancel();
						}
					});
					dialog_tempstop.show();

					break;

				case 1:
					mEvent = "delay";
					mContent = getString(R.string.user_event_delay);
					break;

				case 2:
					mEvent = "stuck";
					mContent = getString(R.string.user_event_stuck);
					break;

				case 3:
					mEvent = "full";
					mContent = getString(R.string.user_event_full);
					break;

				case 4:
					mEvent = "nosit";
					mContent = getString(R.string.user_event_nosit);
					break;

				case 5:
					mEvent = "comfy";
					mContent = getString(R.string.user_event_comfy);
					break;

				case 6:
					mEvent = "hot";
					mContent = getString(R.string.user_event_hot);
					break;

				case 7:
					mEvent = "party";
					mContent = getString(R.string.user_event_party);
					break;

				case 8:
					mEvent = "tramp";
					mContent = getString(R.string.user_event_tramp);
					break;

				case 9:
					mEvent = "other";

					final View v2 = getActivity().getLayoutInflater().inflate(R.layout.popup_user_other, null);

					AlertDialog.Builder dialog_other = new AlertDialog.Builder(getActivity());
					dialog_other.setView(v2);
					dialog_other.setTitle(getString(R.string.user_other_popup_title));
					dialog_other.setPositiveButton(R.string.user_action_notify, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							// Reads the same view id as the tempstop popup, so popup_user_other
							// must declare an EditText with the id edit_user_temp_stop.
							EditText edit = (EditText) v2.findViewById(R.id.edit_user_temp_stop);
							mContent = edit.getText().toString();
							mListener.onEventClick(mEvent, mContent);
						}
					});
					dialog_other.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.cancel();
						}
					});
					dialog_other.show();

					break;

				default:
					break;
				}

				// The free-text events notify from their own popup
				if (which != 0 && which != 9) {
					mListener.onEventClick(mEvent, mContent);
				}

			}
		}).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Cancels the list dialog through the fragment's getDialog.
				getDialog().cancel();
			}
		});

		// Create the AlertDialog object and return it
		return builder.create();
	}
}
