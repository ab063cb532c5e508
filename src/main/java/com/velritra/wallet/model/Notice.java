package com.velritra.wallet.model;

/**
 * One completed offer of the release-memory list: its package name and IsUninstall flag. The icon
 * (an image location) is never set and stays null.
 */
public class Notice {
    private String packageName, icon;
    private int isUninstall;

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public int getIsUninstall() {
        return isUninstall;
    }

    public void setIsUninstall(int isUninstall) {
        this.isUninstall = isUninstall;
    }

    public String getIcon() {
        return icon;
    }
}
