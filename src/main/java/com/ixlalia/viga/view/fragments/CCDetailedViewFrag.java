/*
 * Shows a category's companies in a list, reusing the categories layout and its list view with the
 * loading overlay hidden. The host passes the company list, slug and name through the setters
 * before the view is created. onViewCreated then gives all three, with the host activity, to a
 * CCGridViewAdapter in "Detailed" form.
 */
package com.ixlalia.viga.view.fragments;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.ixlalia.viga.R;
import com.ixlalia.viga.controller.CCGridViewAdapter;
import com.ixlalia.viga.model.CatCompaniesResult;
import com.ixlalia.viga.view.activities.CatCompaniesActy;

import java.util.List;

public class CCDetailedViewFrag extends Fragment {

    private CatCompaniesActy Acty;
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
        // The cast throws ClassCastException under any host other than CatCompaniesActy. The
        // result is kept for onViewCreated, which the lifecycle runs after this method.
        Acty = ((CatCompaniesActy) getActivity());
        LinearLayout lyBgLoading = cView.findViewById(R.id.lyBgLoading);
        lyBgLoading.setVisibility(View.GONE);
        return cView;
    }

    @Override
    public void onViewCreated(View cView, final Bundle savedInstanceState) {
        super.onViewCreated(cView, savedInstanceState);

        ListView lsVCatCompanies = cView.findViewById(R.id.lsVCategories);
        // This is the same adapter class CCGridViewFrag uses; there the literal "Grid" takes the
        // place of "Detailed".
        final CCGridViewAdapter mCCDVAdapter = new CCGridViewAdapter(Acty, LsCatCompanies, "Detailed", categorySlug, categoryName);
        lsVCatCompanies.setAdapter(mCCDVAdapter);

    }
}
