/*
 * Maps the log-in reply: an error text plus a User with two tokens, a session, personal details
 * and a Display. Display keeps prefix and t03 as two separate strings. The tests join them, prefix
 * first, to get the address of the user's picture. Nothing here checks whether a field arrived.
 */
package com.ixlalia.viga.model;

import com.google.gson.annotations.SerializedName;

public class LoginResult {

    @SerializedName("err")
    private String error;
    @SerializedName("_user")
    private User user;

    /**
     * user stays null unless the reply carries a "_user" object, so a reply with only an error
     * yields no user.
     */
    public LoginResult() {
        this.error = "";
        this.user = null;
    }

    public String getError() {
        return error;
    }

    public User getUser() {
        return user;
    }

    /**
     * Being static, it can be created and named on its own, as the tests do with LoginResult.User.
     */
    public static class User {

        @SerializedName("_token_a")
        private String tokenA;
        @SerializedName("_token_b")
        private String tokenB;
        @SerializedName("_session")
        private String session;
        @SerializedName("name")
        private String name;
        @SerializedName("lastname")
        private String lastname;
        @SerializedName("company")
        private String company;
        @SerializedName("email")
        private String email;
        @SerializedName("display")
        private Display display;

        /**
         * Every text starts empty and display null, so a key absent from the reply reads as "" and
         * getDisplay as null.
         */
        public User() {
            tokenA = "";
            tokenB = "";
            session = "";
            name = "";
            lastname = "";
            company = "";
            email = "";
            display = null;
        }

        public String getTokenA() {
            return tokenA;
        }

        public String getTokenB() {
            return tokenB;
        }

        public String getSession() {
            return session;
        }

        public String getName() {
            return name;
        }

        public String getLastname() {
            return lastname;
        }

        public String getCompany() {
            return company;
        }

        public String getEmail() {
            return email;
        }

        public Display getDisplay() {
            return display;
        }

        public static class Display {

            @SerializedName("prefix")
            private String prefix;
            @SerializedName("t03")
            private String t03;

            public Display() {
                prefix = "";
                t03 = "";
            }

            public String getPrefix() {
                return prefix;
            }

            public String getT03() {
                return t03;
            }
        }
    }
}
