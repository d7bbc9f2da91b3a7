/*
 * Holds a reply that carries only an error text from "err" and a transaction text, both empty
 * until Gson fills them.
 */
package com.ixlalia.viga.model;

import com.google.gson.annotations.SerializedName;

public class ErrorTransactionResult {

    @SerializedName("err")
    private String error;
    @SerializedName("transaction")
    private String transaction;

    public ErrorTransactionResult() {
        this.error = "";
        this.transaction = "";
    }

    public String getError() {
        return error;
    }

    public String getTransaction() {
        return transaction;
    }
}
