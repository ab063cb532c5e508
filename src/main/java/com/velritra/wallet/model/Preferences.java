package com.velritra.wallet.model;

/**
 * The second team of an IPL match: fontSize holds TeamId, theme Name, currency Code, timezone the
 * Icon address, notifications SelectTeam.
 */
public class Preferences {
    private int fontSize;
    private String theme, currency, timezone;
    private boolean notifications;

    public int getFontSize() {
        return fontSize;
    }

    public void setFontSize(int fontSize) {
        this.fontSize = fontSize;
    }

    public void setTheme(String theme) {
        this.theme = theme;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public String getTimezone() {
        return timezone;
    }

    public void setTimezone(String timezone) {
        this.timezone = timezone;
    }

    public boolean isNotifications() {
        return notifications;
    }

    public void setNotifications(boolean notifications) {
        this.notifications = notifications;
    }
}
