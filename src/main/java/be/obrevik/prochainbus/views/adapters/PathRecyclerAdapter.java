/*
 * Binds a list of paths to RecyclerView rows inflated from the given layout. Each row shows a stop
 * name, a route long name, a direction prefixed with an arrow, and a route badge coloured from the
 * route's color strings. The adapter keeps the caller's list itself, so callers must notify the
 * adapter after changing it.
 */
package be.obrevik.prochainbus.views.adapters;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import be.obrevik.prochainbus.R;
import be.obrevik.prochainbus.models.nextride.Path;

import java.util.ArrayList;

public class PathRecyclerAdapter extends RecyclerView.Adapter<PathRecyclerAdapter.ViewHolder> implements View.OnClickListener {

    private ArrayList<Path> items;
    private int itemLayout;

    public PathRecyclerAdapter(ArrayList<Path> items, int itemLayout) {
        this.items = items;
        this.itemLayout = itemLayout;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(itemLayout, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder,
            int position) {
        final Path item = items.get(position);

        holder.stopName.setText(item.getStop().getStop_name());
        holder.lineName.setText(item.getRoute().getRouteLongName());
        // Renders as an arrow, a space and the direction name, e.g. "→ Gare".
        holder.lineDirection.setText("\u2192"+" "+item.getDirection().getDirectionName());
        holder.lineNumber.setText(item.getRoute().getRouteShortName());
        // Color.parseColor accepts "#RRGGBB", "#AARRGGBB" or a known color name; any other text
        // throws IllegalArgumentException while binding.
        holder.lineNumber.setTextColor(Color.parseColor(item.getRoute().getRouteTextColor()));
        // The badge background in the item layout must be a GradientDrawable, otherwise this cast
        // throws ClassCastException.
        GradientDrawable drawable = (GradientDrawable) holder.lineNumber.getBackground();
        drawable.setColor(Color.parseColor(item.getRoute().getRouteColor()));

        holder.itemView.setTag(item); // Attach the data to the item view
        // Every row reports to this adapter, but its onClick is empty, so tapping a row has no
        // effect.
        holder.itemView.setOnClickListener(this);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onClick(View v) {
        // No action on click
    }
    public static class ViewHolder extends RecyclerView.ViewHolder  {

        public TextView lineNumber;
        public TextView lineName;
        public TextView lineDirection;
        public TextView stopName;

        public ViewHolder(View itemView) {
            super(itemView);

            lineNumber = (TextView) itemView.findViewById(R.id.tv_path_line_numb);
            lineName = (TextView) itemView.findViewById(R.id.tv_path_line_name);
            lineDirection = (TextView) itemView.findViewById(R.id.tv_path_line_direction);
            stopName = (TextView) itemView.findViewById(R.id.txt_path_stop_content1);
        }
    }
}
