/*
 * Fills each row of a trip planner result list from an ItnPlannerListItem: times, trip and walk
 * durations, transfer count, a strip of mode icons with coloured route badges joined by arrows,
 * and a bar of coloured segments sized to each leg's duration. The bar needs the row's measured
 * width, so onBindViewHolder defers it to a one-shot global layout listener that runs after the
 * rest of the bind has finished. The badge pass rewrites a leg's routeColor in place, and the
 * later bar pass reads that rewritten value.
 */
package be.obrevik.prochainbus.views.adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import be.obrevik.prochainbus.R;
import be.obrevik.prochainbus.models.otp.Leg;
import be.obrevik.prochainbus.views.adapters.itinerarymodule.plannerlist.ItnPlannerListItem;

import java.util.ArrayList;

public class PlannerListItemRecyclerAdapter extends RecyclerView.Adapter<PlannerListItemRecyclerAdapter.ViewHolder> implements View.OnClickListener {

    /**
     * Held by reference as passed in; getItemCount and onBindViewHolder read it directly, so
     * whatever the caller later puts in the list is what gets bound.
     */
    private ArrayList<ItnPlannerListItem> items;
    /**
     * Layout resource inflated for every row; it must contain every view id the ViewHolder looks
     * up.
     */
    private int itemLayout;
    private PlannerItemListener listener;
    /**
     * Used to build the segment, icon and badge views and to read string and colour resources.
     */
    private final Context context;

    public PlannerListItemRecyclerAdapter(ArrayList<ItnPlannerListItem> items, int itemLayout , Context context, PlannerItemListener listener) {
        this.items = items;
        this.itemLayout = itemLayout;
        this.context = context;
        this.listener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(itemLayout, parent, false);
        return new ViewHolder(v, listener);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {

        final ItnPlannerListItem item = items.get(position);

        // The row has no width until it is laid out, so the bar is built inside a layout callback
        // rather than here.
        ViewTreeObserver vto = holder.smartLayout.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                // A recycled holder still shows the segments of the itinerary bound before.
                holder.smartLayout.removeAllViews();

                // Pixels per minute of trip. For example, a 600 px bar and a total duration of
                // 3600 give 600 / (3600 / 60) = 10 px per minute.
                float widthrelation = (float)holder.smartLayout.getWidth() / (float)(item.getTotalDuration() / 60);
                // When the itinerary starts after the starter time, a white spacer fills the wait
                // so the first leg begins at its place on the time scale. The millisecond gap is
                // divided by 1000 and 60, so a 5 minute wait at 10 px per minute gives a 50 px
                // spacer.
                if(item.getItn().startTime > item.getStarterTime())
                {
                    float pointEnd = ((item.getItn().startTime - item.getStarterTime()) / 1000 / 60 ) * widthrelation;

                    View someView = new View(context);
                    // Each segment is a fixed 30 px tall, and its width is truncated to whole
                    // pixels.
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int)pointEnd, 30);
                    someView.setLayoutParams(params);
                    someView.setBackgroundColor(Color.WHITE);
                    holder.smartLayout.addView(someView);
                }
                for(Leg leg : item.getItn().legs)
                {
                    int color;

                    // By the time this runs, the badge loop below has already replaced null
                    // colours of BUS, SUBWAY and TRAM legs with #cccccc, so gray only shows for
                    // other modes.
                    if(leg.routeColor == null)
                    {
                        color = Color.GRAY;
                    }
                    else
                    {
                        color = Color.parseColor(leg.routeColor.contains("#") ? leg.routeColor : "#" + leg.routeColor.trim());
                    }

                    // A leg duration of 600 at 10 px per minute gives (600 / 60) * 10 = 100 px.
                    float pointEnd = (leg.duration / 60) * widthrelation;

                    View someView = new View(context);
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int)pointEnd, 30);
                    someView.setLayoutParams(params);
                    someView.setBackgroundColor(color);
                    holder.smartLayout.addView(someView);
                }
                // Removed after the first pass so the bar is built once per bind rather than on
                // every later layout. removeOnGlobalLayoutListener exists only from JELLY_BEAN
                // onward, so older devices use the deprecated name.
                ViewTreeObserver obs = holder.smartLayout.getViewTreeObserver();
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)  {
                    obs.removeGlobalOnLayoutListener(this);
                } else {
                    obs.removeOnGlobalLayoutListener(this);
                }
            }
        });

        holder.departureTime.setText(item.getDeparture_time());
        holder.arrivalTime.setText(item.getEnd_time());
        holder.tripDuration.setText(item.getTrip_duration());
        holder.walkDuration.setText(String.format(context.getResources().getString(R.string.itn_walk_duration), item.getWalk_duration()));

        // Both branches set the text and the icon so a recycled row never keeps the previous
        // itinerary's count. INVISIBLE rather than GONE keeps the row's spacing.
        if(item.getTransfer_numbers() != 0){
            holder.transfers.setText(String.format(context.getResources().getString(R.string.itn_transfers), item.getTransfer_numbers()));
            holder.imgTransfers.setVisibility(View.VISIBLE);
        }else{
            holder.transfers.setText(null);
            holder.imgTransfers.setVisibility(View.INVISIBLE);
        }

        holder.legsLayout.setOnClickListener(null);
        // A recycled holder still shows the legs of the itinerary bound before.
        holder.legsLayout.removeAllViews();

        // Counts the legs handled so far, so an arrow goes between legs but not after the last:
        // three legs get two arrows.
        int iter = 0;
        for(Leg leg : item.getItn().legs)
        {
            // A TextView is made for every leg, but only BUS, SUBWAY and TRAM add it. A WALK leg
            // shows just its icon, and any other mode adds nothing before its arrow.
            TextView tv = new TextView(context);
            tv.setTextColor(context.getResources().getColor(R.color.white));
            tv.setPadding(15, 15, 15, 15);

            switch(leg.mode)
            {
                case WALK:
                    ImageView img = new ImageView(context);
                    img.setImageResource(R.drawable.walk);
                    holder.legsLayout.addView(img);
                    break;
                case BUS:
                    ImageView img1 = new ImageView(context);
                    img1.setImageResource(R.drawable.plan_triplist_bus);
                    img1.setPadding(0,0,5,0);
                    holder.legsLayout.addView(img1);

                    tv.setText(leg.route);
                    // A missing colour becomes #cccccc and a bare hex value gets a '#' after
                    // trimming. Both are written back into the Leg itself, so later binds and the
                    // bar pass reuse the normalized value.
                    if(leg.routeColor == null)
                    {
                        leg.routeColor = "#cccccc";
                    }
                    if(!leg.routeColor.contains("#"))
                    {
                        leg.routeColor = "#" + leg.routeColor.trim();
                    }

                    tv.setBackgroundResource(R.drawable.ui_itn_item_stop_code_background);
                    // The cast relies on ui_itn_item_stop_code_background inflating to a
                    // GradientDrawable, whose fill is then set to the route colour.
                    GradientDrawable drawable = (GradientDrawable) tv.getBackground();
                    drawable.setColor(Color.parseColor(leg.routeColor));

                    holder.legsLayout.addView(tv);
                    break;
                case SUBWAY:
                    ImageView img2 = new ImageView(context);
                    img2.setImageResource(R.drawable.plan_triplist_metro);
                    img2.setPadding(0,0,5,0);
                    holder.legsLayout.addView(img2);

                    tv.setText(leg.route);

                    // Same colour normalization as in the BUS case.
                    if(leg.routeColor == null)
                    {
                        leg.routeColor = "#cccccc";
                    }
                    if(!leg.routeColor.contains("#"))
                    {
                        leg.routeColor = "#" + leg.routeColor.trim();
                    }

                    tv.setBackgroundResource(R.drawable.ui_itn_item_stop_code_background);
                    drawable = (GradientDrawable) tv.getBackground();
                    drawable.setColor(Color.parseColor(leg.routeColor));

                    holder.legsLayout.addView(tv);
                    break;
                case TRAM:
                    ImageView img3 = new ImageView(context);
                    img3.setImageResource(R.drawable.plan_triplist_tram);
                    img3.setPadding(0,0,5,0);
                    holder.legsLayout.addView(img3);

                    tv.setText(leg.route);

                    if(leg.routeColor == null)
                    {
                        leg.routeColor = "#cccccc";
                    }
                    if(!leg.routeColor.contains("#"))
                    {
                        leg.routeColor = "#" + leg.routeColor.trim();
                    }

                    tv.setBackgroundResource(R.drawable.ui_itn_item_stop_code_background);
                    drawable = (GradientDrawable) tv.getBackground();
                    drawable.setColor(Color.parseColor(leg.routeColor));

                    holder.legsLayout.addView(tv);
                    break;

            }
            iter++;
            if(iter < item.getItn().legs.size())
            {
                ImageView imga = new ImageView(context);
                imga.setImageResource(R.drawable.ic_action_forward);
                imga.setMaxWidth(10);
                imga.setMaxHeight(10);
                holder.legsLayout.addView(imga);
            }
        }

        // The bound item is stored as the row's tag so a click handler can read it back from the
        // view.
        holder.itemView.setTag(item);
        holder.itemView.setOnClickListener(this);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onClick(View v) {

    }

    /* ViewHolder INNER CLASS */
    public static class ViewHolder extends RecyclerView.ViewHolder  {
        public TextView departureTime;
        public TextView arrivalTime;
        public LinearLayout smartLayout;
        public TextView tripDuration;
        public TextView walkDuration;
        public TextView transfers;
        public ImageView imgTransfers;
        public LinearLayout legsLayout;

        public ViewHolder(View itemView, final PlannerItemListener callback){
            super(itemView);
            departureTime = (TextView) itemView.findViewById(R.id.tv_itn_itm_lst_dep_hour);
            arrivalTime = (TextView) itemView.findViewById(R.id.tv_itn_itm_lst_arr_hour);
            smartLayout = (LinearLayout) itemView.findViewById(R.id.lyt_itn_itm_lst_smart_prev);
            tripDuration = (TextView) itemView.findViewById(R.id.tv_itn_itm_lst_dur);
            walkDuration = (TextView) itemView.findViewById(R.id.tv_itn_itm_lst_max_walk);
            transfers = (TextView) itemView.findViewById(R.id.tv_itn_itm_lst_max_transfer);
            imgTransfers = (ImageView) itemView.findViewById(R.id.img_itn_itm_lst_max_transfer);
            legsLayout = (LinearLayout) itemView.findViewById(R.id.lyt_itn_itm_lst_legs);
        }
    }

    /***** LISTENER INTERFACE *****/
    public interface PlannerItemListener {
        void itemClicked(int position);
    }
}
