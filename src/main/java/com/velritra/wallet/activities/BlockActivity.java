/*
 * Shows a blocked-account screen: a toolbar whose up button closes the screen, an HTML-formatted
 * description taken from the "BlockMessage" extra or the block string resource, and a button that
 * opens ContactUs.
 */
package com.velritra.wallet.activities;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.Spanned;
import android.view.View;

import com.velritra.wallet.R;
import com.velritra.wallet.customfonts.MyButton_lato_bold;
import com.velritra.wallet.customfonts.MyTextView_Roboto_Light;
import com.velritra.wallet.customfonts.MyTextView_lato_bold;

public class BlockActivity extends AppCompatActivity {

    MyButton_lato_bold contactButton;
    MyTextView_Roboto_Light descriptionText;
    private Toolbar toolbar;

    /**
     * Opens the contact screen on top without finishing, so returning from ContactUs lands back on
     * this screen.
     */
    private void onContactClicked(View view) {
        Intent intent = new Intent(this, ContactUs.class);
        startActivity(intent);
    }

    private void onNavigationClicked(View view) {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_block);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The action bar's own title is blanked so that only the custom toolbar_title view shows
        // the app name.
        getSupportActionBar().setTitle("");
        MyTextView_lato_bold toolbarTitle = (MyTextView_lato_bold) findViewById(R.id.toolbar_title);
        toolbarTitle.setText(getString(R.string.app_name));
        toolbar.setNavigationOnClickListener(view -> onNavigationClicked(view));
        contactButton = (MyButton_lato_bold) findViewById(R.id.btn_contact);
        descriptionText = (MyTextView_Roboto_Light) findViewById(R.id.block_description);
        Spanned spanned;
        // The dashboard passes no message when the server's is empty: the app's block text shows.
        String message = getIntent().hasExtra("BlockMessage")
                ? getIntent().getStringExtra("BlockMessage") : getString(R.string.block);
        // Html.fromHtml with a flags argument exists only from API 24 (N); older devices use the
        // one-argument form, which is deprecated on newer levels.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            spanned = Html.fromHtml(message, Html.FROM_HTML_MODE_LEGACY);
        } else {
            spanned = Html.fromHtml(message);
        }
        descriptionText.setText(spanned);
        contactButton.setOnClickListener(view -> onContactClicked(view));
    }
}
