package com.velritra.wallet.adapters;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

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
 * Adapter for the redeem history list. Each row's type chooses which detail sections are
 * shown, and its status chooses the status text.
 */
public class RedeemHistoryAdapter extends RecyclerView.Adapter {
	private List<Listing> items;
	Context context;

	public class RedeemViewHolder extends RecyclerView.ViewHolder {
		public LinearLayout numberLayout;
		public LinearLayout bankNameLayout;
		public LinearLayout accountNoLayout;
		public LinearLayout ifscLayout;
		public LinearLayout priceLayout;
		public LinearLayout statusLayout;
		public LinearLayout dateLayout;
		public LinearLayout holdReasonLayout;
		public LinearLayout emailLayout;
		public LinearLayout giftCardNameLayout;

		public MyTextView_lato_regular numberView;
		public MyTextView_lato_regular bankNameView;
		public MyTextView_lato_regular accountNoView;
		public MyTextView_lato_regular ifscView;
		public MyTextView_lato_regular priceView;
		public MyTextView_lato_regular statusView;
		public MyTextView_lato_regular dateView;
		public MyTextView_lato_regular emailView;
		public MyTextView_lato_regular giftCardNameView;

		public MyTextView_lato_bold titleView;
		public ImageView iconView;

		public RedeemViewHolder(View view) {
			super(view);

			titleView = (MyTextView_lato_bold) view.findViewById(R.id.txt_rntitle);
			numberView = (MyTextView_lato_regular) view.findViewById(R.id.txt_redeem_number);
			bankNameView = (MyTextView_lato_regular) view.findViewById(R.id.txt_bank_name);
			accountNoView = (MyTextView_lato_regular) view.findViewById(R.id.txt_bank_acc_no);
			ifscView = (MyTextView_lato_regular) view.findViewById(R.id.txt_bank_ifsc);
			priceView = (MyTextView_lato_regular) view.findViewById(R.id.txt_redeem_price);
			statusView = (MyTextView_lato_regular) view.findViewById(R.id.txt_status);
			dateView = (MyTextView_lato_regular) view.findViewById(R.id.txt_redeem_date);
			giftCardNameView = (MyTextView_lato_regular) view.findViewById(R.id.txt_giftcard_name);
			emailView = (MyTextView_lato_regular) view.findViewById(R.id.txt_email);

			numberLayout = (LinearLayout) view.findViewById(R.id.redeem_number_ll);
			bankNameLayout = (LinearLayout) view.findViewById(R.id.redeem_bankname_ll);
			accountNoLayout = (LinearLayout) view.findViewById(R.id.redeem_bankacno_ll);
			ifscLayout = (LinearLayout) view.findViewById(R.id.redeem_bankifsc_ll);
			priceLayout = (LinearLayout) view.findViewById(R.id.redeem_price_ll);
			statusLayout = (LinearLayout) view.findViewById(R.id.redeem_status_ll);
			dateLayout = (LinearLayout) view.findViewById(R.id.redeem_date_ll);
			holdReasonLayout = (LinearLayout) view.findViewById(R.id.why_hold_ll);
			emailLayout = (LinearLayout) view.findViewById(R.id.redeem_giftcard_eamil_ll);
			giftCardNameLayout = (LinearLayout) view.findViewById(R.id.redeem_giftcard_name_ll);

			iconView = (ImageView) view.findViewById(R.id.icon);
		}

	}

	public RedeemHistoryAdapter(List<Listing> items, Context context) {
		this.items = items;
		this.context = context;
	}

	// Create new views (invoked by the layout manager)
	public RedeemViewHolder createHolder(ViewGroup parent, int viewType) {
		// create a new view
		View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_recycler_view_redeem_history,
				parent, false);

		return new RedeemViewHolder(itemView);
	}

	// Replace the contents of a view (invoked by the layout manager)
	
	public void bindHolder(RedeemViewHolder holder, final int position) {
		
		Listing redeem = items.get(position);
		// A currency type equal to the inr string gets the rupee label, otherwise the us label. Cost is
		// rounded, so 99.4 shows as "99".
		if (redeem.getCurrencyType().equals(context.getResources().getString(R.string.inr)))  {
			holder.priceView.setText(
					context.getResources().getString(R.string.Rs) + " " + String.valueOf(Math.round(redeem.getCost())));
		} else {
			holder.priceView.setText(
					context.getResources().getString(R.string.us) + " " + String.valueOf(Math.round(redeem.getCost())));
		}
		// This chain sets the title, the visible detail sections and the icon for each type
		// value. Since holders are recycled, each branch sets every layout's visibility
		// explicitly.
		if (redeem.getType() == 1 || redeem.getType() == 2) {
			holder.titleView.setText(context.getString(R.string.mobile_no));
			holder.numberLayout.setVisibility(View.VISIBLE);
			holder.bankNameLayout.setVisibility(View.GONE);
			holder.accountNoLayout.setVisibility(View.GONE);
			holder.ifscLayout.setVisibility(View.GONE);
			holder.emailLayout.setVisibility(View.GONE);
			holder.giftCardNameLayout.setVisibility(View.GONE);
			Picasso.get().load(R.drawable.mobile_recharge_icon).into(holder.iconView);
		} else if (redeem.getType() == 3) {
			holder.titleView.setText(context.getString(R.string.dth_no));
			holder.numberLayout.setVisibility(View.VISIBLE);
			holder.bankNameLayout.setVisibility(View.GONE);
			holder.accountNoLayout.setVisibility(View.GONE);
			holder.ifscLayout.setVisibility(View.GONE);
			holder.emailLayout.setVisibility(View.GONE);
			holder.giftCardNameLayout.setVisibility(View.GONE);
			Picasso.get().load(R.drawable.dth_logo).into(holder.iconView);
		} else if (redeem.getType() == 4) {
			holder.titleView.setText(context.getString(R.string.datacard_No));
			holder.numberLayout.setVisibility(View.VISIBLE);
			holder.bankNameLayout.setVisibility(View.GONE);
			holder.accountNoLayout.setVisibility(View.GONE);
			holder.ifscLayout.setVisibility(View.GONE);
			holder.emailLayout.setVisibility(View.GONE);
			holder.giftCardNameLayout.setVisibility(View.GONE);
			Picasso.get().load(R.drawable.data_card_logo).into(holder.iconView);
		} else if (redeem.getType() == 5) {
			holder.titleView.setText(context.getString(R.string.landline_no));
			holder.numberLayout.setVisibility(View.VISIBLE);
			holder.bankNameLayout.setVisibility(View.GONE);
			holder.accountNoLayout.setVisibility(View.GONE);
			holder.ifscLayout.setVisibility(View.GONE);
			holder.emailLayout.setVisibility(View.GONE);
			holder.giftCardNameLayout.setVisibility(View.GONE);
			Picasso.get().load(R.drawable.landline_logo).into(holder.iconView);
		} else if (redeem.getType() == 6) {
			// The bank type shows the bank name, account and IFSC sections instead of the number
			// section.
			holder.numberLayout.setVisibility(View.GONE);
			holder.bankNameLayout.setVisibility(View.VISIBLE);
			holder.accountNoLayout.setVisibility(View.VISIBLE);
			holder.ifscLayout.setVisibility(View.VISIBLE);
			holder.emailLayout.setVisibility(View.GONE);
			holder.giftCardNameLayout.setVisibility(View.GONE);
			Picasso.get().load(R.drawable.bank_logo).into(holder.iconView);
		} else if (redeem.getType() == 7) {
			holder.titleView.setText(context.getString(R.string.mobile_no));
			holder.numberLayout.setVisibility(View.VISIBLE);
			holder.bankNameLayout.setVisibility(View.GONE);
			holder.accountNoLayout.setVisibility(View.GONE);
			holder.ifscLayout.setVisibility(View.GONE);
			holder.emailLayout.setVisibility(View.GONE);
			holder.giftCardNameLayout.setVisibility(View.GONE);
			Picasso.get().load(R.drawable.paytm_logo_200).into(holder.iconView);
		} else if (redeem.getType() == 8) {
			// The gift card type shows the e-mail and card name sections instead of the number
			// section.
			holder.numberLayout.setVisibility(View.GONE);
			holder.bankNameLayout.setVisibility(View.GONE);
			holder.accountNoLayout.setVisibility(View.GONE);
			holder.ifscLayout.setVisibility(View.GONE);
			holder.emailLayout.setVisibility(View.VISIBLE);
			holder.giftCardNameLayout.setVisibility(View.VISIBLE);
			Picasso.get().load(R.drawable.gift_card).into(holder.iconView);
		}  else if (redeem.getType() == 9) {
			holder.titleView.setText(context.getString(R.string.email));
			holder.numberLayout.setVisibility(View.VISIBLE);
			holder.bankNameLayout.setVisibility(View.GONE);
			holder.accountNoLayout.setVisibility(View.GONE);
			holder.ifscLayout.setVisibility(View.GONE);
			holder.emailLayout.setVisibility(View.GONE);
			holder.giftCardNameLayout.setVisibility(View.GONE);
			Picasso.get().load(R.drawable.paypal).into(holder.iconView);
		} else {
			Picasso.get().load(R.drawable.no_img_found).into(holder.iconView);
		}

		// For the bank type, a redeem number such as "A#B#C" splits into bank name A, IFSC B and
		// account C. A redeem number with fewer than three parts throws ArrayIndexOutOfBoundsException.
		if (redeem.getType() == 6) {
			// redeem number holds bank name, IFSC and account number separated by '#'
			String[] parts = redeem.getRedeemNumber().split("#");
			String bankName = parts[0];
			String ifsc = parts[1];
			String accountNo = parts[2];
			holder.bankNameView.setText(bankName);
			holder.accountNoView.setText(accountNo);
			holder.ifscView.setText(ifsc);
		} else if (redeem.getType() == 8) {
			// redeem number holds gift card name and e-mail separated by '#'
			// For the gift card type, a redeem number such as "A#B" gives card name A and e-mail B. A
			// redeem number with fewer than two parts throws ArrayIndexOutOfBoundsException.
			String[] parts = redeem.getRedeemNumber().split("#");
			String giftCardName = parts[0];
			String email = parts[1];
			holder.giftCardNameView.setText(giftCardName);
			holder.emailView.setText(email);
		} else {
			// All other types show the redeem number unchanged in the number field.
			holder.numberView.setText(redeem.getRedeemNumber());
		}
		// Status values 0 to 5 map to status text. Only 3 and 4 are shown in red, and only 5 reveals
		// the hold reason section.
		if (redeem.getStatus() == 0) {
			holder.statusView.setText(context.getString(R.string.status_pending));
			holder.statusView.setTextColor(context.getResources().getColor(R.color.grey_600));
			holder.holdReasonLayout.setVisibility(View.GONE);
		} else if (redeem.getStatus() == 1) {
			holder.statusView.setText(context.getString(R.string.status_Inprogress));
			holder.statusView.setTextColor(context.getResources().getColor(R.color.grey_600));
			holder.holdReasonLayout.setVisibility(View.GONE);
		} else if (redeem.getStatus() == 2) {
			holder.statusView.setText(context.getString(R.string.status_done));
			holder.statusView.setTextColor(context.getResources().getColor(R.color.grey_600));
			holder.holdReasonLayout.setVisibility(View.GONE);
		} else if (redeem.getStatus() == 3) {
			holder.statusView.setText(context.getString(R.string.status_Failed));
			holder.statusView.setTextColor(Color.RED);
			holder.holdReasonLayout.setVisibility(View.GONE);
		} else if (redeem.getStatus() == 4) {
			holder.statusView.setText(context.getString(R.string.status_cancle));
			holder.statusView.setTextColor(Color.RED);
			holder.holdReasonLayout.setVisibility(View.GONE);
		} else if (redeem.getStatus() == 5) {
			holder.statusView.setText(context.getString(R.string.on_hold));
			holder.statusView.setTextColor(context.getResources().getColor(R.color.grey_600));
			holder.holdReasonLayout.setVisibility(View.VISIBLE);
		}
		String dateString = redeem.getRedeemDate();
		String reformattedStr = null;
		// The redeem date is parsed with the US locale, then formatted in the device default locale, e.g.
		// "Mon, 3 Jun 2024 04:05 PM" style.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
		Date myDate = null;
		try {
			myDate = sdf.parse(dateString);
		} catch (ParseException e) {
			// the date stays null when parsing fails, and the row shows the text as it came
		}
		sdf = new SimpleDateFormat("EEE, d MMM yyyy hh:mm aaa");
		reformattedStr = myDate == null ? dateString : sdf.format(myDate);
		holder.dateView.setText(reformattedStr);
	}
	@Override
	public int getItemCount() {
		return items.size();
	}
	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		// Every row uses the redeem layout, so the cast always matches the holder made in
		// createHolder.
		bindHolder((RedeemViewHolder)holder,position);
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return createHolder(parent,viewType);
	}

}
