/*
 * Reads incoming SMS broadcasts and looks for a message containing a fixed phone-verification
 * phrase. It forwards the six-digit code from that message inside the app as a local broadcast,
 * with action Earnmoney and extra message. Each PDU in the bundle is decoded and checked on its
 * own, so a message split into parts is matched part by part.
 */
package com.velritra.wallet.reciever;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.telephony.SmsManager;
import android.telephony.SmsMessage;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SmsVerification extends BroadcastReceiver {
    final SmsManager smsManager = SmsManager.getDefault();

    /**
     * Returns the last standalone run of exactly six digits, or an empty string if there is none.
     * For "123456 code, ref 654321" it returns 654321; a seven-digit run never matches because of
     * the word boundaries.
     */
    private String extractOtp(String messageBody) {
        final Pattern p = Pattern.compile("\\b\\d{6}\\b");
        final Matcher m = p.matcher(messageBody);
        String otp = "";
        while (m.find()) {
            otp = m.group(0);
        }
        return otp;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Retrieves a map of extended data from the intent.
        final Bundle bundle = intent.getExtras();
        try {

            if (bundle != null) {

                final Object[] pdusObj = (Object[]) bundle.get("pdus");

                for (int i = 0; i < pdusObj.length; i++) {

                    SmsMessage currentMessage = SmsMessage.createFromPdu((byte[]) pdusObj[i]);
                    String phoneNumber = currentMessage.getDisplayOriginatingAddress();
                    String message = currentMessage.getDisplayMessageBody();
                    if (message.contains("is your OTP for phone verification by Earn money App")) {
                        Intent in = new Intent("Earnmoney");
                        in.putExtra("message", extractOtp(message));
                        LocalBroadcastManager.getInstance(context).sendBroadcast(in);


                    }
                }
            }

        } catch (Exception e) {

        }
    }
}
