package com.velritra.wallet.service;

import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import com.velritra.wallet.reciever.MyReceiver;

/**
 * From Android O on, a receiver declared in the manifest no longer gets PACKAGE_ADDED and
 * PACKAGE_REMOVED, so this service registers MyReceiver for them while it runs (started by the
 * offer wall).
 */
public class InstallService extends Service {

    private MyReceiver receiver;

    @Override
    public void onCreate() {
        super.onCreate();
        receiver = new MyReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_PACKAGE_ADDED);
        filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        filter.addDataScheme("package");
        registerReceiver(receiver, filter);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(receiver);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
