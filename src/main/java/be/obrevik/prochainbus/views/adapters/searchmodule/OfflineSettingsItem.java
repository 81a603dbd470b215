/*
 * Models one row of the offline-sync settings list: a route badge, a direction, a stop name, a
 * remaining-days label and a checkbox. Items are built either from raw strings or from an
 * OfflinePicksResponse entry, and the list adapter calls getView to bind each item to a row view,
 * which may be a recycled one. The checkbox state lives in isSelected, which code holding the
 * items can read after the user has ticked rows. getView pushes isSelected into the view, and the
 * click listener copies the view's state back into isSelected.
 */
package be.obrevik.prochainbus.views.adapters.searchmodule;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import be.obrevik.prochainbus.R;
import be.obrevik.prochainbus.models.enums.RowType;
import be.obrevik.prochainbus.models.nextride.OfflinePicksResponse;
import be.obrevik.prochainbus.utils.FontUtils;

public class OfflineSettingsItem implements Item{

	public final String num, direction;
	private String text_color, background_color;
	/**
	 * Holds the checkbox of the view this item was last bound to; the click listener reads this
	 * field to update isSelected.
	 */
	CheckBox cb;
	public boolean isSelected;
	private final String city, street;
	public String stop_name;
	/**
	 * Remaining days shown in the row. The string constructor leaves it at 0 until SetRemTime is
	 * called.
	 */
	private long rem_time;
	
	/**
	 * Leaves stop_name null and rem_time 0.
	 */
	public OfflineSettingsItem(String num, String text_color, String direction, String background_color, String city, String street){
		super();
		this.num = num;
		this.background_color = background_color;
		this.direction = direction;
		this.text_color = text_color;
		
		this.city = city;
		this.street = street;
	}
	
	/**
	 * Constructor to create OfflineSettingsItem from OfflinePicksResponse entry
	 * @param ofpr the OfflinePicksResponse entry as input
	 */
	public OfflineSettingsItem(OfflinePicksResponse ofpr) {
		this.num = ofpr.route.getRouteShortName();
		this.background_color = ofpr.route.getRouteColor();
		this.direction = ofpr.direction.getDirectionName();
		this.text_color = ofpr.route.getRouteTextColor();
		this.stop_name = ofpr.stop.getStop_name();

		this.city = ofpr.stop.getParsed_name().getCity();
		this.street = ofpr.stop.getParsed_name().getName();
		
		this.rem_time = ofpr.getRemDays();
	}

	@Override
	public int getViewType() {
		
		return RowType.LIST_ITEM.ordinal();
	}

	@Override
	public View getView(LayoutInflater inflater, View convertView) {
		
		View view;
		
		if (convertView == null) {
			view = inflater.inflate(R.layout.item_offline_settings, null);
		} else {
			view = convertView;
		}
		
		// Declaring textviews
		TextView text1 = (TextView) view.findViewById(R.id.txt_line_list_content1);
		TextView text2 = (TextView) view.findViewById(R.id.txt_line_list_content2);
		
		FontUtils.setRobotoFont(view.getContext(), text1);
		FontUtils.setRobotoFont(view.getContext(), text2);
		
		cb = (CheckBox) view.findViewById(R.id.chbx_item_offline_to_sync);
		
		// isSelected changes only when the user taps the checkbox; the checkbox is set from
		// isSelected here, as the row view may be another item's.
		cb.setChecked(isSelected);
		cb.setOnClickListener(new View.OnClickListener () {
			@Override
			public void onClick(View view) {
				isSelected = cb.isChecked();
			}
		});
		
		text1.setText(num);

		// Normalizes the stored color before parsing it, and the change is written back to the
		// field. Null, "null", an empty string or "#" become "#000000". A value with no '#' is
		// trimmed and gets one in front, so "ff8800" becomes "#ff8800". A value that contains '#'
		// anywhere is kept unchanged. Color.parseColor throws IllegalArgumentException on any
		// value it cannot read.
		if (background_color == null || background_color.equalsIgnoreCase("null") || background_color.isEmpty() || background_color.equals("#")){
			this.background_color = "#000000";
		} else {
			if (!background_color.contains("#")) {
				this.background_color = "#" + background_color.trim();				
			}
		}
		// The shape background is set first so that getBackground returns a GradientDrawable that
		// can then be tinted with the route color.
		text1.setBackgroundResource(R.drawable.ui_itn_item_stop_code_background);
		GradientDrawable drawable=(GradientDrawable)text1.getBackground();
		drawable.setColor(Color.parseColor(background_color));
		text1.setTextColor(view.getResources().getColor(R.color.white));
		text2.setText(direction);
		
		TextView text3 = (TextView) view.findViewById(R.id.txt_line_list_content3);
		text3.setText(stop_name);
		
		TextView text_rem = (TextView) view.findViewById(R.id.txt_settings_offline_item_rem_day);
		text_rem.setText(String.format(view.getResources().getString(R.string.offline_rem_days), String.valueOf(this.rem_time)));
		
		return view;
	}

	@Override
	/**
	 * Pursue the termination of the template with %s to pass the differents variables needes
	 * Ex : return String.format( "%s - %s", num, direction );
	 */
	public String format() {
		return String.format( "%s - %s", num, direction );
	}

	@Override
	public void SetRemTime(String rem_time) {
		// Integer.parseInt throws NumberFormatException if rem_time is not a whole number.
		this.rem_time = Integer.parseInt(rem_time);
	}

}
