/*
 * Shows Record images that Picasso loads from each record's URL, one card per record, and opens
 * ActivityImageView when a card is tapped. Only the tapped position goes into the intent, not the
 * record or its URL.
 */
package com.velritra.wallet.adapters;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.velritra.wallet.R;
import com.velritra.wallet.model.Record;
import com.velritra.wallet.play.ActivityImageView;
import com.squareup.picasso.Picasso;

import java.util.List;

public class ImageAdapter extends RecyclerView.Adapter {

    /**
     * The list reference is kept as passed; after changing its contents the adapter must be
     * notified so the RecyclerView rebinds.
     */
    List<Record> images;
    private Activity activity;

    public ImageAdapter(Activity activity, List<Record> images) {
        this.activity = activity;
        this.images = images;
    }


    /**
     * Starts ActivityImageView from the hosting activity with the row position under the position
     * key.
     */
    private void openImage(int position, View view) {
        Intent intent = new Intent(activity, ActivityImageView.class);
        intent.putExtra("position", position);
        activity.startActivity(intent);
    }

    public class ImageViewHolder  extends RecyclerView.ViewHolder {
        ImageView imageView;
        CardView cardView;

        public ImageViewHolder(View itemView) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.imgIcon);
            cardView = (CardView) itemView.findViewById(R.id.crd_Main);
        }
    }

    public ImageViewHolder createImageViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_listview, parent, false);
        return new ImageViewHolder(itemView);
    }

    public void bindImageViewHolder(ImageViewHolder holder, int position) {
        Record image = images.get(position);

        // getUrl holds the image address; the placeholder shows while loading and action_no_image
        // when the load fails.
        Picasso.get().load(image.getUrl()).placeholder(R.drawable.action_placeholder).error(R.drawable.action_no_image).into(holder.imageView);

        // The click goes on the card, not the whole item view, and the listener captures this
        // bind's position.
        holder.cardView.setOnClickListener((View view) -> {
            openImage(position, view);
        });
    }

    @Override
    public int getItemCount() {
        // Calls size on the list, so images must not be null.
        return this.images.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindImageViewHolder((ImageAdapter.ImageViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createImageViewHolder(parent, viewType);
    }
}
