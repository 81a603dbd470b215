package be.obrevik.prochainbus.views.notifications;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

public class ErrorDialogFragment extends DialogFragment {
	private Dialog mDialog = null;

	public ErrorDialogFragment() {
		super();
	}

	/**
	 * Must be called before the fragment is shown, because onCreateDialog returns this exact
	 * instance.
	 */
	public void setDialog(Dialog dialog) {
		mDialog = dialog;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Recreated by the system without its dialog, the fragment shows nothing instead of failing.
		if (mDialog == null) {
			setShowsDialog(false);
		}
		return mDialog;
	}
}
