/*
 * Shows category names in rows with alternating colors, from a list that starts empty and is
 * replaced through setData. Tapping a row opens CatCompaniesActy with the category's slug, name
 * and view type "Normal", and this screen stays on the back stack.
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
import com.ixlalia.viga.model.CategoriesResult;
import com.ixlalia.viga.view.activities.CatCompaniesActy;

import java.util.ArrayList;
import java.util.List;

public class CategoriesAdapter extends BaseAdapter {

   private Activity Acty;
   private List<CategoriesResult.Category> LsCategories;

   public CategoriesAdapter(Activity _Acty){

      Acty         = _Acty;
      // Starts empty, so getCount is 0 until setData supplies a list.
      LsCategories = new ArrayList<>();
   }

   @Override
   public int getCount() {

      return LsCategories.size();
   }

   @Override
   public long getItemId(int pos) {

      // The row id is the parsed getCatId; a non-numeric value throws NumberFormatException.
      return Integer.parseInt(LsCategories.get(pos).getCatId());
   }

   @Override
   public Object getItem(int pos) {

      return LsCategories.get(pos);
   }

   @Override
   public View getView(int pos, View cView, ViewGroup vGParent) {

      CategoryHolder mCHolder;
      final CategoriesResult.Category mCategory = (CategoriesResult.Category)getItem(pos);

      if(cView == null){

         cView = LayoutInflater.from(Acty).inflate(R.layout.ly_category_item, vGParent, false);

         mCHolder = new CategoryHolder();

         mCHolder.lyCategoryContent = cView.findViewById(R.id.lyCategoryContent);
         mCHolder.lblCategoryName   = cView.findViewById(R.id.lblCategoryName);

         cView.setTag(mCHolder);
      }

      mCHolder = (CategoryHolder)cView.getTag();

      // Even rows are white and odd rows #E8EEEE, reset on each bind because views are recycled.
      if(pos % 2 == 0){

         mCHolder.lyCategoryContent.setBackgroundColor(Color.WHITE);
      }
      else{

         mCHolder.lyCategoryContent.setBackgroundColor(Color.parseColor("#E8EEEE"));
      }

      mCHolder.lblCategoryName.setText(mCategory.getCatName());

      cView.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View view) {

            Intent intCatCompanies = new Intent(Acty,CatCompaniesActy.class);

            // These extra keys are camelCase, unlike the snake_case keys sent to CompanyInfoActy.
            intCatCompanies.putExtra("categorySlug",  mCategory.getCatSlug());
            intCatCompanies.putExtra("categoryName",  mCategory.getCatName());
            intCatCompanies.putExtra("viewType","Normal");

            // Unlike the company adapters, the host is not finished, so Back returns to the
            // category list.
            Acty.startActivity(intCatCompanies);
         }
      });

      return cView;
   }

   /**
    * Swaps in the given list by reference, without copying, and redraws. Passing null would make
    * getCount throw on the next layout.
    */
   public void setData(List<CategoriesResult.Category> _LsCategories){

      LsCategories = null;
      LsCategories = _LsCategories;

      notifyDataSetChanged();
   }

   private class CategoryHolder {

      LinearLayout lyCategoryContent;
      TextView     lblCategoryName;
   }
}
