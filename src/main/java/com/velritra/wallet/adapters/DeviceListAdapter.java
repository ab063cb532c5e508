/*
 * Shows one row per Transaction in the device list, with its label, last login and registration
 * dates, and a deregister action for every device except the one whose id is stored under DeviceId
 * in the MyReward preferences. Tapping deregister stores isItemRemoveD as false and opens
 * DeregisterDevice with the device id and row position. createDeviceViewHolder and
 * bindDeviceViewHolder do the work that the RecyclerView callbacks delegate to.
 */
package com.velritra.wallet.adapters;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.velritra.wallet.R;
import com.velritra.wallet.activities.DeregisterDevice;
import com.velritra.wallet.customfonts.MyTextView_lato_bold;
import com.velritra.wallet.customfonts.MyTextView_lato_regular;
import com.velritra.wallet.model.Transaction;
import com.velritra.wallet.utils.DateFormatter;

import java.util.List;

/**
 * Adapter for the device list; each Transaction row is one device.
 */
public class DeviceListAdapter extends RecyclerView.Adapter{
    private Context context;
    SharedPreferences prefs ;
    private List<Transaction> devices;


    public DeviceListAdapter(List<Transaction> devices, Context context){
        this.devices = devices;
        this.context = context;

        // The same MyReward preferences are read for the current device id and written before
        // deregistering.
        prefs = context.getSharedPreferences("MyReward", Context.MODE_PRIVATE);

    }

    public class DeviceViewHolder  extends RecyclerView.ViewHolder {
        public MyTextView_lato_regular nameText, lastLoginText ,registerText;
        public MyTextView_lato_bold deregisterButton;

        public DeviceViewHolder(View view) {
            super(view);

            nameText = (MyTextView_lato_regular)view.findViewById(R.id.txt_devicename);
            lastLoginText = (MyTextView_lato_regular)view.findViewById(R.id.txt_lastlogin);
            registerText = (MyTextView_lato_regular)view.findViewById(R.id.txt_register);
            deregisterButton = (MyTextView_lato_bold)view.findViewById(R.id.dereg_device);

        }
    }

    private void deregisterDevice(Transaction transaction, int position, View view) {
        SharedPreferences.Editor editor = prefs.edit();
        // commit writes synchronously, so the flag is already stored as false before the activity
        // is started.
        editor.putBoolean("isItemRemoveD", false);
        editor.commit();
        Intent intent = new Intent(context, DeregisterDevice.class);
        intent.putExtra("device_id", transaction.getDeviceId());
        // position is the adapter position captured when the row was bound, passed along under
        // positionD.
        intent.putExtra("positionD", position);
        context.startActivity(intent);
    }

    public DeviceViewHolder createDeviceViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_recycler_view_devicelist, parent, false);
        return new DeviceViewHolder(itemView);
    }

    public void bindDeviceViewHolder(DeviceViewHolder holder, int position) {
        final Transaction transaction = devices.get(position);
        // Each value is shown after a ': ' prefix, with both dates passed through DateFormatter.
        holder.nameText.setText(": " + transaction.getLabel());
        holder.lastLoginText.setText(": " + DateFormatter.formatDate(transaction.getLastLogin()));
        holder.registerText.setText(": " + DateFormatter.formatDate(transaction.getRegisteredDate()));

        // The current device cannot deregister itself
        if (transaction.getDeviceId() == prefs.getInt("DeviceId", 0)) {
            // When no DeviceId is stored the comparison uses 0, so then only a device whose id is
            // 0 would lose its button.
            holder.deregisterButton.setVisibility(View.GONE);
        } else {
            // Rows are recycled, so visibility is set on both branches; a row that last showed the
            // current device must be made visible again when it holds another one.
            holder.deregisterButton.setVisibility(View.VISIBLE);
            // The listener captures this bind's transaction and position; rebinding the row
            // replaces it.
            holder.deregisterButton.setOnClickListener((View view) -> {
                deregisterDevice(transaction, position, view);
            });
        }
    }

    @Override
    public int getItemCount() {
        return devices.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindDeviceViewHolder((DeviceListAdapter.DeviceViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createDeviceViewHolder(parent, viewType);
    }
}
