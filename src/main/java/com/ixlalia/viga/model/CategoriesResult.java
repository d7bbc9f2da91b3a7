/*
 * Carries a parsed categories reply: an error text from "err" and a list of Category entries, each
 * with an id, a name and a slug taken from the keys in the annotations.
 */
package com.ixlalia.viga.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class CategoriesResult {

    @SerializedName("err")
    private String error;
    @SerializedName("categorias")
    private List<Category> categories;

    /**
     * The error starts empty and the list null, so a reply without "categorias" leaves
     * getCategories returning null.
     */
    public CategoriesResult() {
        error = "";
        categories = null;
    }

    public String getError() {
        return error;
    }

    public List<Category> getCategories() {
        return categories;
    }

    public class Category {

        @SerializedName("idCate")
        private String catId;
        @SerializedName("nombCate")
        private String catName;
        @SerializedName("slugCate")
        private String catSlug;

        public Category() {
            catId = "";
            catName = "";
            catSlug = "";
        }

        public String getCatId() {
            return catId;
        }

        public String getCatName() {
            return catName;
        }

        public String getCatSlug() {
            return catSlug;
        }
    }
}
