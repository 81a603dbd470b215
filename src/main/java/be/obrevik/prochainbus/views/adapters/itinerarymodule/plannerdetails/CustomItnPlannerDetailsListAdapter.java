/*
 * Feeds an expandable list that shows an itinerary step by step. Each group row is one StepText
 * drawn by getGroupView. Its child rows are the StepText entries stored in the map under that
 * group's index, drawn by getChildView. Both views branch on the step's mode: walking steps get
 * gray bars and show a distance, while tram, subway, rail and bus steps show a start time and take
 * their bar colour from routeColor. Row views are recycled, so each branch must set the texts and
 * visibilities it relies on instead of trusting the inflated defaults. Ids are plain positions,
 * and children cannot be selected.
 */
package be.obrevik.prochainbus.views.adapters.itinerarymodule.plannerdetails;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import be.obrevik.prochainbus.R;
import be.obrevik.prochainbus.models.otp.StepText;

import java.util.HashMap;
import java.util.List;

public class CustomItnPlannerDetailsListAdapter extends BaseExpandableListAdapter {

	/**
	 * Used only to obtain the layout inflater when a row must be inflated.
	 */
	private Context _context;
	private List<StepText> _listDataHeader; // one step per group
	// child steps, keyed by group position
	private HashMap<Integer, List<StepText>> _listDataChild;

	/**
	 * Keeps the given list and map themselves, not copies. Every header index must have a matching
	 * key in the map, or the child lookups below fail.
	 */
	public CustomItnPlannerDetailsListAdapter(Context context,
			List<StepText> listDataHeader,
			HashMap<Integer, List<StepText>> listChildData) {
		this._context = context;
		this._listDataHeader = listDataHeader;
		this._listDataChild = listChildData;
	}

	@Override
	public Object getChild(int groupPosition, int childPosititon) {
		// A group index missing from the map makes get return null, and this call then throws
		// NullPointerException. The child index must lie within that group's list.
		return this._listDataChild.get(groupPosition).get(childPosititon);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Ids are positions only, which is consistent with hasStableIds returning false.
		return childPosition;
	}

	@Override
	public View getChildView(int groupPosition, final int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {

		// Inflates only when the list offers no recycled row. A reused row still carries the texts
		// and colour from the step it showed before.
		if (convertView == null) {
			LayoutInflater infalInflater = (LayoutInflater) this._context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Inflated with no parent, so layout attributes on the layout's root element are not
			// applied.
			convertView = infalInflater.inflate(R.layout.item_itn_details_child, null);
		}

        StepText infos = (StepText)getChild(groupPosition,childPosition);
        // A mode outside the switch leaves the bar clear and the texts unchanged from the recycled
        // row.
        int c = Color.TRANSPARENT;
        switch (infos.mode) {
            case WALK: {
                TextView tv = (TextView) convertView.findViewById(R.id.tv_item_details_child_start_time);
                // Math.round turns the double distance into a whole number before it fills the
                // distance string; for example, 123.6 becomes 124.
                tv.setText(String.format(convertView.getResources().getString(R.string.itn_nav_distance_2),
                        Math.round(infos.distance)));
                TextView tv1 = (TextView) convertView.findViewById(R.id.tv_item_details_child_where_to);
                tv1.setText(infos.streetName);
                // Walking children get a light gray bar, paler than the gray used for walking
                // group rows.
                c = Color.LTGRAY;
                break;
            }
            case TRAM:
            case SUBWAY:
            case RAIL:
            // Rail, subway, tram and bus children share one layout: the start time as hours and
            // minutes, then the street name.
            case BUS: {
                TextView tv1 = (TextView) convertView.findViewById(R.id.tv_item_details_child_start_time);
                tv1.setText(DateFormat.format("kk:mm", infos.startTime));
                TextView tv = (TextView) convertView.findViewById(R.id.tv_item_details_child_where_to);
                tv.setText(infos.streetName);
                // route color at half opacity
                String lightColor = "#80" + infos.routeColor.substring(1, infos.routeColor.length());
                c = Color.parseColor(lightColor);
                break;
            }
        }
        // The bar is painted on every call, so a recycled row never keeps the previous step's bar
        // colour.
        View vi = convertView.findViewById(R.id.color_bar_child);
        vi.setBackgroundColor(c);
		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Zero when the group's list is empty; throws NullPointerException when the map has no
		// entry for the group.
		return this._listDataChild.get(groupPosition).size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return this._listDataHeader.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		// The header list alone decides how many groups exist.
		return this._listDataHeader.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		// Group rows are recycled the same way as children, but use their own layout.
		if (convertView == null) {
			LayoutInflater infalInflater = (LayoutInflater) this._context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = infalInflater.inflate(R.layout.item_itn_details_group, null);
		}

        StepText infos = (StepText)getGroup(groupPosition);
        TextView tv;
        TextView tv1;
        TextView tv2;
        TextView tv3;
        ImageView imgv;
        GradientDrawable drawable;
        int c = Color.TRANSPARENT;

        tv2 = (TextView)convertView.findViewById(R.id.tv_item_details_group_street_address_from);
        // Hidden with INVISIBLE rather than GONE, so it keeps its space in the row; no branch
        // below shows it again.
        tv2.setVisibility(View.INVISIBLE);

        // Walking hides the line badge and its icon with GONE. Every transit branch must therefore
        // set them VISIBLE again, because this row may have been a walking row before.
        switch (infos.mode) {
            case WALK:
                tv = (TextView) convertView.findViewById(R.id.tv_item_details_group_start_time);
                tv.setText(DateFormat.format("kk:mm", infos.startTime));
                tv1 = (TextView) convertView.findViewById(R.id.tv_item_details_group_street_name_from);
                tv1.setText(infos.streetNameFrom);
                tv2 = (TextView) convertView.findViewById(R.id.tv_item_details_group_street_name_to);
                // Walking puts the destination street into the same view that the transit branches
                // fill with the headsign.
                tv2.setText(infos.streetNameTo);

                tv3 = (TextView)convertView.findViewById(R.id.tv_item_details_group_bus_num_to);
                tv3.setVisibility(View.GONE);
                ImageView imgView = (ImageView) convertView.findViewById(R.id.img_item_details_group_icon_bus_to);
                imgView.setVisibility(View.GONE);

                imgv = (ImageView)convertView.findViewById(R.id.img_item_details_group_icon_to);
                imgv.setImageResource(R.drawable.walk);
                // A right padding of 5 pixels separates the icon from the text.
                imgv.setPadding(0, 0, 5, 0);

                tv = (TextView) convertView.findViewById(R.id.tv_item_details_group_details_to);
                // Fills the walk string with the step duration from getDurationInMin and the
                // rounded distance; for example, 87.4 becomes 87.
                tv.setText(String.format(convertView.getResources().getString(R.string.itn_details_item_walk_infos),infos.getDurationInMin(),Math.round(infos.distance)));
                c = Color.GRAY;
                break;
            // The tram, subway and rail/bus branches differ only in the icon they set.
            case TRAM:
                tv = (TextView) convertView.findViewById(R.id.tv_item_details_group_start_time);
                tv.setText(DateFormat.format("kk:mm", infos.startTime));
                tv1 = (TextView) convertView.findViewById(R.id.tv_item_details_group_street_name_from);
                tv1.setText(infos.streetNameFrom);

                tv2 = (TextView) convertView.findViewById(R.id.tv_item_details_group_bus_num_to);
                tv2.setVisibility(View.VISIBLE);

                tv2.setText(infos.busCode);
                tv2.setBackgroundResource(R.drawable.ui_itn_item_stop_code_background);
                // The cast needs the badge background to be a GradientDrawable, so
                // ui_itn_item_stop_code_background must stay a shape drawable for setColor to tint
                // it.
                drawable = (GradientDrawable) tv2.getBackground();
                // parseColor throws IllegalArgumentException when routeColor is not a colour
                // string it accepts, such as '#RRGGBB'.
                drawable.setColor(Color.parseColor(infos.routeColor));

                tv3 = (TextView) convertView.findViewById(R.id.tv_item_details_group_street_name_to);
                tv3.setVisibility(View.VISIBLE);
                tv3.setText(infos.headsign);

                imgView = (ImageView) convertView.findViewById(R.id.img_item_details_group_icon_bus_to);
                imgView.setVisibility(View.VISIBLE);

                imgv = (ImageView)convertView.findViewById(R.id.img_item_details_group_icon_to);
                imgv.setImageResource(R.drawable.plan_triplist_tram);
                imgv.setPadding(0, 0, 5, 0);

                tv = (TextView) convertView.findViewById(R.id.tv_item_details_group_details_to);
                // The details line combines the duration in minutes with the number of stops.
                tv.setText(String.format(convertView.getResources().getString(R.string.itn_details_item_bus_infos),infos.getDurationInMin(),infos.nbStops));
                // Group bars use the route colour at full opacity, while child bars use the
                // half-opacity version.
                c = Color.parseColor(infos.routeColor);
                break;
            case SUBWAY:
                tv = (TextView) convertView.findViewById(R.id.tv_item_details_group_start_time);
                tv.setText(DateFormat.format("kk:mm", infos.startTime));
                tv1 = (TextView) convertView.findViewById(R.id.tv_item_details_group_street_name_from);
                tv1.setText(infos.streetNameFrom);

                tv2 = (TextView) convertView.findViewById(R.id.tv_item_details_group_bus_num_to);
                tv2.setVisibility(View.VISIBLE);

                tv2.setText(infos.busCode);
                tv2.setBackgroundResource(R.drawable.ui_itn_item_stop_code_background);
                drawable = (GradientDrawable) tv2.getBackground();
                drawable.setColor(Color.parseColor(infos.routeColor));

                tv3 = (TextView) convertView.findViewById(R.id.tv_item_details_group_street_name_to);
                tv3.setVisibility(View.VISIBLE);
                tv3.setText(infos.headsign);

                imgView = (ImageView) convertView.findViewById(R.id.img_item_details_group_icon_bus_to);
                imgView.setVisibility(View.VISIBLE);

                imgv = (ImageView)convertView.findViewById(R.id.img_item_details_group_icon_to);
                imgv.setImageResource(R.drawable.plan_triplist_metro);
                imgv.setPadding(0, 0, 5, 0);

                tv = (TextView) convertView.findViewById(R.id.tv_item_details_group_details_to);
                tv.setText(String.format(convertView.getResources().getString(R.string.itn_details_item_bus_infos),infos.getDurationInMin(),infos.nbStops));
                c = Color.parseColor(infos.routeColor);
                break;
            case RAIL:
            case BUS:
                tv = (TextView) convertView.findViewById(R.id.tv_item_details_group_start_time);
                tv.setText(DateFormat.format("kk:mm", infos.startTime));
                tv1 = (TextView) convertView.findViewById(R.id.tv_item_details_group_street_name_from);
                tv1.setText(infos.streetNameFrom);

                tv2 = (TextView) convertView.findViewById(R.id.tv_item_details_group_bus_num_to);
                tv2.setVisibility(View.VISIBLE);

                tv2.setText(infos.busCode);
                tv2.setBackgroundResource(R.drawable.ui_itn_item_stop_code_background);
                drawable = (GradientDrawable) tv2.getBackground();
                drawable.setColor(Color.parseColor(infos.routeColor));

                tv3 = (TextView) convertView.findViewById(R.id.tv_item_details_group_street_name_to);
                tv3.setVisibility(View.VISIBLE);
                tv3.setText(infos.headsign);

                imgView = (ImageView) convertView.findViewById(R.id.img_item_details_group_icon_bus_to);
                imgView.setVisibility(View.VISIBLE);

                imgv = (ImageView)convertView.findViewById(R.id.img_item_details_group_icon_to);
                // Rail steps fall through to this branch and show the bus icon too.
                imgv.setImageResource(R.drawable.plan_triplist_bus);
                imgv.setPadding(0, 0, 5, 0);

                tv = (TextView) convertView.findViewById(R.id.tv_item_details_group_details_to);
                tv.setText(String.format(convertView.getResources().getString(R.string.itn_details_item_bus_infos),infos.getDurationInMin(),infos.nbStops));
                c = Color.parseColor(infos.routeColor);
                break;
            // Other modes keep every text and visibility from the recycled row; only the bar is
            // reset, to transparent, below.
            default:
                break;
        }

        View vi = convertView.findViewById(R.id.color_bar);
        vi.setBackgroundColor(c);
		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		// Returning false tells the list that ids may change with the data, which matches the
		// position-based ids above.
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Children never report as selectable, so the list treats child rows as disabled items it
		// does not select or click.
		return false;
	}

}
