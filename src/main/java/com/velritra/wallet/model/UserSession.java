package com.velritra.wallet.model;

/**
 * The first team of an IPL match: level holds TeamId, username Name, code Code, token the Icon
 * address, active SelectTeam.
 */
public class UserSession {
    private int level;
    private String username, code, token;
    private boolean active;

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }
}
