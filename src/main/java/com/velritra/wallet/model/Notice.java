package com.velritra.wallet.model;

/**
 * One completed offer of the release-memory list: message holds the package name, badge the
 * IsUninstall flag. The title (an image location) is never set and stays null.
 */
public class Notice {
    private String message, title;
    private int badge;

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public int getBadge() {
        return badge;
    }

    public void setBadge(int badge) {
        this.badge = badge;
    }

    public String getTitle() {
        return title;
    }
}
