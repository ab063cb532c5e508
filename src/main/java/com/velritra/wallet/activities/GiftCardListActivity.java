/*
 * Shows a two-column staggered grid of gift cards built from four parallel static arrays, with
 * native ads mixed into the list and a banner when one is configured. The arrays are matched by
 * index: names[i], ids[i], amounts[i] and images[i] together describe one card, and each array
 * holds 46 entries. GiftCardAdapter receives all four arrays, and AdInterleavedAdapter wraps it,
 * so the RecyclerView talks only to the wrapper. loadAd fills the banner container and needs
 * adContainer to be assigned first.
 */
package com.velritra.wallet.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.velritra.wallet.R;
import com.velritra.wallet.adapters.AdInterleavedAdapter;
import com.velritra.wallet.adapters.GiftCardAdapter;
import com.velritra.wallet.customfonts.MyTextView_lato_bold;
import com.velritra.wallet.utils.AdConfig;

public class GiftCardListActivity extends AppCompatActivity {

    private Toolbar toolbar;
    RecyclerView recyclerView;
    /**
     * Display names, one per card. The order here sets the grid order and must match the other
     * three arrays entry for entry.
     */
    public static String[] names = new String[]{"Allen Solly eGift Voucher", "Amazon eGift Voucher","Arrow eGift Voucher","Bata eGift Voucher","Bookmyshow eGift Voucher",
                                        "Cafe Coffee Day eGift Voucher","Cleartrip eGift Voucher","Croma eGift Voucher","Fastrack eGift Voucher","Flipkart eGift Voucher",
                                        "Gant eGift Voucher","Helios eGift Voucher","Hidesign eGift Voucher","Himalaya eGift Voucher","IZOD eGift Voucher",
                                        "Joyalukkas Diamond eGift Voucher","Lakme Salon eGift Voucher","Levis eGift Voucher","Lifestyle eGift Voucher",
                                        "MakeMyTrip eGift Voucher","MakeMyTrip Holiday eGift Voucher","MakeMyTrip Hotel eGift Voucher","Myntra eGift Voucher",
                                        "Nautica eGift Voucher","Nike eGift Voucher","Nykaa eGift Voucher","P N Rao eGift Voucher","Pantaloons eGift Voucher",
                                        "Pavers England eGift Voucher","Peter England eGift Voucher","Planet Fashion eGift Voucher","Prestige Smart Kitchen eGift Voucher",
                                        "PVR bluO eGift Voucher","PVR Cinemas eGift Voucher","Shopclues eGift Voucher","Shoppers Stop eGift Voucher","Thomas Cook eGift Voucher",
                                        "Titan eGift Voucher","US Polo Assn eGift Voucher","Van Heusen eGift Voucher","VLCC eGift Voucher","Westside eGift Voucher",
                                        "Yatra eGift Voucher","Big Bazaar eGift Voucher","BigBasket eGift Voucher","Bluestone eGift Voucher"};

    /**
     * Card ids as strings, aligned with names. They are not consecutive: 103 is skipped, and the
     * last three jump from 138 to 173.
     */
    public static String[] ids = new String[]{"95","96","97","98","99","100","101","102","104","105","106","107","108","109","110","111","112","113","114","115","116","117",
                                        "118","119","120","121","122","123","124","125","126","127","128","129","130","131","132","133","134","135","136","137","138",
                                        "173","174","175"};

    /**
     * One decimal string per card, aligned by index with names; values range from 1 to 1000.
     */
    public static String[] amounts = new String[]{"500", "10","250","500","100","100","250","1","50","500","500","500","100","100","250","1000","500","500","100","250","250","250",
                                            "100","500","500","100","100","100","100","100","100","100","250","300","1000","100","500","1","250","100","500","100","1000",
                                            "50","1","1"};

    /**
     * Drawable ids aligned with names. Three consecutive entries reuse the same drawable because
     * those three cards share one image.
     */
    public static int[] images = new int[]{R.drawable.allensolly, R.drawable.amazon, R.drawable.arrow,R.drawable.bata,R.drawable.bookmyshow,
                                    R.drawable.cafecoffeeday,R.drawable.cleartrip,R.drawable.croma,R.drawable.fastrack,R.drawable.flipkart,
                                    R.drawable.gant,R.drawable.helios,R.drawable.hidesign,R.drawable.himalaya,R.drawable.izod,
                                    R.drawable.joyalukkasdiamond,R.drawable.lakmesalon,R.drawable.levis,R.drawable.lifestyle,
                                    R.drawable.makemytrip,R.drawable.makemytrip,R.drawable.makemytrip,R.drawable.myntra,
                                    R.drawable.nautica,R.drawable.nike,R.drawable.nykaa,R.drawable.pnrao,R.drawable.pantaloons,
                                    R.drawable.paversengland,R.drawable.peterengland,R.drawable.planetfashion,
                                    R.drawable.prestigesmartkitchen,R.drawable.pvrbluo,R.drawable.pvrcinemas,R.drawable.shopclues,
                                    R.drawable.shoppersstop,R.drawable.thomascook,R.drawable.titan,R.drawable.uspoloassn,
                                    R.drawable.vanheusen,R.drawable.vlcc,R.drawable.westside,R.drawable.yatra,
                                    R.drawable.bigbazaar,R.drawable.bigbasket,R.drawable.bluestone};

    LinearLayout adContainer;
    AdView adView;

    /**
     * Builds a banner from AdConfig's unit id and adds it to adContainer, so it must run after
     * adContainer is looked up in onCreate.
     */
    public void loadAd() {
        adView = new AdView(this);
        adView.setAdSize(AdSize.BANNER);
        AdConfig adConfig = new AdConfig(this);
        adView.setAdUnitId(adConfig.getBannerAdUnitId());
        adContainer.addView(adView);
        AdRequest adRequest = new AdRequest.Builder().addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB").addTestDevice("").build();
        adView.loadAd(adRequest);
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_giftcardlist);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("");
        MyTextView_lato_bold toolbar_title = (MyTextView_lato_bold) findViewById(R.id.toolbar_title);
        toolbar_title.setText(getString(R.string.giftcards));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        recyclerView = (RecyclerView) findViewById(R.id.recyclerView_giftcard);

        // Two columns, scrolling vertically; a staggered grid lets cells of different heights pack
        // without gaps.
        StaggeredGridLayoutManager staggeredGridLayoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        // The arrays are passed in the order names, amounts, images, ids, which differs from the
        // order they are declared in.
        GiftCardAdapter giftCardAdapter = new GiftCardAdapter(this, names, amounts, images,ids);

        // The native placement id comes from AdConfig, and the card adapter is wrapped rather than
        // set directly.
        AdInterleavedAdapter adAdapter = AdInterleavedAdapter.AdAdapterBuilder.forPlacement(new AdConfig(this).getNativePlacementId(),giftCardAdapter).setForceLoad(false).build();

        recyclerView.setLayoutManager(staggeredGridLayoutManager);
        // The wrapper is the adapter the RecyclerView sees, so positions in the list include ad
        // slots as well as cards.
        recyclerView.setAdapter(adAdapter);

        adContainer = (LinearLayout) findViewById(R.id.adView);
        AdConfig adConfig = new AdConfig(this);
        String bannerId = adConfig.getBannerAdUnitId();
        // With no banner id configured, the container is hidden and loadAd is never called.
        if (bannerId != null) {
            loadAd();
        } else {
            adContainer.setVisibility(View.GONE);
        }
    }
}
