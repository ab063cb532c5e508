package com.velritra.wallet.model;

/**
 * One row of the EARNMONEYERROR table: name holds api_id, phone api_type, email api_error.
 */
public class Contact {
    private String name, phone, email;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }
}
