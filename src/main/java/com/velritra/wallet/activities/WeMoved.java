/*
 * Shows a notice screen whose text and link both come from extras on the launching intent.
 * onCreate sets up the toolbar, renders the "MovedDescription" extra as HTML, and wires the button
 * to open the "MovedURL" extra. The back arrow only finishes the activity, so the caller must
 * supply both extras before starting it.
 */
package com.velritra.wallet.activities;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.View;

import com.velritra.wallet.R;
import com.velritra.wallet.customfonts.MyButton_lato_bold;
import com.velritra.wallet.customfonts.MyTextView_Roboto_Light;
import com.velritra.wallet.customfonts.MyTextView_lato_bold;

public class WeMoved extends AppCompatActivity {

    private Toolbar toolbar;
    MyButton_lato_bold button;
    MyTextView_Roboto_Light descriptionView;

    /**
     * Builds an ACTION_VIEW intent from the "MovedURL" extra, so the system picks whichever
     * installed app handles that URI, such as a browser or store app.
     */
    private void openMovedUrl(View view) {
        String movedUrl = getIntent().getStringExtra("MovedURL");

        try {
            Intent playStore = new Intent(Intent.ACTION_VIEW, Uri.parse(movedUrl));
            this.startActivity(playStore);
        } catch (ActivityNotFoundException anfe) {
            Intent playStore = new Intent(Intent.ACTION_VIEW, Uri.parse(movedUrl));
            this.startActivity(playStore);
        }
    }

    private void closeScreen(View view) {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_we_moved);

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // setSupportActionBar on the line above is what makes getSupportActionBar non-null here.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Blanks the built-in title so only the custom toolbar_title view shows the app name.
        getSupportActionBar().setTitle("");
        MyTextView_lato_bold title = findViewById(R.id.toolbar_title);
        title.setText(getString(R.string.app_name));
        toolbar.setNavigationOnClickListener(view -> closeScreen(view));
        button = findViewById(R.id.btn_moved);
        descriptionView = findViewById(R.id.moved_description);


        // On API 24 (N) and later, fromHtml needs a mode flag; LEGACY keeps the same block spacing
        // as the older one-argument call used below.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
            descriptionView.setText(Html.fromHtml(getIntent().getStringExtra("MovedDescription"),Html.FROM_HTML_MODE_LEGACY));
        } else {
            descriptionView.setText(Html.fromHtml(getIntent().getStringExtra("MovedDescription")));
        }

        button.setOnClickListener(view -> openMovedUrl(view));
    }
}
