package com.velritra.wallet.model;

/**
 * One offer of the offer wall, or one row of the earning history.
 */
public class Booking {
    // "earning" for a history row, "load" for the loading row, "" for an offer
    public String reference;

    private int actionType, status, offerId, groupId, version, installedVersion, requiredVersion, offerType;
    private Double price;
    private String title, appName, packageName, icon, account, keyword, date;
    private boolean isKeyword, isDownloadDirect;

    public Booking(String reference) {
        this.reference = reference;
    }

    // OfferAction
    public void setActionType(int actionType) {
        this.actionType = actionType;
    }

    public int getActionType() {
        return actionType;
    }

    // IsActive: 1 is active
    public void setStatus(int status) {
        this.status = status;
    }

    public int getStatus() {
        return status;
    }

    public void setOfferId(int offerId) {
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
    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    // OfferTitel, the app name shown on the offer screen
    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getAppName() {
        return appName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getIcon() {
        return icon;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getAccount() {
        return account;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public String getKeyword() {
        return keyword;
    }

    public void setIsKeyword(boolean isKeyword) {
        this.isKeyword = isKeyword;
    }

    public boolean getIsKeyword() {
        return isKeyword;
    }

    public void setIsDownloadDirect(boolean isDownloadDirect) {
        this.isDownloadDirect = isDownloadDirect;
    }

    public boolean getIsDownloadDirect() {
        return isDownloadDirect;
    }

    public void setGroupId(int groupId) {
        this.groupId = groupId;
    }

    public int getGroupId() {
        return groupId;
    }

    // Version the offer needs
    public void setVersion(int version) {
        this.version = version;
    }

    public int getVersion() {
        return version;
    }

    // Installed version code of the offer's package, or 1
    public void setInstalledVersion(int installedVersion) {
        this.installedVersion = installedVersion;
    }

    public int getInstalledVersion() {
        return installedVersion;
    }

    // Vid
    public void setRequiredVersion(int requiredVersion) {
        this.requiredVersion = requiredVersion;
    }

    public int getRequiredVersion() {
        return requiredVersion;
    }

    // OfferDate of an offer (its hours left), TranDate of a history row
    public void setDate(String date) {
        this.date = date;
    }

    public String getDate() {
        return date;
    }

    public String getHoursLeft() {
        return date;
    }

    // OfferType of a history row
    public void setOfferType(int offerType) {
        this.offerType = offerType;
    }

    public int getOfferType() {
        return offerType;
    }
}
