package com.velritra.wallet.model;

/**
 * One gallery image from General/load: its Id and its address (Data).
 */
public class Record {
    private Integer id;
    private String url;

    public void setId(Integer id) {
        this.id = id;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
