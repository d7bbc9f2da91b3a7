/*
 * Loads this device's favorite companies from the server and lists them below a fixed header.
 * onCreateView reads the device's ANDROID_ID, the shared preferences and a Retrofit service.
 * onViewCreated builds the list and starts LoadFavorites, which shows the overlay, sends the
 * request and fills the adapter from the callback. The same ID, preferences and service are also
 * handed to FavoritesAdapter.
 */
package com.ixlalia.viga.view.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.ixlalia.viga.R;
import com.ixlalia.viga.controller.FavoritesAdapter;
import com.ixlalia.viga.model.CatCompaniesResult;
import com.ixlalia.viga.utils.RetrofitApiClient;
import com.ixlalia.viga.utils.RetrofitApiInterface;
import com.ixlalia.viga.utils.Utils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FavoritesFrag extends Fragment {

    private Activity Acty;
    private FavoritesAdapter mFavAdapter;
    private ListView lsVFavorites;
    private SharedPreferences ShPrefs;
    private RetrofitApiInterface mRApiService;
    private LinearLayout lyBgLoading;
    /**
     * This is the device's Settings.Secure.ANDROID_ID, sent with the favorites request and passed
     * to the adapter.
     */
    private String AndroidID;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Acty = getActivity();
        AndroidID = Settings.Secure.getString(Acty.getContentResolver(), Settings.Secure.ANDROID_ID);
        ShPrefs = Utils.GetShPreferences(Acty);
        mRApiService = RetrofitApiClient.getClient().create(RetrofitApiInterface.class);
        return inflater.inflate(R.layout.fragment_favorites, container, false);
    }

    @Override
    public void onViewCreated(View cView, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(cView, savedInstanceState);
        lyBgLoading = cView.findViewById(R.id.lyBgLoading);
        lsVFavorites = cView.findViewById(R.id.lsVFavorites);
        // The header is inflated with no parent because the ListView lays it out. It is added
        // before setAdapter, which older platform versions require for header views.
        View cVHeader = LayoutInflater.from(Acty).inflate(R.layout.ly_favorites_header, null, false);
        lsVFavorites.addHeaderView(cVHeader);
        mFavAdapter = new FavoritesAdapter(Acty, mRApiService, AndroidID, ShPrefs);
        lsVFavorites.setAdapter(mFavAdapter);

        LoadFavorites();
    }

    /**
     * Private and called only from onViewCreated, after lyBgLoading, mFavAdapter and the service
     * exist.
     */
    private void LoadFavorites() {
        lyBgLoading.setVisibility(View.VISIBLE);
        // The request carries the device ID plus two tokens that Utils reads from the preferences.
        Call<CatCompaniesResult> callFavorites = mRApiService.callFavorites(AndroidID, Utils.GetTokenA(ShPrefs), Utils.GetTokenB(ShPrefs));
        callFavorites.enqueue(new Callback<CatCompaniesResult>() {
            @Override
            public void onResponse(Call<CatCompaniesResult> call, Response<CatCompaniesResult> response) {
                if (response.isSuccessful()) {
                    CatCompaniesResult mCatCompResult = response.body();
                    if (mCatCompResult != null) {
                        // A non-empty error string is shown as a toast and skips the data. A null
                        // or empty result list leaves the adapter untouched, so any rows it held
                        // stay; CategoriesFrag clears its adapter in that case.
                        if (mCatCompResult.getError() != null && !mCatCompResult.getError().equals("")) {
                            String errorMsg = Utils.GetErrorMessage(mCatCompResult.getError());
                            Toast.makeText(Acty, errorMsg, Toast.LENGTH_LONG).show();
                        }
                        else if (mCatCompResult.getResults() != null && mCatCompResult.getResults().size() > 0) {
                            mFavAdapter.setData(mCatCompResult.getResults());
                        }
                    }
                }
                else {
                    Log.e(Utils.GetTAG(), "Favorites Error: " + response.code() + ":" + response.message());
                }
                // The overlay is hidden after every response, including a null body or an HTTP
                // error, and onFailure below does the same.
                lyBgLoading.setVisibility(View.GONE);
            }
            @Override
            public void onFailure(Call<CatCompaniesResult> call, Throwable t) {
                Log.e(Utils.GetTAG(), "Favorites Failed: " + t.getLocalizedMessage());
                lyBgLoading.setVisibility(View.GONE);
            }
        });
    }

}
