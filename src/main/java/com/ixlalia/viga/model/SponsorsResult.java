/*
 * Parsed sponsor list from the "results" key, where each entry wraps one logo that has "t01" and
 * "prefix" strings. Sponsors and Logo are non-static inner classes, so building them in code needs
 * enclosing instances, as in result.new Sponsors(...) and then sponsor.new Logo(...).
 */
package com.ixlalia.viga.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class SponsorsResult {

    @SerializedName("results")
    private List<Sponsors> sponsors;

    public SponsorsResult(List<Sponsors> _sponsors){
        this.sponsors = _sponsors;
    }

    public List<Sponsors> getSponsors() {
        return sponsors;
    }

    public void setSponsors(List<Sponsors> sponsors) {
        this.sponsors = sponsors;
    }

    public class Sponsors {

        @SerializedName("logo")
        private Logo logo;

        public Sponsors(Logo _logo) {
            this.logo = _logo;
        }

        public Logo getLogo() {
            return logo;
        }

        public void setLogo(Logo logo) {
            this.logo = logo;
        }

        public class Logo {

            @SerializedName("t01")
            private String t01;
            @SerializedName("prefix")
            private String prefix;

            public Logo(String _t01, String _prefix) {
                this.t01 = _t01;
                this.prefix = _prefix;
            }

            public String getT01() {
                return t01;
            }

            public void setT01(String t01) {
                this.t01 = t01;
            }

            /**
             * Adds "http:" in front of the stored value on every read, so a value beginning with
             * "//" comes back as an http address. Passing this result back into setPrefix would
             * add the scheme twice, and a null prefix comes back as "http:null".
             */
            public String getPrefix() {
                return "http:" + prefix;
            }

            public void setPrefix(String prefix) {
                this.prefix = prefix;
            }
        }
    }

}
