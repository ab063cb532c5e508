package com.velritra.wallet.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.velritra.wallet.R;

/**
 * The home screen that hosts the dashboard.
 */
public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
    }
}
