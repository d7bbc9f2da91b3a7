/*
 * Lets the user send an offer made of a gallery image, a start date, an end date and a description
 * of at least 20 characters, uploaded as one multipart request. Tapping the image runs
 * SelectOfferImage, and onActivityResult keeps the picked URI and shows a circular preview. The
 * two date rows share one picker, and dateType tells onDateSet which label gets the chosen date.
 * The add button checks image, start date and end date in that order before Saripaar validation;
 * onValidationSucceeded uploads and reports the server's answer in a dialog, and a successful
 * submission opens MainActy and closes this screen.
 */
package com.ixlalia.viga.view.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.mobsandgeeks.saripaar.ValidationError;
import com.mobsandgeeks.saripaar.Validator;
import com.mobsandgeeks.saripaar.annotation.Length;
import com.mobsandgeeks.saripaar.annotation.NotEmpty;
import com.mobsandgeeks.saripaar.annotation.Order;
import com.philliphsu.bottomsheetpickers.date.BottomSheetDatePickerDialog;
import com.philliphsu.bottomsheetpickers.date.DatePickerDialog;
import com.ixlalia.viga.MainActy;
import com.ixlalia.viga.R;
import com.ixlalia.viga.model.ErrorTransactionResult;
import com.ixlalia.viga.utils.RetrofitApiClient;
import com.ixlalia.viga.utils.RetrofitApiInterface;
import com.ixlalia.viga.utils.Utils;

import java.io.File;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AddOfferActy extends AppCompatActivity implements Validator.ValidationListener, DatePickerDialog.OnDateSetListener {

    /**
     * Read by Utils to supply the two tokens sent with the upload.
     */
    private SharedPreferences ShPrefs;
    private String AndroidID;
    /**
     * Built once in onCreate and used only by onValidationSucceeded.
     */
    private RetrofitApiInterface mRApiService;

    private Validator mValidator;

    private BottomSheetDatePickerDialog bSDPDatePicker;
    /**
     * Stays null until the gallery returns a result; the add button refuses to validate while it
     * is null, so onValidationSucceeded can build a File from it.
     */
    private Uri imageURI;
    /**
     * Holds "InitialDate" or "EndDate", set just before the shared picker is shown, so onDateSet
     * knows which label to fill.
     */
    private String dateType;

    /**
     * Overlay shown while the add button works and hidden when it ends in a dialog, a validation
     * error or the server callback.
     */
    private LinearLayout lyBgLoading;
    private ImageView imgVOfferImage;
    private LinearLayout lyInitialDate;
    private LinearLayout lyEndDate;
    private TextView lblInitialDate;
    private TextView lblEndDate;
    /**
     * The only field Saripaar checks; the image and dates are checked by hand in the add button's
     * listener.
     */
    @NotEmpty(message = "Debes escribir una descripción.")
    @Length(min = 20, message = "Debe ser una descripción de al menos 20 caracteres.")
    @Order(1)
    private EditText txtOfferDescription;
    private Button btnAddOffer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_offer_acty);

        this.getSupportActionBar().setHomeButtonEnabled(true); // Para poder usar el boton Home/up del ActionBar

        ShPrefs = Utils.GetShPreferences(this);
        AndroidID = Settings.Secure.getString(this.getContentResolver(), Settings.Secure.ANDROID_ID);
        mRApiService = RetrofitApiClient.getClient().create(RetrofitApiInterface.class);

        mValidator = new Validator(this);
        // In IMMEDIATE mode Saripaar stops at the first failing rule, so onValidationFailed gets
        // at most one error per run.
        mValidator.setValidationMode(Validator.Mode.IMMEDIATE);
        mValidator.setValidationListener(this);

        Calendar dateNow = Calendar.getInstance();

        // The picker opens on today, and the minimum date of today below keeps past days from
        // being chosen for either date.
        bSDPDatePicker = BottomSheetDatePickerDialog.newInstance(this, dateNow.get(Calendar.YEAR), dateNow.get(Calendar.MONTH), dateNow.get(Calendar.DAY_OF_MONTH));
        bSDPDatePicker.setMinDate(dateNow);
        bSDPDatePicker.setHasOptionsMenu(true);
        bSDPDatePicker.setThemeDark(true);

        // Instanciamos los campos
        lyBgLoading = findViewById(R.id.lyBgLoading);
        imgVOfferImage = findViewById(R.id.imgVOfferImage);
        lyInitialDate = findViewById(R.id.lyInitialDate);
        lyEndDate = findViewById(R.id.lyEndDate);
        lblInitialDate = findViewById(R.id.lblInitialDate);
        lblEndDate = findViewById(R.id.lblEndDate);
        txtOfferDescription = findViewById(R.id.txtOfferDescription);
        btnAddOffer = findViewById(R.id.btnAddOffer);

        imgVOfferImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SelectOfferImage();
            }
        });

        lyInitialDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dateType = "InitialDate";
                bSDPDatePicker.show(getSupportFragmentManager(), "AddOfferActy");
            }
        });

        lyEndDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dateType = "EndDate";
                bSDPDatePicker.show(getSupportFragmentManager(), "AddOfferActy");
            }
        });

        btnAddOffer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                lyBgLoading.setVisibility(View.VISIBLE);

                // Cleared by whichever branch below finds the first missing piece, so only one
                // problem is reported per tap.
                Boolean isImageDatesSelected = true;
                AlertDialog.Builder mAlertMsg = new AlertDialog.Builder(AddOfferActy.this);
                mAlertMsg.setTitle("Agregar oferta");
                mAlertMsg.setCancelable(false);
                mAlertMsg.setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        lyBgLoading.setVisibility(View.GONE);
                    }
                });
                if (imageURI == null) {
                    mAlertMsg.setMessage("Debe seleccionar una imagen para la oferta.");
                    mAlertMsg.setPositiveButton("Seleccionar imagen", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            SelectOfferImage();
                        }
                    });
                    isImageDatesSelected = false;
                } else if (lblInitialDate.getText().equals(getResources().getString(R.string.lblInitialDate))) {
                    mAlertMsg.setMessage("Debe seleccionar la fecha de inicio.");
                    mAlertMsg.setPositiveButton("Seleccionar fecha", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dateType = "InitialDate";
                            bSDPDatePicker.show(getSupportFragmentManager(), "AddOfferActy");
                        }
                    });
                    isImageDatesSelected = false;
                } else if (lblEndDate.getText().equals(getResources().getString(R.string.lblEndDate))) {
                    mAlertMsg.setMessage("Debe seleccionar la fecha de terminación.");
                    mAlertMsg.setPositiveButton("Seleccionar fecha", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dateType = "EndDate";
                            bSDPDatePicker.show(getSupportFragmentManager(), "AddOfferActy");
                        }
                    });
                    isImageDatesSelected = false;
                }

                // Validation ends in onValidationFailed or onValidationSucceeded, which hide the
                // overlay there or in the upload callback.
                if (isImageDatesSelected) mValidator.validate();
                else {
                    lyBgLoading.setVisibility(View.GONE);
                    mAlertMsg.show();
                }
            }
        });
    }

    public void SelectOfferImage() {
        Intent intChoosePhoto = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        // The request code must match the check in onActivityResult, or the picked image is
        // ignored.
        startActivityForResult(intChoosePhoto, 3456);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or a result without data leaves any earlier imageURI and preview in
        // place.
        if (requestCode == 3456 && resultCode == RESULT_OK && data != null) { // Galería
            imageURI = data.getData();
            if (imageURI != null)
                Glide.with(this)
                        .load(imageURI)
                        .thumbnail(1.0f)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .transform(new Utils.CircleTransform(this))
                        .into(imgVOfferImage);
        }
        // The overlay is hidden on any result, including a cancel.
        lyBgLoading.setVisibility(View.GONE);
    }

    /* Esto es usado para obtener la fecha seleccionada en el DatePickerDialog*/
    @Override
    public void onDateSet(DatePickerDialog dialog, int year, int monthOfYear, int dayOfMonth) {
        // A new GregorianCalendar starts at the current moment, and only year, month and day are
        // overwritten. monthOfYear is zero-based like Calendar.MONTH, so 0 is January. The time of
        // day does not matter because only the date is formatted.
        Calendar cal = new GregorianCalendar();
        cal.set(Calendar.YEAR, year);
        cal.set(Calendar.MONTH, monthOfYear);
        cal.set(Calendar.DAY_OF_MONTH, dayOfMonth);
        // The device's short date format decides the label text, and that same text is sent to the
        // server as the date.
        if (dateType.equals("InitialDate"))
            lblInitialDate.setText(DateFormat.getDateFormat(this).format(cal.getTime()));
        else if (dateType.equals("EndDate"))
            lblEndDate.setText(DateFormat.getDateFormat(this).format(cal.getTime()));
    }

    @Override
    public void onValidationFailed(List<ValidationError> errors) {
        // Only EditText views get an inline error; errors on any other view are not shown.
        for (ValidationError error : errors) {
            View view = error.getView();
            String message = error.getCollatedErrorMessage(this);

            // Display error messages
            if (view instanceof EditText) {
                ((EditText) view).setError(message);
            }
        }
        lyBgLoading.setVisibility(View.GONE);
    }

    @Override
    public void onValidationSucceeded() {
        // Utils.GetRealPathFromURI turns the content URI into a file path so that OkHttp can read
        // the image as a File.
        File mImageFile = new File(Utils.GetRealPathFromURI(this, imageURI));
        RequestBody mReqBody = RequestBody.create(MediaType.parse("multipart/form-data"), mImageFile);
        // "imagec" is the form field name for the upload, and the file's own name goes into the
        // part as its filename.
        MultipartBody.Part mMBodyPart = MultipartBody.Part.createFormData("imagec", mImageFile.getName(), mReqBody);
        // The dates go as the label text the user sees. The fixed "1", the device ANDROID_ID and
        // the two stored tokens complete the call.
        Call<ErrorTransactionResult> callAddOffer = mRApiService.callAddOffer(lblInitialDate.getText().toString(), lblEndDate.getText().toString(),
                txtOfferDescription.getText().toString(), "1", mMBodyPart, AndroidID, Utils.GetTokenA(ShPrefs), Utils.GetTokenB(ShPrefs));
        callAddOffer.enqueue(new Callback<ErrorTransactionResult>() {
            @Override
            public void onResponse(Call<ErrorTransactionResult> call, Response<ErrorTransactionResult> response) {
                // A non-2xx reply is only logged, so the user sees the overlay go away with no
                // dialog.
                if (response.isSuccessful()) {
                    ErrorTransactionResult addOfferResult = response.body();
                    AlertDialog.Builder alertMsg = new AlertDialog.Builder(AddOfferActy.this);
                    alertMsg.setTitle("Agregar oferta");
                    alertMsg.setCancelable(false);
                    String resultMSg;
                    if (addOfferResult != null) {
                        // A non-empty error string wins over the transaction field. Otherwise a
                        // transaction of exactly "OK" means success, and anything else gets the
                        // generic message.
                        if (addOfferResult.getError() != null && !addOfferResult.getError().equals("")) {
                            resultMSg = Utils.GetErrorMessage(addOfferResult.getError());
                            alertMsg.setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    dialogInterface.dismiss();
                                }
                            });
                        } else if (addOfferResult.getTransaction() != null && addOfferResult.getTransaction().equals("OK")) {
                            resultMSg = "Oferta enviada, espera a que la oferta sea aceptada por el administrador.";
                            alertMsg.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    dialogInterface.dismiss();
                                    // Opens MainActy with 4 under "ShowOption", then finishes so
                                    // that Back does not return to the submitted form.
                                    Intent intMainActy = new Intent(AddOfferActy.this, MainActy.class);
                                    intMainActy.putExtra("ShowOption", 4);
                                    startActivity(intMainActy);
                                    finish();
                                }
                            });
                        } else {
                            resultMSg = "Opss... algo se ha perdido.";
                            alertMsg.setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    dialogInterface.dismiss();
                                }
                            });
                        }
                    } else {
                        // Reached when a 2xx reply has no body that Retrofit could turn into an
                        // ErrorTransactionResult.
                        resultMSg = "Opss... algo ha salido mal, contacta con el administrador del sistema.";
                        alertMsg.setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                            }
                        });
                    }
                    alertMsg.setMessage(resultMSg);
                    alertMsg.show();
                } else Log.e(Utils.GetTAG(), "Add Offer Error: " + response.code() + ":" + response.message());
                lyBgLoading.setVisibility(View.GONE);
            }

            @Override
            public void onFailure(Call<ErrorTransactionResult> call, Throwable t) {
                // A network or conversion failure is only logged; the user gets no message.
                Log.e(Utils.GetTAG(), "Add Offer Failed: "+t.getLocalizedMessage());
                lyBgLoading.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            case android.R.id.home:
                finish(); // Solo se regresa a la actividad que la creó
                return true;
            default: return super.onOptionsItemSelected(item);
        }
    }
}
