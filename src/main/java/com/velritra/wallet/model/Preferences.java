package com.velritra.wallet.model;

/**
 * The second team of an IPL match, with the same values as the first team.
 */
public class Preferences extends UserSession {
}
