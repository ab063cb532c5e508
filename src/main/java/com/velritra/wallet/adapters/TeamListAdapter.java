/*
 * Shows team members as rows and asks for more when the last row is bound. A Review whose key is
 * team becomes a TeamViewHolder row; any other key gives a loading row that is never bound.
 * Binding the last position calls the load-more listener once and sets loading, which stays set
 * until finishLoading is called. Context and preferences are static, so every instance and every
 * row uses the context of the adapter constructed most recently.
 */
package com.velritra.wallet.adapters;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.provider.ContactsContract;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.velritra.wallet.R;
import com.velritra.wallet.customfonts.MyTextView_lato_bold;
import com.velritra.wallet.customfonts.MyTextView_lato_regular;
import com.velritra.wallet.model.Review;

import java.util.List;

public class TeamListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    List<Review> teamMembers;
    /**
     * Static so the static TeamViewHolder can reach it; each constructor call overwrites it for
     * all instances.
     */
    static Context context;
    static SharedPreferences prefs;
    static int lastPosition;
    /**
     * Receives onLoadMore when the last row is bound; while it is null, no paging is triggered.
     */
    TeamLoadMoreListener loadMoreListener;
    /**
     * Matches the view types returned by getItemViewType and checked in onCreateViewHolder.
     */
    public final int TYPE_TEAM = 0;
    public final int TYPE_LOADING = 1;
    /**
     * Guards against asking for more while a request is still pending.
     */
    boolean loading = false;
    boolean autoLoadEnabled = true;

    public interface TeamLoadMoreListener {
        void onLoadMore();

    }

    /**
     * Must be called after new items are added to the list; until then loading stays true and the
     * last row never triggers paging again.
     */
    public void finishLoading() {
        notifyDataSetChanged();
        loading = false;
    }

    /**
     * When false, binding the last row no longer requests more data; rows already in the list are
     * unaffected.
     */
    public void setAutoLoadEnabled(boolean autoLoadEnabled) {
        this.autoLoadEnabled  = autoLoadEnabled;
    }


    public void setLoadMoreListener(TeamLoadMoreListener listener) {
        loadMoreListener = listener;
    }

    public TeamListAdapter(Context context, List<Review> teamMembers) {
        this.context = context;
        this.teamMembers = teamMembers;
        prefs = context.getSharedPreferences("MyReward", Context.MODE_PRIVATE);
    }

    @Override
    public int getItemCount() {
        return this.teamMembers.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Any key other than team, including an empty one, gives a loading row; a null key throws.
        if (teamMembers.get(position).key.equals("team")) {
            return TYPE_TEAM;
        } else {
            return TYPE_LOADING;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Only the last position qualifies: with 20 items, binding position 19 sets loading and
        // calls onLoadMore, and binding 19 again does nothing until finishLoading clears the flag.
        if (position >= getItemCount() - 1 && autoLoadEnabled && (!loading && loadMoreListener != null)) {
            loading = true;
            loadMoreListener.onLoadMore();
        }

        // Loading rows carry no data, so only team rows are bound.
        if (getItemViewType(position) == TYPE_TEAM) {
            ((TeamViewHolder) holder).bind(teamMembers.get(position));
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
        // Inflates with the static context rather than the parent's.
        LayoutInflater inflater = LayoutInflater.from(context);
        if (type == TYPE_TEAM) {
            return new TeamViewHolder(inflater.inflate(R.layout.row_list_view_myteam, parent, false));
        } else {
            return new TeamLoadingViewHolder(inflater.inflate(R.layout.row_load, parent, false));
        }

    }

    static class TeamViewHolder extends RecyclerView.ViewHolder {
        MyTextView_lato_bold nameLabel;
        MyTextView_lato_bold pointLabel;
        MyTextView_lato_bold mobileLabel;
        MyTextView_lato_regular nameText, pointText;
        ImageView addContactIcon;
        LinearLayout mainLayout, mobileNumberLayout;
        MyTextView_lato_regular mobileNumberText;
        MyTextView_lato_regular addToContactText;

        public TeamViewHolder(View itemView) {
            super(itemView);
            addContactIcon = (ImageView) itemView.findViewById(R.id.add_contact);
            nameLabel = (MyTextView_lato_bold) itemView.findViewById(R.id.name_lable);
            pointLabel = (MyTextView_lato_bold) itemView.findViewById(R.id.point_lable);
            mobileLabel = (MyTextView_lato_bold) itemView.findViewById(R.id.mobile_lable);
            nameText = (MyTextView_lato_regular) itemView.findViewById(R.id.name);
            pointText = (MyTextView_lato_regular) itemView.findViewById(R.id.point);
            mainLayout = (LinearLayout) itemView.findViewById(R.id.mainll);
            mobileNumberLayout = (LinearLayout) itemView.findViewById(R.id.mobile_number_layout);
            mobileNumberText = (MyTextView_lato_regular) itemView.findViewById(R.id.mobile_number);
            addToContactText = (MyTextView_lato_regular) itemView.findViewById(R.id.add_to_contact);
        }

        void bind(final Review member) {

            // Set on each bind so a recycled row adds the member it currently shows.
            addToContactText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    Intent intent = new Intent(ContactsContract.Intents.Insert.ACTION);
                    intent.setType(ContactsContract.Contacts.CONTENT_TYPE);
                    // Name and phone are trimmed before being handed to the contacts insert
                    // screen; a null name or phone throws when the text is tapped.
                    intent.putExtra(ContactsContract.Intents.Insert.NAME, member.getName().trim());
                    intent.putExtra(ContactsContract.Intents.Insert.PHONE, member.getPhone().trim());

                    context.startActivity(intent);
                }
            });

            // Only an exactly empty name shows the Unknown string; a name made of spaces is shown
            // as it is.
            if (member.getName().equals("")) {
                nameText.setText(context.getString(R.string.Unknown));
            } else {
                nameText.setText(member.getName());
            }
            // The balance is rounded to a whole number: 12.5 becomes 13 and 12.4 becomes 12,
            // followed by a space and the coin string.
            pointText.setText(String.valueOf(Math.round(member.getBalance().doubleValue())) + " " + context.getResources().getString(R.string.coin));

            mobileNumberText.setText(member.getPhone());
            nameLabel.setText(context.getString(R.string.name));
            pointLabel.setText(context.getString(R.string.total_balance));
            mobileLabel.setText(context.getString(R.string.mobile_no));

            // The whole add-contact text is underlined, from index 0 to its length.
            SpannableString spannableString = new SpannableString(context.getString(R.string.add_contact));
            spannableString.setSpan(new UnderlineSpan(), 0, spannableString.length(), 0);
            addToContactText.setText(spannableString);
        }
    }

    /**
     * Holds the row_load layout for placeholder rows; onBindViewHolder never binds it.
     */
    static class TeamLoadingViewHolder extends RecyclerView.ViewHolder {
        public TeamLoadingViewHolder(View itemView) {
            super(itemView);
        }
    }
}
