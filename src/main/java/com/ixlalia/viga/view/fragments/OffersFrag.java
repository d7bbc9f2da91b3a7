/*
 * Requests offers for this device through the search endpoint and lists them with a SearchAdapter.
 * onCreateView prepares the activity, the device's ANDROID_ID and a Retrofit service.
 * onViewCreated attaches an empty adapter and then calls GetOffers. The callback either fills the
 * list quietly or, when the server returns an error or no offers, shows the message in a modal
 * dialog.
 */
package com.ixlalia.viga.view.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.ixlalia.viga.R;
import com.ixlalia.viga.controller.SearchAdapter;
import com.ixlalia.viga.model.SearchResult;
import com.ixlalia.viga.utils.RetrofitApiClient;
import com.ixlalia.viga.utils.RetrofitApiInterface;
import com.ixlalia.viga.utils.Utils;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class OffersFrag extends Fragment {

    private Activity Acty;
    private SearchAdapter mSearchAdapter;
    private ListView lsVSearch;
    private RetrofitApiInterface mRApiService;
    private LinearLayout lyBgLoading;
    private String AndroidID;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Acty = getActivity();
        AndroidID = Settings.Secure.getString(Acty.getContentResolver(), Settings.Secure.ANDROID_ID);
        mRApiService = RetrofitApiClient.getClient().create(RetrofitApiInterface.class);
        return inflater.inflate(R.layout.fragment_search, container, false);
    }

    @Override
    public void onViewCreated(View cView, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(cView, savedInstanceState);
        lyBgLoading = cView.findViewById(R.id.lyBgLoading);
        lsVSearch = cView.findViewById(R.id.lsVSearch);
        mSearchAdapter = new SearchAdapter(Acty);
        lsVSearch.setAdapter(mSearchAdapter);
        GetOffers();
    }


    /**
     * Public, but it relies on lyBgLoading, mSearchAdapter and mRApiService, which are set only in
     * onCreateView and onViewCreated. Calling it before the view is created throws
     * NullPointerException.
     */
    public void GetOffers() {
        lyBgLoading.setVisibility(View.VISIBLE);
        // The device ID is the only value sent; the second argument is null.
        Call<SearchResult> callSearchItems = mRApiService.callSearchItems(AndroidID, null);
        callSearchItems.enqueue(new Callback<SearchResult>() {
            @Override
            public void onResponse(Call<SearchResult> call, Response<SearchResult> response) {
                if (response.isSuccessful()) {
                    // The builder is made for every successful response but shown only when
                    // alertMsg ends up non-empty. With setCancelable(false), back presses and taps
                    // outside do not close the dialog; only its button does.
                    AlertDialog.Builder mAlertMsg = new AlertDialog.Builder(Acty);
                    mAlertMsg.setCancelable(false);
                    mAlertMsg.setTitle("Ofertas");
                    // An empty string here means no dialog. It stays empty when the body is null
                    // or when offers arrive, so both of those cases end without a message.
                    String alertMsg = "";
                    SearchResult mSResult = response.body();
                    if (mSResult != null) {
                        // An error string takes precedence over any results and leaves the list
                        // unchanged. With neither an error nor results, the list is cleared and a
                        // fixed no-offers text is shown.
                        if (mSResult.getError() != null && !mSResult.getError().equals("")) {
                            alertMsg = Utils.GetErrorMessage(mSResult.getError());
                        }
                        else if (mSResult.getResults() != null && mSResult.getResults().size() > 0) {
                            mSearchAdapter.setData(mSResult.getResults());
                        }
                        else {
                            alertMsg = "No se han encontrado ofertas.";
                            mSearchAdapter.setData(new ArrayList<>());
                        }
                    }
                    // A fragment no longer added (its screen was left or recreated) shows no dialog.
                    if (!alertMsg.equals("") && isAdded()) {
                        mAlertMsg.setMessage(alertMsg);
                        mAlertMsg.setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // The button only closes the dialog; no retry or other action
                                // follows.
                                dialogInterface.dismiss();
                            }
                        });
                        mAlertMsg.show();
                    }
                }
                else
                    Log.e(Utils.GetTAG(), "Search Items Error: " + response.code() + ":" + response.message());
                // This is reached after every response, including HTTP errors, so the overlay
                // shown at the start of GetOffers is hidden. onFailure does the same for network
                // failures.
                lyBgLoading.setVisibility(View.GONE);
            }
            @Override
            public void onFailure(Call<SearchResult> call, Throwable t) {
                Log.e(Utils.GetTAG(), "Search Items Failed: " + t.getLocalizedMessage());
                lyBgLoading.setVisibility(View.GONE);
            }
        });
    }
}
