/*
 * A minimal service: binding returns null, and nothing else changes the default Service lifecycle.
 */
package com.velritra.wallet.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class NotifyService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
