package be.obrevik.prochainbus.views.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import be.obrevik.prochainbus.R;
import be.obrevik.prochainbus.models.nextride.Stop;
import be.obrevik.prochainbus.models.nextride.StopRoutePick;

import java.util.ArrayList;

/**
 * Binds stops into rows with the stop name and, once picks are linked to the stop, the time left
 * before its next departure.
 */
public class StopRecyclerAdapter extends RecyclerView.Adapter<StopRecyclerAdapter.ViewHolder> {

    private ArrayList<Stop> items;
    private int itemLayout;
    private Context mContext;

    public StopRecyclerAdapter(ArrayList<Stop> items, int itemLayout, Context context) {
        this.items = items;
        this.itemLayout = itemLayout;
        this.mContext = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(itemLayout, parent, false);
        return new ViewHolder(v);
    }

    /**
     * When several picks are linked (one per direction), the departure that comes first is shown.
     * getNextPick drops the departures already gone, so the first pick left is the next one.
     */
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Stop item = items.get(position);

        holder.stopName.setText(item.getStop_name());

        String nextPick = "";
        int nextPickMilli = Integer.MAX_VALUE;
        for (StopRoutePick srp : item.getLinkedPicks()) {
            String remaining = srp.getNextPick(mContext);
            if (!remaining.isEmpty() && srp.getPicks().get(0).getTrip().getRemainingTimemilli() < nextPickMilli) {
                nextPick = remaining;
                nextPickMilli = srp.getPicks().get(0).getTrip().getRemainingTimemilli();
            }
        }
        holder.nextPick.setText(nextPick);

        holder.itemView.setTag(item);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView stopName;
        public TextView nextPick;

        public ViewHolder(View itemView) {
            super(itemView);
            stopName = (TextView) itemView.findViewById(R.id.tv_stop_name);
            nextPick = (TextView) itemView.findViewById(R.id.tv_stop_next_pick);
        }
    }
}
