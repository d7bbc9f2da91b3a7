/*
 * Shows the user's favorite companies as rows with a round thumbnail, name, city and heart icon,
 * and lets the user remove a favorite or open its details. getView binds each row and sets up two
 * listeners. Tapping the heart asks for confirmation, then DeleteFavCompany sends the removal to
 * the web service with the device id and two tokens read from preferences. Tapping the row opens
 * CompanyInfoActy and finishes the current activity. LsCatCompanies is the shared state: setData
 * replaces it, getView reads it, and a confirmed removal deletes one entry before the list
 * redraws.
 */
package com.ixlalia.viga.controller;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.ixlalia.viga.R;
import com.ixlalia.viga.model.CatCompaniesResult;
import com.ixlalia.viga.model.ErrorTransactionResult;
import com.ixlalia.viga.utils.RetrofitApiInterface;
import com.ixlalia.viga.utils.Utils;
import com.ixlalia.viga.view.activities.CompanyInfoActy;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FavoritesAdapter extends BaseAdapter {

    private Activity Acty;
    private RetrofitApiInterface mRApiService;
    private SharedPreferences ShPrefs;
    private String AndroidID;
    /**
     * Starts empty, so getCount is 0 until setData supplies a list; count, items, ids and removals
     * all go through this one list.
     */
    private List<CatCompaniesResult.CatCompany> LsCatCompanies;

    public FavoritesAdapter(final Activity _Acty,
                            RetrofitApiInterface _mRApiService,
                            String _AndroidID,
                            SharedPreferences _ShPrefs) {

        //Set values
        Acty = _Acty;
        mRApiService = _mRApiService;
        AndroidID = _AndroidID;
        ShPrefs = _ShPrefs;
        LsCatCompanies = new ArrayList<>();
    }

    @Override
    public int getCount() {
        return LsCatCompanies.size();
    }

    @Override
    public Object getItem(int pos) {
        return LsCatCompanies.get(pos);
    }

    @Override
    public long getItemId(int pos) {
        // getIdFerr is parsed as an int, so a non-numeric id throws NumberFormatException; the
        // heart listener parses the same value again for the web call.
        return Integer.parseInt(LsCatCompanies.get(pos).getIdFerr());
    }

    @Override
    public View getView(final int pos, View cView, ViewGroup vGParent) {

        //Declare components
        FavHolder mFHolder;

        //Get company info
        final CatCompaniesResult.CatCompany mCompany = (CatCompaniesResult.CatCompany) getItem(pos);

        // Inflate and look up the child views only for a new row; a recycled row reuses the
        // FavHolder stored in its tag.
        if (cView == null) {
            //Inflate xml component
            cView = LayoutInflater.from(Acty).inflate(R.layout.ly_favorite_item, vGParent, false);

            //Set components
            mFHolder = new FavHolder();
            mFHolder.lyFavoriteContent = cView.findViewById(R.id.lyFavoriteContent);
            mFHolder.imgVFavImage = cView.findViewById(R.id.imgVFavImage);
            mFHolder.lblFavName = cView.findViewById(R.id.lblFavName);
            mFHolder.lblFavCity = cView.findViewById(R.id.lblFavCity);
            mFHolder.imgBtnFavorite = cView.findViewById(R.id.imgBtnFavorite);

            //Set holder
            cView.setTag(mFHolder);
        }
        else {
            //Get holder
            mFHolder = (FavHolder) cView.getTag();
        }

        //Set content and color
        if (pos % 2 == 0) {
            // Rows alternate by position: 0 is white, 1 is #E8EEEE, 2 is white again. The color is
            // set on every bind because a recycled row keeps whatever background it last had.
            mFHolder.lyFavoriteContent.setBackgroundColor(Color.WHITE);
        }
        else
            mFHolder.lyFavoriteContent.setBackgroundColor(Color.parseColor("#E8EEEE"));

        //Set image
        Glide.with(Acty)
                .load(mCompany.getDisplayThumb())
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .transform(new Utils.CircleTransform(Acty))
                .into(mFHolder.imgVFavImage);

        //Set values
        mFHolder.lblFavName.setText(mCompany.getNombSucursal());
        // The heart that follows is yellow only when getFav is exactly "1" and gray for any other
        // string.
        mFHolder.lblFavCity.setText(mCompany.getNombCiudad());

        //Set color
        if (mCompany.getFav().equals("1"))
            mFHolder.imgBtnFavorite.setImageResource(R.drawable.ic_heart_yellow);
        else
            mFHolder.imgBtnFavorite.setImageResource(R.drawable.ic_heart_gray);

        //Implement click listener on favorite image button
        mFHolder.imgBtnFavorite.setOnClickListener(new View.OnClickListener() {
            // The listener is set again on every bind, so it captures this row's current pos and
            // company; a recycled row would otherwise act on the item it showed before.
            @Override
            public void onClick(View view) {

                //Create alert to confirm
                AlertDialog.Builder mAlertDeletFav = new AlertDialog.Builder(Acty);
                mAlertDeletFav.setTitle("Un momento");
                mAlertDeletFav.setMessage("¿Seguro que quieres eliminar a " + mCompany.getNombSucursal() + " de tus favoritos?");
                // Not cancelable, so the user has to choose Si or No.
                mAlertDeletFav.setCancelable(false);
                // Si passes the bound position and the parsed company id; the list itself is left
                // alone until the server confirms the removal.
                mAlertDeletFav.setPositiveButton("Si", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        //Delete company from favorites
                        DeleteFavCompany(pos, Integer.parseInt(mCompany.getIdFerr()));
                    }
                });
                mAlertDeletFav.setNegativeButton("No", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        //Dismiss dialog
                        dialogInterface.dismiss();
                    }
                });
                mAlertDeletFav.show();
            }
        });

        //Implement click listener on view
        cView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //Start intent
                Intent intCompInfoActy = new Intent(Acty, CompanyInfoActy.class);
                // Opens the company details with option 5. Both company_name and company_suc carry
                // the branch name, and the slug identifies the company; finish then ends this
                // activity after the new one starts.
                intCompInfoActy.putExtra("ShowOption", 5);
                intCompInfoActy.putExtra("company_name", mCompany.getNombSucursal());
                intCompInfoActy.putExtra("company_suc", mCompany.getNombSucursal());
                intCompInfoActy.putExtra("company_slug", mCompany.getSlugFerr());
                Acty.startActivity(intCompInfoActy);
                Acty.finish();
            }
        });
        return cView;
    }

    /**
     * Shows a blocking progress dialog, sends the removal request asynchronously, and settles the
     * outcome in the callback.
     */
    private void DeleteFavCompany(final int pos, final int companyId) {
        //Create progress dialog
        final ProgressDialog pgFavDialog = new ProgressDialog(Acty);
        pgFavDialog.setTitle("Eliminar favorito");
        pgFavDialog.setMessage("Eliminando empresa de favoritos...");
        pgFavDialog.setCancelable(false);
        // Neither back nor an outside touch closes the progress dialog, so it stays until a
        // callback path dismisses it.
        pgFavDialog.setCanceledOnTouchOutside(false);
        pgFavDialog.show();

        //Create call to web service
        Call<ErrorTransactionResult> callFavResult = mRApiService
                .callCompFavorite(companyId, true, AndroidID, Utils.GetTokenA(ShPrefs), Utils.GetTokenB(ShPrefs));

        //Enqueue call
        callFavResult.enqueue(new Callback<ErrorTransactionResult>() {
            // The outcome is decided in order: a non-empty error wins, then a non-empty
            // transaction; if both are empty, nothing is shown beyond closing the progress dialog.
            @Override
            public void onResponse(Call<ErrorTransactionResult> call, Response<ErrorTransactionResult> response) {
                if (response.isSuccessful()) {
                    //Get result
                    ErrorTransactionResult mCFavResult = response.body();

                    //Validate info
                    if (mCFavResult != null) {

                        //Declare error message
                        String errorMsg = "";

                        //Create dialog for response
                        final AlertDialog.Builder mRespDialog = new AlertDialog.Builder(Acty);
                        // The result dialog is built up front, but its title is set only in the
                        // transaction branches, so an error message appears without a title.
                        mRespDialog.setCancelable(false);
                        mRespDialog.setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                //Dismiss dialog
                                dialogInterface.dismiss();
                            }
                        });

                        //Validate error
                        if (mCFavResult.getError() != null && !mCFavResult.getError().equals("")) {
                            //Get error message
                            errorMsg = Utils.GetErrorMessage(mCFavResult.getError());
                        }
                        else if (mCFavResult.getTransaction() != null && !mCFavResult.getTransaction().equals("")) {
                            //Validate transaction
                            if (mCFavResult.getTransaction().equals("OK")) {
                                //Set values
                                mRespDialog.setTitle("Eliminar favorito");
                                // Worked case: error is empty and transaction is "OK". With three
                                // favorites and pos 1, the entry at index 1 is removed, leaving
                                // two, and notifyDataSetChanged redraws the list without it.
                                errorMsg = "Se elimino la empresa de favoritos.";

                                //Delete company from list
                                LsCatCompanies.remove(pos);
                                notifyDataSetChanged();
                            }
                            else {
                                //Set values
                                mRespDialog.setTitle("Eliminar favorito");
                                // Any other non-empty transaction value leaves the list as it was
                                // and only reports the failure.
                                errorMsg = "No se pudo eliminar la empresa de favoritos, intentelo nuevamente,";
                            }
                        }
                        else
                            pgFavDialog.dismiss();  //Dismiss progress dialog

                        //Show dialog
                        if (!errorMsg.equals("")) {
                            // A non-empty message means one of the branches above produced text,
                            // so the progress dialog is closed first and then the result dialog is
                            // shown.
                            pgFavDialog.dismiss();  //Dismiss progress dialog
                            mRespDialog.setMessage(errorMsg);
                            mRespDialog.show();
                        }
                        else
                            pgFavDialog.dismiss();  //Dismiss progress dialog
                    }
                    else
                        pgFavDialog.dismiss();  //Dismiss progress dialog
                }
                else {
                    //Log error response
                    Log.e(Utils.GetTAG(), "Company Delete Favorite Error: " + response.code() + ":" + response.message());
                    // A non-2xx response is only logged with its code and message; the user sees
                    // no dialog and the list is unchanged.
                    pgFavDialog.dismiss();  //Dismiss progress dialog
                }
            }

            @Override
            public void onFailure(Call<ErrorTransactionResult> call, Throwable t) {
                //Log error
                Log.e(Utils.GetTAG(), "Company Delete Favorite Failed: " + t.getLocalizedMessage());
                // A network or conversion failure is logged the same way, and the progress dialog
                // still closes so the screen is not left blocked.
                pgFavDialog.dismiss();  //Dismiss progress dialog
            }
        });
    }

    /**
     * Method to set data on list view
     * @param _LsCatCompanies List of companies
     */
    public void setData(List<CatCompaniesResult.CatCompany> _LsCatCompanies) {
        // Keeps a reference to the caller's list rather than a copy, so later removals in
        // DeleteFavCompany change that same list object.
        LsCatCompanies = null;
        LsCatCompanies = _LsCatCompanies;
        notifyDataSetChanged();
    }

    /**
     * Caches the row's child views so getView does not look them up again on every bind.
     */
    private class FavHolder {
        LinearLayout lyFavoriteContent;
        ImageView imgVFavImage;
        TextView lblFavName;
        TextView lblFavCity;
        ImageButton imgBtnFavorite;
    }
}
