/*
 * Fetches the category list for the stored area from the server and shows it in a list.
 * onCreateView gathers the activity, the shared preferences and a Retrofit service. onViewCreated
 * attaches an empty CategoriesAdapter and enqueues the request, and its callback either fills the
 * adapter or reports an error. The loading overlay stays as the layout inflates it until the
 * request ends, whether it succeeds or fails.
 */
package com.ixlalia.viga.view.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.ixlalia.viga.R;
import com.ixlalia.viga.controller.CategoriesAdapter;
import com.ixlalia.viga.model.CategoriesResult;
import com.ixlalia.viga.utils.RetrofitApiClient;
import com.ixlalia.viga.utils.RetrofitApiInterface;
import com.ixlalia.viga.utils.Utils;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CategoriesFrag extends Fragment {

    private Activity Acty;
    private CategoriesAdapter mCatAdapter;
    private ListView lsVCategories;
    private SharedPreferences ShPrefs;
    private RetrofitApiInterface mRApiService;
    private LinearLayout lyBgLoading;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Acty = getActivity();
        ShPrefs = Utils.GetShPreferences(Acty);
        mRApiService = RetrofitApiClient.getClient().create(RetrofitApiInterface.class);
        return inflater.inflate(R.layout.fragment_categories, container, false);
    }

    @Override
    public void onViewCreated(View cView, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(cView, savedInstanceState);
        lyBgLoading = cView.findViewById(R.id.lyBgLoading);
        lsVCategories = cView.findViewById(R.id.lsVCategories);
        // The adapter starts empty and gets its rows later, through setData in the callback.
        mCatAdapter = new CategoriesAdapter(Acty);
        lsVCategories.setAdapter(mCatAdapter);

        // The area id read from preferences scopes the request. enqueue runs it off the main
        // thread, and Retrofit on Android delivers the callbacks on the main thread, so the
        // adapter and views can be touched there.
        Call<CategoriesResult> callCategories = mRApiService.callCategories(Utils.GetAreaId(ShPrefs));
        callCategories.enqueue(new Callback<CategoriesResult>() {
            @Override
            public void onResponse(Call<CategoriesResult> call, Response<CategoriesResult> response) {
                if (response.isSuccessful()) {
                    CategoriesResult mCatResult = response.body();
                    if (mCatResult != null) {
                        // A non-empty error string wins over any categories in the same body and
                        // leaves the adapter as it was. Otherwise a null or empty list is replaced
                        // by a new empty list, which clears the adapter, and a null body changes
                        // nothing.
                        if (mCatResult.getError() != null && !mCatResult.getError().equals("")) {
                            String errorMsg = Utils.GetErrorMessage(mCatResult.getError());
                            Toast.makeText(Acty, errorMsg, Toast.LENGTH_LONG).show();
                        }
                        else if (mCatResult.getCategories() != null && mCatResult.getCategories().size() > 0)
                            mCatAdapter.setData(mCatResult.getCategories());
                        else
                            mCatAdapter.setData(new ArrayList<>());
                    }
                }
                else {
                    // An HTTP error is only logged, so the user sees no message, just the overlay
                    // closing.
                    Log.e(Utils.GetTAG(), "Categories Error: " + response.code() + ":" + response.message());
                }
                // This runs for a success, an error body, a null body and an HTTP error alike, so
                // the overlay does not stay up after any response.
                lyBgLoading.setVisibility(View.GONE);
            }
            @Override
            public void onFailure(Call<CategoriesResult> call, Throwable t) {
                Log.e(Utils.GetTAG(), "Categories Failed: " + t.getLocalizedMessage());
                lyBgLoading.setVisibility(View.GONE);
            }
        });
    }
}
