/*
 * Lists a category's companies as plain text rows of "name - branch" with alternating backgrounds.
 * Tapping a row opens CompanyInfoActy with the category slug and name, view type "Normal", and the
 * company's name, branch and slug, then finishes the host activity.
 */
package com.ixlalia.viga.controller;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixlalia.viga.R;
import com.ixlalia.viga.model.CatCompaniesResult;
import com.ixlalia.viga.view.activities.CompanyInfoActy;

import java.util.List;

public class CCNormalViewAdapter extends BaseAdapter {

   private Activity Acty;
   private String  categorySlug;
   private String  categoryName;
   /**
    * Held by reference; this adapter only reads it.
    */
   private List<CatCompaniesResult.CatCompany> LsCatCompanies;

   public CCNormalViewAdapter(Activity _Acty,
                              List<CatCompaniesResult.CatCompany> _LsCatCompanies,
                              String _categorySlug,
                              String _categoryName){

      Acty = _Acty;
      LsCatCompanies = _LsCatCompanies;
      categorySlug = _categorySlug;
      categoryName = _categoryName;
   }

   @Override
   public int getCount() {

      return LsCatCompanies.size();
   }

   @Override
   public long getItemId(int pos) {

      // The parsed getIdFerr is the row id; a non-numeric value throws NumberFormatException.
      return Integer.parseInt(LsCatCompanies.get(pos).getIdFerr());
   }

   @Override
   public Object getItem(int pos) {

      return LsCatCompanies.get(pos);
   }

   @Override
   public View getView(int pos, View cView, ViewGroup vGParent) {

      CCompHolder mCCHolder;
      final CatCompaniesResult.CatCompany mCCompany = (CatCompaniesResult.CatCompany)getItem(pos);

      if(cView == null){

         // Reuses the category row layout, so the holder looks up the lyCategoryContent and
         // lblCategoryName ids.
         cView = LayoutInflater.from(Acty).inflate(R.layout.ly_category_item,vGParent,false);

         mCCHolder = new CCompHolder();

         mCCHolder.lyCatCompanyContent = cView.findViewById(R.id.lyCategoryContent);
         mCCHolder.lblCatCompanyName   = cView.findViewById(R.id.lblCategoryName);

         cView.setTag(mCCHolder);
      }

      mCCHolder = (CCompHolder)cView.getTag();

      // Even positions are white and odd ones #E8EEEE; for example, position 3 gets #E8EEEE. The
      // color is set on every bind because a recycled row may still carry the other parity's
      // color.
      if(pos % 2 == 0){

         mCCHolder.lyCatCompanyContent.setBackgroundColor(Color.WHITE);
      }
      else{

         mCCHolder.lyCatCompanyContent.setBackgroundColor(Color.parseColor("#E8EEEE"));
      }

      mCCHolder.lblCatCompanyName.setText(mCCompany.getNameFerr() + " - " + mCCompany.getNombSucursal());

      // Replaced on every bind, so a recycled row opens the company captured in the final
      // mCCompany.
      cView.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View view) {

            Intent intCompInfoActy = new Intent(Acty,CompanyInfoActy.class);

            intCompInfoActy.putExtra("category_slug",categorySlug);
            intCompInfoActy.putExtra("category_name",categoryName);
            intCompInfoActy.putExtra("view_type","Normal");
            intCompInfoActy.putExtra("company_name",mCCompany.getNameFerr());
            intCompInfoActy.putExtra("company_suc",mCCompany.getNombSucursal());
            intCompInfoActy.putExtra("company_slug",mCCompany.getSlugFerr());

            Acty.startActivity(intCompInfoActy);

            // Finishing the host means Back from the company screen skips this list.
            Acty.finish();
         }
      });

      return cView;
   }

   private class CCompHolder {

      LinearLayout lyCatCompanyContent;
      TextView     lblCatCompanyName;
   }
}
