/*
 * Shows the companies of one category, fetched from the API by category slug and the stored area
 * id, in one of three fragment layouts the user can switch between. The launching intent supplies
 * the slug, the display name and the starting layout, and onCreate closes the screen if the slug
 * or the layout is missing. Once a non-empty list arrives, it is stored, the title is set, and
 * ShowViewType builds the starting fragment. The three buttons call ShowViewType again, which
 * builds a fresh fragment from the same stored list and updates the button icons.
 */
package com.ixlalia.viga.view.activities;

import android.app.Fragment;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.ixlalia.viga.R;
import com.ixlalia.viga.model.CatCompaniesResult;
import com.ixlalia.viga.utils.RetrofitApiClient;
import com.ixlalia.viga.utils.RetrofitApiInterface;
import com.ixlalia.viga.utils.Utils;
import com.ixlalia.viga.view.fragments.CCDetailedViewFrag;
import com.ixlalia.viga.view.fragments.CCGridViewFrag;
import com.ixlalia.viga.view.fragments.CCNormalViewFrag;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CatCompaniesActy extends AppCompatActivity {

    private SharedPreferences ShPrefs;
    private String AndroidID;
    private RetrofitApiInterface mRApiService;

    private String categorySlug;
    private String categoryName;
    /**
     * Expected to be "Normal", "Grid" or "Detailed"; any other non-empty value passes the onCreate
     * check, but ShowViewType then builds nothing.
     */
    private String viewType;

    private ImageButton imgBtnNormalView;
    private ImageButton imgBtnGridView;
    private ImageButton imgBtnDetailedView;
    private LinearLayout lyBgLoading;
    private FrameLayout frLyViewContainer;

    /**
     * Starts as an empty list in onCreate, so a layout button tapped before the response arrives
     * builds a fragment with no companies instead of null.
     */
    private List<CatCompaniesResult.CatCompany> LsCatCompanies;

    /**
     * Public accessors that let other code replace the list or reuse this activity's preferences,
     * device ID and API service.
     */
    public void setLsCatCompanies(List<CatCompaniesResult.CatCompany> lsCatCompanies) {LsCatCompanies = lsCatCompanies;}
    public SharedPreferences getShPrefs() {return ShPrefs;}
    public String getAndroidID() {return AndroidID;}
    public RetrofitApiInterface getmRApiService() {return mRApiService;}

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cat_companies_acty);

        this.getSupportActionBar().setHomeButtonEnabled(true); // Para poder usar el botón Home/up del ActionBar

        // Obtenemos los datos de la actividad anterior
        Intent intData = getIntent();
        categorySlug = intData.getStringExtra("categorySlug");
        categoryName = intData.getStringExtra("categoryName");
        viewType = intData.getStringExtra("viewType");
        // Without a non-empty category slug and view type, the screen closes and nothing below is
        // set up.
        if (categorySlug != null && !categorySlug.equals("") && viewType != null && !viewType.equals("")) {
            ShPrefs = Utils.GetShPreferences(this);
            AndroidID = Settings.Secure.getString(this.getContentResolver(), Settings.Secure.ANDROID_ID);
            mRApiService = RetrofitApiClient.getClient().create(RetrofitApiInterface.class);

            // Instaciamos los elementos
            lyBgLoading = findViewById(R.id.lyBgLoading);
            frLyViewContainer = findViewById(R.id.frLyViewContainer);
            imgBtnNormalView = findViewById(R.id.imgBtnNormalView);
            imgBtnNormalView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ShowViewType("Normal");
                }
            });
            imgBtnGridView = findViewById(R.id.imgBtnGridView);
            imgBtnGridView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ShowViewType("Grid");
                }
            });
            imgBtnDetailedView = findViewById(R.id.imgBtnDetailedView);
            imgBtnDetailedView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ShowViewType("Detailed");
                }
            });

            LsCatCompanies = new ArrayList<>();

            // The area id and both tokens come from SharedPreferences through Utils, together with
            // the device ANDROID_ID.
            Call<CatCompaniesResult> callCatCompanies = mRApiService.callCatCompanies(categorySlug, Utils.GetAreaId(ShPrefs), AndroidID, Utils.GetTokenA(ShPrefs), Utils.GetTokenB(ShPrefs));
            callCatCompanies.enqueue(new Callback<CatCompaniesResult>() {
                @Override
                public void onResponse(Call<CatCompaniesResult> call, Response<CatCompaniesResult> response) {
                    if (response.isSuccessful()) {
                        CatCompaniesResult mCatCompResult = response.body();
                        if (mCatCompResult != null) {
                            // A non-empty server error is shown as a long Toast and nothing is
                            // displayed. An empty or missing result list also shows nothing, and
                            // the title is left as it was.
                            if (mCatCompResult.getError() != null && !mCatCompResult.getError().equals("")) {
                                String errorMsg = Utils.GetErrorMessage(mCatCompResult.getError());
                                Toast.makeText(CatCompaniesActy.this, errorMsg, Toast.LENGTH_LONG).show();
                            } else if (mCatCompResult.getResults() != null && mCatCompResult.getResults().size() > 0) {
                                // The title changes only once results exist, and the fragment is
                                // built from the layout named in the intent.
                                CatCompaniesActy.this.setTitle(categoryName);
                                LsCatCompanies = mCatCompResult.getResults();
                                ShowViewType(viewType);
                            }
                        }
                    } else
                        Log.e(Utils.GetTAG(), "Category Companies Error: " + response.code() + ":" + response.message());
                    // Hides the overlay after any HTTP reply, successful or not.
                    lyBgLoading.setVisibility(View.GONE);
                }

                @Override
                public void onFailure(Call<CatCompaniesResult> call, Throwable t) {
                    Log.e(Utils.GetTAG(), "Category Companies Failed: " + t.getLocalizedMessage());
                    lyBgLoading.setVisibility(View.GONE);
                }
            });
        }
        else finish();
    }

    // Está funcion solo es para poder actualizar el viewContainer de acuerdo al tipo de evento que llamo lo
    private void ShowViewType(String viewType){
        // Stays null when the name is not one of the three cases, so no fragment transaction is
        // made.
        Fragment mFragment = null;
        switch (viewType){
            case "Normal":
                CCNormalViewFrag mCCNVFragment = new CCNormalViewFrag();
                // Each fragment gets the list as it is at this moment, plus the slug and name.
                mCCNVFragment.setLsCatCompanies(LsCatCompanies);
                mCCNVFragment.setCategorySlug(categorySlug);
                mCCNVFragment.setCategoryName(categoryName);
                mFragment = mCCNVFragment;
                // The active layout's button gets its colored icon and the other two get their
                // gray ones, so the icons always reflect the last fragment shown.
                imgBtnNormalView.setImageResource(R.drawable.ic_listview);
                imgBtnGridView.setImageResource(R.drawable.ic_grid_gray);
                imgBtnDetailedView.setImageResource(R.drawable.ic_detailed_gray);
                break;
            case "Grid":
                CCGridViewFrag mCCGVFragment = new CCGridViewFrag();
                mCCGVFragment.setLsCatCompanies(LsCatCompanies);
                mCCGVFragment.setCategorySlug(categorySlug);
                mCCGVFragment.setCategoryName(categoryName);
                mFragment = mCCGVFragment;
                imgBtnNormalView.setImageResource(R.drawable.ic_listview_gray);
                imgBtnGridView.setImageResource(R.drawable.ic_grid);
                imgBtnDetailedView.setImageResource(R.drawable.ic_detailed_gray);
                break;
            case "Detailed":
                CCDetailedViewFrag mCCDVFragment = new CCDetailedViewFrag();
                mCCDVFragment.setLsCatCompanies(LsCatCompanies);
                mCCDVFragment.setCategorySlug(categorySlug);
                mCCDVFragment.setCategoryName(categoryName);
                mFragment = mCCDVFragment;
                imgBtnNormalView.setImageResource(R.drawable.ic_listview_gray);
                imgBtnGridView.setImageResource(R.drawable.ic_grid_gray);
                imgBtnDetailedView.setImageResource(R.drawable.ic_detailed);
                break;
        }
        // This is the framework FragmentManager, matching the android.app.Fragment used here. The
        // list may arrive after the screen saved its state, when a plain commit() would throw.
        if (mFragment != null) getFragmentManager().beginTransaction().replace(frLyViewContainer.getId(), mFragment).commitAllowingStateLoss();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            case android.R.id.home:
                // The home button only closes this screen.
                finish(); // Solo se regresa a la actividad que la creó
                return true;
            default: return super.onOptionsItemSelected(item);
        }
    }
}
