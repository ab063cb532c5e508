/*
 * Handles an alarm broadcast by showing a short toast, storing false under firstTimeNotification
 * in the MyReward preferences, and posting a notification through NotificationHelper with a fixed
 * title, message and the value 2.
 */
package com.velritra.wallet.reciever;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.Toast;

import com.velritra.wallet.utils.NotificationHelper;

public class AlarmReceiver extends BroadcastReceiver {
    Context context;
    public SharedPreferences pr;
    private NotificationHelper notifier;


    @Override
    public void onReceive(Context context, Intent intent) {
        this.context=context;
        pr = context.getSharedPreferences("MyReward", Context.MODE_PRIVATE);
        Toast.makeText(context, "Alarm running", Toast.LENGTH_SHORT).show();
        boolean first_time_notification=false;

        // apply() writes to disk asynchronously, but reads in the same process see the new value
        // from memory at once.
        SharedPreferences.Editor ed=pr.edit();
        ed.putBoolean("firstTimeNotification", first_time_notification);
        ed.apply();
        notifier = new NotificationHelper(context);

        notifier.showNotification("TITLE","This is a MESSEAGE",2);
    }
}
