package com.velritra.wallet.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Turns a server date such as "2024-06-03T16:05:00" into "Mon, 3 Jun 2024 04:05 PM", the form the
 * redeem and payment lists show; text in another form is returned as it is.
 */
public class DateFormatter {

    public static String formatDate(String serverDate) {
        if (serverDate == null) {
            return "";
        }
        Date date;
        try {
            date = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US).parse(serverDate);
        } catch (ParseException e) {
            return serverDate;
        }
        return new SimpleDateFormat("EEE, d MMM yyyy hh:mm aaa").format(date);
    }
}
