/*
 * Takes the referrer string extra from a broadcast and stores a referral code in the MyReward
 * preferences under rearral_done. A referrer starting with utm is stored as null. Any other
 * referrer is URL-decoded as UTF-8, parsed as a Uri, stripped of a leading dt and saved. onReceive
 * sets the pr field before saveReferrer runs, because saveReferrer reads it.
 */
package com.velritra.wallet.reciever;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class InstallReceiver extends BroadcastReceiver {
    SharedPreferences pr;

    void saveReferrer(String referrer, Context context) {

        try {
            // Decode parameters received in InstallReferrer.
            referrer = URLDecoder.decode(referrer, "UTF-8");
            Uri uriAction = Uri.parse(referrer);

            try {
                // For example, the decoded text dtABC123 is stored as ABC123, and ABC123 is stored
                // unchanged; the two characters are removed only once.
                String referralCode = uriAction.toString().startsWith("dt")?
                        uriAction.toString().substring(2) :uriAction.toString();

                SharedPreferences.Editor e = pr.edit();
                e.putString("rearral_done", referralCode);
                // commit() writes synchronously, so the value is on disk before onReceive returns.
                e.commit();
            }
            catch (UnsupportedOperationException nu){
                SharedPreferences.Editor et = pr.edit();
                et.putString("rearral_done", null);
                et.commit();
            }

        } catch (UnsupportedEncodingException | IllegalArgumentException ce) {
            SharedPreferences.Editor et = pr.edit();
            et.putString("rearral_done", null);
            et.commit();
        }

    }

    @Override
    public void onReceive(Context context, Intent intent) {
        pr = context.getSharedPreferences("MyReward", Context.MODE_PRIVATE);


        String referrer = intent.getStringExtra("referrer");

        // A missing extra leaves the stored code alone, while a utm referrer removes it.
        if (referrer != null) {
            if(!referrer.startsWith("utm")) {
                saveReferrer(referrer, context);
            }else{
                SharedPreferences.Editor et = pr.edit();
                et.putString("rearral_done", null);
                et.commit();
            }
        }

    }
}
