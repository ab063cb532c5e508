/*
 * Holds one row from the offer table, filled through setters by the database helper's queries. A
 * query fills only the columns it selects, so the fields it skips keep 0 or null.
 */
package com.velritra.wallet.database;

public class AppOffer {
    int isApi;
    String packageName;
    int offerId;
    int type;
    /**
     * Kept as the raw text of the date column; nothing here parses it.
     */
    String date;
    int installStatus;
    String apGroup;

    public void setDate(String date){
        this.date = date;
    }

    public String getDate(){
        return date;
    }

    public void setOfferId(int offerId){
        this.offerId = offerId;
    }

    public void setPackageName(String packageName){
        this.packageName = packageName;
    }
    public void setType(int type){
        this.type = type;
    }

    public void setInstallStatus(int installStatus){
        this.installStatus = installStatus;
    }

    public void setApGroup(String apGroup){
        this.apGroup = apGroup;
    }

    public void setIsApi(int isApi){
        this.isApi = isApi;
    }

    public int getOfferId(){
       return offerId;
    }

    public int getInstallStatus(){
        return installStatus;
    }

    public int getType(){
        return type;
    }
    public String getPackageName(){
        return packageName;
    }

    public int getIsApi(){
        return isApi;
    }
}
