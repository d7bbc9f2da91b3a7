/*
 * Signs a user in by email and password, or asks the server to email a password reset. Both
 * buttons share one Saripaar validator, so mValType records which request onValidationSucceeded
 * should send. Login and recovery are queued Retrofit calls. A valid login writes tokens and
 * profile fields into shared preferences through Utils, then opens city selection or the main
 * screen depending on whether an area is already stored. The lyBgLoading overlay is shown on each
 * button press and hidden on validation failure and on every callback outcome.
 */
package com.ixlalia.viga.view.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.mobsandgeeks.saripaar.ValidationError;
import com.mobsandgeeks.saripaar.Validator;
import com.mobsandgeeks.saripaar.annotation.Email;
import com.mobsandgeeks.saripaar.annotation.Order;
import com.mobsandgeeks.saripaar.annotation.Password;
import com.ixlalia.viga.MainActy;
import com.ixlalia.viga.R;
import com.ixlalia.viga.model.LoginResult;
import com.ixlalia.viga.model.RecoverPassResult;
import com.ixlalia.viga.utils.RetrofitApiClient;
import com.ixlalia.viga.utils.RetrofitApiInterface;
import com.ixlalia.viga.utils.Utils;

import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LoginActy extends AppCompatActivity implements Validator.ValidationListener {
    private Validator mValidator;
    /**
     * Set just before each validate() call, to "Login" or "RecoverPass"; any other value makes
     * onValidationSucceeded do nothing.
     */
    private String mValType;
    @Email(message = "Debe escribir una dirección de correo valida.") @Order(1)
    private EditText txtUserEmail;
    @Password(min = 4, message = "Debe escribir la contraseña") @Order(2)
    private EditText txtUserPassword;
    private Button btnLogin;
    private Button btnRecoverPassword;
    private Button btnRegister;
    private LinearLayout lyBgLoading;

    private RetrofitApiInterface mRApiService;
    private SharedPreferences ShPrefs;
    /**
     * Secure ANDROID_ID of the device, sent as the third login parameter.
     */
    private String AndroidID;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_acty);

        ShPrefs = Utils.GetShPreferences(this);

        AndroidID = Settings.Secure.getString(getContentResolver(),
                Settings.Secure.ANDROID_ID);
        mRApiService = RetrofitApiClient.getClient().create(RetrofitApiInterface.class);
        mValidator = new Validator(this);
        // IMMEDIATE mode stops at the first failing rule, so only one field shows an error at a
        // time.
        mValidator.setValidationMode(Validator.Mode.IMMEDIATE);
        mValidator.setValidationListener(this);

        lyBgLoading = findViewById(R.id.lyBgLoading);

        txtUserEmail = findViewById(R.id.txtUserEmail);
        txtUserPassword = findViewById(R.id.txtUserPassword);
        btnLogin = findViewById(R.id.btnLogin);
        btnRecoverPassword = findViewById(R.id.btnRecoverPassword);
        btnRegister = findViewById(R.id.btnRegister);

        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Overlay stays up until onValidationFailed or a request callback hides it.
                lyBgLoading.setVisibility(View.VISIBLE);
                mValType = "Login";
                mValidator.validate();
            }
        });

        btnRecoverPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                lyBgLoading.setVisibility(View.VISIBLE);
                // An empty email goes through the validator so the field shows its email error. A
                // non-empty email skips validation, including the password rule, and sends the
                // recovery request directly.
                if (txtUserEmail.getText().toString().equals("")) {
                    mValType = "RecoverPass";
                    mValidator.validate();
                } else
                    sendRecover();
            }
        });

        btnRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intRegister = new Intent(LoginActy.this, RegisterActy.class);
                startActivity(intRegister);
                // This screen finishes itself here, which is why RegisterActy starts a new
                // LoginActy when it closes.
                finish();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back opens MainActy explicitly instead of returning to the previous screen, and this
        // activity is finished.
        Intent intMain = new Intent(this, MainActy.class);
        startActivity(intMain);
        finish();
    }

    @Override
    public void onValidationFailed(List<ValidationError> errors) {
        for (ValidationError error : errors) {
            View view = error.getView();
            String message = error.getCollatedErrorMessage(this);

            // Only EditText views receive an inline error; any other view in the list is skipped.
            if (view instanceof EditText)
                ((EditText)view).setError(message);
        }
        lyBgLoading.setVisibility(View.GONE);
    }

    @Override
    public void onValidationSucceeded() {
        // Every validate() call in this class is preceded by an assignment to mValType, so the
        // switch never sees null.
        switch(mValType) {
            case "Login":
                sendLogin();
                break;
            case "RecoverPass":
                sendRecover();
                break;
            default:
                break;
        }
    }

    private void sendLogin() {
        // If hashing throws, the exception is only logged, and the request still goes out with
        // this empty string as the password.
        String sha1Passw = "";
        try {
            sha1Passw = Utils.SHA1(txtUserPassword.getText().toString());
        } catch (NoSuchAlgorithmException NSAEx) {
            Log.e(Utils.GetTAG(), "NSAEx: " + NSAEx.getLocalizedMessage());
        } catch (UnsupportedEncodingException UEEx) {
            Log.e(Utils.GetTAG(), "UEEx: " + UEEx.getLocalizedMessage());
        }

        Call<LoginResult> callLogin = mRApiService.callLogin(txtUserEmail.getText().toString(), sha1Passw, AndroidID);
        // Retrofit on Android delivers these callbacks on the main thread, so they can update
        // views and start activities directly.
        callLogin.enqueue(new Callback<LoginResult>() {
            @Override
            public void onResponse(Call<LoginResult> call, Response<LoginResult> response) {
                if(response.isSuccessful()) {
                    String errorMsg = "";
                    LoginResult mLogResult = response.body();

                    // An empty error string from the server means success. Otherwise
                    // Utils.GetErrorMessage turns the returned code into text for the dialog.
                    if(mLogResult.getError().equals("")) {
                        LoginResult.User mUser = mLogResult.getUser();

                        // The user is accepted only when both tokens plus name, last name, company
                        // and email are non-empty. Session is stored without being checked.
                        if(!mUser.getTokenA().equals("") && !mUser.getTokenB().equals("") && !mUser.getName().equals("") && !mUser.getLastname().equals("") && !mUser.getCompany().equals("") && !mUser.getEmail().equals("")) {
                            Utils.SetTokenA(ShPrefs, mUser.getTokenA());
                            Utils.SetTokenB(ShPrefs, mUser.getTokenB());
                            Utils.SetSession(ShPrefs, mUser.getSession());
                            Utils.SetUserName(ShPrefs, mUser.getName());
                            Utils.SetUserLastName(ShPrefs, mUser.getLastname());
                            Utils.SetUserCompany(ShPrefs, mUser.getCompany());
                            Utils.SetUserEmail(ShPrefs, mUser.getEmail());
                            // The stored image is the display prefix followed by the T03 value.
                            Utils.SetUserImage(ShPrefs, mUser.getDisplay().getPrefix() + mUser.getDisplay().getT03());

                            // A missing area id or area name sends the user to pick a city first;
                            // otherwise they go straight to MainActy. finish() removes the login
                            // screen from the back stack in both cases.
                            if(Utils.GetAreaId(ShPrefs).equals("") || Utils.GetAreaName(ShPrefs).equals("")) {
                                Intent intSelectCityActy = new Intent(LoginActy.this, SelectCityActy.class);
                                startActivity(intSelectCityActy);
                            }
                            else {
                                Intent intMainActy = new Intent(LoginActy.this, MainActy.class);
                                startActivity(intMainActy);
                            }
                            finish();
                        }
                        else
                            errorMsg = "Error Autenticando usuario";
                    }
                    else
                        errorMsg = Utils.GetErrorMessage(mLogResult.getError());

                    // errorMsg stays empty only on the accepted path, so the dialog appears just
                    // for server or data errors.
                    if(!errorMsg.equals("")) {
                        AlertDialog.Builder mAlertError = new AlertDialog.Builder(LoginActy.this);
                        mAlertError.setCancelable(false);
                        mAlertError.setTitle("Iniciar Sesión");
                        mAlertError.setMessage("Error iniciando sesión: " + errorMsg);
                        mAlertError.setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                            }
                        });
                        mAlertError.show();
                    }
                }
                else {
                    // HTTP error codes are only logged; the user sees no dialog, just the overlay
                    // going away.
                    Log.e(Utils.GetTAG(), "Login Error: " + response.code() + ":" + response.message());
                }
                // Runs on every response path, including after finish() was called above.
                lyBgLoading.setVisibility(View.GONE);
            }

            @Override
            public void onFailure(Call<LoginResult> call, Throwable t) {
                Log.e(Utils.GetTAG(), "Login Failure: " + t.getLocalizedMessage());
                lyBgLoading.setVisibility(View.GONE);
            }
        });
    }

    private void sendRecover() {
        Call<RecoverPassResult> callRecoverPass = mRApiService.callRecoverPass(txtUserEmail.getText().toString());
        callRecoverPass.enqueue(new Callback<RecoverPassResult>() {
            @Override
            public void onResponse(Call<RecoverPassResult> call, Response<RecoverPassResult> response) {
                if(response.isSuccessful()) {
                    AlertDialog.Builder mAlertMessage = new AlertDialog.Builder(LoginActy.this);
                    mAlertMessage.setCancelable(false);
                    mAlertMessage.setTitle("Recuperar contraseña");

                    RecoverPassResult mRecPassResult = response.body();
                    String errorMsg;
                    // Both branches set a non-empty message, so every successful HTTP response
                    // ends in a dialog, whether the server reports success or an error.
                    if(mRecPassResult.getError().equals(""))
                        errorMsg = "Se ha enviado un correo electronico para recuperar contraseña.";
                    else
                        errorMsg = "Error recuperando contraseña: " + Utils.GetErrorMessage(mRecPassResult.getError());

                    if(!errorMsg.equals("")) {
                        mAlertMessage.setMessage(errorMsg);
                        mAlertMessage.setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                            }
                        });
                        mAlertMessage.show();
                    }
                }
                else
                    Log.e(Utils.GetTAG(), "Recover Password Error: " + response.code() + ":" + response.message());
                lyBgLoading.setVisibility(View.GONE);
            }

            @Override
            public void onFailure(Call<RecoverPassResult> call, Throwable t) {
                Log.e(Utils.GetTAG(), "Recover Password Failure: " + t.getLocalizedMessage());
                lyBgLoading.setVisibility(View.GONE);
            }
        });
    }

}
