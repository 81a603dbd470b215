/*
 * Shows a dialog for picking a reminder's time and the days it is active, and sends the choice to
 * the hosting activity. Arguments from newInstance are read in onCreate; onCreateDialog then fills
 * a TimePicker and seven day toggles, either with defaults or from the given reminder. Pressing
 * the positive button runs setReminder, which turns the picker into minutes and calls the
 * activity's ReminderDialogListener, bound in onAttach.
 */
package be.obrevik.prochainbus.views.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.TimePicker;

import be.obrevik.prochainbus.R;
import be.obrevik.prochainbus.models.reminders.ReminderModel;

public class ReminderSetterDialogFragment extends DialogFragment {
	/**
	 * Bundle key under which newInstance stores the reminder and onCreate reads it back.
	 */
	private static final String ARG_PARAM1 = "reminder_to_set";

	/**
	 * Stays null when no reminder was passed; onCreateDialog then shows default values instead of
	 * existing ones.
	 */
	private ReminderModel mReminderToSet;

	private TimePicker tp;

	private CheckedTextView chkBoxLUN;
	private CheckedTextView chkBoxMAR;
	private CheckedTextView chkBoxMER;
	private CheckedTextView chkBoxJEU;
	private CheckedTextView chkBoxVEN;
	private CheckedTextView chkBoxSAM;
	private CheckedTextView chkBoxDIM;

    /**
     * Bound in onAttach and used only by setReminder, so the host must be attached before the
     * positive button is pressed.
     */
    ReminderDialogListener mListener;

	/**
	 * Sets no arguments, so mReminderToSet stays null and the dialog opens with default values.
	 */
	public static ReminderSetterDialogFragment newInstance() {
		ReminderSetterDialogFragment f = new ReminderSetterDialogFragment();
		return f;
	}

	public static DialogFragment newInstance(ReminderModel remin) {
		ReminderSetterDialogFragment f = new ReminderSetterDialogFragment();

		// Supply the reminder as an argument.
		Bundle args = new Bundle();
		// putSerializable only accepts a Serializable, so ReminderModel must implement it for this
		// to compile.
		args.putSerializable(ARG_PARAM1, remin);
		f.setArguments(args);

		return f;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Make sure that container activity implement the callback interface
		try {
			// A host that does not implement the interface fails here at attach time, not later
			// when a reminder is set.
			mListener = (ReminderDialogListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement ReminderDialogListener");
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The no-argument newInstance leaves the arguments null, so this check keeps that case
		// working.
		if (getArguments() != null) {
			mReminderToSet = (ReminderModel) getArguments().getSerializable(ARG_PARAM1);
		}
	}

	@NonNull
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

		LayoutInflater inflater = getActivity().getLayoutInflater();
		View v = inflater.inflate(R.layout.fragment_reminder_setter_dialog,
				null);

		tp = (TimePicker) v.findViewById(R.id.reminder_setter_date_picker);

		tp.setIs24HourView(true);

		// Both branches must assign all seven day fields, because setReminder reads every one of
		// them without a null check.
		if (mReminderToSet == null) {
			// New reminder: default time = 00:05
			tp.setCurrentMinute(5);
			tp.setCurrentHour(0);

			chkBoxLUN = (CheckedTextView) v
					.findViewById(R.id.CheckedTextViewLUN);
			chkBoxLUN.setOnClickListener(onClickListnr);
			chkBoxMAR = (CheckedTextView) v
					.findViewById(R.id.CheckedTextViewMAR);
			chkBoxMAR.setOnClickListener(onClickListnr);
			chkBoxMER = (CheckedTextView) v
					.findViewById(R.id.CheckedTextViewMER);
			chkBoxMER.setOnClickListener(onClickListnr);
			chkBoxJEU = (CheckedTextView) v
					.findViewById(R.id.CheckedTextViewJEU);
			chkBoxJEU.setOnClickListener(onClickListnr);
			chkBoxVEN = (CheckedTextView) v
					.findViewById(R.id.CheckedTextViewVEN);
			chkBoxVEN.setOnClickListener(onClickListnr);
			chkBoxSAM = (CheckedTextView) v
					.findViewById(R.id.CheckedTextViewSAM);
			chkBoxSAM.setOnClickListener(onClickListnr);
			chkBoxDIM = (CheckedTextView) v
					.findViewById(R.id.CheckedTextViewDIM);
			chkBoxDIM.setOnClickListener(onClickListnr);
		}

		else {
			// MODIFIYING REMINDER case
			tp.setCurrentMinute(mReminderToSet.reminder_duration % 60);
			// reminder_duration is read as minutes and split into hour and minute for the picker;
			// for example 95 gives hour 1 and minute 35.
			tp.setCurrentHour(mReminderToSet.reminder_duration / 60);

			chkBoxLUN = (CheckedTextView) v
					.findViewById(R.id.CheckedTextViewLUN);
			// reminders_days must hold at least seven entries: index 1 is LUN through index 6 for
			// SAM, and index 0 is DIM.
			chkBoxLUN.setChecked((mReminderToSet.reminders_days).get(1).active);
			chkBoxLUN.setOnClickListener(onClickListnr);
			// Matches the white text that the click listener gives a checked box; unchecked boxes
			// keep the layout's text color.
			if (chkBoxLUN.isChecked()) {
				chkBoxLUN.setTextColor(Color.WHITE);
			}
			chkBoxMAR = (CheckedTextView) v
					.findViewById(R.id.CheckedTextViewMAR);
			chkBoxMAR.setChecked((mReminderToSet.reminders_days).get(2).active);
			chkBoxMAR.setOnClickListener(onClickListnr);
			if (chkBoxMAR.isChecked()) {
				chkBoxMAR.setTextColor(Color.WHITE);
			}
			chkBoxMER = (CheckedTextView) v
					.findViewById(R.id.CheckedTextViewMER);
			chkBoxMER.setChecked((mReminderToSet.reminders_days).get(3).active);
			chkBoxMER.setOnClickListener(onClickListnr);
			if (chkBoxMER.isChecked()) {
				chkBoxMER.setTextColor(Color.WHITE);
			}
			chkBoxJEU = (CheckedTextView) v
					.findViewById(R.id.CheckedTextViewJEU);
			chkBoxJEU.setChecked((mReminderToSet.reminders_days).get(4).active);
			chkBoxJEU.setOnClickListener(onClickListnr);
			if (chkBoxJEU.isChecked()) {
				chkBoxJEU.setTextColor(Color.WHITE);
			}
			chkBoxVEN = (CheckedTextView) v
					.findViewById(R.id.CheckedTextViewVEN);
			chkBoxVEN.setChecked((mReminderToSet.reminders_days).get(5).active);
			chkBoxVEN.setOnClickListener(onClickListnr);
			if (chkBoxVEN.isChecked()) {
				chkBoxVEN.setTextColor(Color.WHITE);
			}
			chkBoxSAM = (CheckedTextView) v
					.findViewById(R.id.CheckedTextViewSAM);
			chkBoxSAM.setChecked((mReminderToSet.reminders_days).get(6).active);
			chkBoxSAM.setOnClickListener(onClickListnr);
			if (chkBoxSAM.isChecked()) {
				chkBoxSAM.setTextColor(Color.WHITE);
			}
			chkBoxDIM = (CheckedTextView) v
					.findViewById(R.id.CheckedTextViewDIM);
			// DIM reads index 0, not 7, in keeping with the ordering noted above.
			chkBoxDIM.setChecked((mReminderToSet.reminders_days).get(0).active);
			chkBoxDIM.setOnClickListener(onClickListnr);
			if (chkBoxDIM.isChecked()) {
				chkBoxDIM.setTextColor(Color.WHITE);
			}
		}

		builder.setTitle(getString(R.string.rem_reminder));
		// Set the layout for the dialog
		builder.setView(v)
				// Add action buttons
				.setPositiveButton(R.string.set,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int id) {
								// Sends the current picker time and box states to the host
								// activity; nothing is stored in this fragment.
								setReminder();
							}
						})
				.setNegativeButton(R.string.cancel,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								// Cancelling only dismisses the dialog, so the listener is not
								// called and no reminder changes.
								ReminderSetterDialogFragment.this.getDialog()
										.cancel();
							}
						});

		return builder.create();
	}

	/**
	 * Shared by all seven day boxes. Each click flips the checked state and then recolors the
	 * text, white when checked and dark gray when not.
	 */
	View.OnClickListener onClickListnr = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			((CheckedTextView) v).toggle();

			if (((CheckedTextView) v).isChecked()) {
				((CheckedTextView) v).setTextColor(getResources().getColor(
						R.color.white));
			} else
				((CheckedTextView) v).setTextColor(getResources().getColor(
						R.color.gray_dark));
		}
	};

	/*
	 * The activity that creates an instance of this dialog fragment must
	 * implement this interface in order to receive event callbacks.
	 */
	public interface ReminderDialogListener {
		/**
		 * duration is in minutes; the seven flags come in the order LUN to DIM.
		 */
		void onReminderSet(int duration, Boolean lun, Boolean mar, Boolean mer, Boolean jeu, Boolean ven, Boolean sam, Boolean dim);
	}

	private void setReminder() {
		// Hour is in 0 to 23 because the picker was set to 24-hour mode.
		int minutes = tp.getCurrentMinute();
		int hour = tp.getCurrentHour();
		
		Boolean lun, mar, mer, jeu, ven, sam, dim;

		// Copies each box's current state into the Boolean argument passed to the listener.
		lun = chkBoxLUN.isChecked() ? true : false;
		mar = chkBoxMAR.isChecked() ? true : false;
		mer = chkBoxMER.isChecked() ? true : false;
		jeu = chkBoxJEU.isChecked() ? true : false;
		ven = chkBoxVEN.isChecked() ? true : false;
		sam = chkBoxSAM.isChecked() ? true : false;
		dim = chkBoxDIM.isChecked() ? true : false;

        // No set duration = default 5 mins...
		int duration = hour * 60 + minutes;
		// A picked time of 00:00 gives 0 minutes, which becomes 5; 00:05 already gives 5 and 01:30
		// gives 90.
		if (duration <= 0)
			duration = 5;

		// The host receives the values through the callback and decides how to store them.
		mListener.onReminderSet(duration, lun, mar, mer, jeu, ven, sam, dim);
	}

}
