/*
 * Lists eight fixed payout options as cards, each labelled with its cost in coins. Tapping a card
 * opens PaypalDetailActivity with that card's amount. The cost shown is the option value
 * multiplied by the R.integer.currency_amount_other resource. Back presses are ignored while a
 * started call is marked as pending.
 */
package com.velritra.wallet.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutCompat;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ProgressBar;

import com.google.gson.JsonObject;
import com.velritra.wallet.R;
import com.velritra.wallet.customfonts.MyTextView_lato_bold;
import com.velritra.wallet.customfonts.MyTextView_lato_semiBold;
import com.velritra.wallet.retrofit.ApiFactory;
import com.velritra.wallet.retrofit.ApiInterface;

import retrofit2.Call;

public class PaypalActivity extends AppCompatActivity {

    SharedPreferences preferences;
    /**
     * The views are paired by number with the options: pointsView1 shows the cost of option1, and
     * so on up to pointsView8.
     */
    MyTextView_lato_semiBold pointsView1, pointsView2, pointsView3, pointsView4, pointsView5, pointsView6, pointsView7, pointsView8;
    LinearLayoutCompat mainLayout;
    /**
     * Each card opens the option with the same position: cardRs50 opens option1, cardRs100 opens
     * option2, up to cardRs10000 with option8. The names themselves play no part.
     */
    CardView cardRs50,cardRs100,cardRs250,cardRs500,cardRs1000,cardRs3000,cardRs5000,cardRs10000;
    /**
     * These values are both passed to the detail screen and multiplied to give the coin labels.
     */
    int option1 = 1, option2 = 5, option3 = 10, option4 = 20,option5 = 30, option6 = 50, option7 = 100, option8=200;
    private ApiInterface apiInterface;
    /**
     * Read only by onBackPressed, together with requestPending, to decide whether back is allowed.
     */
    Call<JsonObject> call;
    boolean requestPending;
    AppCompatActivity activity;
    private Toolbar toolbar;
    ProgressBar progressBar;


    private void setupToolbar() {
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("");
        MyTextView_lato_bold toolbarTitle = (MyTextView_lato_bold) findViewById(R.id.toolbar_title);
        toolbarTitle.setText(getString(R.string.paytm));
    }

    /**
     * The amount is passed under the key "ammount", spelled as here, so the detail screen must
     * read that exact key.
     */
    private void openPaypalDetail(int ammount) {
        Intent detail = new Intent(this, PaypalDetailActivity.class);
        detail.putExtra("ammount", ammount);
        startActivity(detail);
    }

    @Override
    public void onBackPressed() {
        // Back does nothing only when the call has been executed and requestPending is true; in
        // every other case the normal back runs. The toolbar's up arrow comes here too.
        if(call != null && call.isExecuted() && requestPending){

        }else{
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_paypal);
        activity = this;
        preferences = getSharedPreferences("MyReward", Context.MODE_PRIVATE);
        apiInterface = ApiFactory.createApi(activity);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        cardRs50 = (CardView) findViewById(R.id.card_view_rs50);
        cardRs100 = (CardView) findViewById(R.id.card_view_rs100);
        cardRs250 = (CardView) findViewById(R.id.card_view_rs250);
        cardRs500 = (CardView) findViewById(R.id.card_view_rs500);
        cardRs1000 = (CardView) findViewById(R.id.card_view_rs1000);
        cardRs3000 = (CardView) findViewById(R.id.card_view_rs3000);
        cardRs5000 = (CardView) findViewById(R.id.card_view_rs5000);
        cardRs10000 = (CardView) findViewById(R.id.card_view_rs10000);
        mainLayout = (LinearLayoutCompat)findViewById(R.id.card_main_linear);
        pointsView1 = (MyTextView_lato_semiBold) findViewById(R.id.points_ptm1);
        pointsView2 = (MyTextView_lato_semiBold) findViewById(R.id.points_ptm2);
        pointsView3 = (MyTextView_lato_semiBold) findViewById(R.id.points_ptm3);
        pointsView4 = (MyTextView_lato_semiBold) findViewById(R.id.points_ptm4);
        pointsView5 = (MyTextView_lato_semiBold) findViewById(R.id.points_ptm5);
        pointsView6 = (MyTextView_lato_semiBold) findViewById(R.id.points_ptm6);
        pointsView7 = (MyTextView_lato_semiBold) findViewById(R.id.points_ptm7);
        pointsView8 = (MyTextView_lato_semiBold) findViewById(R.id.points_ptm8);
        // Each label is option × currency_amount_other followed by " coins". For example, a
        // resource value of 100 would label option2 (5) as "500 coins".
        pointsView1.setText(option1*getResources().getInteger(R.integer.currency_amount_other)+" coins");
        pointsView2.setText(option2*getResources().getInteger(R.integer.currency_amount_other)+" coins");
        pointsView3.setText(option3*getResources().getInteger(R.integer.currency_amount_other)+" coins");
        pointsView4.setText(option4*getResources().getInteger(R.integer.currency_amount_other)+" coins");
        pointsView5.setText(option5*getResources().getInteger(R.integer.currency_amount_other)+" coins");
        pointsView6.setText(option6*getResources().getInteger(R.integer.currency_amount_other)+" coins");
        pointsView7.setText(option7*getResources().getInteger(R.integer.currency_amount_other)+" coins");
        pointsView8.setText(option8*getResources().getInteger(R.integer.currency_amount_other)+" coins");
        progressBar = (ProgressBar) findViewById(R.id.pbar);
        // Runs after the toolbar is bound and before its navigation listener is set, so the up
        // arrow exists when the listener is attached.
        setupToolbar();
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // Each listener passes the value its option field holds when tapped, so changing an option
        // field changes what the card sends.
        cardRs50.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openPaypalDetail(option1);
            }
        });
        cardRs100.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openPaypalDetail(option2);
            }
        });
        cardRs250.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openPaypalDetail(option3);
            }
        });
        cardRs500.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openPaypalDetail(option4);
            }
        });
        cardRs1000.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openPaypalDetail(option5);
            }
        });
        cardRs3000.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openPaypalDetail(option6);
            }
        });
        cardRs5000.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openPaypalDetail(option7);
            }
        });
        cardRs10000.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openPaypalDetail(option8);
            }
        });
    }
}
