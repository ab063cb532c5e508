package com.velritra.wallet.model;

/**
 * One row of the redeem history or payment proof lists, of the kind "redeem",
 * "payment" or "load". The payment proof setters fill the same fields that the generic getters
 * read: price is cost, date is notes, number is headline, type is stock, currency is brand and
 * name is model.
 */
public class Listing {
    public String kind;
    private int stock, sold;
    private double cost;
    private String headline, notes, brand, model;

    public Listing(String kind) {
        this.kind = kind;
    }

    public int getStock() {
        return stock;
    }

    public void setStock(int stock) {
        this.stock = stock;
    }

    public int getSold() {
        return sold;
    }

    public void setSold(int sold) {
        this.sold = sold;
    }

    public String getHeadline() {
        return headline;
    }

    public void setHeadline(String headline) {
        this.headline = headline;
    }

    public double getCost() {
        return cost;
    }

    public void setCost(double cost) {
        this.cost = cost;
    }

    public String getNotes() {
        return notes;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public String getBrand() {
        return brand;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public String getModel() {
        return model;
    }

    public void setRedeemPrice(double redeemPrice) {
        this.cost = redeemPrice;
    }

    public void setRedeemDate(String redeemDate) {
        this.notes = redeemDate;
    }

    public void setRedeemNumber(String redeemNumber) {
        this.headline = redeemNumber;
    }

    public void setType(int type) {
        this.stock = type;
    }

    public void setCurrencyType(String currencyType) {
        this.brand = currencyType;
    }

    public void setName(String name) {
        this.model = name;
    }
}
