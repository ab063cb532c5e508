/*
 * Shows Booking rows as a transaction list and asks for more when the last row is bound, with the
 * same paging flow as TeamListAdapter. A Booking whose reference is earning becomes a
 * TransactionViewHolder row; any other reference gives an unbound loading row. The loading flag
 * set before onLoadMore stays set until finishLoading. The static context set by the constructor
 * is shared by every instance and holder.
 */
package com.velritra.wallet.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.velritra.wallet.R;
import com.velritra.wallet.customfonts.MyTextView_lato_regular;
import com.velritra.wallet.model.Booking;

import java.util.List;

public class TransactionListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    List<Booking> transactions;
    /**
     * Static so the static holders can read resources; each new adapter overwrites it for all
     * instances.
     */
    static Context context;
    LoadMoreListener loadMoreListener;
    public final int TYPE_EARNING = 0;
    public final int TYPE_LOADING = 1;
    boolean loading = false;
    boolean autoLoadEnabled = true;

    public interface LoadMoreListener {
        void onLoadMore();

    }

    /**
     * Call after appending the fetched bookings; it refreshes all rows and lets the last row
     * trigger paging again.
     */
    public void finishLoading() {
        notifyDataSetChanged();
        loading = false;
    }

    public void setLoadMoreListener(LoadMoreListener listener) {
        loadMoreListener = listener;
    }

    public void setAutoLoadEnabled(boolean autoLoadEnabled) {
        this.autoLoadEnabled  = autoLoadEnabled;
    }

    public TransactionListAdapter(Context context, List<Booking> transactions) {
        this.context = context;
        this.transactions = transactions;
    }

    @Override
    public int getItemCount() {
        return this.transactions.size();
    }

    @Override
    public int getItemViewType(int position) {
        // A null reference throws here; any value other than earning gives a loading row.
        if (transactions.get(position).reference.equals("earning")) {
            return TYPE_EARNING;
        } else {
            return TYPE_LOADING;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Triggers only on the last position, once per pending load; with autoLoadEnabled false or
        // no listener, nothing is requested.
        if (position >= getItemCount() - 1 && autoLoadEnabled && (!loading && loadMoreListener != null)) {
            loading = true;
            loadMoreListener.onLoadMore();
        }

        if (getItemViewType(position) == TYPE_EARNING) {
            ((TransactionViewHolder) holder).bind(transactions.get(position));
        }

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
        LayoutInflater inflater = LayoutInflater.from(context);
        if (type == TYPE_EARNING) {
            return new TransactionViewHolder(inflater.inflate(R.layout.item_recycler_view_row, parent, false));
        } else {
            return new LoadingViewHolder(inflater.inflate(R.layout.row_load, parent, false));
        }

    }

    static class TransactionViewHolder extends RecyclerView.ViewHolder {
        MyTextView_lato_regular typeText, priceText, dateText;
        String[] actionTypes;

        public TransactionViewHolder(View itemView) {
            super(itemView);
            // The action_type array is read once per holder from the static context and reused for
            // every bind.
            actionTypes = context.getResources().getStringArray(R.array.action_type);
            typeText = (MyTextView_lato_regular) itemView.findViewById(R.id.txt_type);
            priceText = (MyTextView_lato_regular) itemView.findViewById(R.id.txt_price);
            dateText = (MyTextView_lato_regular) itemView.findViewById(R.id.txt_date);
        }

        void bind(Booking transaction) {
            // getOfferType is used as an index into the action_type array, so it must lie in 0 to
            // length minus 1 or this throws.
            typeText.setText(": " + actionTypes[transaction.getOfferType()]);
            // The price is rounded to a whole number: 7.5 shows as ': 8 ' followed by the coin
            // string.
            priceText.setText(": " + String.valueOf(Math.round(transaction.getPrice().doubleValue())) + " " + context.getResources().getString(R.string.coin));
            // The date is shown as plain string conversion with no formatting, unlike the
            // DateFormatter calls in DeviceListAdapter.
            dateText.setText(": " + transaction.getDate());
        }
    }

    /**
     * Placeholder row using row_load; onBindViewHolder never binds it.
     */
    static class LoadingViewHolder extends RecyclerView.ViewHolder {
        public LoadingViewHolder(View itemView) {
            super(itemView);
        }
    }
}
