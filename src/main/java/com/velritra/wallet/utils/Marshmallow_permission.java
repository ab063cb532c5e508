/*
 * Permission gate screen that requests the whole permission set on creation and again on each tap
 * of the allow button. It moves on to RegisterActivity only when a result arrives with every
 * permission granted; any denial keeps the user here to try again.
 */
package com.velritra.wallet.utils;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.velritra.wallet.R;
import com.velritra.wallet.activities.RegisterActivity;

/**
 * Asks for the runtime permissions that RegisterActivity checks, and returns to it once all are granted.
 */
public class Marshmallow_permission extends AppCompatActivity {
    private static final String[] PERMISSIONS = {
            Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.GET_ACCOUNTS, Manifest.permission.READ_SMS, Manifest.permission.RECEIVE_SMS
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_permission);
        findViewById(R.id.btn_allow).setOnClickListener((View view) -> askPermissions());
        askPermissions();
    }

    private void askPermissions() {
        ActivityCompat.requestPermissions(this, PERMISSIONS, 1);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty result means the request was interrupted, so nothing is decided and the screen
        // stays.
        if (grantResults.length == 0) {
            return;
        }
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return;
            }
        }
        startActivity(new Intent(this, RegisterActivity.class));
        // Finishing removes this screen from the back stack, so pressing back from registration
        // does not return here.
        finish();
    }
}
