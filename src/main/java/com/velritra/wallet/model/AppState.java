/*
 * Plain holder for one match row: setters fill it and getters read it back, with no checks and no
 * derived values. The two teams are typed as UserSession and its subclass Preferences, so both
 * sides expose the same team fields.
 */
package com.velritra.wallet.model;

/**
 * One IPL match from Match/Schedule: its MatchName, StartTime, MatchId and MatchStatus (closed
 * once true), its two teams, and its 1-based position in the list.
 */
public class AppState {
    private String matchName, startTime;
    private int matchId, position;
    /**
     * Defaults to false, so a match stays open unless setClosed(true) is called.
     */
    private boolean closed;
    private UserSession firstTeam;
    /**
     * Declared as the Preferences subclass, so only a Preferences object fits here, although its
     * fields are those of UserSession.
     */
    private Preferences secondTeam;

    public String getMatchName() {
        return matchName;
    }

    public void setMatchName(String matchName) {
        this.matchName = matchName;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public int getMatchId() {
        return matchId;
    }

    public void setMatchId(int matchId) {
        this.matchId = matchId;
    }

    public boolean isClosed() {
        return closed;
    }

    public void setClosed(boolean closed) {
        this.closed = closed;
    }

    public UserSession getFirstTeam() {
        return firstTeam;
    }

    public void setFirstTeam(UserSession firstTeam) {
        this.firstTeam = firstTeam;
    }

    public Preferences getSecondTeam() {
        return secondTeam;
    }

    public void setSecondTeam(Preferences secondTeam) {
        this.secondTeam = secondTeam;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }
}
