/*
 * Binds a list of place categories to RecyclerView rows inflated from place_item, each row showing
 * the category's icon and name. Each ViewHolder registers itself as its row's click handler and
 * passes the tap, with the row's adapter position, to the listener set through
 * setOnItemClickListener.
 */
package com.obvilor.gpsspeedometer.navigationapp.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvilor.gpsspeedometer.navigationapp.R;
import com.obvilor.gpsspeedometer.navigationapp.model.PlaceCategory;

import java.util.List;

/**
 * Shows each place category with its icon and name; a tap reports the row's position.
 */
public class PlaceAdapter extends RecyclerView.Adapter<PlaceAdapter.ViewHolder> {

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    /**
     * Held by reference, not copied; after changing the list the caller must notify the adapter so
     * rows are rebound.
     */
    private final List<PlaceCategory> places;
    /**
     * Optional; taps are ignored while it is null.
     */
    private OnItemClickListener listener;

    public PlaceAdapter(List<PlaceCategory> places) {
        this.places = places;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row itself; the parent is still
        // passed so the layout's params apply.
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.place_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        PlaceCategory place = places.get(position);
        holder.icon.setImageResource(place.getIcon());
        holder.name.setText(place.getName());
    }

    @Override
    public int getItemCount() {
        return places.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        final ImageView icon;
        final TextView name;

        ViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.place_icon);
            name = itemView.findViewById(R.id.place_name);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            if (listener != null) {
                // getAdapterPosition gives RecyclerView.NO_POSITION (-1) while the row has no
                // bound position, and that value is passed on unchecked.
                listener.onItemClick(view, getAdapterPosition());
            }
        }
    }
}
