/*
 * Lists the routes serving a stop, one row per route, with a coloured number badge and up to two
 * directions. Each direction shows the next pick time found among the route's linked picks. The
 * holder stores the names of the directions it shows, and the bind matches each pick's direction
 * id against those names. A tap on a direction container reports that stored name and the row
 * position to the RouteItemListener, and a long tap reports whether it was the first or second
 * container.
 */
package be.obrevik.prochainbus.views.adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import be.obrevik.prochainbus.R;
import be.obrevik.prochainbus.models.nextride.Route;
import be.obrevik.prochainbus.models.nextride.StopRoutePick;

import java.util.ArrayList;

public class RouteRecyclerAdapter extends RecyclerView.Adapter<RouteRecyclerAdapter.ViewHolder> {

    private ArrayList<Route> items;
    private int itemLayout;
    private RouteItemListener listener;
    private Context mContext;

    public RouteRecyclerAdapter(ArrayList<Route> items, int itemLayout, RouteItemListener listener, Context context) {
        this.items = items;
        this.itemLayout = itemLayout;
        this.listener = listener;
        this.mContext = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(itemLayout, parent, false);
        return new ViewHolder(v, listener);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        Route item = items.get(position);

        // Reset to default skin
        holder.direction1Time.setText("");
        holder.direction2Time.setText("");

        // Define route number and color
        holder.routeNumber.setText(item.getRouteShortName());
        GradientDrawable drawable = (GradientDrawable) holder.routeNumber.getBackground();
        // The badge colour is skipped when null or a lone '#', and the text colour when shorter
        // than three characters. In those cases the recycled holder keeps whatever colour it had
        // before.
        if(item.getRouteColor() != null && !item.getRouteColor().equalsIgnoreCase("#"))
        {
            drawable.setColor(Color.parseColor(item.getRouteColor()));
        }

        if(item.getRouteTextColor() != null && item.getRouteTextColor().length() > 2)
        {
            holder.routeNumber.setTextColor(Color.parseColor(item.getRouteTextColor()));
        }

        // Define directions fields
        holder.directionName1.setText(String.format("→ %s", item.getDirections().get(0).getDirectionName()));
        // The direction name itself serves as the id that picks are matched against below. A route
        // needs at least one direction, since index 0 is read unconditionally.
        holder.directionId1 = item.getDirections().get(0).getDirectionName();

        // A second direction shows its container and the separator. Otherwise both are GONE, so
        // the row collapses to a single direction.
        if(item.getDirections().size() > 1){
            holder.directionName2.setText(String.format("→ %s", item.getDirections().get(1).getDirectionName()));
            holder.directionId2 = item.getDirections().get(1).getDirectionName();
            holder.layoutDirection2.setVisibility(View.VISIBLE);
            holder.separator.setVisibility(View.VISIBLE);
        }else{
            holder.layoutDirection2.setVisibility(View.GONE);
            holder.separator.setVisibility(View.GONE);
        }

        //Define picks timer
        if(item.getLinkedPicks() != null && !item.getLinkedPicks().isEmpty()){
            // When several picks match the same direction, the last one in the list sets the text.
            // Picks matching neither stored name are ignored.
            for(StopRoutePick srp : item.getLinkedPicks()){
                if(srp.getDirectionId().equals(holder.directionId1)){
                    holder.direction1Time.setText(srp.getNextPick(this.mContext));
                }else if(srp.getDirectionId().equals(holder.directionId2)){
                    holder.direction2Time.setText(srp.getNextPick(this.mContext));
                }
            }
        }

        // Define item tag
        holder.itemView.setTag(item);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public Route getItem(int position)
    {
        return items.get(position);
    }

    /**
     * directionId1 and directionId2 are written by each bind and read by the click listeners, so a
     * click reports the direction of the item currently bound.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView routeNumber;
        public TextView directionName1;
        public TextView direction1Time;
        public RelativeLayout layoutDirection1;
        public View separator;
        public TextView directionName2;
        public TextView direction2Time;
        public RelativeLayout layoutDirection2;
        public String directionId1;
        public String directionId2;

        public ViewHolder(View itemView, final RouteItemListener callback){
            super(itemView);
            routeNumber = (TextView) itemView.findViewById(R.id.tv_item_line_numb);
            directionName1 = (TextView) itemView.findViewById(R.id.tv_line_direction_1);
            // The inner texts are made non-clickable and non-focusable so touches fall through to
            // the enclosing container, which carries the listeners.
            directionName1.setLongClickable(false);
            directionName1.setClickable(false);
            directionName1.setFocusable(false);
            direction1Time = (TextView) itemView.findViewById(R.id.tv_line_direction_1_time);
            direction1Time.setClickable(false);
            direction1Time.setLongClickable(false);
            direction1Time.setFocusable(false);
            layoutDirection1 = (RelativeLayout) itemView.findViewById(R.id.linear_line_direction1_container);
            layoutDirection1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // getLayoutPosition is read at click time, so it matches the row's current
                    // place in the list.
                    callback.itemClicked(directionId1, RouteRecyclerAdapter.ViewHolder.this.getLayoutPosition());
                }
            });
            layoutDirection1.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    // Returning true consumes the long press, so no ordinary click follows it. The
                    // flag is true for the first container and false for the second.
                    callback.itemLongClicked(true, RouteRecyclerAdapter.ViewHolder.this.getLayoutPosition());
                    return true;
                }
            });
            separator = itemView.findViewById(R.id.view_line_separator);
            directionName2 = (TextView) itemView.findViewById(R.id.tv_line_direction_2);
            directionName2.setLongClickable(false);
            directionName2.setClickable(false);
            directionName2.setFocusable(false);
            direction2Time = (TextView) itemView.findViewById(R.id.tv_line_direction_2_time);
            direction2Time.setLongClickable(false);
            direction2Time.setClickable(false);
            direction2Time.setFocusable(false);
            layoutDirection2 = (RelativeLayout) itemView.findViewById(R.id.linear_line_direction2_container);
            layoutDirection2.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View view) {
                    callback.itemClicked(directionId2, RouteRecyclerAdapter.ViewHolder.this.getLayoutPosition());
                }
            });
            layoutDirection2.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    callback.itemLongClicked(false, RouteRecyclerAdapter.ViewHolder.this.getLayoutPosition());
                    return true;
                }
            });
        }
    }

    /**
     * Only holders created after this call receive the new listener; existing holders keep the
     * callback captured in their constructor.
     */
    public void setRouteItemListener(RouteItemListener listener)
    {
        this.listener = listener;
    }

    /***** LISTENER INTERFACE *****/
    public interface RouteItemListener {
        void itemClicked(String directionId, int idPosition);
        void itemLongClicked(boolean isFirstDirection, int position);
    }
}
