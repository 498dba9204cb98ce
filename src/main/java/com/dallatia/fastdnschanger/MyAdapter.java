/*
 * Binds a list of Item objects to list rows, each showing a title, a description and an active
 * marker. Rows are built from R.layout.row and filled from the item at the requested position. The
 * marker's colour comes from the static theme index in MainActivity.
 */
package com.dallatia.fastdnschanger;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class MyAdapter extends ArrayAdapter<Item> {
    private final Context context;

    private final ArrayList<Item> itemsArrayList;

    public MyAdapter(Context context, ArrayList<Item> itemsArrayList) {
        super(context, R.layout.row, itemsArrayList);

        this.context = context;
        this.itemsArrayList = itemsArrayList;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new holder and a new row are created on every call, so convertView is never reused and
        // the holder only groups the three views for this one call.
        final ViewHolder holder = new ViewHolder();

        // 1. Create inflater
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // 2. Get rowView from inflater
        View rowView = inflater.inflate(R.layout.row, parent, false);

        holder.labelView = rowView.findViewById(R.id.label);
        holder.valueView = rowView.findViewById(R.id.value);
        holder.activeView = rowView.findViewById(R.id.active);

        holder.labelView.setText(itemsArrayList.get(position).getTitle());
        holder.valueView.setText(itemsArrayList.get(position).getDescription());

        if (itemsArrayList.get(position).isActive()) {
            // Only active rows show the marker. Its colour follows theme index 1, 2 or 3; any
            // other index keeps the background set in the layout.
            holder.activeView.setVisibility(View.VISIBLE);

            switch (MainActivity.currentThemeIndex) {
                case 1:
                    holder.activeView.setBackgroundColor(ContextCompat.getColor(context, R.color.theme_color_1));
                    break;
                case 2:
                    holder.activeView.setBackgroundColor(ContextCompat.getColor(context, R.color.theme_color_2));
                    break;
                case 3:
                    holder.activeView.setBackgroundColor(ContextCompat.getColor(context, R.color.theme_color_3));
                    break;
            }
        } else {
            // INVISIBLE rather than GONE keeps the marker's space, so active and inactive rows
            // line up.
            holder.activeView.setVisibility(View.INVISIBLE);
        }

        return rowView;
    }

    @Override
    public int getCount() {
        return super.getCount();
    }

    static class ViewHolder {
        View activeView;
        TextView labelView;
        TextView valueView;
    }
}
