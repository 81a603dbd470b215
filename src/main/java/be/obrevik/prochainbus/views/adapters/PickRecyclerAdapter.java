/*
 * Shows a list of picks in RecyclerView rows inflated from the given layout. Each row holds a
 * formatted time, the remaining time and the trip headsign. Click handling is wired once per
 * ViewHolder when it is created. Taps on the text container or on the action image go to the
 * PickItemListener with the row's layout position, and the listener must look up the item itself.
 */
package be.obrevik.prochainbus.views.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import be.obrevik.prochainbus.R;
import be.obrevik.prochainbus.models.nextride.Pick;

import java.util.ArrayList;

public class PickRecyclerAdapter extends RecyclerView.Adapter<PickRecyclerAdapter.ViewHolder> {

    private ArrayList<Pick> items;
    private int itemLayout;
    private PickItemListener listener;
    private Context mContext;

    public PickRecyclerAdapter(ArrayList<Pick> items, int itemLayout, PickItemListener listener,  Context context) {
        this.items = items;
        this.itemLayout = itemLayout;
        this.listener = listener;
        mContext = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(itemLayout, parent, false);
        // Every holder created by this adapter reports its clicks to the listener given at
        // construction.
        return new ViewHolder(v, listener);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder,int position) {
        // Only bind when there are items
        if(!items.isEmpty())
        {
            final Pick item = items.get(position);
            // Bind the Pick item datas to the viewHolder Items
            holder.schedules.setText(item.getFormattedTime(false, mContext));
            holder.timeTo.setText(item.getRemainingTime(mContext));
            holder.pickHeadsign.setText("\u2192"+" "+item.getTripHeadsign());
            holder.itemView.setTag(item); // Attach the data to the item view
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }


    public static class ViewHolder extends RecyclerView.ViewHolder  {

        public TextView disruption;
        public TextView schedules;
        public TextView timeTo;
        public TextView pickHeadsign;
        public ImageView more_action;
        public LinearLayout layout;

        public ViewHolder(View itemView, final PickItemListener listener) {
            super(itemView);

            schedules = (TextView) itemView.findViewById(R.id.txt_pick_list_content1);
            timeTo = (TextView) itemView.findViewById(R.id.txt_pick_list_content_time_to);
            pickHeadsign = (TextView) itemView.findViewById(R.id.txt_pick_headsign);
            more_action = (ImageView) itemView.findViewById(R.id.schedule_image_action);
            layout = (LinearLayout) itemView.findViewById(R.id.layt_pick_txts_container);
            //Register events
            more_action.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getLayoutPosition is the position as last laid out; while adapter updates
                    // are pending, it can differ from the item's index in items.
                    listener.itemMoreClicked(getLayoutPosition(), v);
                }
            });
            layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.itemClicked(getLayoutPosition());
                }
            });
        }
    }

    /**
     * Positions passed here are layout positions, which index the adapter's list only once pending
     * updates have been laid out.
     */
    public interface PickItemListener {

        public void itemClicked(int position);
        public void itemMoreClicked(int position, View view);
    }

}
