/*
 * Binds a paged list of Listing rows to a RecyclerView. Rows whose kind is "payment" show a name,
 * a price, a formatted date and a type icon, and every other row shows a loading layout. When the
 * last position is bound and more data is expected, the adapter sets loading and calls
 * LoadMoreListener.onLoadMore. The caller then appends items, calls setHasMore(false) once the end
 * is reached, and calls onLoadFinished to refresh the rows and allow the next request. The
 * constructor's context is kept in a static field so the static payment holder can read strings.
 */
package com.velritra.wallet.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.velritra.wallet.R;
import com.velritra.wallet.customfonts.MyTextView_lato_bold;
import com.velritra.wallet.customfonts.MyTextView_lato_regular;
import com.velritra.wallet.model.Listing;
import com.squareup.picasso.Picasso;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Adapter for the payment proof list. A row whose kind equals "payment" uses the payment layout;
 * every other row is a load row.
 */
public class PaymentProofAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
	/**
	 * getItemViewType returns these two values, and onCreateViewHolder switches on them.
	 */
	final public int viewTypePayment = 0;
	final public int viewTypeLoad = 1;
	/**
	 * Static, so every adapter instance and holder shares it, and the most recent constructor call
	 * decides its value.
	 */
	static Context context;
	/**
	 * loading stays true from the onLoadMore call until onLoadFinished, and only setHasMore can
	 * turn hasMore off; together they stop onLoadMore from firing twice for the same end of the
	 * list.
	 */
	boolean loading = false;
	boolean hasMore = true;
	List<Listing> items;
	
	LoadMoreListener loadMoreListener;
	public PaymentProofAdapter(Context context,List<Listing> items) {
		
		this.context = context;
		this.items = items;
		
	}
	
	/**
	 * Refreshes every row and clears loading, so that binding the new last row can request the
	 * next page.
	 */
	public void onLoadFinished(){
		this.notifyDataSetChanged();
		loading = false;
	}
	public void setLoadMoreListener(LoadMoreListener listener){
		loadMoreListener = listener;
	}
	public void setHasMore(boolean hasMore){
		this.hasMore = hasMore;
	}
	public int getItemCount() {
		return items.size();
	}

	@Override
	public int getItemViewType(int position) {
		// Every item's kind must be non-null, because equals is called on it.
		if(items.get(position).kind.equals("payment")){
			return viewTypePayment;
		}else{
			return viewTypeLoad;
		}
	}
	
	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
		
        // With 10 items, only binding position 9 can request more. Setting loading before the call
        // stops rows bound before onLoadFinished from calling the listener again.
        if (position >= getItemCount()  - 1 && hasMore && !loading &&  loadMoreListener != null) {
            loading = true;
            loadMoreListener.onLoadMore();
        }
        
		// Load rows have nothing to bind, so only payment rows reach bind.
		if(getItemViewType(position) == viewTypePayment){
		 
		PaymentProofViewHolder vh = (PaymentProofViewHolder)holder ; 
		
		vh.bind(items.get(position));
		
		}
	}
	
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,int viewType) {
		LayoutInflater  inflater = LayoutInflater.from(context);
		
		// Only viewTypePayment has a case. Any other type, including viewTypeLoad, falls through
		// to the load row inflated below.
		switch(viewType){
		case viewTypePayment:
			View view = inflater.inflate(R.layout.row_recycler_view_payment_proof, parent, false);
			return new PaymentProofViewHolder(view);

		}
		
		return new LoadViewHolder(inflater.inflate(R.layout.row_load,parent, false));
	}
	
	static class LoadViewHolder extends RecyclerView.ViewHolder {

		public LoadViewHolder(View itemView) {
			super(itemView);
		}
		
		
	}
	
	static class PaymentProofViewHolder extends RecyclerView.ViewHolder {


		MyTextView_lato_regular numberView;
		MyTextView_lato_regular priceView;
		MyTextView_lato_regular dateView;
		MyTextView_lato_bold titleView;
		ImageView iconView;

		public PaymentProofViewHolder(View itemView ) {
			super(itemView);

			
			numberView = (MyTextView_lato_regular)itemView.findViewById(R.id.txt_redeem_number);
			priceView = (MyTextView_lato_regular)itemView.findViewById(R.id.txt_redeem_price);
			dateView = (MyTextView_lato_regular)itemView.findViewById(R.id.txt_redeem_date);
			titleView = (MyTextView_lato_bold)itemView.findViewById(R.id.txt_rntitle);
			iconView = (ImageView)itemView.findViewById(R.id.icon);
		}

		
		/**
		 * Fills the row from one Listing through the shared static context. The title is always
		 * the name string, and the number view shows the listing's name.
		 */
		void bind(Listing payment){
			
			
			titleView.setText(context.getString(R.string.name));
		     numberView.setText(payment.getName());

		     // A currency type equal to the inr string gets the rupee label; any other gets the us
		     // label. Cost is rounded to a whole number, so 49.5 shows as "50".
		     if (payment.getCurrencyType().equals(context.getResources().getString(R.string.inr))) {
						priceView.setText(
								context.getResources().getString(R.string.Rs) + " "
										+ String.valueOf(Math.round(payment.getCost())));
					} else {
						priceView.setText(
								context.getResources().getString(R.string.us) + " "
										+ String.valueOf(Math.round(payment.getCost())));
					}
			String dateString = payment.getRedeemDate();

			String reformattedStr = null;
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
			Date myDate = null;
			try {
				myDate = sdf.parse(dateString);
			} catch (ParseException e) {
				// the date stays null when parsing fails, and the row shows the text as it came
			}
			// The output pattern uses the device's default locale and a 12-hour clock, so hour 14
			// shows as 02 with the PM marker.
			sdf = new SimpleDateFormat("EEE, d MMM yyyy hh:mm aaa");
			reformattedStr = myDate == null ? dateString : sdf.format(myDate);

			dateView.setText(reformattedStr);
			
			// The type picks the icon. Values 1 and 2 share one icon, and any value outside 1 to 9
			// gets no_img_found.
			if (payment.getType() == 1 || payment.getType() == 2) {
				Picasso.get().load(R.drawable.mobile_recharge_icon).into(iconView);
			} else if (payment.getType() == 3) {
				Picasso.get().load(R.drawable.dth_logo).into(iconView);
			} else if (payment.getType() == 4) {
				Picasso.get().load(R.drawable.data_card_logo).into(iconView);
			} else if (payment.getType() == 5) {
				Picasso.get().load(R.drawable.landline_logo).into(iconView);
			} else if (payment.getType() == 6) {
				Picasso.get().load(R.drawable.bank_logo).into(iconView);
			} else if (payment.getType() == 7) {
				Picasso.get().load(R.drawable.paytm_logo_200).into(iconView);
			} else if (payment.getType() == 8) {
				Picasso.get().load(R.drawable.gift_card).into(iconView);
			} else if (payment.getType() == 9) {
				Picasso.get().load(R.drawable.paypal).into(iconView);
			} else {
				Picasso.get().load(R.drawable.no_img_found).into(iconView);
			}

						
		}



	}

/**
 * The adapter's owner implements this, and onBindViewHolder calls it when the end of the list is
 * bound.
 */
public interface LoadMoreListener {
    void onLoadMore();
}

}
