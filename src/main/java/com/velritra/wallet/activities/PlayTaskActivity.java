/*
 * Menu screen under the play_task title whose two buttons open SpinActivity or GalleryActivity.
 * The toolbar back arrow goes through onBackPressed. onCreate also loads the "MyReward"
 * preferences, an ApiInterface and a NetworkChecker before setting up the views.
 */
package com.velritra.wallet.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.velritra.wallet.R;
import com.velritra.wallet.customfonts.MyButton_lato_bold;
import com.velritra.wallet.customfonts.MyTextView_lato_bold;
import com.velritra.wallet.play.GalleryActivity;
import com.velritra.wallet.play.SpinActivity;
import com.velritra.wallet.retrofit.ApiFactory;
import com.velritra.wallet.retrofit.ApiInterface;
import com.velritra.wallet.utils.NetworkChecker;

public class PlayTaskActivity extends AppCompatActivity {

    AppCompatActivity context;
    private Toolbar toolbar;
    NetworkChecker connectionChecker;
    SharedPreferences prefs;
    MyButton_lato_bold spinButton, galleryButton;
    private ApiInterface apiInterface;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_play_task);
        context = PlayTaskActivity.this;
        prefs = getSharedPreferences("MyReward", MODE_PRIVATE);
        apiInterface = ApiFactory.createApi(context);
        connectionChecker = new NetworkChecker(context);
        // setupViews must run after setContentView, because findViewById needs the inflated
        // layout.
        setupViews();
    }

    private void setupViews() {
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("");
        MyTextView_lato_bold title = findViewById(R.id.toolbar_title);
        title.setText(getString(R.string.play_task));
        // The arrow calls onBackPressed, so it behaves like the system back key.
        toolbar.setNavigationOnClickListener(v -> onBackClick(v));

        spinButton = findViewById(R.id.spin_wheel);
        galleryButton = findViewById(R.id.gallery);

        spinButton.setOnClickListener(v -> openSpin(v));
        galleryButton.setOnClickListener(v -> openGallery(v));
    }

    /**
     * Each button starts a new activity on top of this one, which stays in the back stack; leaving
     * the spin or gallery screen returns here.
     */
    private void openGallery(View v) {
        startActivity(new Intent(context, GalleryActivity.class));
    }

    private void openSpin(View v) {
        startActivity(new Intent(context, SpinActivity.class));
    }

    private void onBackClick(View v) {
        onBackPressed();
    }
}
