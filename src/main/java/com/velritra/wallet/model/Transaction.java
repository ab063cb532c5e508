package com.velritra.wallet.model;

/**
 * One device row: label is "Brand (Model)", count the DeviceId. The device list keeps the last
 * login in description and the registration date in title; the pending-task check keeps the
 * pending tasks in amount and the days since the last login in kind.
 */
public class Transaction {
    private String label, description, title;
    private int amount, count, kind;

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getKind() {
        return kind;
    }

    public void setKind(int kind) {
        this.kind = kind;
    }
}
