/*
 * Holder for one list row. The kind is fixed at construction and chooses how the row is drawn,
 * while the setters fill in the other values one by one.
 */
package com.velritra.wallet.model;

/**
 * One row of the redeem history or payment proof lists, of the kind "redeem",
 * "payment" or "load".
 */
public class Listing {
    /**
     * Public, so code outside the class can read and change it directly, while the other fields
     * are reached only through accessors.
     */
    public String kind;
    private int type, status;
    /**
     * A primitive double, so a cost that was never set reads 0.0 rather than null.
     */
    private double cost;
    /**
     * These stay null until their setters run.
     */
    private String redeemNumber, redeemDate, currencyType, name;

    public Listing(String kind) {
        this.kind = kind;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getRedeemNumber() {
        return redeemNumber;
    }

    public double getCost() {
        return cost;
    }

    public void setCost(double cost) {
        this.cost = cost;
    }

    public String getRedeemDate() {
        return redeemDate;
    }

    public String getCurrencyType() {
        return currencyType;
    }

    public String getName() {
        return name;
    }

    public void setRedeemDate(String redeemDate) {
        this.redeemDate = redeemDate;
    }

    public void setRedeemNumber(String redeemNumber) {
        this.redeemNumber = redeemNumber;
    }

    public void setCurrencyType(String currencyType) {
        this.currencyType = currencyType;
    }

    public void setName(String name) {
        this.name = name;
    }
}
