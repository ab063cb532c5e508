/*
 * Tracks package installs and removals for the EARNMONEY campaign in the local offer database. On
 * PACKAGE_ADDED it takes the package name from the intent data. If the installer is
 * com.android.vending or com.google.android.feedback, it updates that package's offer row, or
 * records an unknown package when last_timing is recent. On PACKAGE_REMOVED it marks the offer
 * with uninstall flag "1" if a table named after the campaign exists. onReceive sets the context,
 * db and pr fields before either handler runs.
 */
package com.velritra.wallet.reciever;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;

import com.velritra.wallet.database.EarnMoneyDbHelper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

public class MyReceiver extends BroadcastReceiver {
    Context context;
    EarnMoneyDbHelper db;
    String campaign = "EARNMONEY";
    SharedPreferences pr;

    /**
     * Expects getPackageStatus to return a map holding ispackage, install_status and isUninstall;
     * a missing key makes the equals calls below throw NullPointerException.
     */
    private void handlePackageAdded(String installedPackage) {
        if (installedPackage != null && !installedPackage.equals("")) {
            HashMap<String, String> packageupdate = db.getPackageStatus(campaign, installedPackage);

            String isPackage = packageupdate.get("ispackage");
            String install_status = packageupdate.get("install_status");
            String isUninstall = packageupdate.get("isUninstall");
            if (isPackage.equals("yes")) {

                // The status argument is 1 unless install_status is not "0" and isUninstall is
                // "1". For example, status "1" with isUninstall "1" takes the else branch and
                // passes 0.
                if (install_status.equals("0") || !isUninstall.equals("1")) {
                    db.updateOfferInTable(campaign, 1, 1, installedPackage, "0");

                } else {
                    db.updateOfferInTable(campaign, 0, 1, installedPackage, "0");
                }

            } else {
                long last_time = pr.getLong("last_timing", 0);
                long current_time = System.currentTimeMillis();
                // Formats the current day as day number, short month name and four-digit year in
                // the device locale.
                String date_time = new SimpleDateFormat("d-MMM-yyyy", Locale.getDefault()).format(new Date());
                // An unknown package is recorded only within Time1 milliseconds of last_timing,
                // 300000 (five minutes) by default. A last_timing 120000 ms ago passes and one
                // 400000 ms ago does not; a last_timing of 0 never passes.
                if ((last_time > 0) && ((current_time - last_time) < (pr.getInt("Time1", 300000)))) {
                    db.insertInstalledApp(context, 1, installedPackage, 3, 1, 1, date_time);
                }
            }
        }
    }

    /**
     * Returns true only when the package manager names one of the two listed installers; a package
     * with no recorded installer gives null and so false.
     */
    boolean isInstalledFromStore(Context context, String packageName) {
        final String myPackageName = packageName;
        String mInstallerPackageName = context.getPackageManager().getInstallerPackageName(myPackageName);
        boolean bValidInstaller = false;
        if (mInstallerPackageName != null) {
            bValidInstaller = (mInstallerPackageName.equals("com.android.vending") || mInstallerPackageName.equals("com.google.android.feedback"));
        }

        return bValidInstaller;
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    boolean tableExists(SQLiteDatabase db, String tableName) {
        if (tableName == null || db == null || !db.isOpen()) {
            return false;
        }
        String query = "SELECT * FROM " + tableName;
        // Counts sqlite_master rows of type table with the given name, passing both values as
        // bound arguments; a count above zero means the table exists.
        Cursor cursor = db.rawQuery(
                "SELECT COUNT(*) FROM sqlite_master WHERE type = ? AND name = ?",
                new String[]{"table", tableName}, null);

        if (!cursor.moveToFirst()) {
            cursor.close();
            return false;
        }
        int count = cursor.getInt(0);
        cursor.close();
        return count > 0;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        this.context = context;
        db = new EarnMoneyDbHelper(context);
        pr = context.getSharedPreferences("MyReward", Context.MODE_PRIVATE);

        // Opened here so tableExists can query sqlite_master on the removal path.
        SQLiteDatabase dbq = db.getWritableDatabase();
        try {
            if (intent.getAction().equals("android.intent.action.PACKAGE_ADDED")) {

                // The intent data is a package: URI, so removing the prefix leaves the bare name,
                // e.g. package:com.example.app becomes com.example.app.
                String installedPackage = intent.getData().toString().replace("package:", "");

                if (isInstalledFromStore(context, installedPackage)) {
                    handlePackageAdded(installedPackage);
                }

            } else if (intent.getAction().equals("android.intent.action.PACKAGE_REMOVED")) {

                String installedPackage = intent.getData().toString().replace("package:", "");

                if (tableExists(dbq, campaign)) {
                    db.updateOfferInTable(campaign, 0, 1, installedPackage, "1");
                }
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }

    }
}
