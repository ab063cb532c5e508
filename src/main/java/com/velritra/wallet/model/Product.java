package com.velritra.wallet.model;

/**
 * One notification row: name is the title, category the message, imageUrl the date, subtitle the
 * answer (contact-us messages only), quantity the server id and price the type (1 notification,
 * 2 admin notification, 3 contact-us message).
 */
public class Product {
    private String name, category, imageUrl, subtitle;
    private int quantity, price;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public int getQuantity() {
        return quantity;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public int getPrice() {
        return price;
    }

    public void setPrice(int price) {
        this.price = price;
    }
}
