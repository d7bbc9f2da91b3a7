/*
 * Holds the parsed JSON reply for company queries: an error string, a list of company records and
 * a separate list of photo records. Each @SerializedName string fixes the JSON key a field is read
 * from, so a Java field can be renamed freely but changing an annotation string changes which key
 * is read. In the API interface, the listing, favourites and single-company calls all decode into
 * this type, so a field added here is shared by all three. Both record types are non-static inner
 * classes, so code that builds one by hand needs an enclosing CatCompaniesResult instance.
 */
package com.ixlalia.viga.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class CatCompaniesResult {

    /**
     * Read from the "err" key. Gson builds this class through its no-arg constructor, so a reply
     * that omits the key leaves the value as "" rather than null.
     */
    @SerializedName("err")
    private String error;
    /**
     * Company records under "ferreterias". The value is null when the key is absent, so callers
     * must check for null before iterating; an empty JSON array gives an empty list instead.
     */
    @SerializedName("ferreterias")
    private List<CatCompany> results;
    /**
     * Photo records under "ferreteriasFotos". They are kept apart from the company list and, like
     * it, are null when the key is missing.
     */
    @SerializedName("ferreteriasFotos")
    private List<CCPhotos> ferrFotos;

    /**
     * Only error gets a non-null default; both lists stay null until a setter or the parser fills
     * them.
     */
    public CatCompaniesResult() {
        error = "";
        results = null;
        ferrFotos = null;
    }

    public String getError() {
        return error;
    }

    public void setError(String error) {
        this.error = error;
    }

    public List<CatCompany> getResults() {
        return results;
    }

    public void setResults(List<CatCompany> results) {
        this.results = results;
    }

    public List<CCPhotos> getFerrFotos() {
        return ferrFotos;
    }

    public void setFerrFotos(List<CCPhotos> ferrFotos) {
        this.ferrFotos = ferrFotos;
    }

    /**
     * One photo entry, with every field a string. Because the class is an inner, non-static one,
     * creating it in code takes an outer object, for example result.new CCPhotos().
     */
    public class CCPhotos {

        @SerializedName("idSFoto")
        private String idSFoto;
        @SerializedName("descSFoto")
        private String descSFoto;
        @SerializedName("mImg")
        private String mImg;
        @SerializedName("displayThumb")
        private String displayThumb;
        @SerializedName("displayBig")
        private String displayBig;

        /**
         * A photo built through this constructor starts with "" in every field, not null.
         */
        public CCPhotos() {
            idSFoto = "";
            descSFoto = "";
            mImg = "";
            displayThumb = "";
            displayBig = "";
        }

        public String getIdSFoto() {
            return idSFoto;
        }

        public void setIdSFoto(String idSFoto) {
            this.idSFoto = idSFoto;
        }

        public String getDescSFoto() {
            return descSFoto;
        }

        public void setDescSFoto(String descSFoto) {
            this.descSFoto = descSFoto;
        }

        public String getmImg() {
            return mImg;
        }

        public void setmImg(String mImg) {
            this.mImg = mImg;
        }

        public String getDisplayThumb() {
            return displayThumb;
        }

        public void setDisplayThumb(String displayThumb) {
            this.displayThumb = displayThumb;
        }

        public String getDisplayBig() {
            return displayBig;
        }

        public void setDisplayBig(String displayBig) {
            this.displayBig = displayBig;
        }
    }

    /**
     * One company row that carries company, branch, city, country and area values, a favourite
     * flag and two image paths. Every value is a string, including latSucursal, lngSucursal and
     * zoomSucusal, so callers must parse them before using them as numbers; for example, "4.6"
     * must become a double first.
     */
    public class CatCompany {

        @SerializedName("idFerr")
        private String idFerr;
        @SerializedName("nameFerr")
        private String nameFerr;
        @SerializedName("slugFerr")
        private String slugFerr;
        @SerializedName("webFerr")
        private String webFerr;
        @SerializedName("descFerr")
        private String descFerr;
        @SerializedName("idSucursal")
        private String idSucursal;
        @SerializedName("nombSucursal")
        private String nombSucursal;
        @SerializedName("dirSucursal")
        private String dirSucursal;
        @SerializedName("telSucursal")
        private String telSucursal;
        @SerializedName("latSucursal")
        private String latSucursal;
        @SerializedName("lngSucursal")
        private String lngSucursal;
        /**
         * The annotation string and the field share the spelling "zoomSucusal". The annotation
         * must match the key the server sends, so keep that string as it is even if the field is
         * renamed.
         */
        @SerializedName("zoomSucusal")
        private String zoomSucusal;
        @SerializedName("emailSucursal")
        private String emailSucursal;
        @SerializedName("videoSucursal")
        private String videoSucursal;
        @SerializedName("idCiudad")
        private String idCiudad;
        @SerializedName("nombCiudad")
        private String nombCiudad;
        @SerializedName("deptoCiudad")
        private String deptoCiudad;
        @SerializedName("nombPais")
        private String nombPais;
        @SerializedName("idArea")
        private String idArea;
        @SerializedName("nombArea")
        private String nombArea;
        /**
         * The favourite flag is a string, not a boolean. The constructor sets "0" rather than "",
         * so a record built here without a reply value reads "0".
         */
        @SerializedName("isFav")
        private String isFav;
        /**
         * These keys match the image fields in CCPhotos, but each class reads them only from its
         * own JSON object in the reply.
         */
        @SerializedName("displayThumb")
        private String displayThumb;
        @SerializedName("displayBig")
        private String displayBig;
        @SerializedName("adj")
        private String adj;

        /**
         * A record built through this constructor starts with "" in every field except isFav,
         * which is "0".
         */
        public CatCompany() {
            idFerr = "";
            nameFerr = "";
            slugFerr = "";
            webFerr = "";
            descFerr = "";
            idSucursal = "";
            nombSucursal = "";
            dirSucursal = "";
            telSucursal = "";
            latSucursal = "";
            lngSucursal = "";
            zoomSucusal = "";
            emailSucursal = "";
            videoSucursal = "";
            idCiudad = "";
            nombCiudad = "";
            deptoCiudad = "";
            nombPais = "";
            idArea = "";
            nombArea = "";
            isFav = "0";
            displayThumb = "";
            displayBig = "";
            adj = "";
        }

        public String getIdFerr() {
            return idFerr;
        }

        public void setIdFerr(String idFerr) {
            this.idFerr = idFerr;
        }

        public String getNameFerr() {
            return nameFerr;
        }

        public void setNameFerr(String nameFerr) {
            this.nameFerr = nameFerr;
        }

        public String getSlugFerr() {
            return slugFerr;
        }

        public void setSlugFerr(String slugFerr) {
            this.slugFerr = slugFerr;
        }

        public String getWebFerr() {
            return webFerr;
        }

        public void setWebFerr(String webFerr) {
            this.webFerr = webFerr;
        }

        public String getDescFerr() {
            return descFerr;
        }

        public void setDescFerr(String descFerr) {
            this.descFerr = descFerr;
        }

        public String getIdSucursal() {
            return idSucursal;
        }

        public void setIdSucursal(String idSucursal) {
            this.idSucursal = idSucursal;
        }

        public String getNombSucursal() {
            return nombSucursal;
        }

        public void setNombSucursal(String nombSucursal) {
            this.nombSucursal = nombSucursal;
        }

        public String getDirSucursal() {
            return dirSucursal;
        }

        public void setDirSucursal(String dirSucursal) {
            this.dirSucursal = dirSucursal;
        }

        public String getTelSucursal() {
            return telSucursal;
        }

        public void setTelSucursal(String telSucursal) {
            this.telSucursal = telSucursal;
        }

        public String getLatSucursal() {
            return latSucursal;
        }

        public void setLatSucursal(String latSucursal) {
            this.latSucursal = latSucursal;
        }

        public String getLngSucursal() {
            return lngSucursal;
        }

        public void setLngSucursal(String lngSucursal) {
            this.lngSucursal = lngSucursal;
        }

        public String getZoomSucusal() {
            return zoomSucusal;
        }

        public void setZoomSucusal(String zoomSucusal) {
            this.zoomSucusal = zoomSucusal;
        }

        public String getEmailSucursal() {
            return emailSucursal;
        }

        public void setEmailSucursal(String emailSucursal) {
            this.emailSucursal = emailSucursal;
        }

        public String getVideoSucursal() {
            return videoSucursal;
        }

        public void setVideoSucursal(String videoSucursal) {
            this.videoSucursal = videoSucursal;
        }

        public String getIdCiudad() {
            return idCiudad;
        }

        public void setIdCiudad(String idCiudad) {
            this.idCiudad = idCiudad;
        }

        public String getNombCiudad() {
            return nombCiudad;
        }

        public void setNombCiudad(String nombCiudad) {
            this.nombCiudad = nombCiudad;
        }

        public String getDeptoCiudad() {
            return deptoCiudad;
        }

        public void setDeptoCiudad(String deptoCiudad) {
            this.deptoCiudad = deptoCiudad;
        }

        public String getNombPais() {
            return nombPais;
        }

        public void setNombPais(String nombPais) {
            this.nombPais = nombPais;
        }

        public String getIdArea() {
            return idArea;
        }

        public void setIdArea(String idArea) {
            this.idArea = idArea;
        }

        public String getNombArea() {
            return nombArea;
        }

        public void setNombArea(String nombArea) {
            this.nombArea = nombArea;
        }

        /**
         * The accessors are named getFav and setFav while the field and key are isFav. Gson reads
         * and writes the field directly, so these method names have no effect on parsing.
         */
        public String getFav() {
            return isFav;
        }

        public void setFav(String fav) {
            isFav = fav;
        }

        public String getDisplayThumb() {
            return displayThumb;
        }

        public void setDisplayThumb(String displayThumb) {
            this.displayThumb = displayThumb;
        }

        public String getDisplayBig() {
            return displayBig;
        }

        public void setDisplayBig(String displayBig) {
            this.displayBig = displayBig;
        }

        public String getAdj() {
            return adj;
        }

        public void setAdj(String adj) {
            this.adj = adj;
        }
    }

}
