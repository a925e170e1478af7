/*
 * Feeds the filter thumbnails to the horizontal picker: each row shows a filter's name and preview
 * image from the list it was given. The list is held by reference, so the owner mutates it and
 * calls notifyDataSetChanged to refresh. Tapping a row smooth-scrolls the attached RecyclerView to
 * that row, letting the picker's own item-changed callback drive the selection.
 */
package com.quametor;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galaxyparallax.cflowers.R;
import com.zomato.photofilters.utils.ThumbnailItem;

import java.util.List;

public class FilterAdapter extends RecyclerView.Adapter {

    /**
     * Captured on attach; the click handler uses it to scroll.
     */
    private RecyclerView recyclerView;
    private List<ThumbnailItem> filters;

    public FilterAdapter(List<ThumbnailItem> filters) {
        this.filters = filters;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        this.recyclerView = recyclerView;
    }

    @Override
    public FilterViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemHolder(parent, viewType);
    }

    public FilterViewHolder createItemHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.filter_adapter_item, parent, false);
        return new FilterViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((FilterViewHolder) holder, position);
    }

    public void bindItem(FilterViewHolder holder, int position) {
        // Text and image come straight from the ThumbnailItem at that position.
        holder.filterName.setText(filters.get(position).filterName);
        holder.thumbnail.setImageBitmap(filters.get(position).image);
    }

    @Override
    public int getItemCount() {
        return filters.size();
    }

    class FilterViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private ImageView thumbnail;
        private TextView filterName;

        private FilterViewHolder(View itemView) {
            super(itemView);

            thumbnail = itemView.findViewById(R.id.thumbnail);
            filterName = itemView.findViewById(R.id.filter);

            itemView.findViewById(R.id.container).setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Scrolls rather than applying the filter directly; the picker reports the new centred
            // item to its listener.
            FilterAdapter.this.recyclerView.smoothScrollToPosition(getAdapterPosition());
        }
    }
}
