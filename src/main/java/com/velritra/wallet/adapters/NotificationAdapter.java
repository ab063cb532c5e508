/*
 * Binds a list of notification models to rows showing title, message and date, and looks up each
 * row's read state in the local database on every bind to show or hide an unread dot. A tap starts
 * NotificationDetail with the row's fields as extras, adding an "answer" extra only when the model
 * has a subtitle. The adapter reads the list it was given, so the row count and the bound data
 * follow that same list.
 */
package com.velritra.wallet.adapters;

import android.content.Intent;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.velritra.wallet.R;
import com.velritra.wallet.activities.NotificationDetail;
import com.velritra.wallet.customfonts.MyTextView_lato_bold;
import com.velritra.wallet.customfonts.MyTextView_lato_light;
import com.velritra.wallet.customfonts.MyTextView_lato_regular;
import com.velritra.wallet.database.EarnMoneyDbHelper;
import com.velritra.wallet.model.Product;

import java.util.ArrayList;

/**
 * Rows of the notification list; an unread row (read state 0 in the local table) shows a dot, and
 * a tap opens NotificationDetail, which marks the row read.
 */
public class NotificationAdapter extends RecyclerView.Adapter<NotificationAdapter.NotificationViewHolder> {
    /**
     * Held by reference, not copied; the caller's list is the data source.
     */
    private ArrayList<Product> notifications;
    private AppCompatActivity activity;
    /**
     * Created once per adapter and queried on every bind.
     */
    private EarnMoneyDbHelper notificationDb;

    public NotificationAdapter(ArrayList<Product> notifications, AppCompatActivity activity) {
        this.notifications = notifications;
        this.activity = activity;
        notificationDb = new EarnMoneyDbHelper(activity);
    }

    public class NotificationViewHolder extends RecyclerView.ViewHolder {
        MyTextView_lato_bold titleText;
        MyTextView_lato_regular messageText;
        MyTextView_lato_light dateText;
        View unreadDot;

        public NotificationViewHolder(View view) {
            super(view);
            titleText = (MyTextView_lato_bold) view.findViewById(R.id.notification_title);
            messageText = (MyTextView_lato_regular) view.findViewById(R.id.notification_msg);
            dateText = (MyTextView_lato_light) view.findViewById(R.id.notification_date);
            unreadDot = view.findViewById(R.id.unread_dot);
        }
    }

    @Override
    public NotificationViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_notification, parent, false);
        return new NotificationViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(NotificationViewHolder holder, int position) {
        final Product notification = notifications.get(position);
        holder.titleText.setText(notification.getName());
        holder.messageText.setText(notification.getMessage());
        holder.dateText.setText(notification.getDate());
        // Read state is looked up by id and type together, so equal ids of different types keep
        // separate states; 0 means unread, any other value read.
        if (notificationDb.getReadStatus(notification.getId(), notification.getType()) == 0) {
            holder.unreadDot.setVisibility(View.VISIBLE);
        } else {
            // Both branches set visibility because a recycled holder keeps the dot state of the
            // row it showed before.
            holder.unreadDot.setVisibility(View.GONE);
        }
        // Set again on each bind, so a recycled holder opens the notification it now shows.
        holder.itemView.setOnClickListener(view -> openNotification(notification));
    }

    private void openNotification(Product notification) {
        Intent intent = new Intent(activity, NotificationDetail.class);
        intent.putExtra("msg", notification.getMessage());
        intent.putExtra("title", notification.getName());
        intent.putExtra("date", notification.getDate());
        // Id and type travel together so the detail screen can address the same database row the
        // dot reads.
        intent.putExtra("notification_id", notification.getId());
        intent.putExtra("type", notification.getType());
        // Only contact-us messages carry an answer; NotificationDetail shows it when the extra is there.
        if (notification.getSubtitle() != null) {
            intent.putExtra("answer", notification.getSubtitle());
        }
        activity.startActivity(intent);
    }

    @Override
    public int getItemCount() {
        return notifications.size();
    }
}
