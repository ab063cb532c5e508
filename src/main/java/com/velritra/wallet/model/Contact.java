/*
 * Bean for the three text columns of one error row. Every field starts null and changes only
 * through its setter, with no parsing or validation.
 */
package com.velritra.wallet.model;

/**
 * One row of the EARNMONEYERROR table: its api_id, api_type and api_error.
 */
public class Contact {
    private String apiId, apiType, apiError;

    public String getApiId() {
        return apiId;
    }

    public void setApiId(String apiId) {
        this.apiId = apiId;
    }

    public String getApiType() {
        return apiType;
    }

    public void setApiType(String apiType) {
        this.apiType = apiType;
    }

    public String getApiError() {
        return apiError;
    }

    public void setApiError(String apiError) {
        this.apiError = apiError;
    }
}
