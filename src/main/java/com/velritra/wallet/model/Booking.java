package com.velritra.wallet.model;

/**
 * One offer of the offer wall, or one row of the earning history. The setters and getters name
 * the same values differently, so each pair below shares one field.
 */
public class Booking {
    // "earning" for a history row, "load" for the loading row, "" for an offer
    public String reference;

    private int actionType, status, offerId, groupId, version, minVersion, requiredVersion, duration;
    private Double price;
    private String title, appName, packageName, icon, account, keyword, address;
    private boolean isKeyword, isDownloadDirect;

    public Booking(String reference) {
        this.reference = reference;
    }

    // OfferAction
    public void setRating(int actionType) {
        this.actionType = actionType;
    }

    public int getActionType() {
        return actionType;
    }

    // IsActive: 1 is active
    public void setYear(int status) {
        this.status = status;
    }

    public int getStatus() {
        return status;
    }

    public void setAge(int offerId) {
        this.offerId = offerId;
    }

    public int getOfferId() {
        return offerId;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public Double getPrice() {
        return price;
    }

    // OfferName, the row title
    public void setCity(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    // OfferTitel, the app name shown on the offer screen
    public void setPhone(String appName) {
        this.appName = appName;
    }

    public String getAppName() {
        return appName;
    }

    public void setZip(String packageName) {
        this.packageName = packageName;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setState(String icon) {
        this.icon = icon;
    }

    public String getIcon() {
        return icon;
    }

    public void setEndDate(String account) {
        this.account = account;
    }

    public String getAccount() {
        return account;
    }

    public void setStartDate(String keyword) {
        this.keyword = keyword;
    }

    public String getKeyword() {
        return keyword;
    }

    public void setPaid(boolean isKeyword) {
        this.isKeyword = isKeyword;
    }

    public boolean getIsKeyword() {
        return isKeyword;
    }

    public void setConfirmed(boolean isDownloadDirect) {
        this.isDownloadDirect = isDownloadDirect;
    }

    public boolean getIsDownloadDirect() {
        return isDownloadDirect;
    }

    public void setWeeks(int groupId) {
        this.groupId = groupId;
    }

    public int getGroupId() {
        return groupId;
    }

    // Version the offer needs
    public void setMinutes(int version) {
        this.version = version;
    }

    public int getVersion() {
        return version;
    }

    // Installed version code of the offer's package, or 1
    public void setHours(int minVersion) {
        this.minVersion = minVersion;
    }

    public int getMinVersion() {
        return minVersion;
    }

    // Vid
    public void setDays(int requiredVersion) {
        this.requiredVersion = requiredVersion;
    }

    public int getRequiredVersion() {
        return requiredVersion;
    }

    // OfferDate of an offer (its hours left), TranDate of a history row
    public void setAddress(String address) {
        this.address = address;
    }

    public String getAddress() {
        return address;
    }

    public String getHoursLeft() {
        return address;
    }

    // OfferType of a history row
    public void setDuration(int duration) {
        this.duration = duration;
    }

    public int getDuration() {
        return duration;
    }
}
