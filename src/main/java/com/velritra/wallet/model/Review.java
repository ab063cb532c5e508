package com.velritra.wallet.model;

/**
 * One row of the team list: key is "team" for a member (any other key is the loading row), then
 * the member's name, phone number and balance.
 */
public class Review {
    public String key;
    private String name, phone;
    private Double balance;

    public String getName() {
        return name;
    }

    public String getPhone() {
        return phone;
    }

    public Double getBalance() {
        return balance;
    }
}
