/*
 * Lets the user pick a city. On creation it fetches the available areas through Retrofit into a
 * spinner and preselects the area already stored in the shared preferences. The select button
 * saves the chosen area's id and name through Utils, then replaces this screen with MainActy. The
 * progress dialog covers only the area request, while the loading overlay appears once a city has
 * been chosen. Back presses only show a toast, so the only way out is picking a city.
 */
package com.ixlalia.viga.view.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Toast;

import com.ixlalia.viga.MainActy;
import com.ixlalia.viga.R;
import com.ixlalia.viga.controller.CitysAdapter;
import com.ixlalia.viga.model.AreasResult;
import com.ixlalia.viga.utils.RetrofitApiClient;
import com.ixlalia.viga.utils.RetrofitApiInterface;
import com.ixlalia.viga.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SelectCityActy extends AppCompatActivity {

    // Variables Globales
    private RetrofitApiInterface mRApiService;
    private SharedPreferences ShPrefs;
    private ProgressDialog PgDialog;

    private LinearLayout lyBgLoading;
    private Spinner spCitys;
    private CitysAdapter mCitysAdapter;
    private Button btnSelectCity;

    /**
     * Last area list received. It stays null until a response with a body arrives, and the adapter
     * gets these items through setData.
     */
    private List<AreasResult.City> LsCitys;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_city_acty);

        // Inicializar la interfaz de retrofit
        mRApiService = RetrofitApiClient.getClient().create(RetrofitApiInterface.class);
        // Obtener las shared preferences
        ShPrefs = Utils.GetShPreferences(this);
        // Inicializar progress dialog
        PgDialog = new ProgressDialog(SelectCityActy.this);
        PgDialog.setTitle("Seleccionar ciudad");
        PgDialog.setCancelable(false);
        PgDialog.setCanceledOnTouchOutside(false);
        PgDialog.setMessage("Un momento, obteniendo ciudades disponibles...");

        // Obtener la referencia de las vistas
        lyBgLoading = findViewById(R.id.lyBgLoading);
        spCitys = findViewById(R.id.spCitys);
        // Starts empty so the spinner has no selection until the request fills it, which the
        // button's INVALID_POSITION check relies on.
        mCitysAdapter = new CitysAdapter(this, R.layout.ly_city_item, new ArrayList<AreasResult.City>());
        spCitys.setAdapter(mCitysAdapter);
        btnSelectCity = findViewById(R.id.btnSelectCity);
        btnSelectCity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With no cities loaded there is nothing to choose.
                if (spCitys.getSelectedItemPosition() == Spinner.INVALID_POSITION) {
                    Toast.makeText(SelectCityActy.this, "Debes seleccionar una ciudad.", Toast.LENGTH_SHORT).show();
                    return;
                }
                // The overlay covers the screen while the chosen area is written to preferences
                // and MainActy is started.
                lyBgLoading.setVisibility(View.VISIBLE);
                AreasResult.City sCity = mCitysAdapter.getItem(spCitys.getSelectedItemPosition());
                // Both id and name are stored, because SponsorsActy sends the user back here
                // whenever either stored value is empty.
                Utils.SetAreaId(ShPrefs, sCity.getAreaId());
                Utils.SetAreaName(ShPrefs, sCity.getAreaName());
                Intent intMainActy = new Intent(SelectCityActy.this, MainActy.class);
                startActivity(intMainActy);
                // Finishing removes this screen from the back stack, so back from MainActy does
                // not return here.
                finish();
            }
        });

        // Obtener areas disponibles
        GetAvailableCitys();
    }

    private void GetAvailableCitys(){
        // The dialog is not cancelable, so it stays up until one of the callbacks below dismisses
        // it.
        PgDialog.show();
        Call<AreasResult> callAreas = mRApiService.callAreas();
        callAreas.enqueue(new Callback<AreasResult>() {
            @Override
            public void onResponse(Call<AreasResult> call, Response<AreasResult> response) {
                if(response.isSuccessful()){
                    AreasResult mAResult = response.body();
                    if(mAResult != null){
                        LsCitys = mAResult.getAreas();
                        // A missing or empty list leaves the adapter empty, so the select button
                        // keeps answering with its toast.
                        if(LsCitys != null && LsCitys.size() > 0){
                            mCitysAdapter.setData(LsCitys);
                            // Preselects the stored area. If the stored id matches the third city,
                            // position 2 is selected and the loop stops. With no match, the
                            // spinner keeps its default item.
                            for (int i = 0; i < LsCitys.size(); i++){
                                if(LsCitys.get(i).getAreaId().equals(Utils.GetAreaId(ShPrefs))){
                                    spCitys.setSelection(i);
                                    break;
                                }
                            }
                        }
                    }
                }else{
                    // Non-2xx responses are only logged, and the spinner stays as it was.
                    Log.e(Utils.GetTAG(), "Areas Error: "+response.code()+":"+response.message());
                }
                // The dismiss runs after every response, whatever its status or body.
                PgDialog.dismiss();
            }

            @Override
            public void onFailure(Call<AreasResult> call, Throwable t) {
                Log.e(Utils.GetTAG(), "Areas Failed: "+t.getLocalizedMessage());
                PgDialog.dismiss();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Super is not called, so back never closes this screen.
        Toast.makeText(this, "Debes seleccionar una ciudad.", Toast.LENGTH_SHORT).show();
    }
}
