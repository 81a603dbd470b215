/*
 * Shows the "Action" list for an entry in the offline settings and hands the entry back to the
 * hosting activity. onAttach binds the activity as the listener, and onCreateDialog reads the
 * entry from the fragment arguments. Only the first item of
 * settings_offline_item_list_action_array triggers onActionClick, which receives just the entry
 * and no action value. Other taps close the dialog silently.
 */
package be.obrevik.prochainbus.views.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import be.obrevik.prochainbus.R;

import java.io.Serializable;

public class OfflineItemListDialogFragment extends DialogFragment {

	
	OfflineItemListDialogListener mListener;
	
	
	public interface OfflineItemListDialogListener {
        public void onActionClick(Serializable s);
    }
	
	
	@Override
	public void onAttach(Activity activity) {
	    super.onAttach(activity);

	    try {
	        // The hosting activity must implement OfflineItemListDialogListener, or attaching
	        // fails with a ClassCastException.
	        mListener = (OfflineItemListDialogListener) activity;
	    } catch (ClassCastException e) {
	        throw new ClassCastException(activity.toString()
	                + " must implement ItemListDialogListener");
	    }
	}
	
	/**
	 * The caller must put the entry as a Serializable under the key "Item" in the arguments before
	 * the dialog is shown; with no arguments set, getArguments returns null and this method
	 * throws.
	 */
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
	    // Use the Builder class for convenient dialog construction
		final Serializable s = getArguments().getSerializable("Item");
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
	    
	    builder.setTitle("Action")
	           .setItems(R.array.settings_offline_item_list_action_array, new DialogInterface.OnClickListener() {
	               public void onClick(DialogInterface dialog, int which) {
	               // The 'which' argument contains the index position
	               // of the selected item
	            	   switch (which) {
	                        case 0:
	                            mListener.onActionClick(s);
	                            break;
	                    }
	               }
	    });
	    // Create the AlertDialog object and return it
	    return builder.create();
	}
}
