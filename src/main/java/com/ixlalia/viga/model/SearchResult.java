/*
 * Models a search reply: an error text and a list of SearchItem, each holding an id, an ItemImg
 * with prefix and t02, a Company with a name, an offer text and a date. Gson fills the annotated
 * fields from the keys shown. Alongside them, each item keeps a showing flag that the screen
 * toggles per item.
 */
package com.ixlalia.viga.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class SearchResult {

    @SerializedName("err")
    private String error;
    @SerializedName("results")
    private List<SearchItem> results;

    public SearchResult() {
        error = "";
        results = null;
    }

    public String getError() {
        return error;
    }

    public List<SearchItem> getResults() {
        return results;
    }

    public class SearchItem {

        @SerializedName("id")
        private int id;
        @SerializedName("img")
        private ItemImg img;
        @SerializedName("company")
        private Company company;
        @SerializedName("offer")
        private String offer;
        @SerializedName("date")
        private String date;
        // Whether the offer details are laid over the list; set by the app, not by the server.
        private transient Boolean showing;

        public SearchItem() {
            // id defaults to 0, so an item without an "id" key cannot be told apart from one whose
            // id is 0.
            id = 0;
            img = null;
            company = null;
            offer = "";
            date = "";
            showing = false;
        }

        public int getId() {
            return id;
        }

        public ItemImg getImg() {
            return img;
        }

        public Company getCompany() {
            return company;
        }

        public String getOffer() {
            return offer;
        }

        public String getDate() {
            return date;
        }

        /**
         * setShowing accepts null, and a caller that unboxes this value then gets a
         * NullPointerException, so pass true or false.
         */
        public Boolean getShowing() {
            return showing;
        }

        public void setShowing(Boolean showing) {
            this.showing = showing;
        }

        /**
         * prefix and t02 arrive as separate strings and are kept apart here.
         */
        public class ItemImg {

            @SerializedName("prefix")
            private String prefix;
            @SerializedName("t02")
            private String t02;

            public ItemImg() {
                prefix = "";
                t02 = "";
            }

            public String getPrefix() {
                return prefix;
            }

            public String getT02() {
                return t02;
            }
        }

        public class Company {

            @SerializedName("name")
            private String name;

            public Company() {
                name = "";
            }

            public String getName() {
                return name;
            }
        }
    }
}
