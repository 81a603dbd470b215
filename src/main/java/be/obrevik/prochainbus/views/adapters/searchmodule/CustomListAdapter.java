package be.obrevik.prochainbus.views.adapters.searchmodule;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import be.obrevik.prochainbus.models.enums.RowType;

import java.util.List;

/**
 * ListView adapter over Item rows: each item gives its view type and builds its own view. The
 * caller's list is kept by reference, so changes to it show once the adapter is notified.
 */
public class CustomListAdapter extends ArrayAdapter<Item> {

    private LayoutInflater mInflater;

    public CustomListAdapter(Context context, List<Item> items) {
        super(context, 0, items);
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getViewTypeCount() {
        return RowType.values().length;
    }

    @Override
    public int getItemViewType(int position) {
        return getItem(position).getViewType();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getItem(position).getView(mInflater, convertView);
    }
}
