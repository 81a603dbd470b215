package be.obrevik.prochainbus.views.adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import be.obrevik.prochainbus.R;
import be.obrevik.prochainbus.models.nextride.Disruption;

import java.text.DateFormat;
import java.util.ArrayList;

/**
 * VIEW ADAPTER TO DISPLAY DISRUPTIONS IN A RecyclerView
 */
public class DisruptionCardRecyclerAdapter extends
        RecyclerView.Adapter<DisruptionCardRecyclerAdapter.ViewHolder> {

    /**
     * The caller's list is kept by reference. Later changes to it show up once the adapter is
     * notified.
     */
    private ArrayList<Disruption> items;
    private int itemLayout;
    private DisruptionActionListener mListener;
    private Context mContext;

    /**
     * Constructor of the DisruptionCardRecyclerAdapter
     */
    public DisruptionCardRecyclerAdapter(ArrayList<Disruption> items, int itemLayout, DisruptionActionListener listener, Context mContext) {
        this.items = items;
        this.itemLayout = itemLayout;
        mListener = listener;
        this.mContext = mContext;
    }

    /**
     * Inflate the item layout and create a ViewHolder for it.
     */
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(itemLayout, parent, false);
        return new ViewHolder(v);
    }

    /**
     * Bind the item at the given index to the provided ViewHolder.
     */
    @Override
    public void onBindViewHolder(ViewHolder holder,	int position) {
        final Disruption item = items.get(position);

        // Holders are recycled, so every branch sets visibility and listeners again rather than
        // relying on an earlier bind.
        if(item.getEvent_type() != null) //The disruption has an event type
        {
            holder.title.setText(mContext.getString(R.string.notif_embassy_title));
            holder.disruption.setText(item.getContent());
            // An event has no dated footer: the text of a dated disruption bound before is cleared.
            holder.footer.setText(null);
            holder.footer.setVisibility(View.VISIBLE);
            // Restores the rating row, which the other branch sets to GONE on a holder that may be
            // reused here.
            holder.actionLayout.setVisibility(View.VISIBLE);
            holder.actionUpVote.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Sends the id of the item captured for this bind, together with the vote
                    // direction.
                    mListener.actionRatingClick(item.getId(), true);
                }
            });
            holder.actionDownVote.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mListener.actionRatingClick(item.getId(), false);
                }
            });
        }
        else //The disruption is an embassy disruption
        {
            holder.title.setText(mContext.getString(R.string.notif_embassy_title));
            holder.disruption.setText(item.getContent());
            // Determine the user local format for the date
            java.text.DateFormat dateFormat = android.text.format.DateFormat.getDateFormat(mContext.getApplicationContext());
            String formatted_string = String.format(mContext.getString(R.string.notif_embassy_footer),dateFormat.format(item.getEvent_start_time()),dateFormat.format(item.getEvent_end_time()),"");
            holder.footer.setText(formatted_string);
            // Hide actions
            holder.actionLayout.setVisibility(View.GONE);
        }

        //Add the impacted route
        holder.disruptedLinesLayout.removeAllViews();
        // The views are cleared before this check, so a reused holder never keeps the previous
        // item's route badge when this item has no route.
        if (item.getRoute() != null) {
            // Create a textView
            TextView tv = new TextView(mContext);
            tv.setText(item.getRoute().getRouteShortName());

            tv.setBackgroundResource(R.drawable.item_line_number_background);

            // Apply colors
            GradientDrawable drawable = (GradientDrawable) tv.getBackground();
            // Color.parseColor accepts "#RRGGBB", "#AARRGGBB" or a known color name. Any other
            // value throws IllegalArgumentException.
            drawable.setColor(Color.parseColor(item.getRoute().getRouteColor()));
            tv.setTextColor(mContext.getResources().getColor(R.color.white));
            tv.setGravity(Gravity.CENTER);
            //Set size of the view
            final float scale = mContext.getResources().getDisplayMetrics().density;
            // Converts 40 dp to pixels, rounding to nearest. At density 2.0, 40 × 2.0 + 0.5 = 80.5
            // gives 80 px. At density 1.5 it gives 60 px.
            int pixels = (int) (40 * scale + 0.5f);
            tv.setHeight(pixels);
            tv.setWidth(pixels);
            holder.disruptedLinesLayout.removeAllViews();
            holder.disruptedLinesLayout.addView(tv);
        }

        // Attach the data to the item view
        holder.itemView.setTag(item);
    }

    /**
     * Calculate the number of row in the recyclerView according to the provided item
     * @return the number of disruptions to display.
     */
    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Interface to TRIGGER an action from provided events
     */
    public interface DisruptionActionListener {

        /**
         * isUpVote is true for the up arrow and false for the down arrow.
         */
        public void actionRatingClick(int disruptionId, boolean isUpVote);
    }

    /*
     * ViewHoldert class to match the view with the datas.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        public TextView title;
        public TextView disruption;
        public TextView footer;
        public RelativeLayout actionLayout;
        public LinearLayout disruptedLinesLayout;
        public ImageView actionUpVote;
        public ImageView actionDownVote;


        /**
         * Every id must exist in the inflated item layout. A missing one leaves its field null and
         * makes the bind fail.
         */
        public ViewHolder(View itemView) {
            super(itemView);
            // Link the Views to the ViewHolder at runtime for the current ViewHolder
            title = (TextView) itemView.findViewById(R.id.txt_notif_title);
            disruption = (TextView) itemView.findViewById(R.id.txt_notif_content);
            footer = (TextView) itemView.findViewById(R.id.txt_notif_footer);
            actionLayout = (RelativeLayout) itemView.findViewById(R.id.lnlyt_notif_action_rating);
            disruptedLinesLayout = (LinearLayout) itemView.findViewById(R.id.lnlyt_notif_lines);
            actionUpVote = (ImageView) itemView.findViewById(R.id.img_notif_rating_up);
            actionDownVote = (ImageView) itemView.findViewById(R.id.img_notif_rating_down);
        }
    }
}
