package com.velritra.wallet.model;

/**
 * One gallery image from General/load: index holds its Id, text its address (Data).
 */
public class Record {
    private Integer index;
    private String text;

    public void setIndex(Integer index) {
        this.index = index;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
