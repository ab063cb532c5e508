package com.velritra.wallet.model;

/**
 * One IPL match from Match/Schedule: language holds MatchName, region StartTime, retries MatchId,
 * ready MatchStatus, session the first team, settings the second team, version the 1-based
 * position in the list.
 */
public class AppState {
    private String language, region;
    private int retries, version;
    private boolean ready;
    private UserSession session;
    private Preferences settings;

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public String getRegion() {
        return region;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public int getRetries() {
        return retries;
    }

    public void setRetries(int retries) {
        this.retries = retries;
    }

    public boolean isReady() {
        return ready;
    }

    public void setReady(boolean ready) {
        this.ready = ready;
    }

    public UserSession getSession() {
        return session;
    }

    public void setSession(UserSession session) {
        this.session = session;
    }

    public Preferences getSettings() {
        return settings;
    }

    public void setSettings(Preferences settings) {
        this.settings = settings;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }
}
