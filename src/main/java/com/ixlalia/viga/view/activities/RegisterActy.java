/*
 * Creates an account from name, last name, email, password and company, with an optional profile
 * photo picked from the gallery. A Saripaar validator checks the five fields in @Order sequence.
 * On success the form is sent either as a multipart request carrying the photo or as a plain call
 * without it. A valid result is stored in shared preferences the same way as a login, and the main
 * screen opens. Closing by home or back reopens LoginActy, because that screen finished itself
 * when it started this one.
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
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.mobsandgeeks.saripaar.ValidationError;
import com.mobsandgeeks.saripaar.Validator;
import com.mobsandgeeks.saripaar.annotation.Email;
import com.mobsandgeeks.saripaar.annotation.NotEmpty;
import com.mobsandgeeks.saripaar.annotation.Order;
import com.mobsandgeeks.saripaar.annotation.Password;
import com.ixlalia.viga.MainActy;
import com.ixlalia.viga.R;
import com.ixlalia.viga.model.LoginResult;
import com.ixlalia.viga.model.RegisterResult;
import com.ixlalia.viga.utils.RetrofitApiClient;
import com.ixlalia.viga.utils.RetrofitApiInterface;
import com.ixlalia.viga.utils.Utils;

import java.io.File;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class RegisterActy extends AppCompatActivity implements Validator.ValidationListener {
    private Validator mValidator;
    @NotEmpty(message = "Debe escribir su nombre.") @Order(1)
    private EditText txtUserName;
    @NotEmpty(message = "Debe escribir sus apellidos.") @Order(2)
    private EditText txtUserLastName;
    @Email(message = "Debe escribir una dirección de correo electrónico valida.") @Order(3)
    private EditText txtUserEmail;
    @Password(min = 4, message = "Debe escribir una contraseña para la cuenta, mínimo 4 caracteres.") @Order(4)
    private EditText txtUserPassword;
    @NotEmpty(message = "Debe escribir el nombre de su empresa.") @Order(5)
    private EditText txtUserCompany;
    private Button btnCheckIn;

    private ImageView imgVUserImage;
    /**
     * Set only by a successful gallery pick; whether it is null decides which register overload is
     * called.
     */
    private Uri imageURI;

    private LinearLayout lyBgLoading;

    private RetrofitApiInterface mRApiService;
    private SharedPreferences ShPrefs;
    private String AndroidID;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_acty);

        getSupportActionBar().setHomeButtonEnabled(true);

        ShPrefs = Utils.GetShPreferences(this);

        AndroidID = Settings.Secure.getString(getContentResolver(),
                Settings.Secure.ANDROID_ID);
        mRApiService = RetrofitApiClient.getClient().create(RetrofitApiInterface.class);
        mValidator = new Validator(this);
        mValidator.setValidationMode(Validator.Mode.IMMEDIATE);
        mValidator.setValidationListener(this);

        lyBgLoading = findViewById(R.id.lyBgLoading);

        imgVUserImage = findViewById(R.id.imgVUserImage);
        txtUserName = findViewById(R.id.txtUserName);
        txtUserLastName = findViewById(R.id.txtUserLastName);
        txtUserEmail = findViewById(R.id.txtUserEmail);
        txtUserPassword = findViewById(R.id.txtUserPassword);
        txtUserCompany = findViewById(R.id.txtUserCompany);
        btnCheckIn = findViewById(R.id.btnCheckIn);

        imgVUserImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intChoosePhoto = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                // Request code 3456 ties this pick to the check in onActivityResult.
                startActivityForResult(intChoosePhoto, 3456);
            }
        });

        btnCheckIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                lyBgLoading.setVisibility(View.VISIBLE);
                mValidator.validate();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 3456)
            if (resultCode == RESULT_OK && null != data) {
                imageURI = data.getData();
                if(imageURI != null) {
                    // Shows the chosen photo cropped by Utils.CircleTransform. A thumbnail
                    // multiplier of 1.0f makes the thumbnail request the full size.
                    Glide.with(RegisterActy.this)
                            .load(imageURI)
                            .thumbnail(1.0f)
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .transform(new Utils.CircleTransform(RegisterActy.this))
                            .into(imgVUserImage);
                }
            }
    }

    @Override
    public void onValidationFailed(List<ValidationError> errors) {
        for (ValidationError error : errors) {
            View view = error.getView();
            String message = error.getCollatedErrorMessage(this);

            if (view instanceof EditText)
                ((EditText)view).setError(message);
        }
        lyBgLoading.setVisibility(View.GONE);
    }

    @Override
    public void onValidationSucceeded() {
        Call<RegisterResult> callRegister;
        if(imageURI != null) {
            // Utils.GetRealPathFromURI turns the content URI into a file path, because
            // RequestBody.create is given a File here.
            File mImageFile = new File(Utils.GetRealPathFromURI(RegisterActy.this, imageURI));
            RequestBody mReqBody = RequestBody.create(MediaType.parse("multipart/form-data"), mImageFile);
            // The photo is sent under the form field "profile", with the file name taken from the
            // resolved path.
            MultipartBody.Part mMBodyPart = MultipartBody.Part.createFormData("profile", mImageFile.getName(), mReqBody);
            // Both overloads receive the same text fields and device id; only the photo part
            // differs.
            callRegister = mRApiService.callRegisterResult(mMBodyPart, txtUserEmail.getText().toString(), txtUserName.getText().toString(), txtUserLastName.getText().toString(), txtUserPassword.getText().toString(), txtUserCompany.getText().toString(), AndroidID);
        } else
            callRegister = mRApiService.callRegisterResult(txtUserEmail.getText().toString(), txtUserName.getText().toString(), txtUserLastName.getText().toString(), txtUserPassword.getText().toString(), txtUserCompany.getText().toString(), AndroidID);
        callRegister.enqueue(new Callback<RegisterResult>() {
            @Override
            public void onResponse(Call<RegisterResult> call, Response<RegisterResult> response) {
                if(response.isSuccessful()) {
                    String errorMsg = "";
                    RegisterResult mRegResult = response.body();

                    // An empty error string means the account was created. Otherwise
                    // Utils.GetErrorMessage turns the code into text for the dialog.
                    if(mRegResult.getError().equals("")) {
                        LoginResult.User mUser = mRegResult.getUser();

                        // Same acceptance rule as login: both tokens plus the four profile strings
                        // must be non-empty, while session is stored unchecked.
                        if(!mUser.getTokenA().equals("") && !mUser.getTokenB().equals("") && !mUser.getName().equals("") && !mUser.getLastname().equals("") && !mUser.getCompany().equals("") && !mUser.getEmail().equals("")) {
                            Utils.SetTokenA(ShPrefs, mUser.getTokenA());
                            Utils.SetTokenB(ShPrefs, mUser.getTokenB());
                            Utils.SetSession(ShPrefs, mUser.getSession());
                            Utils.SetUserName(ShPrefs, mUser.getName());
                            Utils.SetUserLastName(ShPrefs, mUser.getLastname());
                            Utils.SetUserCompany(ShPrefs, mUser.getCompany());
                            Utils.SetUserEmail(ShPrefs, mUser.getEmail());
                            Utils.SetUserImage(ShPrefs, mUser.getDisplay().getPrefix() + mUser.getDisplay().getT03());

                            // Unlike login, there is no area check here; the user always goes to
                            // MainActy, and finish() drops the form from the back stack.
                            Intent intMainActy = new Intent(RegisterActy.this, MainActy.class);
                            startActivity(intMainActy);
                            finish();
                        }
                        else
                            errorMsg = "Error Autenticando usuario";
                    }
                    else
                        errorMsg = Utils.GetErrorMessage(mRegResult.getError());

                    if(!errorMsg.equals("")) {
                        AlertDialog.Builder mAlertError = new AlertDialog.Builder(RegisterActy.this);
                        mAlertError.setCancelable(false);
                        mAlertError.setTitle("Registro");
                        mAlertError.setMessage("Error registrando nuevo usuario: " + errorMsg);
                        mAlertError.setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                            }
                        });
                        mAlertError.show();
                    }
                }
                else
                    Log.e(Utils.GetTAG(), "Register Error: " + response.code() + ":" + response.message());
                // Hides the overlay on every response path, including after the activity was
                // finished.
                lyBgLoading.setVisibility(View.GONE);
            }

            @Override
            public void onFailure(Call<RegisterResult> call, Throwable t) {
                Log.e(Utils.GetTAG(), "Register Failed: " + t.getLocalizedMessage());
                lyBgLoading.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId())
        {
            case android.R.id.home:
                OnCloseActy();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed finishes this activity; OnCloseActy then starts LoginActy and calls
        // finish again.
        super.onBackPressed();
        OnCloseActy();
    }

    private void OnCloseActy() {
        // LoginActy finished itself when it opened this screen, so it must be started anew to get
        // back to it.
        Intent intLoginActy = new Intent(this, LoginActy.class);
        startActivity(intLoginActy);
        finish();
    }
}
