/*
 * Each row view is inflated from mItemLayout. Its holder finds the icon and text views once and
 * sends taps to the shared listener. onBindViewHolder fills those views from mItems at the bound
 * position. The position the listener receives indexes the same mItems list, so a caller can look
 * the tapped entry up there.
 */
package be.obrevik.prochainbus.views.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import be.obrevik.prochainbus.R;
import be.obrevik.prochainbus.views.adapters.itinerarymodule.homeandsearch.PlannerSearchPlaces;

import java.util.ArrayList;

/**
 * Lists the planner search places, each with its icon and text. A tap is passed to the listener
 * by position.
 */
public class PlacesRecyclerAdapter extends RecyclerView.Adapter<PlacesRecyclerAdapter.ViewHolder> {

    /**
     * Stored as given, with no copy, so a change the caller makes to the list needs a notify call
     * before getItemCount and binding agree with it.
     */
    private ArrayList<PlannerSearchPlaces> mItems;
    private int mItemLayout;
    private PlacesItemListener mListener;

    public PlacesRecyclerAdapter(ArrayList<PlannerSearchPlaces> items, int itemLayout, PlacesItemListener listener) {
        mItems = items;
        mItemLayout = itemLayout;
        mListener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false: the parent only supplies layout params, and RecyclerView attaches
        // the row itself.
        View v = LayoutInflater.from(parent.getContext()).inflate(mItemLayout, parent, false);
        return new ViewHolder(v, mListener);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        PlannerSearchPlaces item = mItems.get(position);

        holder.icon.setImageResource(item.getImgResource());
        holder.content.setText(item.getContent());
        // The tag lets code that holds only the row view get back its PlannerSearchPlaces.
        holder.itemView.setTag(item);
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView icon;
        public TextView content;

        public ViewHolder(View itemView, final PlacesItemListener listener) {
            super(itemView);
            icon = (ImageView) itemView.findViewById(R.id.img_itn_place_icon);
            content = (TextView) itemView.findViewById(R.id.tv_itn_place_content);
            // The click listener is set once per holder, not on each bind. The position is read
            // when the tap happens, so a recycled holder reports the row it shows now.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.itemClicked(getLayoutPosition());
                }
            });
        }
    }

    public interface PlacesItemListener {

        /**
         * position indexes the adapter's items as they were laid out.
         */
        void itemClicked(int position);
    }
}
