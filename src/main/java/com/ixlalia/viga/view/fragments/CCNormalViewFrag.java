/*
 * Shows a category's companies in a plain list through CCNormalViewAdapter, reusing the categories
 * layout and its list view. The list, slug and name come only through the setters and are read
 * once, in onViewCreated. So they must be set before the fragment's view is created.
 */
package com.ixlalia.viga.view.fragments;

import android.app.Fragment;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.ixlalia.viga.R;
import com.ixlalia.viga.controller.CCNormalViewAdapter;
import com.ixlalia.viga.model.CatCompaniesResult;

import java.util.List;

public class CCNormalViewFrag extends Fragment {

    private List<CatCompaniesResult.CatCompany> LsCatCompanies;
    private String categorySlug, categoryName;

    public void setLsCatCompanies (List<CatCompaniesResult.CatCompany> lsCatCompanies) {
        this.LsCatCompanies = lsCatCompanies;
    }

    public void setCategorySlug (String categorySlug) {
        this.categorySlug = categorySlug;
    }
    public void setCategoryName (String categoryName) {
        this.categoryName = categoryName;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View cView = inflater.inflate(R.layout.fragment_categories, container, false);
        LinearLayout lyBgLoading = cView.findViewById(R.id.lyBgLoading);
        // The data is handed over complete, so the layout's loading overlay is hidden at once.
        lyBgLoading.setVisibility(View.GONE);
        return cView;
    }

    @Override
    public void onViewCreated(View cView, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(cView, savedInstanceState);

        ListView lsVCatCompanies = cView.findViewById(R.id.lsVCategories);
        // Unlike the two other CC fragments, this one passes the plain Activity with no cast, so
        // any host activity works here.
        final CCNormalViewAdapter CCNVAdapter = new CCNormalViewAdapter(getActivity(), LsCatCompanies, categorySlug, categoryName);
        lsVCatCompanies.setAdapter(CCNVAdapter);

    }
}
