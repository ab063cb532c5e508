/*
 * Keeps a local SQLite store with three tables: app offers keyed by package name, a rolling log of
 * API errors, and notification read flags. Callers insert and update offers, and later read them
 * back as AppOffer objects, checking packages by name. logError keeps the error log at ten rows,
 * and getErrors and deleteErrors drain it by id. Notification rows are matched on id and type
 * together.
 */
package com.velritra.wallet.database;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Most methods open a writable database per call; several close it at the end, while the read
 * methods close only their cursors.
 */
public class EarnMoneyDbHelper extends SQLiteOpenHelper {

    /**
     * Several queries below read columns by position, so the order of these columns in the CREATE
     * statements matters.
     */
    static String idColumn = "id";
    static String offerIdColumn = "offerid";
    static String installStatusColumn = "installstatus";
    static String packageNameColumn = "packagename";
    static String typeColumn = "type";
    static String apGroupColumn = "ap_group";
    static String isApiColumn = "isapi";
    static String isVisitOpenColumn = "isvisitopen";
    static String dateColumn = "date";

    static String apiIdColumn = "api_id";
    static String apiTypeColumn = "api_type";
    static String apiErrorColumn = "api_error";

    static String notificationIdColumn = "notification_id";
    static String readUnreadColumn = "read_unread";
    static String notificationTypeColumn = "notification_type";


    /**
     * Column positions: 0 id, 1 offerid, 2 packagename, 3 installstatus, 4 type, 5 ap_group, 6
     * isapi, 7 isvisitopen, 8 date.
     */
    public static final String CREATE_EARNMONEY_TABLE =
            "CREATE TABLE "
                    + "IF NOT EXISTS "
                    + "EARNMONEY"
                    + "("
                    + idColumn
                    + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + offerIdColumn
                    + " INTEGER,"
                    + packageNameColumn
                    +" text,"
                    + installStatusColumn
                    + " INTEGER,"
                    + typeColumn
                    + " INTEGER,"
                    + apGroupColumn
                    +" text,"
                    + isApiColumn
                    + " INTEGER "
                    + ","
                    + isVisitOpenColumn
                    + " INTEGER "
                    + ","
                    + dateColumn
                    +" text"
                    +" )";


    /**
     * api_id autoincrements, so a lower id always means an older entry; logError relies on this to
     * find the oldest row.
     */
    public static final String CREATE_EARNMONEY_ERROR_TABLE =
            "CREATE TABLE "
                    + "IF NOT EXISTS "
                    + "EARNMONEYERROR"
                    + "("
                    + apiIdColumn
                    + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + apiTypeColumn
                    +" text,"
                    + apiErrorColumn
                    +" text"
                    +" )";

    /**
     * This table has no key or unique constraint, so insertNotification can store the same id and
     * type pair twice unless hasNotification is checked first.
     */
    public static final String CREATE_NOTIFICATION_TABLE =
            "CREATE TABLE "
                    + "IF NOT EXISTS "
                    + "EARNMONEY_NOTIFICATION"
                    + "("
                    + notificationIdColumn
                    + " INTEGER,"
                    + notificationTypeColumn
                    + " INTEGER,"
                    + readUnreadColumn
                    + " INTEGER"
                    +" )";

    /**
     * The schema is at version 1, so onCreate runs only when the file EarnMoney.db does not exist
     * yet.
     */
    public EarnMoneyDbHelper(Context context) {
        super(context, "EarnMoney.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(CREATE_EARNMONEY_TABLE);
        db.execSQL(CREATE_EARNMONEY_ERROR_TABLE);
        db.execSQL(CREATE_NOTIFICATION_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    private int countErrors(){
        SQLiteDatabase db = this.getWritableDatabase();
        // count() always returns one row, so simpleQueryForString returns a numeric string, "0"
        // for an empty table.
        SQLiteStatement statement = db
                .compileStatement("SELECT count("+apiIdColumn+") FROM EARNMONEYERROR");

       return Integer.parseInt(statement.simpleQueryForString());
    }

    /**
     * Writes unconditionally; the ten-row cap is applied only through logError.
     */
    private void insertError(String apiType, String apiError){
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put(apiTypeColumn, apiType);
        cv.put(apiErrorColumn, apiError);
        db.insert("EARNMONEYERROR",null,cv);
        db.close();
    }

    /**
     * Positions 0 to 2 are api_id, api_type and api_error; any SQLite error yields the rows read
     * so far, usually an empty list.
     */
    public ArrayList<com.velritra.wallet.model.Contact> getErrors(){
        ArrayList<com.velritra.wallet.model.Contact> listdata = new ArrayList<>();
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            String selectQuery = "SELECT * FROM EARNMONEYERROR";
            Cursor cursor = db.rawQuery(selectQuery, null);
            if (cursor.getCount() > 0) {
                com.velritra.wallet.model.Contact error;
                if (cursor.moveToFirst()) {
                    do {
                        error = new com.velritra.wallet.model.Contact();
                        error.setApiId(cursor.getString(0));
                        error.setApiType(cursor.getString(1));
                        error.setApiError(cursor.getString(2));
                        listdata.add(error);
                    } while (cursor.moveToNext());
                }
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
            } else {
                cursor.close();
            }
        } catch (Exception ex){

        }
        return listdata;
    }

    /**
     * Each element must be a JSON object with a "TraceId" equal to an api_id from getErrors; an
     * element that is not an object makes optJSONObject return null, and the call then throws.
     */
    public void deleteErrors(JSONArray sent){
        SQLiteDatabase db = this.getWritableDatabase();
        for (int i = 0; i < sent.length(); i++) {
            db.delete("EARNMONEYERROR", apiIdColumn + " = ?", new String[] {sent.optJSONObject(i).optString("TraceId")});
        }
        db.close();
    }

    /**
     * New notifications always start unread, with read_unread set to 0.
     */
    public void insertNotification (int id, int type){
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put(notificationIdColumn, id);
        cv.put(notificationTypeColumn, type);
        cv.put(readUnreadColumn, 0);
        db.insert("EARNMONEY_NOTIFICATION",null,cv);
        db.close();
    }

    /**
     * Matches on package name alone, so every row for that package gets the new offer id, status
     * and type.
     */
    public void updateOffer(int offer_id, int status, String pack_name, int type){
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put(offerIdColumn, offer_id);
        cv.put(packageNameColumn, pack_name);
        cv.put(installStatusColumn, status);
        cv.put(typeColumn, type);
        db.update("EARNMONEY",cv, "packagename = ?", new String[] {pack_name});
    }

    /**
     * ap_group starts as "0" and isvisitopen as 0, and date is left null.
     */
    public void insertOffer(int offer_id, int status, String pack_name, int type, int isapi){
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put(offerIdColumn, offer_id);
        cv.put(packageNameColumn, pack_name);
        cv.put(installStatusColumn, status);
        cv.put(typeColumn, type);
        cv.put(apGroupColumn,"0");
        cv.put(isApiColumn,isapi);
        cv.put(isVisitOpenColumn,0);
        db.insert("EARNMONEY",null,cv);
        db.close();
    }

    /**
     * Inserts a row with no offer id, then resets the "last_timing" long in the "MyReward"
     * preferences to 0 after the insert.
     */
    public void insertInstalledApp(Context context, int install_status,String packageName, int ap_type, int is_api, int is_visit_open, String date){
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put(packageNameColumn, packageName);
        cv.put(installStatusColumn, install_status);
        cv.put(typeColumn, ap_type);
        cv.put(isApiColumn,is_api);
        cv.put(isVisitOpenColumn,is_visit_open);
        cv.put(dateColumn,date);
        db.insert("EARNMONEY",null,cv);
        db.close();
        SharedPreferences preferences = context.getSharedPreferences("MyReward", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong("last_timing", 0);
        editor.commit();
    }

    /**
     * Sets isapi to 0 for every row in the given table whose offerid matches; the table must have
     * both columns.
     */
    public void disableApi(String table_name, int off_id){
        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL("Update "+table_name+" Set "+isApiColumn+" = 0  where "+offerIdColumn+" = "+ off_id);
        db.close();
    }

    /**
     * status and is_api are written into the SQL text, while ap_grp and pack_name are bound to the
     * two placeholders in that order.
     */
    public void updateOfferInTable(String table_name, int status, int is_api, String pack_name, String ap_grp){

        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL("Update "+table_name+" Set "+installStatusColumn+" = "+status+","+isApiColumn+"= "+is_api+","+apGroupColumn+"= ? where "+packageNameColumn+" = ?", new Object[] {ap_grp, pack_name});
        db.close();
    }

    /**
     * Keeps at most ten rows. With ids 1 to 10 present, the row with id 1 is deleted and the new
     * error gets id 11; below ten rows it just inserts.
     */
    public void logError(String apiType, String apiError){
        int errors_count = countErrors();
        if (errors_count >=10){
            try {
                SQLiteDatabase db = this.getWritableDatabase();
                // Deletes the single row with the smallest api_id; the new entry is written only
                // if that delete removed a row.
                int delete_count = db.delete("EARNMONEYERROR", "api_id = (select api_id from EARNMONEYERROR order by api_id ASC limit 1)", null);
                if (delete_count > 0){
                    insertError(apiType,apiError);
                }
            } catch (SQLException e){

            }
        } else {
            insertError(apiType,apiError);
        }
    }

    /**
     * Returns true if at least one EARNMONEY row has this package name; a null name throws on
     * toString.
     */
    public boolean hasPackage(String packageName) {
        String selectQuery = "SELECT "
                + "* FROM "
                + "EARNMONEY"
                + " where "+packageNameColumn+"=?";
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, new String[] {packageName.toString()});
        if (cursor.getCount() <= 0) {
            cursor.close();
            return false;
        } else {
            cursor.close();
            return true;
        }
    }

    /**
     * Selects rows whose type is 3 and whose isvisitopen is 1; only package name and date are
     * filled in each AppOffer.
     */
    public ArrayList<AppOffer> getVisitOpenPackages(){
        ArrayList<AppOffer> listdata = new ArrayList<>();
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            String selectQuery = "SELECT "
                    + "packagename,date FROM "
                    + "EARNMONEY"
                    + " where " + typeColumn + "= 3" + " and " + isVisitOpenColumn + "= 1";
            Cursor cursor = db.rawQuery(selectQuery, null);
            if (cursor.getCount() > 0) {
                AppOffer app_offer;
                if (cursor.moveToFirst()) {
                    do {
                        app_offer = new AppOffer();
                        app_offer.setPackageName(cursor.getString(0));
                        app_offer.setDate(cursor.getString(1));
                        listdata.add(app_offer);
                    } while (cursor.moveToNext());
                }
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
            } else {
                cursor.close();
            }
        } catch (Exception ex){

        }
        return  listdata;
    }

    /**
     * Reads columns by position 1 to 6, so the table passed in must share EARNMONEY's column
     * order; errors yield the rows read so far.
     */
    public ArrayList<AppOffer> getOffers(String table_name){
        ArrayList<AppOffer> listdata = new ArrayList<>();
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            String selectQuery = "SELECT * FROM "+table_name;
            Cursor cursor = db.rawQuery(selectQuery, null);
            if (cursor.getCount() > 0) {
                AppOffer app_offer;
                if (cursor.moveToFirst()) {
                    do {
                        app_offer = new AppOffer();
                        app_offer.setOfferId(cursor.getInt(1));
                        app_offer.setPackageName(cursor.getString(2));
                        app_offer.setInstallStatus(cursor.getInt(3));
                        app_offer.setType(cursor.getInt(4));
                        app_offer.setApGroup(cursor.getString(5));
                        app_offer.setIsApi(cursor.getInt(6));
                        listdata.add(app_offer);
                    } while (cursor.moveToNext());
                }
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
            } else {
                cursor.close();
            }
        } catch (Exception ex){

        }
        return  listdata;
    }

    /**
     * Returns "ispackage" as "yes" or "no". When rows match, "install_status" comes from position
     * 3 and "isUninstall" from position 5, which is ap_group in EARNMONEY's layout. With several
     * matches, the last row's values win.
     */
    public HashMap<String, String> getPackageStatus(String table_name, String packageName){
        HashMap<String, String> offer_data = new HashMap<>();
        String selectQuery = "SELECT "
                + "* FROM "
                + table_name
                + " where "+packageNameColumn+"=?";
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, new String[] {packageName.toString()});
        if (cursor.getCount() <= 0) {
            offer_data.put("ispackage", "no");
            cursor.close();
        } else {

            if (cursor.moveToFirst()) {
                do {
                    offer_data.put("ispackage", "yes");
                    offer_data.put("install_status",cursor.getString(3));
                    offer_data.put("isUninstall",cursor.getString(5));
                } while (cursor.moveToNext());
            }
            cursor.close();

        }
        return offer_data;
    }

    /**
     * Sets read_unread to 1 on every row with this id and type, including duplicates.
     */
    public void markNotificationRead (int id, int type){
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put(readUnreadColumn, 1);
        db.update("EARNMONEY_NOTIFICATION",cv, notificationIdColumn+"="+id+" and "+notificationTypeColumn+"="+type, null);
    }

    /**
     * Stops the package from appearing in getVisitOpenPackages by clearing isvisitopen on all of
     * its rows.
     */
    public void disableVisitOpen(String pack){
        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL("Update EARNMONEY Set "+isVisitOpenColumn+" = 0  where "+packageNameColumn+" = ?", new Object[] {pack});
        db.close();
    }

    /**
     * Same effect as disableApi, but matched by package name through a bound parameter instead of
     * by offer id.
     */
    public void disableApiInTable(String table_name, String pack){
        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL("Update "+table_name+" Set "+isApiColumn+" = 0  where "+ packageNameColumn+" = ?", new Object[] {pack});
        db.close();
    }

    /**
     * True if any notification row still has read_unread equal to 0.
     */
    public boolean hasUnreadNotifications() {
        String selectQuery = "SELECT "
                + "* FROM "
                + "EARNMONEY_NOTIFICATION"
                + " where read_unread=0";
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        if (cursor.getCount() <= 0) {
            cursor.close();
            return false;
        } else {
            cursor.close();
            return true;
        }
    }

    /**
     * True if at least one row has both this id and this type; an id alone is not enough to match.
     */
    public boolean hasNotification(int id, int notification_type) {
        String selectQuery = "SELECT "
                + "* FROM "
                + "EARNMONEY_NOTIFICATION"
                + " where "+notificationIdColumn+"="+id+" and "+notificationTypeColumn+"="+notification_type;
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        if (cursor.getCount() <= 0) {
            cursor.close();
            return false;
        } else {
            cursor.close();
            return true;
        }
    }

    /**
     * Returns 0 when no row matches, so a missing notification reads the same as an unread one.
     */
    public int getReadStatus(int id, int type){
        int unreadRead = 0;
        String selectQuery = "SELECT "
                + "read_unread" + " FROM "
                + "EARNMONEY_NOTIFICATION"
                + " where "+notificationIdColumn+"="+id+" and "+notificationTypeColumn+"="+type;
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        if (cursor.getCount() <= 0) {
            cursor.close();
            return 0;
        } else {
            if (cursor.moveToFirst()) {
                do {
                    // With duplicate rows, the loop keeps the value from the last row the cursor
                    // visits.
                    unreadRead = cursor.getInt(cursor.getColumnIndex(readUnreadColumn));
                } while (cursor.moveToNext());
            }
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            return  unreadRead;

        }
    }

}
