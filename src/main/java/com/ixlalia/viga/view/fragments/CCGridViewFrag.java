/*
 * Shows a category's companies in a GridView built from its own layout, which has no loading
 * overlay to hide. The setters store the list, slug and name, and these must be set before
 * onViewCreated reads them. The adapter and grid are kept in fields, but nothing in this class
 * reads them again.
 */
package com.ixlalia.viga.view.fragments;

import android.app.Fragment;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.ixlalia.viga.R;
import com.ixlalia.viga.controller.CCGridViewAdapter;
import com.ixlalia.viga.model.CatCompaniesResult;
import com.ixlalia.viga.view.activities.CatCompaniesActy;

import java.util.List;

public class CCGridViewFrag extends Fragment {

    private CatCompaniesActy Acty;
    private List<CatCompaniesResult.CatCompany> LsCatCompanies;
    private String categorySlug, categoryName;
    private CCGridViewAdapter mCCGVAdapter;
    private GridView gVCatCompanies;

    public void setLsCatCompanies (List<CatCompaniesResult.CatCompany> lsCatCompanies) {
        LsCatCompanies = lsCatCompanies;
    }

    public void setCategorySlug (String categorySlug) {
        this.categorySlug = categorySlug;
    }
    public void setCategoryName (String categoryName) {
        this.categoryName = categoryName;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The cast result is read in onViewCreated, which follows this method in the lifecycle. A
        // host other than CatCompaniesActy makes the cast throw.
        Acty = ((CatCompaniesActy) getActivity());
        return inflater.inflate(R.layout.fragment_ccgrid_view, container, false);
    }

    @Override
    public void onViewCreated(View cView, final @Nullable Bundle savedInstanceState) {
        super.onViewCreated(cView, savedInstanceState);
        gVCatCompanies = cView.findViewById(R.id.gVCatCompanies);
        mCCGVAdapter = new CCGridViewAdapter(Acty, LsCatCompanies, "Grid", categorySlug, categoryName);
        gVCatCompanies.setAdapter(mCCGVAdapter);
    }
}
