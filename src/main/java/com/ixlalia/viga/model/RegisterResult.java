/*
 * Parsed registration reply: an "err" string plus a user record under the "_user" key, typed as
 * the User class nested in LoginResult.
 */
package com.ixlalia.viga.model;

import com.google.gson.annotations.SerializedName;

public class RegisterResult {

    @SerializedName("err")
    private String error;
    /**
     * This stays null unless the reply carries "_user" or a caller sets it, so check it before
     * reading.
     */
    @SerializedName("_user")
    private LoginResult.User user;

    public RegisterResult() {
        this.error = "";
        this.user = null;
    }

    public RegisterResult(String _error, LoginResult.User _user) {
        this.error = _error;
        this.user = _user;
    }

    public String getError() {
        return error;
    }

    public void setError(String error) {
        this.error = error;
    }

    public LoginResult.User getUser() {
        return user;
    }

    public void setUser(LoginResult.User user) {
        this.user = user;
    }
}
