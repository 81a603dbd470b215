/*
 * Builds a disabled, non-clickable list row that shows a fixed text. getView inflates the
 * other_picks layout and sets the text in the Roboto font. The text turns white when it equals the
 * picks_no_bus_lst string. format returns null and SetRemTime does nothing.
 */
package be.obrevik.prochainbus.views.adapters.searchmodule;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import be.obrevik.prochainbus.R;
import be.obrevik.prochainbus.models.enums.RowType;
import be.obrevik.prochainbus.utils.FontUtils;

public class OtherItem implements Item{

	private final String text;
	
	public OtherItem(String text) {
		super();
		this.text = text;
	}
	
	/**
	 * The inflater argument is ignored; only the text is kept.
	 */
	public OtherItem(LayoutInflater inflater, String string){
		super();
		this.text = string;
	}

	@Override
	public int getViewType() {
		
		return RowType.LIST_ITEM.ordinal();
	}

	@Override
	public View getView(LayoutInflater inflater, View convertView) {
		
		if (convertView == null) {
			inflater.inflate(R.layout.other_picks, null);
		}
		
		View view = inflater.inflate(R.layout.other_picks, null);
		
		view.setEnabled(false);
		view.setOnClickListener(null);
		
		
		TextView txt1 = (TextView) view.findViewById(R.id.txt_other);
		FontUtils.setRobotoFont(view.getContext(), txt1);
		txt1.setText(text);
		
		if(view.getResources().getString(R.string.picks_no_bus_lst).equals(txt1.getText().toString())){
			txt1.setTextColor(view.getResources().getColor(R.color.white));
		}
		
		return view;
	}

	@Override
	public String format() {
		return null;
	}

	@Override
	public void SetRemTime(String rem_time) {
		
	}

}
