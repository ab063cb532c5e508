package com.velritra.wallet.model;

/**
 * The first team of an IPL match: its TeamId, Name, Code, Icon address and SelectTeam (the user's
 * pick).
 */
public class UserSession {
    private int teamId;
    private String name, code, icon;
    private boolean selected;

    public int getTeamId() {
        return teamId;
    }

    public void setTeamId(int teamId) {
        this.teamId = teamId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
