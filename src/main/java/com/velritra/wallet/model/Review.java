package com.velritra.wallet.model;

/**
 * One row of the team list: key is "team" for a member (any other key is the loading row),
 * comment holds the member's name, author the phone number, score the balance.
 */
public class Review {
    public String key;
    private String comment, author;
    private Double score;

    public String getComment() {
        return comment;
    }

    public String getAuthor() {
        return author;
    }

    public Double getScore() {
        return score;
    }
}
