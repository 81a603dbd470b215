/*
 * Shows each saved reminder as a row with the alert time, the lead time before departure, the
 * route badge, direction, stop, active weekdays and an on/off switch. The alert time is
 * reminder_hour minus reminder_duration minutes. Switch toggles, delete taps and settings taps go
 * to the ReminderItemListener with the row's layout position, and getItem lets the receiver map
 * that position back to its ReminderModel.
 */
package be.obrevik.prochainbus.views.adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import be.obrevik.prochainbus.R;
import be.obrevik.prochainbus.models.reminders.ReminderModel;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

public class ReminderRecyclerAdapter extends RecyclerView.Adapter<ReminderRecyclerAdapter.ViewHolder> {

    private ArrayList<ReminderModel> items;
    private int itemLayout;
    private ReminderItemListener listener;
    private Context mContext;

    public ReminderRecyclerAdapter(ArrayList<ReminderModel> items, int itemLayout, ReminderItemListener listener, Context cntxt) {
        this.items = items;
        this.itemLayout = itemLayout;
        this.listener = listener;
        this.mContext = cntxt;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(itemLayout, parent, false);
        return new ViewHolder(v, listener);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        ReminderModel item = items.get(position);

        String remhour = item.reminder_hour;
        // Parsing and formatting both use GMT, so no local offset or daylight-saving change enters
        // the subtraction, and crossing midnight wraps around. For example, 08:30:00 minus 45
        // minutes gives 07:45:00, and 00:10:00 minus 15 gives 23:55:00.
        DateFormat df = new SimpleDateFormat("HH:mm:ss");
        df.setTimeZone(TimeZone.getTimeZone("GMT"));
        Date d;
        try {
            d = df.parse(item.reminder_hour);
            remhour = df.format(new Date(d.getTime() - (item.reminder_duration * 60000)));
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // Only the hour and minute parts are shown. %1s and %2s are minimum widths, not argument
        // positions, so two-digit parts print unchanged. Both splits need at least one ':' in the
        // value.
        holder.hour.setText(String.format("%1s:%2s", remhour.split(":")[0], remhour.split(":")[1]));
        // The lead time is split into hours and minutes, and % 24 drops whole days: 90 gives 1 h
        // 30, 45 gives 0 h and the minutes-only string, and 1500 gives 1 h 0.
        int mins = item.reminder_duration % 60;
        int hours = (item.reminder_duration/60) % 24;

        // The departure time inside this text is the original reminder_hour, not the shifted alert
        // time.
        if(hours <= 0)
            holder.duration.setText(String.format(mContext.getResources().getString(R.string.rem_duration_time_min),
                    mins, String.format("%1s:%2s", item.reminder_hour.split(":")[0], item.reminder_hour.split(":")[1])));
        else
            holder.duration.setText(String.format(mContext.getResources().getString(R.string.rem_duration_time_hour_min),
                    hours, mins, String.format("%1s:%2s", item.reminder_hour.split(":")[0], item.reminder_hour.split(":")[1])));

        holder.route_number.setText(item.reminder_route.getRouteShortName());
        // Each colour is applied only when it is more than a lone '#', as in the route list.
        // Otherwise the view's current colour is left as it is.
        if(item.reminder_route.getRouteTextColor() != null && item.reminder_route.getRouteTextColor().length() > 1)
            holder.route_number.setTextColor(Color.parseColor(item.reminder_route.getRouteTextColor()));
        // The cast assumes the badge background in the row layout is a GradientDrawable.
        GradientDrawable drawable = (GradientDrawable) holder.route_number.getBackground();
        if(item.reminder_route.getRouteColor() != null && item.reminder_route.getRouteColor().length() > 1)
            drawable.setColor(Color.parseColor(item.reminder_route.getRouteColor()));

        holder.route_headsign.setText(String.format("→ %s", item.reminder_direction.getDirectionName()));
        holder.stop_name.setText(item.reminder_stop.getStop_name());

        // All seven days are reset first, because a recycled holder still carries the previous
        // reminder's bold days.
        holder.lun.setTypeface(null, Typeface.NORMAL);
        holder.mar.setTypeface(null, Typeface.NORMAL);
        holder.mer.setTypeface(null, Typeface.NORMAL);
        holder.jeu.setTypeface(null, Typeface.NORMAL);
        holder.ven.setTypeface(null, Typeface.NORMAL);
        holder.sam.setTypeface(null, Typeface.NORMAL);
        holder.dim.setTypeface(null, Typeface.NORMAL);

        // reminders_days needs at least seven entries: indexes 1 to 6 set lun to sam, and index 0
        // sets dim.
        if(item.reminders_days.get(1).active)
            holder.lun.setTypeface(null, Typeface.BOLD);
        if(item.reminders_days.get(2).active)
            holder.mar.setTypeface(null, Typeface.BOLD);
        if(item.reminders_days.get(3).active)
            holder.mer.setTypeface(null, Typeface.BOLD);
        if(item.reminders_days.get(4).active)
            holder.jeu.setTypeface(null, Typeface.BOLD);
        if(item.reminders_days.get(5).active)
            holder.ven.setTypeface(null, Typeface.BOLD);
        if(item.reminders_days.get(6).active)
            holder.sam.setTypeface(null, Typeface.BOLD);
        if(item.reminders_days.get(0).active)
            holder.dim.setTypeface(null, Typeface.BOLD);

        // setChecked fires the switch listener when the value changes, so binding a recycled
        // holder can call UpdateData with this item's own state.
        holder.state.setChecked(item.reminder_state);
        holder.itemView.setTag(item);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * A position outside the list, such as -1 from a detached holder, makes the ArrayList throw
     * IndexOutOfBoundsException.
     */
    public ReminderModel getItem(int position)
    {
        return items.get(position);
    }

    /**
     * Looks up the row's views once and wires the switch and both icons to the callback given at
     * creation.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        // Display variables
        TextView hour;
        TextView duration;
        TextView stop_name;
        TextView route_number;
        TextView route_headsign;
        TextView lun;
        TextView mar;
        TextView mer;
        TextView jeu;
        TextView ven;
        TextView sam;
        TextView dim;
        Switch state;
        ImageView delete;
        ImageView set;

        public ViewHolder(View itemView, final ReminderItemListener callback){
            super(itemView);
            hour = (TextView) itemView.findViewById(R.id.txt_rem_time);
            duration = (TextView) itemView.findViewById(R.id.txt_rem_duration);
            stop_name = (TextView) itemView.findViewById(R.id.tv_rem_stop);
            route_number = (TextView) itemView.findViewById(R.id.tv_rem_bus_num);
            route_headsign = (TextView) itemView.findViewById(R.id.tv_rem_bus_headsign);
            lun = (TextView) itemView.findViewById(R.id.tv_rem_lun);
            mar = (TextView) itemView.findViewById(R.id.tv_rem_mar);
            mer = (TextView) itemView.findViewById(R.id.tv_rem_mer);
            jeu = (TextView) itemView.findViewById(R.id.tv_rem_jeu);
            ven = (TextView) itemView.findViewById(R.id.tv_rem_ven);
            sam = (TextView) itemView.findViewById(R.id.tv_rem_sam);
            dim = (TextView) itemView.findViewById(R.id.tv_rem_dim);
            state = (Switch) itemView.findViewById(R.id.switch_rem);
            delete = (ImageView) itemView.findViewById(R.id.img_rem_del);
            set = (ImageView) itemView.findViewById(R.id.img_rem_set);

            state.setOnCheckedChangeListener(new Switch.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked){
                    // The position is read when the event happens, so it reflects where the row
                    // sits now rather than where it sat when the holder was created.
                    callback.UpdateData(ViewHolder.this.getLayoutPosition(), isChecked);
                }
            });

            delete.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    callback.DeleteData(ViewHolder.this.getLayoutPosition());
                }
            });

            set.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    callback.LaunchDialog(ViewHolder.this.getLayoutPosition());
                }
            });
        }
    }

    /**
     * Only holders created after this call get the new listener; existing ones keep the callback
     * passed to their constructor.
     */
    public void setReminderItemListener(ReminderItemListener listener)
    {
        this.listener = listener;
    }

    /***** LISTENER INTERFACE *****/
    public interface ReminderItemListener {
        void UpdateData(int position, boolean active);
        void DeleteData(int position);
        void LaunchDialog(int position);
    }
}
