/*
 * Shows one company's details, fetched by its slug, and leads from there to its gallery, map,
 * video, PDF and messaging screens. onCreate checks that the name and slug extras are present,
 * wires the views and starts LoadCompanyInfo. The request callback stores the first result and the
 * photo list, and ShowCompanyInfo then fills the labels, attaches the button handlers and hides
 * the container of each feature the data lacks. The favorite button goes through
 * SetCompanyFavorite, which changes the icon and the cached fav flag only after the server answers
 * "OK". Leaving by home, back or missing parameters goes through OnCloseActy, which opens the
 * category list or the main screen explicitly.
 */
package com.ixlalia.viga.view.activities;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.ixlalia.viga.MainActy;
import com.ixlalia.viga.MyAppInit;
import com.ixlalia.viga.R;
import com.ixlalia.viga.model.CatCompaniesResult;
import com.ixlalia.viga.model.ErrorTransactionResult;
import com.ixlalia.viga.utils.RetrofitApiClient;
import com.ixlalia.viga.utils.RetrofitApiInterface;
import com.ixlalia.viga.utils.Utils;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CompanyInfoActy extends AppCompatActivity {

    /**
     * Handed to Utils to read the two tokens and the logged-in user's name and email; it is
     * assigned only when the required extras are present.
     */
    private SharedPreferences ShPrefs;

    /* Params */

    private String categorySlug;
    /**
     * viewType and categorySlug must both be non-empty for OnCloseActy to return to the category
     * list; otherwise it falls back to MainActy.
     */
    private String viewType;
    /**
     * Forwarded to MainActy on close; it is 2 when the extra is absent.
     */
    private int ShowOption;
    /**
     * companyName only sets the screen title, while the name label shows companySuc, which is not
     * checked.
     */
    private String companyName, companySuc, companySlug, categoryName;

    /**
     * Sent with every request together with the two tokens from the preferences.
     */
    private String AndroidID;

    /* Web Services */

    private RetrofitApiInterface mRApiService;
    /**
     * Kept in a field so onDestroy can cancel a request still in flight.
     */
    private Call<CatCompaniesResult> callCompanyInfo;

    /* Views */

    private RelativeLayout rLyContainer;
    /**
     * Full-screen layer shown while the info request runs.
     */
    private LinearLayout lyBgLoading;
    /**
     * Each container is hidden when the data has nothing for that feature; the message container
     * is never hidden.
     */
    private LinearLayout lyGallery, lyMap, lyPromoVideo, lyViewPDF, lySendMessage;

    private ImageView imgVCompImage;
    /**
     * Listeners are attached to these only in ShowCompanyInfo, after a usable response.
     */
    private ImageButton imgBtnGallery, imgBtnMap, imgBtnVideo, imgBtnViewPDF, imgBtnMessage, imgBtnCompFavorite;

    private TextView lblCompName, lblCompCity, lblCompViews;
    private TextView lblCompAddress, lblCompPhone, lblCompEmail, lblCompDescription;

    /* Data */

    private CatCompaniesResult.CatCompany mCompInfo;
    /**
     * Handed to the gallery through MyAppInit on each tap of the gallery button.
     */
    private List<CatCompaniesResult.CCPhotos> mLsCompPhotos;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        /* Set Screen Layout */

        setContentView(R.layout.activity_company_info_acty);
        getSupportActionBar().setHomeButtonEnabled(true);

        /* Get Screen Parameters */

        Intent intData = getIntent();
        // These extras are read under snake_case keys, but OnCloseActy forwards them under
        // camelCase keys.
        categorySlug = intData.getStringExtra("category_slug"); // Optional
        categoryName = intData.getStringExtra("category_name"); // Optional
        viewType = intData.getStringExtra("view_type"); // Optional

        ShowOption = intData.getIntExtra("ShowOption", 2);

        companyName = intData.getStringExtra("company_name"); // Required
        companySuc = intData.getStringExtra("company_suc");
        companySlug = intData.getStringExtra("company_slug"); // Required

        // Name and slug must both be non-null and non-empty; otherwise nothing is loaded and
        // OnCloseActy redirects at once, leaving callCompanyInfo null for onDestroy.
        if((companyName != null && !companyName.equals("")) && (companySlug != null && !companySlug.equals(""))){
            setTitle(companyName);

            /* Get Shared Preferences */

            ShPrefs = Utils.GetShPreferences(this);

            /* Get Android ID */
            AndroidID = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);

            /* Create Web Service */
            mRApiService = RetrofitApiClient.getClient().create(RetrofitApiInterface.class);

            /* Loading Controls */

            rLyContainer = findViewById(R.id.activity_company_info_acty);
            lyBgLoading = findViewById(R.id.lyBgLoading);

            imgVCompImage = findViewById(R.id.imgVCompImage);

            lblCompName = findViewById(R.id.lblCompName);
            lblCompCity = findViewById(R.id.lblCompCity);
            lblCompViews = findViewById(R.id.lblCompViews);

            lblCompAddress = findViewById(R.id.lblCompAddress);
            lblCompPhone = findViewById(R.id.lblCompPhone);
            lblCompEmail = findViewById(R.id.lblCompEmail);
            lblCompDescription = findViewById(R.id.lblCompDescription);

            lyGallery = findViewById(R.id.lyGallery);
            lyMap = findViewById(R.id.lyMap);
            lyPromoVideo = findViewById(R.id.lyPromoVideo);
            lyViewPDF = findViewById(R.id.lyViewPDF);
            lySendMessage = findViewById(R.id.lySendMessage);

            imgBtnCompFavorite = findViewById(R.id.imgBtnCompFavorite);
            imgBtnGallery = findViewById(R.id.imgBtnGallery);
            imgBtnMap = findViewById(R.id.imgBtnMap);
            imgBtnVideo = findViewById(R.id.imgBtnVideo);
            imgBtnViewPDF = findViewById(R.id.imgBtnViewPDF);
            imgBtnMessage = findViewById(R.id.imgBtnMessage);

            /* Load Company Info */

            LoadCompanyInfo();
        }else
            OnCloseActy();
    }

    /**
     * The loading layer is hidden on every callback path. A non-successful HTTP response is only
     * logged and shows no dialog. The request is cancelled when the screen is destroyed.
     */
    private void LoadCompanyInfo(){

        /* Show Background Layout */

        lyBgLoading.setVisibility(View.VISIBLE);

        /* Request Company Info */

        callCompanyInfo = mRApiService.callCompanyInfo(companySlug, AndroidID, Utils.GetTokenA(ShPrefs), Utils.GetTokenB(ShPrefs));

        // Retrofit on Android delivers these callbacks on the main thread, which is why the views
        // are changed directly inside them.
        callCompanyInfo.enqueue(new Callback<CatCompaniesResult>() {
            @Override
            public void onResponse(Call<CatCompaniesResult> call, Response<CatCompaniesResult> response) {
                if(response.isSuccessful()){

                    CatCompaniesResult mCompInfoResult = response.body();
                    String errorMsg = "";

                    if(mCompInfoResult != null){

                        // A non-empty error field takes precedence: any results are ignored and
                        // Utils turns the error into the dialog text.
                        if((mCompInfoResult.getError() != null && !mCompInfoResult.getError().equals("")))
                            errorMsg = Utils.GetErrorMessage(mCompInfoResult.getError());
                        else{
                            if(mCompInfoResult.getResults() != null && mCompInfoResult.getResults().size() > 0){

                                // The try also covers ShowCompanyInfo, so an exception while
                                // filling the views, such as a null fav flag, ends here and shows
                                // the "not found" dialog over partly filled views.
                                try {
                                    // Only the first result is used; with three results, the
                                    // second and third are ignored.
                                    mCompInfo = mCompInfoResult.getResults().get(0);
                                    mLsCompPhotos = mCompInfoResult.getFerrFotos();

                                    ShowCompanyInfo();
                                }catch (Exception Ex){
                                    Log.e(Utils.GetTAG(), "Get Company Info: " + Ex.getLocalizedMessage());
                                    errorMsg = "No se encontro información de la empresa.";
                                }
                            }else
                                errorMsg = "No pudimos obtener la información necesaria de la empresa.";
                        }

                    }else
                        errorMsg = "Opss... algo ha ocurrido, intentalo nuevamente.";

                    // errorMsg stays empty only after ShowCompanyInfo completes, so this dialog
                    // appears only on the failure paths of a successful HTTP response.
                    if(!errorMsg.equals("")){
                        final AlertDialog.Builder mAlertMsg = new AlertDialog.Builder(CompanyInfoActy.this);
                        mAlertMsg.setTitle("Información de empresa");
                        mAlertMsg.setCancelable(false);
                        mAlertMsg.setMessage(errorMsg);
                        // The button only dismisses; the screen stays open with whatever was
                        // shown, and the user leaves through home or back.
                        mAlertMsg.setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                            }
                        });
                        mAlertMsg.show();
                    }
                }else
                    Log.e(Utils.GetTAG(), "Company Info Error: " + response.code() + ":" + response.message());

                /* Hide Background Layout */

                lyBgLoading.setVisibility(View.GONE);
            }

            @Override
            public void onFailure(Call<CatCompaniesResult> call, Throwable t) {
                Log.e(Utils.GetTAG(), "Company Info Failed: " + t.getLocalizedMessage());

                /* Hide Background Layout */

                lyBgLoading.setVisibility(View.GONE);
            }
        });
    }

    private void ShowCompanyInfo(){

        /* Show Company Main Data */

        Glide
            .with(this)
            .load(mCompInfo.getDisplayBig())
            .diskCacheStrategy(DiskCacheStrategy.ALL)
            .fitCenter()
            .into(imgVCompImage);

        // Only the value "1" counts as favorite; any other value shows the gray heart, and a null
        // value throws into the caller's try.
        if(mCompInfo.getFav().equals("1"))
            imgBtnCompFavorite.setImageResource(R.drawable.ic_heart_yellow);
        else
            imgBtnCompFavorite.setImageResource(R.drawable.ic_heart_gray);

        imgBtnCompFavorite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Passes the opposite of the current flag: with fav "1" it asks for removal
                // (false), otherwise for addition. The flag is read at tap time, so once
                // SetCompanyFavorite has updated it the next tap toggles back. idFerr must be
                // numeric, as parseInt throws otherwise.
                SetCompanyFavorite(Integer.parseInt(mCompInfo.getIdFerr()), !(mCompInfo.getFav().equals("1")));
            }
        });

        // The name comes from the intent extra, not from the response; every detail label gets a
        // trailing space.
        lblCompName.setText(companySuc + " ");
        lblCompCity.setText(mCompInfo.getNombCiudad() + " ");
        // The view count is fixed text and is not taken from the response.
        lblCompViews.setText("0 Visitas");

        /* Show Company Details */

        lblCompAddress.setText(mCompInfo.getDirSucursal() + " ");
        lblCompPhone.setText(mCompInfo.getTelSucursal() + " ");
        // Falls back to the web field only when the email is null; an empty email is shown as it
        // is.
        lblCompEmail.setText((mCompInfo.getEmailSucursal() != null ? mCompInfo.getEmailSucursal() + " " : mCompInfo.getWebFerr() + " "));
        lblCompDescription.setText(mCompInfo.getDescFerr() + " ");

        /*
            Enable Buttons (Gallery, Map, Video, ViewPDF, SendMessage)
        */

        if(mLsCompPhotos != null && mLsCompPhotos.size() > 0){
            imgBtnGallery.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The list is set on every tap because CompGalleryActy clears it when it
                    // finishes; setting it once would leave a second visit with nothing to show,
                    // so that screen would close at once.
                    MyAppInit.setLsCPhotos(mLsCompPhotos);

                    Intent intCGallery = new Intent(CompanyInfoActy.this, CompGalleryActy.class);
                    startActivity(intCGallery);
                }
            });
        }else
            lyGallery.setVisibility(View.GONE);

        // Both coordinates must be non-empty strings. They are passed on as strings, and
        // CompanyMapActy parses them along with the zoom, which is not checked here.
        if((mCompInfo.getLatSucursal() != null && !mCompInfo.getLatSucursal().equals("")) && (mCompInfo.getLngSucursal() != null && !mCompInfo.getLngSucursal().equals(""))){
            imgBtnMap.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intCompMap = new Intent(CompanyInfoActy.this, CompanyMapActy.class);
                    intCompMap.putExtra("compName", mCompInfo.getNombSucursal());
                    intCompMap.putExtra("latSucursal", mCompInfo.getLatSucursal());
                    intCompMap.putExtra("lngSucursal", mCompInfo.getLngSucursal());
                    intCompMap.putExtra("zoomMap", mCompInfo.getZoomSucusal());

                    startActivity(intCompMap);
                }
            });
        }else
            lyMap.setVisibility(View.GONE);

        // A value of exactly "//" is treated like an empty one and hides the video container too.
        if(mCompInfo.getVideoSucursal() != null && !mCompInfo.getVideoSucursal().equals("") && !mCompInfo.getVideoSucursal().equals("//")){
            imgBtnVideo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intCompVideo = new Intent(CompanyInfoActy.this, CompanyVideoActy.class);
                    intCompVideo.putExtra("videoCode", mCompInfo.getVideoSucursal());

                    startActivity(intCompVideo);
                }
            });
        }else
            lyPromoVideo.setVisibility(View.GONE);

        // The attachment value is passed to the PDF screen as its URL extra.
        if(mCompInfo.getAdj() != null && !mCompInfo.getAdj().equals("")){
            imgBtnViewPDF.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intViewPDF = new Intent(CompanyInfoActy.this, ViewPDFActy.class);
                    intViewPDF.putExtra("url_pdf", mCompInfo.getAdj());

                    startActivity(intViewPDF);
                }
            });
        }else
            lyViewPDF.setVisibility(View.GONE);

        // Login is checked at tap time rather than when the screen opens, so after logging in and
        // coming back the same button goes on to the message screen.
        imgBtnMessage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {                                // Verify if the user is already logged
                // The user counts as logged in only when both the stored name and the stored email
                // are non-empty.
                if(!Utils.GetUserName(ShPrefs).equals("") && !Utils.GetUserEmail(ShPrefs).equals("")){ // Logged
                    Intent intSendMsg = new Intent(CompanyInfoActy.this, SendMessageActy.class);
                    intSendMsg.putExtra("idFerret", mCompInfo.getIdFerr());

                    startActivity(intSendMsg);

                }else{                                                      // Not Logged
                    final AlertDialog.Builder mAlertLogin = new AlertDialog.Builder(CompanyInfoActy.this);
                    mAlertLogin.setCancelable(false);
                    mAlertLogin.setTitle(getString(R.string.app_name));
                    mAlertLogin.setMessage("Debes iniciar sesión para poder enviar un mensaje.");
                    mAlertLogin.setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intLogin = new Intent(CompanyInfoActy.this, LoginActy.class);
                            // This screen is not finished here, so it stays beneath the login
                            // screen.
                            intLogin.putExtra("mustFinish", false);
                            startActivity(intLogin);
                        }
                    });
                    mAlertLogin.show();
                }
            }
        });
    }

    /**
     * Shows a progress dialog the user cannot dismiss, then sends the add or remove request. On
     * "OK" it swaps the heart icon and writes the new flag into mCompInfo, which the next toggle
     * is computed from. Every response path closes the progress dialog; failures and
     * non-successful responses are only logged. Example: with fav "1" a tap passes false; on "OK"
     * the icon turns gray and fav becomes "0".
     */
    private void SetCompanyFavorite(int companyId, Boolean isFavorite){

        final ProgressDialog pgFavDialog = new ProgressDialog(this);
        pgFavDialog.setTitle(isFavorite ? "Agregar favorito" : "Eliminar favorito");
        pgFavDialog.setMessage(isFavorite ? "Agregando empresa a favoritos..." : "Eliminando empresa de favoritos...");
        pgFavDialog.setCancelable(false);
        pgFavDialog.setCanceledOnTouchOutside(false);
        pgFavDialog.show();

        Call<ErrorTransactionResult> callFavResult;

        // Adding sends null as the second argument and removing sends true; the other arguments
        // match the info request.
        if(isFavorite)
            callFavResult = mRApiService.callCompFavorite(companyId, null, AndroidID, Utils.GetTokenA(ShPrefs), Utils.GetTokenB(ShPrefs));
        else
            callFavResult = mRApiService.callCompFavorite(companyId, true, AndroidID, Utils.GetTokenA(ShPrefs), Utils.GetTokenB(ShPrefs));

        if(callFavResult != null){
            callFavResult.enqueue(new Callback<ErrorTransactionResult>() {
                @Override
                public void onResponse(Call<ErrorTransactionResult> call, Response<ErrorTransactionResult> response) {
                    if(response.isSuccessful()){

                        ErrorTransactionResult mCFavResult = response.body();

                        if(mCFavResult != null){

                            String errorMsg = "";
                            // Built before the outcome is known; its title is set only on the
                            // transaction branches, so a message from an error code shows without
                            // a title.
                            AlertDialog.Builder mRespDialog = new AlertDialog.Builder(CompanyInfoActy.this);
                            mRespDialog.setCancelable(false);
                            mRespDialog.setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    dialogInterface.dismiss();
                                }
                            });

                            if((mCFavResult.getError() != null && !mCFavResult.getError().equals("")))
                                errorMsg = Utils.GetErrorMessage(mCFavResult.getError());
                            else{
                                if(mCFavResult.getTransaction() != null && !mCFavResult.getTransaction().equals("")){
                                    // Any transaction value other than "OK" is reported as a
                                    // failure and leaves the icon and the flag unchanged.
                                    if(mCFavResult.getTransaction().equals("OK")){
                                        if(isFavorite){
                                            mRespDialog.setTitle("Agregar favorito");
                                            // errorMsg also carries the success text; here it is
                                            // simply the body of the result dialog.
                                            errorMsg = "Se agrego la empresa a favoritos.";

                                            imgBtnCompFavorite.setImageResource(R.drawable.ic_heart_yellow);
                                        }else{
                                            mRespDialog.setTitle("Eliminar favorito");
                                            errorMsg = "Se elimino la empresa de favoritos.";

                                            imgBtnCompFavorite.setImageResource(R.drawable.ic_heart_gray);
                                        }
                                        // Keeps the cached flag in step with the icon so the next
                                        // tap asks for the opposite action.
                                        mCompInfo.setFav(isFavorite ? "1" : "0");
                                    }else{
                                        if(isFavorite){
                                            mRespDialog.setTitle("Agregar favorito");
                                            errorMsg = "No se pudo agregar la empresa a favoritos, intentelo nuevamente.";
                                        }else{
                                            mRespDialog.setTitle("Eliminar favorito");
                                            errorMsg = "No se pudo eliminar la empresa de favoritos, intentelo nuevamente,";
                                        }
                                    }
                                }else
                                    pgFavDialog.dismiss();
                            }

                            // Empty text reaches here only when the transaction field was blank;
                            // the progress dialog then closes with no message.
                            if(!errorMsg.equals("")){
                                pgFavDialog.dismiss();

                                mRespDialog.setMessage(errorMsg);
                                mRespDialog.show();
                            }else
                                pgFavDialog.dismiss();
                        }else
                            pgFavDialog.dismiss();
                    }else{
                        Log.e(Utils.GetTAG(), "Company Favorite Error: " + response.code() + ":" + response.message());
                        pgFavDialog.dismiss();
                    }
                }

                @Override
                public void onFailure(Call<ErrorTransactionResult> call, Throwable t) {
                    Log.e(Utils.GetTAG(), "Company Favorite Failed: " + t.getLocalizedMessage());
                    pgFavDialog.dismiss();
                }
            });
        }
    }

    /**
     * Opens the parent screen explicitly and finishes, instead of relying on the back stack. The
     * category list is chosen when both categorySlug and viewType are non-empty; a launch that
     * carries neither goes to MainActy with ShowOption, which is 2 by default.
     */
    public void OnCloseActy(){

        if((categorySlug != null && !categorySlug.equals("")) && (viewType != null && !viewType.equals(""))){
            Intent intCatCompanies = new Intent(this, CatCompaniesActy.class);
            intCatCompanies.putExtra("categorySlug", categorySlug);
            intCatCompanies.putExtra("categoryName", categoryName);
            intCatCompanies.putExtra("viewType", viewType);

            startActivity(intCatCompanies);
            finish();
        }else{
            Intent intOffers = new Intent(this, MainActy.class);
            intOffers.putExtra("ShowOption", ShowOption);
            startActivity(intOffers);
            finish();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            case android.R.id.home:
                // Home behaves the same as back and as a launch with missing parameters.
                OnCloseActy();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A left screen shows no answer: cancelling turns it into onFailure.
        if (callCompanyInfo != null) callCompanyInfo.cancel();
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed finishes this screen, and OnCloseActy still starts the chosen parent
        // screen afterwards.
        super.onBackPressed();
        OnCloseActy();
    }
}
