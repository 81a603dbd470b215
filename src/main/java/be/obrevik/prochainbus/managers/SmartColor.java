package be.obrevik.prochainbus.managers;

import android.content.Context;

import be.obrevik.prochainbus.R;
import be.obrevik.prochainbus.models.nextride.Pick;
import be.obrevik.prochainbus.network.NextRideAPIRequests;

import java.util.ArrayList;

/**
 * Smart color
 * Gestion du smart color presque uniquement
 * On a les enums et les fonction de comparaisons ainsi que l'initialisation qui apelle toute les fonction
 */
public class SmartColor {

    public enum ePickColor {
        blue,
        green,
        orange,
        red
    }

    private ePickColor mColor;
    private String timeToStop = "";
    Context context;
    ArrayList<Pick> picks;

    public SmartColor(ArrayList<Pick> pick, Context context) {
        this.picks = pick;
        this.context = context;
    }

    /**
     * La, on appelle les fonction de recherche des horaires et calcul avec l'heure
     *
     * @return retourne la couleur ressentie à afficher pour le temps de déplacement
     */
    public int getSmartColor(long travelTimeSec, int pickIndex) {
        int return_value;
        // travelTimeSec is checked against 60 and 7200 and divided into remaining milliseconds /
        // 1000. A non-positive value or an index of -1 gives blue.
        if (travelTimeSec > 0 && pickIndex != -1) {
            // With a non-empty list, pickIndex must be a valid index. With no type, a
            // Tomorrow pick, or a travel time under one minute or over two hours, the ratio is
            // skipped.
            if (picks == null || picks.size() == 0 || picks.get(pickIndex).getType() == null ||
                    picks.get(pickIndex).getType() == NextRideAPIRequests.eTypePickSearch.Tomorrow
                    || (travelTimeSec < 60) || (travelTimeSec > (2 * 60 * 60))) {
                // Under one minute of travel is always green; every other skipped case is blue.
                if (travelTimeSec < (60)) {
                    return_value = colorFromSmartColor(ePickColor.green);
                } else {
                    return_value = colorFromSmartColor(ePickColor.blue);
                }
            } else {
                int remain_sec_time = picks.get(pickIndex).getRemainingTimemilli() / 1000;
                // Integer ratio of remaining time to travel time: 900 s left / 300 s travel = 3
                // gives green, 450/300 = 1 gives orange, and a past departure gives red.
                int smartcolor_ratio = (int) (remain_sec_time / travelTimeSec);
                if (smartcolor_ratio >= 2) {
                    return_value = colorFromSmartColor(ePickColor.green);
                } else if (smartcolor_ratio >= 1) {
                    return_value = colorFromSmartColor(ePickColor.orange);
                } else
                    return_value = colorFromSmartColor(ePickColor.red);
            }
        } else {
            return_value = colorFromSmartColor(ePickColor.blue);
        }
        return return_value;
    }

    /**
     * Also stores the chosen value in mColor, so getmColor stays null until getSmartColor has run
     * once.
     */
    private int colorFromSmartColor(ePickColor smartColor) {
        switch (smartColor) {
            case red:
                mColor = ePickColor.red;
                return context.getResources().getColor(R.color.red_smart);
            case green:
                mColor = ePickColor.green;
                return context.getResources().getColor(R.color.green_smart);
            case orange:
                mColor = ePickColor.orange;
                return context.getResources().getColor(R.color.orange_smart);
            case blue:
                mColor = ePickColor.blue;
                return context.getResources().getColor(R.color.blue_smart);
        }
        // Every enum value returns inside the switch; Java still needs a return after it.
        mColor = ePickColor.blue;
        return context.getResources().getColor(R.color.blue_smart);
    }

    public String getTimeToStop() {
        return timeToStop;
    }

    public void setTimeToStop(String timeToStop) {
        this.timeToStop = timeToStop;
    }

    public ePickColor getmColor() {
        return mColor;
    }
}
