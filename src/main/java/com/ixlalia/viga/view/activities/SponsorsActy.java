/*
 * Shows up to six sponsor logos fetched through Retrofit's callSponsors, loading each one with
 * Glide into a fixed ImageView slot. The loading overlay is hidden once the request ends, whether
 * it succeeds or fails. The Continue button picks the next screen from the area stored in the
 * shared preferences: city selection when either the stored id or name is empty, MainActy
 * otherwise. In both cases this activity finishes after starting the next one.
 */
package com.ixlalia.viga.view.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.ixlalia.viga.MainActy;
import com.ixlalia.viga.R;
import com.ixlalia.viga.model.SponsorsResult;
import com.ixlalia.viga.utils.RetrofitApiClient;
import com.ixlalia.viga.utils.RetrofitApiInterface;
import com.ixlalia.viga.utils.Utils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SponsorsActy extends AppCompatActivity {

    // Variables Globales
    private SharedPreferences ShPrefs;

    /**
     * Six fixed slots. Entry i of the response fills slot i+1.
     */
    private ImageView imgVSponsor1;
    private ImageView imgVSponsor2;
    private ImageView imgVSponsor3;
    private ImageView imgVSponsor4;
    private ImageView imgVSponsor5;
    private ImageView imgVSponsor6;

    /**
     * Covers the screen until the sponsors request finishes, whether it succeeds or fails.
     */
    private LinearLayout lyBgLoading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sponsors_acty);

        // Carga las shared preferences
        ShPrefs = Utils.GetShPreferences(this);
        // Obtiene las referencias de las vistas
        imgVSponsor1 = findViewById(R.id.imgVSponsor1);
        imgVSponsor2 = findViewById(R.id.imgVSponsor2);
        imgVSponsor3 = findViewById(R.id.imgVSponsor3);
        imgVSponsor4 = findViewById(R.id.imgVSponsor4);
        imgVSponsor5 = findViewById(R.id.imgVSponsor5);
        imgVSponsor6 = findViewById(R.id.imgVSponsor6);
        lyBgLoading = findViewById(R.id.lyBgLoading);
        Button btnContinue = findViewById(R.id.btnContinue);
        btnContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intNextActy;
                // Stored values are read at click time. An area saved earlier by SelectCityActy
                // sends the user straight to MainActy, and an empty id or name routes through
                // SelectCityActy so both get stored.
                if(Utils.GetAreaId(ShPrefs).equals("") || Utils.GetAreaName(ShPrefs).equals("")){
                    intNextActy = new Intent(SponsorsActy.this, SelectCityActy.class);
                }else{
                    intNextActy = new Intent(SponsorsActy.this, MainActy.class);
                }
                startActivity(intNextActy);
                // Finishing keeps this screen out of the back stack of whichever activity follows.
                finish();
            }
        });

        // Inicialización del Api de retrofit
        RetrofitApiInterface mRApiService = RetrofitApiClient.getClient().create(RetrofitApiInterface.class);
        // Solicitado de los sponsors
        Call<SponsorsResult> callSponsors = mRApiService.callSponsors();
        callSponsors.enqueue(new Callback<SponsorsResult>() {
            @Override
            public void onResponse(Call<SponsorsResult> call, Response<SponsorsResult> response) {
                if(response.isSuccessful()){
                    SponsorsResult mSponsors = response.body();
                    // A null body or null list shows no logos, but the overlay is still hidden
                    // below.
                    if(mSponsors != null && mSponsors.getSponsors() != null){
                        // Indices above 5 match no case, so a list of eight sponsors shows only
                        // the first six. With three sponsors, slots 4 to 6 keep their layout
                        // content.
                        for (int i = 0; i < mSponsors.getSponsors().size(); i++){
                            SponsorsResult.Sponsors.Logo mLogo = mSponsors.getSponsors().get(i).getLogo();
                            switch (i){
                                case 0:
                                    // Carga el logo utilizando glide
                                    Glide.with(SponsorsActy.this).load(mLogo.getPrefix() + mLogo.getT01()).fitCenter().into(imgVSponsor1);
                                    break;
                                case 1:
                                    Glide.with(SponsorsActy.this).load(mLogo.getPrefix() + mLogo.getT01()).fitCenter().into(imgVSponsor2);
                                    break;
                                case 2:
                                    Glide.with(SponsorsActy.this).load(mLogo.getPrefix() + mLogo.getT01()).fitCenter().into(imgVSponsor3);
                                    break;
                                case 3:
                                    Glide.with(SponsorsActy.this).load(mLogo.getPrefix() + mLogo.getT01()).fitCenter().into(imgVSponsor4);
                                    break;
                                case 4:
                                    Glide.with(SponsorsActy.this).load(mLogo.getPrefix() + mLogo.getT01()).fitCenter().into(imgVSponsor5);
                                    break;
                                case 5:
                                    Glide.with(SponsorsActy.this).load(mLogo.getPrefix() + mLogo.getT01()).fitCenter().into(imgVSponsor6);
                                    break;
                            }
                        }
                    }
                }else{
                    // A non-2xx status is only logged, and the image slots stay as laid out.
                    Log.e(Utils.GetTAG(), "Sponsors Error: "+response.code()+":"+response.message());
                }
                // Runs after every response, so the overlay never stays up once an answer has
                // arrived.
                lyBgLoading.setVisibility(View.GONE);
            }

            @Override
            public void onFailure(Call<SponsorsResult> call, Throwable t) {
                Log.e(Utils.GetTAG(), "Sponsors Failure: "+t.getLocalizedMessage());
                // Network failures also hide the overlay, so the screen is not left in its loading
                // state.
                lyBgLoading.setVisibility(View.GONE);
            }
        });
    }

}
