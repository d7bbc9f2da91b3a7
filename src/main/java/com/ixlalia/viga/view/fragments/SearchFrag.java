/*
 * Shows a list of offers from the server, filtered by text typed into a search box placed as the
 * list's header. onCreateView gets the device ID and API service, and onViewCreated builds the
 * header, attaches the adapter and runs a first search while the box is still empty. Pressing
 * Enter runs SearchItems again with the current text. SearchItems shows the loading overlay, sends
 * the device ID and the query, and either fills the adapter or shows a dialog for a server error
 * or an empty result; both callbacks hide the overlay.
 */
package com.ixlalia.viga.view.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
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

public class SearchFrag extends Fragment
{
    /* Class variables */
    private Activity Acty;
    /**
     * Sent as the first argument of every search request.
     */
    private String AndroidID;
    private RetrofitApiInterface mRApiService;
    /**
     * Created once in onViewCreated; SearchItems replaces its data on each successful search that
     * returns results or none.
     */
    private SearchAdapter mSearchAdapter;

    /* Layout Views */
    private ListView lsVSearch;
    private EditText txtSearch;
    private LinearLayout lyBgLoading;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        this.Acty = getActivity();
        this.AndroidID = Settings.Secure.getString(this.Acty.getContentResolver(), Settings.Secure.ANDROID_ID);
        this.mRApiService = RetrofitApiClient.getClient().create(RetrofitApiInterface.class);

        return inflater.inflate(R.layout.fragment_search, container, false);
    }

    @Override
    public void onViewCreated(View cView, Bundle savedInstanceState)
    {
        super.onViewCreated(cView, savedInstanceState);

        /* Layout views initialization */
        this.lyBgLoading = cView.findViewById(R.id.lyBgLoading);
        this.lsVSearch = cView.findViewById(R.id.lsVSearch);

        // Inflated without a parent because the ListView attaches it through addHeaderView, so the
        // search box scrolls with the list.
        View cVHeader = LayoutInflater.from(this.Acty).inflate(R.layout.ly_search_header, null, false);
        this.txtSearch = cVHeader.findViewById(R.id.txtSearch);
        this.txtSearch.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View kView, int keyCode, KeyEvent keyEvent)
            {
                // Only the key-down of Enter triggers a search, so one key press sends one
                // request; returning true consumes that event.
                if((keyEvent.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER))
                {
                    SearchItems();
                    return true;
                }

                return false;
            }
        });

        // The header is added before setAdapter, and the adapter is created before the first
        // SearchItems call, whose response calls setData.
        this.lsVSearch.addHeaderView(cVHeader);
        this.mSearchAdapter = new SearchAdapter(this.Acty);
        this.lsVSearch.setAdapter(this.mSearchAdapter);

        // Runs with the empty search box, so the first request is sent with an empty query string.
        SearchItems(); // Get Search Result
    }

    public void SearchItems()
    {
        this.lyBgLoading.setVisibility(View.VISIBLE);
        // The query is read at call time, so each Enter press sends whatever the box holds then.
        Call<SearchResult> callSearchItems = this.mRApiService.callSearchItems(this.AndroidID, this.txtSearch.getText().toString());
        callSearchItems.enqueue(new Callback<SearchResult>()
        {
            @Override
            public void onResponse(Call<SearchResult> call, Response<SearchResult> response)
            {
                if(response.isSuccessful())
                {
                    AlertDialog.Builder mAlertMsg = new AlertDialog.Builder(Acty);
                    mAlertMsg.setCancelable(false);
                    mAlertMsg.setTitle("Ofertas");

                    String alertMsg = "";
                    SearchResult mSResult = response.body();
                    if(mSResult != null)
                    {
                        // A non-empty error from the server is shown as a dialog and leaves the
                        // adapter's current list unchanged.
                        if(mSResult.getError() != null && !mSResult.getError().equals(""))
                        {
                            alertMsg = Utils.GetErrorMessage(mSResult.getError());
                        }
                        else
                        {
                            if(mSResult.getResults() != null && mSResult.getResults().size() > 0)
                            {
                                mSearchAdapter.setData(mSResult.getResults());
                            }
                            else
                            {
                                // An empty or null result list clears the adapter so results from
                                // an earlier query do not stay on screen.
                                alertMsg = "No se han encontrado ofertas.";
                                mSearchAdapter.setData(new ArrayList<>());
                            }
                        }
                    }

                    // A fragment no longer added (its screen was left or recreated) shows no dialog.
                    if(!alertMsg.equals("") && isAdded())
                    {
                        mAlertMsg.setMessage(alertMsg);
                        mAlertMsg.setPositiveButton("Aceptar", new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dlgInt, int which)
                            {
                                dlgInt.dismiss();
                            }
                        });

                        mAlertMsg.show();
                    }
                }
                else
                {
                    // A non-2xx response is only logged; no dialog is shown and the list keeps its
                    // data.
                    Log.e(Utils.GetTAG(), "Search Items Error: " + response.code() + ":" + response.message());
                }

                lyBgLoading.setVisibility(View.GONE);
            }

            @Override
            public void onFailure(Call<SearchResult> call, Throwable t)
            {
                Log.e(Utils.GetTAG(), "Search Items Failed: " + t.getLocalizedMessage());
                // A transport failure only logs and hides the overlay, with no message to the
                // user.
                lyBgLoading.setVisibility(View.GONE);
            }
        });
    }
}
