/*
 * Shows an "Action" list dialog for a favourite item and reports the chosen action to the hosting
 * activity. onAttach binds the activity as the listener. onCreateDialog then reads the item from
 * the fragment arguments and sends list taps to onActionClick. Only the first entry of
 * fav_item_list_action_array is handled, and it reports ItemListAction.DelStarred with the item. A
 * tap on any other entry closes the dialog without a callback.
 */
package be.obrevik.prochainbus.views.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import be.obrevik.prochainbus.R;
import be.obrevik.prochainbus.models.enums.ItemListAction;

import java.io.Serializable;

@Deprecated
public class FavItemListDialogFragment extends DialogFragment {

	
	ItemListDialogListener mListener;
	
	@Deprecated
	public interface ItemListDialogListener {
        public void onActionClick(ItemListAction act, Serializable s);
    }
	
	
	@Override
	public void onAttach(Activity activity) {
	    super.onAttach(activity);

	    try {
	        // The hosting activity must implement ItemListDialogListener; otherwise attaching
	        // fails with a ClassCastException naming the activity.
	        mListener = (ItemListDialogListener) activity;
	    } catch (ClassCastException e) {
	        throw new ClassCastException(activity.toString()
	                + " must implement ItemListDialogListener");
	    }
	}
	
	/**
	 * The arguments must be set before the dialog is shown, with the item stored as a Serializable
	 * under the key "Item". With no arguments Bundle, getArguments returns null and this method
	 * throws.
	 */
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
	    // Use the Builder class for convenient dialog construction
		final Serializable s = getArguments().getSerializable("Item");
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
	    
	    builder.setTitle("Action")
	           .setItems(R.array.fav_item_list_action_array, new DialogInterface.OnClickListener() {
	               public void onClick(DialogInterface dialog, int which) {
	               // The 'which' argument contains the index position
	               // of the selected item
	            	   switch (which) {
	                        case 0:
	                            mListener.onActionClick(ItemListAction.DelStarred, s);
	                            break;
	                    }
	               }
	    });
	    // Create the AlertDialog object and return it
	    return builder.create();
	}
}
