package be.obrevik.prochainbus.views.adapters.searchmodule;

import android.view.LayoutInflater;
import android.view.View;

/**
 * A row of the search lists. The adapter picks the row layout from getViewType.
 */
public interface Item {
	
	/**
	 * Get the data item type
	 * Each different item (line, stop...) must have a particular integer value.
	 * This value is bound to an enum (models.enums.RowType)
	 * @return The item type
	 */
    public int getViewType();
	
	/**
	 * Used to create a view for an item in the list
	 * @param inflater Access to layout
	 * @param convertview Old layout
	 * @return The view representing the item
	 */
    public View getView(LayoutInflater inflater, View convertview);
    
    /**
     * Format the string to be displayed in the list (depending on the chosen data item)
     * @return The string representing the item as a String
     */
    public String format();

	/**
	 * Implementations parse the text themselves. OfflineSettingsItem needs an integer, and
	 * OtherItem ignores it.
	 */
	public void SetRemTime(String rem_time);
}
