/*
 * Holds the parsed area list: a list of City entries, each with an id and a name read from the
 * JSON keys "idArea" and "nombArea".
 */
package com.ixlalia.viga.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class AreasResult {

    @SerializedName("areas")
    private List<City> areas;

    /**
     * The list stays null when the reply has no "areas" key, so callers check it before iterating.
     */
    public AreasResult() {
        areas = null;
    }

    public List<City> getAreas() {
        return areas;
    }

    public class City {

        @SerializedName("idArea")
        private String areaId;
        @SerializedName("nombArea")
        private String areaName;

        public City() {
            areaId = "";
            areaName = "";
        }

        public String getAreaId() {
            return areaId;
        }

        public String getAreaName() {
            return areaName;
        }
    }
}
