/*
 * Declares the backend HTTP calls as annotated methods, from which Retrofit builds the
 * implementation. Each path is only a query string beginning "?tp=" with a fixed number and is
 * resolved against the client's base URL. Every @Query argument is appended to that URL, including
 * on POST requests, so those requests also carry their fields in the address. Calls that need a
 * logged-in user take the same _session, _token_a and _token_b trio. A returned Call can run only
 * once; running it again requires clone().
 */
package com.ixlalia.viga.utils;

import com.ixlalia.viga.model.AreasResult;
import com.ixlalia.viga.model.CatCompaniesResult;
import com.ixlalia.viga.model.CategoriesResult;
import com.ixlalia.viga.model.ErrorTransactionResult;
import com.ixlalia.viga.model.LoginResult;
import com.ixlalia.viga.model.RecoverPassResult;
import com.ixlalia.viga.model.RegisterResult;
import com.ixlalia.viga.model.SearchResult;
import com.ixlalia.viga.model.SponsorsResult;

import okhttp3.MultipartBody;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Query;

public interface RetrofitApiInterface {

    @GET("?tp=10101")
    @Headers("Accept: application/json")
    Call<LoginResult> callLogin(@Query("_ualias") String _ualias, @Query("_upassw") String _upassw, @Query("_session") String _session);

    @POST("?tp=10104")
    @Headers("Accept: application/json")
    Call<RecoverPassResult> callRecoverPass(@Query("email") String email);

    /**
     * Shares its tp value with the multipart overload below; this version sends no body part, only
     * query parameters.
     */
    @POST("?tp=10100")
    @Headers("Accept: application/json")
    Call<RegisterResult> callRegisterResult(@Query("email") String email, @Query("name") String name, @Query("lastname") String lastname
            , @Query("password") String password, @Query("company") String company, @Query("_session") String _session);

    /**
     * In this overload the given part forms the multipart body, while the text fields still go in
     * the query string. Unlike the plain version, it sets no Accept header.
     */
    @Multipart
    @POST("?tp=10100")
    Call<RegisterResult> callRegisterResult(@Part MultipartBody.Part part, @Query("email") String email, @Query("name") String name
            , @Query("lastname") String lastname, @Query("password") String password, @Query("company") String company, @Query("_session") String _session);

    /**
     * The reply decodes as RecoverPassResult, so the caller receives only the err and transaction
     * strings.
     */
    @POST("?tp=10102")
    @Headers("Accept: application/json")
    Call<RecoverPassResult> callSaveProfileChanges(@Query("name") String name, @Query("lastname") String lastname
            , @Query("password") String password, @Query("company") String company, @Query("_session") String _session
            , @Query("_token_a") String _token_a, @Query("_token_b") String _token_b);

    @Multipart
    @POST("?tp=10102")
    Call<RecoverPassResult> callSaveProfileChanges(@Part MultipartBody.Part part, @Query("name") String name
            , @Query("lastname") String lastname, @Query("password") String password, @Query("company") String company
            , @Query("_session") String _session, @Query("_token_a") String _token_a, @Query("_token_b") String _token_b);

    /**
     * tablas[0] and any argFerr flags written into the path are fixed, so only the method
     * arguments change from call to call.
     */
    @GET("?tp=10006&tablas[0]=areas")
    @Headers("Accept: application/json")
    Call<AreasResult> callAreas();

    @GET("?tp=10006&tablas[0]=categorias&argFerr[isList]=1")
    @Headers("Accept: application/json")
    Call<CategoriesResult> callCategories(@Query("argFerr[idArea]") String _areaId);

    /**
     * The company list, favourites and single-company calls all use tablas[0]=ferreterias and
     * return CatCompaniesResult. They differ by argFerr[isList], which is 1 for lists and 0 for
     * one company looked up by slug, and favourites also adds argFerr[myFavs]=1.
     */
    @GET("?tp=10006&tablas[0]=ferreterias&argFerr[isList]=1")
    @Headers("Accept: application/json")
    Call<CatCompaniesResult> callCatCompanies(@Query("argFerr[slugCate]") String _category, @Query("argFerr[idArea]") String _areaId, @Query("_session") String _session, @Query("_token_a") String _token_a, @Query("_token_b") String _token_b);

    @GET("?tp=10006&tablas[0]=ferreterias&argFerr[isList]=1&argFerr[myFavs]=1")
    @Headers("Accept: application/json")
    Call<CatCompaniesResult> callFavorites(@Query("_session") String _session, @Query("_token_a") String _token_a, @Query("_token_b") String _token_b);

    @GET("?tp=10006&tablas[0]=ferreterias&argFerr[isList]=0")
    @Headers("Accept: application/json")
    Call<CatCompaniesResult> callCompanyInfo(@Query("argFerr[slugFerr]") String _slugFerr, @Query("_session") String _session, @Query("_token_a") String _token_a, @Query("_token_b") String _token_b);

    /**
     * idFerr is an int here, while CatCompany holds it as a string, so callers have to convert the
     * value before calling.
     */
    @POST("?tp=3006")
    @Headers("Accept: application/json")
    Call<ErrorTransactionResult> callSendMessage(@Query("idFerr") int _idFerr, @Query("name") String _name, @Query("email") String _email, @Query("message") String _message);

    @GET("?tp=3030")
    @Headers("Accept: application/json")
    Call<SearchResult> callSearchItems(@Query("_session") String _session, @Query("search") String _search);

    /**
     * A null del is left out of the query, and true or false is sent as the text "true" or
     * "false".
     */
    @POST("?tp=3005")
    @Headers("Accept: application/json")
    Call<ErrorTransactionResult> callCompFavorite(@Query("ferret") int _idFerr, @Query("del") Boolean _del, @Query("_session") String _session, @Query("_token_a") String _token_a, @Query("_token_b") String _token_b);

    @GET("?tp=3110")
    @Headers("Accept: application/json")
    Call<SponsorsResult> callSponsors();

    /**
     * Only the file travels as a multipart body. The dates, description and image name go in the
     * query string exactly as the caller formats them.
     */
    @POST("?tp=3035")
    @Multipart
    Call<ErrorTransactionResult> callAddOffer(@Query("fechai") String _fromDate, @Query("fechaf") String _toDate, @Query("desc") String _description, @Query("imagen") String _imageName, @Part MultipartBody.Part file, @Query("_session") String _session, @Query("_token_a") String _token_a, @Query("_token_b") String _token_b);
}
