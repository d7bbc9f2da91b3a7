/*
 * Parsed reply that holds the server's "err" and "transaction" strings. The API interface uses it
 * for password recovery and also for saving profile changes.
 */
package com.ixlalia.viga.model;

import com.google.gson.annotations.SerializedName;

public class RecoverPassResult {

    @SerializedName("err")
    private String error;
    @SerializedName("transaction")
    private String transaction;

    /**
     * Both fields start as "", so an object built here has empty strings instead of nulls.
     */
    public RecoverPassResult() {
        this.error = "";
        this.transaction = "";
    }

    public RecoverPassResult(String _error, String _transaction) {
        this.error = _error;
        this.transaction = _transaction;
    }

    public String getError() {
        return error;
    }

    public void setError(String error) {
        this.error = error;
    }

    public String getTransaction() {
        return transaction;
    }

    public void setTransaction(String transaction) {
        this.transaction = transaction;
    }
}
