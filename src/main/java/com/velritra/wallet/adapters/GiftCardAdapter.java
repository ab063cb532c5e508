/*
 * Lists gift cards from four parallel arrays indexed by position, showing each card's name, image
 * and minimum amount in rupees. Tapping a row opens GiftCardDetailActivity with that card's
 * amount, opIds entry and name. getItemCount uses the names array, so amounts, images and opIds
 * must be at least as long.
 */
package com.velritra.wallet.adapters;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.velritra.wallet.R;
import com.velritra.wallet.activities.GiftCardDetailActivity;
import com.velritra.wallet.customfonts.MyTextView_lato_bold;

public class GiftCardAdapter extends RecyclerView.Adapter {
    Context context;
    /**
     * Drawable resource ids, one per card, at the same index as its name.
     */
    int[] images;
    String[] names, amounts, opIds;

    public GiftCardAdapter(Context context, String[] names, String[] amounts, int[] images, String[] opIds) {
        this.context = context;
        this.names = names;
        this.amounts = amounts;
        this.images = images;
        this.opIds = opIds;
    }

    public class GiftCardViewHolder  extends RecyclerView.ViewHolder {
        MyTextView_lato_bold nameText, priceText;
        ImageView imageView;

        public GiftCardViewHolder(View itemView) {
            super(itemView);
            nameText = (MyTextView_lato_bold) itemView.findViewById(R.id.name_giftvoucher);
            priceText = (MyTextView_lato_bold) itemView.findViewById(R.id.price_giftvoucher);
            imageView = (ImageView) itemView.findViewById(R.id.image_giftvoucher);
        }
    }

    public GiftCardViewHolder createGiftCardViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.giftcard_item, parent, false);
        return new GiftCardViewHolder(itemView);
    }

    public void bindGiftCardViewHolder(GiftCardViewHolder holder, int position) {
        holder.nameText.setText(names[position]);
        holder.imageView.setImageResource(images[position]);
        // The amount string is shown as given after a 'Min ₹ ' prefix, so '100' becomes 'Min ₹
        // 100'.
        holder.priceText.setText("Min \u20b9 " + amounts[position]);

        // A new listener replaces the old one on each bind, so a recycled row always opens the
        // card it currently shows.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, GiftCardDetailActivity.class);
                // The keys ammount, op_id and giftcard_name are spelled as they stand; renaming
                // one here means the detail activity no longer finds that value under the old key.
                intent.putExtra("ammount", amounts[position]);
                intent.putExtra("op_id", opIds[position]);
                intent.putExtra("giftcard_name", names[position]);
                context.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        // names.length decides the row count; a shorter amounts, images or opIds array throws when
        // a row past its end is bound.
        return this.names.length;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindGiftCardViewHolder((GiftCardViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createGiftCardViewHolder(parent, viewType);
    }
}
