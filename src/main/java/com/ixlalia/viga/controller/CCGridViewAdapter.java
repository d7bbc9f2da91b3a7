/*
 * Supplies grid cells for a category's companies, each with a Glide-loaded thumbnail, branch name,
 * city, a fixed views label and a favorite heart. The viewType string picks the "Detailed" style
 * (icons shown, larger text) or a compact one, and it is forwarded with the category slug and name
 * when a cell tap opens CompanyInfoActy and finishes the host. A heart tap calls
 * SetCompanyFavorite, which uses the host CatCompaniesActy's Retrofit service, device ID and
 * stored tokens, reports through dialogs, and on an "OK" transaction flips the item's fav flag in
 * the list and redraws.
 */
package com.ixlalia.viga.controller;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.ixlalia.viga.R;
import com.ixlalia.viga.model.CatCompaniesResult;
import com.ixlalia.viga.model.ErrorTransactionResult;
import com.ixlalia.viga.utils.Utils;
import com.ixlalia.viga.view.activities.CatCompaniesActy;
import com.ixlalia.viga.view.activities.CompanyInfoActy;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CCGridViewAdapter extends BaseAdapter {

   /**
    * Fixed for the adapter's lifetime. It is read only when a cell is first inflated, and recycled
    * cells come from this same adapter, so every cell shares one style.
    */
   private String viewType;
   private String categorySlug;
   private String categoryName;

   private CatCompaniesActy Acty;
   /**
    * Held by reference: favorite changes write setFav back into the caller's list.
    */
   private List<CatCompaniesResult.CatCompany> LsCatCompanies;

   public CCGridViewAdapter(CatCompaniesActy _Acty,
                            List<CatCompaniesResult.CatCompany> _LsCatCompanies,
                            String _viewType,
                            String _categorySlug,
                            String _cateoryName){

      Acty = _Acty;
      LsCatCompanies = _LsCatCompanies;
      viewType = _viewType;
      categorySlug = _categorySlug;
      categoryName = _cateoryName;
   }

   @Override
   public int getCount() {

      return LsCatCompanies.size();
   }

   @Override
   public long getItemId(int pos) {

      // Row ids come from parsing getIdFerr as an int, so a non-numeric id throws
      // NumberFormatException.
      return Integer.parseInt(LsCatCompanies.get(pos).getIdFerr());
   }

   @Override
   public Object getItem(int pos) {

      return LsCatCompanies.get(pos);
   }

   @Override
   public View getView(final int pos, View cView, ViewGroup vGParent) {

      CCompHolder mCCHolder;
      // Final so that the click listeners created below capture this row's company.
      final CatCompaniesResult.CatCompany mCCompany = (CatCompaniesResult.CatCompany)getItem(pos);

      if(cView == null){

         cView = LayoutInflater.from(Acty).inflate(R.layout.ly_cc_grid_view_item,vGParent,false);
         // Each inflated cell gets a fresh, unique id instead of the one from the layout file.
         cView.setId(View.generateViewId());

         mCCHolder = new CCompHolder();

         mCCHolder.imgVCatCompanyImage = cView.findViewById(R.id.imgVCatCompanyImage);
         mCCHolder.lblCCName           = cView.findViewById(R.id.lblCCName);

         mCCHolder.imgVLocIcon         = cView.findViewById(R.id.imgVLocIcon);
         mCCHolder.lblCCCity           = cView.findViewById(R.id.lblCCCity);

         mCCHolder.imgVViewsIcon       = cView.findViewById(R.id.imgVViewsIcon);
         mCCHolder.lblCCViews          = cView.findViewById(R.id.lblCCViews);

         mCCHolder.imgBtnCCFavorite    = cView.findViewById(R.id.imgBtnCCFavorite);
         // The heart button also gets its own generated id, so buttons in different cells don't
         // share the layout's id.
         mCCHolder.imgBtnCCFavorite.setId(View.generateViewId());

         // Sizes and icon visibility are set only here, at inflation, not on each bind.
         if(viewType.equals("Detailed")){

            mCCHolder.imgVLocIcon.setVisibility(View.VISIBLE);
            mCCHolder.imgVViewsIcon.setVisibility(View.VISIBLE);

            mCCHolder.lblCCName.setTextSize(18.0f);
            mCCHolder.lblCCCity.setTextSize(14.0f);
            mCCHolder.lblCCViews.setTextSize(14.0f);
         }
         else{

            mCCHolder.imgVLocIcon.setVisibility(View.GONE);
            mCCHolder.imgVViewsIcon.setVisibility(View.GONE);

            mCCHolder.lblCCName.setTextSize(14.0f);
            mCCHolder.lblCCCity.setTextSize(12.0f);
            mCCHolder.lblCCViews.setTextSize(12.0f);
         }

         cView.setTag(mCCHolder);
      }

      // Read back in both paths: a new view returns the holder just stored, a recycled one returns
      // the holder it was created with.
      mCCHolder = (CCompHolder)cView.getTag();

      // The image is loaded on every bind so a recycled cell's old thumbnail is replaced;
      // DiskCacheStrategy.ALL keeps both the source and the transformed image in the disk cache.
      Glide.with(Acty).load(mCCompany.getDisplayThumb())
                      .diskCacheStrategy(DiskCacheStrategy.ALL)
                      .fitCenter()
                      .into(mCCHolder.imgVCatCompanyImage);

      mCCHolder.lblCCName.setText(mCCompany.getNombSucursal());

      mCCHolder.lblCCCity.setText(mCCompany.getNombCiudad());
      // The views label is a constant, not read from the company.
      mCCHolder.lblCCViews.setText("0 Visitas");

      // Fav is a string flag: "1" shows the yellow heart, and any other value shows gray.
      if(mCCompany.getFav().equals("1")){

         mCCHolder.imgBtnCCFavorite.setImageResource(R.drawable.ic_heart_yellow);
      }
      else{

         mCCHolder.imgBtnCCFavorite.setImageResource(R.drawable.ic_heart_gray);
      }

      // The listener is replaced on every bind so a recycled button acts on the current pos. The
      // request asks for the opposite of the current flag: a fav of "1" sends isFavorite false.
      mCCHolder.imgBtnCCFavorite.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View view) {

           SetCompanyFavorite(pos,
                              Integer.parseInt(mCCompany.getIdFerr()),
                              !(mCCompany.getFav().equals("1")));
         }
      });

      cView.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View view) {

            Intent intCompInfoActy = new Intent(Acty, CompanyInfoActy.class);

            intCompInfoActy.putExtra("category_slug",categorySlug);
            intCompInfoActy.putExtra("category_name",categoryName);
            intCompInfoActy.putExtra("view_type",viewType);
            intCompInfoActy.putExtra("company_name",mCCompany.getNameFerr());
            intCompInfoActy.putExtra("company_suc",mCCompany.getNombSucursal());
            intCompInfoActy.putExtra("company_slug",mCCompany.getSlugFerr());

            Acty.startActivity(intCompInfoActy);

            // The host is finished, so Back from the company screen does not return to this grid.
            Acty.finish();
         }
      });

      return cView;
   }

   /**
    * A non-cancelable progress dialog blocks the screen until the callback dismisses it. The add
    * and remove calls differ only in the second argument: null when adding, true when removing.
    */
   private void SetCompanyFavorite(final int pos,int companyId,final Boolean isFavorite){

      final ProgressDialog pgFavDialog = new ProgressDialog(Acty);
      pgFavDialog.setTitle(isFavorite ? "Agregar favorito" : "Eliminar favorito");
      pgFavDialog.setMessage(isFavorite ? "Agregando empresa a favoritos..." : "Eliminando empresa de favoritos...");
      pgFavDialog.setCancelable(false);
      pgFavDialog.setCanceledOnTouchOutside(false);
      pgFavDialog.show();

      Call<ErrorTransactionResult> callFavResult;

      if(isFavorite){

         callFavResult = Acty.getmRApiService().callCompFavorite(companyId,
                                                                 null,
                                                                 Acty.getAndroidID(),
                                                                 Utils.GetTokenA(Acty.getShPrefs()),
                                                                 Utils.GetTokenB(Acty.getShPrefs()));
      }
      else{

         callFavResult = Acty.getmRApiService().callCompFavorite(companyId,
                                                                 true,
                                                                 Acty.getAndroidID(),
                                                                 Utils.GetTokenA(Acty.getShPrefs()),
                                                                 Utils.GetTokenB(Acty.getShPrefs()));
      }

      if(callFavResult != null) {

         callFavResult.enqueue(new Callback<ErrorTransactionResult>() {
            @Override
            public void onResponse(Call<ErrorTransactionResult> call, Response<ErrorTransactionResult> response) {

               // A non-2xx response is only logged. A null body, or a result with neither error
               // nor transaction, just closes the progress dialog without a message.
               if(response.isSuccessful()) {

                  final ErrorTransactionResult mCFavResult = response.body();

                  if(mCFavResult != null) {

                     String errorMsg = "";
                     final AlertDialog.Builder mRespDialog = new AlertDialog.Builder(Acty);

                     mRespDialog.setCancelable(false);
                     mRespDialog.setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {

                           dialogInterface.dismiss();
                        }
                     });

                     // A non-empty error takes priority over the transaction field and is turned
                     // into text by Utils.GetErrorMessage; no title is set on that path.
                     if(mCFavResult.getError() != null && !mCFavResult.getError().equals("")) {

                        errorMsg = Utils.GetErrorMessage(mCFavResult.getError());
                     }
                     else{

                        if(mCFavResult.getTransaction() != null && !mCFavResult.getTransaction().equals("")){

                           // Any non-empty transaction other than "OK" shows the failure text and
                           // leaves the local flag unchanged.
                           if(mCFavResult.getTransaction().equals("OK")){

                              if(isFavorite){

                                 mRespDialog.setTitle("Agregar favorito");
                                 errorMsg = "Se agrego la empresa a favoritos.";
                              }
                              else{

                                 mRespDialog.setTitle("Eliminar favorito");
                                 errorMsg = "Se elimino la empresa de favoritos.";
                              }

                              // pos is the position captured when the cell was bound. Updating
                              // that item and calling notifyDataSetChanged repaints its heart in
                              // the new color.
                              LsCatCompanies.get(pos).setFav(isFavorite ? "1" : "0");

                              notifyDataSetChanged();
                           }
                           else{

                              if(isFavorite){

                                 mRespDialog.setTitle("Agregar favorito");
                                 errorMsg = "No se pudo agregar la empresa a favoritos, intentelo nuevamente.";
                              }
                              else{

                                 mRespDialog.setTitle("Eliminar favorito");
                                 errorMsg = "No se pudo eliminar la empresa de favoritos, intentelo nuevamente,";
                              }
                           }
                        }
                        else{

                           pgFavDialog.dismiss();
                        }
                     }

                     // An empty errorMsg means there is nothing to report, so only the progress
                     // dialog is closed.
                     if(!errorMsg.equals("")){

                        pgFavDialog.dismiss();

                        mRespDialog.setMessage(errorMsg);
                        mRespDialog.show();
                     }
                     else{

                        pgFavDialog.dismiss();
                     }
                  }
                  else{

                     pgFavDialog.dismiss();
                  }
               }
               else{

                  Log.e(Utils.GetTAG(),"Company Favorite Error: " + response.code()
                                                                  + ":"
                                                                  + response.message());

                  pgFavDialog.dismiss();
               }
            }

            @Override
            public void onFailure(Call<ErrorTransactionResult> call, Throwable t) {

               // A network or conversion failure is logged and closes the progress dialog without
               // informing the user.
               Log.e(Utils.GetTAG(),"Company Favorite Failed: " + t.getLocalizedMessage());

               pgFavDialog.dismiss();
            }
         });
      }
   }

   /**
    * Caches the views found once per inflated cell; the holder is stored in the cell's tag.
    */
   private class CCompHolder{

      ImageView imgVCatCompanyImage;
      TextView  lblCCName;

      ImageView imgVLocIcon;
      TextView  lblCCCity;

      ImageView imgVViewsIcon;
      TextView  lblCCViews;

      ImageButton imgBtnCCFavorite;
   }
}
