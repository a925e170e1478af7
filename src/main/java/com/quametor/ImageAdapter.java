/*
 * Shows a list of image choices, each loaded through Picasso from either a url or a drawable
 * resource and centre-cropped to 256 by 256, with a radio button marking the single selected item.
 * selectedPosition starts as NO_POSITION so nothing is checked; tapping a row stores its position
 * and rebinds every row, clearing the old check and highlighting the new one. getSelectedPosition
 * lets the owner read the choice.
 */
package com.quametor;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;

import androidx.recyclerview.widget.RecyclerView;

import com.galaxyparallax.cflowers.R;
import com.squareup.picasso.Picasso;

import java.util.List;

class ImageAdapter extends RecyclerView.Adapter {

    private List<ImageItem> items;
    /**
     * This field alone decides which radio button is checked, so at most one is checked at a time.
     */
    private int selectedPosition = RecyclerView.NO_POSITION;
    private Context context;

    ImageAdapter(Context context, List<ImageItem> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public ImageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((ImageViewHolder) holder, position);
    }

    public ImageViewHolder createItemHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.image_adapter_recyclerview_item, parent, false);
        return new ImageViewHolder(view);
    }

    public void bindItem(ImageViewHolder holder, final int position) {
        // The fromUrl flag picks the load source; items built with a resource id leave it false.
        if (items.get(position).isFromUrl()) {
            Picasso.with(context)
                    .load(items.get(position).getUrl())
                    .resize(256, 256)
                    .centerCrop()
                    .into(holder.imageView);
        } else {
            Picasso.with(context)
                    .load(items.get(position).getResourceId())
                    .resize(256, 256)
                    .centerCrop()
                    .into(holder.imageView);
        }
        // Background follows the checked state, light gray for the selected card and dark gray for
        // the rest, set on every bind because recycled views keep the previous row's colour.
        holder.radioButton.setChecked(position == selectedPosition);
        if (holder.radioButton.isChecked()) {
            holder.itemView.findViewById(R.id.card_linear_layout).setBackgroundColor(Color.LTGRAY);
        } else {
            holder.itemView.findViewById(R.id.card_linear_layout).setBackgroundColor(Color.DKGRAY);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    int getSelectedPosition() {
        return selectedPosition;
    }

    class ImageViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        View frameLayout;
        ImageView imageView;
        RadioButton radioButton;

        ImageViewHolder(View itemView) {
            super(itemView);
            frameLayout = itemView.findViewById(R.id.card_frame_layout);
            radioButton = itemView.findViewById(R.id.card_radio_button);
            imageView = itemView.findViewById(R.id.card_image_draw);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            ImageAdapter.this.selectedPosition = getAdapterPosition();
            // Rebinding every row clears the old check wherever it is and sets the new one.
            ImageAdapter.this.notifyDataSetChanged();
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
