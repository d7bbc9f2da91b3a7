/*
 * Collects a name, email address and message and posts them through Retrofit's callSendMessage,
 * together with the idFerret number passed in the starting intent. The send button only triggers
 * Saripaar validation of the three annotated fields. The validator then calls back either
 * onValidationFailed, which marks the offending field, or onValidationSucceeded, which starts the
 * request. The outcome appears in a non-cancelable alert, and only an "OK" transaction closes the
 * screen. The action bar home button and an idFerret of -1 also finish the activity.
 */
package com.ixlalia.viga.view.activities;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.mobsandgeeks.saripaar.ValidationError;
import com.mobsandgeeks.saripaar.Validator;
import com.mobsandgeeks.saripaar.annotation.Email;
import com.mobsandgeeks.saripaar.annotation.NotEmpty;
import com.mobsandgeeks.saripaar.annotation.Order;
import com.ixlalia.viga.R;
import com.ixlalia.viga.model.ErrorTransactionResult;
import com.ixlalia.viga.utils.RetrofitApiClient;
import com.ixlalia.viga.utils.RetrofitApiInterface;
import com.ixlalia.viga.utils.Utils;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SendMessageActy extends AppCompatActivity implements Validator.ValidationListener{

    // Variables Globales
    private RetrofitApiInterface mRApiService;
    private SharedPreferences ShPrefs;
    private ProgressDialog PgDialog;

    /**
     * Parsed in onCreate from the string extra "idFerret". A value of -1 closes the activity
     * before any of the form is set up.
     */
    private int idFerret;

    // Validación de formulario
    private Validator mValidator;
    @NotEmpty(message = "Debe escribir su nombre completo.")
    @Order(1)
    private EditText txtContactUserName;
    @Email(message = "Debe escribir una dirección de correo electrpónico valido.")
    @Order(2)
    private EditText txtContactUserEmail;
    @NotEmpty(message = "Debe escribir un mensaje")
    @Order(3)
    private EditText txtComment;

    private Button btnSendMessage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_send_message_acty);
        getSupportActionBar().setHomeButtonEnabled(true);

        // The extra arrives as a String and is turned into an int here. Every field below is
        // initialised only when it is not -1.
        idFerret = Integer.parseInt(getIntent().getStringExtra("idFerret"));
        if(idFerret != -1){
            // Inicializar retrofit
            mRApiService = RetrofitApiClient.getClient().create(RetrofitApiInterface.class);
            // Cargar shared preferences
            ShPrefs = Utils.GetShPreferences(this);
            // Inicializar validación de formulario
            mValidator = new Validator(this);
            // IMMEDIATE mode stops at the first failing rule in @Order sequence, so an empty name
            // is reported before a bad email.
            mValidator.setValidationMode(Validator.Mode.IMMEDIATE);
            mValidator.setValidationListener(this);
            // Inicializar progress dialog
            PgDialog = new ProgressDialog(this);
            PgDialog.setTitle("Comentarios");
            PgDialog.setCancelable(false);
            PgDialog.setCanceledOnTouchOutside(false);
            PgDialog.setMessage("Un momento, enviando comentario...");

            // Obtener las referencias de las vistas
            txtContactUserName = findViewById(R.id.txtContactUserName);
            txtContactUserEmail = findViewById(R.id.txtContactUserEmail);
            txtComment = findViewById(R.id.txtComment);
            btnSendMessage = findViewById(R.id.btnSendMessage);
            btnSendMessage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The result arrives through this class's listener methods rather than as a
                    // return value.
                    mValidator.validate();
                }
            });
        }else{
            // En caso de ocurrir algo inesperado cerrar la actividad
            finish();
        }
    }

    @Override
    public void onValidationFailed(List<ValidationError> errores) {
        // In IMMEDIATE mode this list holds only the first failure. Errors on views that are not
        // EditText are ignored.
        for (ValidationError error : errores){
            View view = error.getView();
            // The collated message joins the messages of every rule that failed on that view into
            // one string.
            String message = error.getCollatedErrorMessage(this);
            if(view instanceof  EditText){
                ((EditText)view).setError(message);
            }
        }
    }

    @Override
    public void onValidationSucceeded() {
        SendMessage();
    }

    private void SendMessage(){
        PgDialog.show();
        // Field texts are read here, after validation passed, so the request carries the values
        // that were validated.
        Call<ErrorTransactionResult> callSendMessage = mRApiService.callSendMessage(
                idFerret,
                txtContactUserName.getText().toString(),
                txtContactUserEmail.getText().toString(),
                txtComment.getText().toString()
        );
        callSendMessage.enqueue(new Callback<ErrorTransactionResult>() {
            @Override
            public void onResponse(Call<ErrorTransactionResult> call, Response<ErrorTransactionResult> response) {
                if(response.isSuccessful()){
                    ErrorTransactionResult mETResponse = response.body();
                    AlertDialog.Builder mAlertResponse = new AlertDialog.Builder(SendMessageActy.this);
                    // Non-cancelable, so the user must press the button. For a successful send,
                    // that button is the only path that finishes the activity.
                    mAlertResponse.setCancelable(false);
                    mAlertResponse.setTitle("Comentarios");
                    if(mETResponse != null){
                        // Only an exact "OK" transaction counts as sent. Any other value offers a
                        // retry and leaves the form filled in.
                        if(mETResponse.getTransaction().equals("OK")){
                            mAlertResponse.setMessage("Su mensaje ha sido enviado y sera atendido lo mas pronto posible.");
                            mAlertResponse.setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    finish();
                                }
                            });
                        }else{
                            mAlertResponse.setMessage("Su mensaje no se ha podido enviar, intentelo nuevamente.");
                            // A null listener just closes the alert and keeps the form open for
                            // another attempt.
                            mAlertResponse.setPositiveButton("Ok", null);
                        }
                    }else{
                        // Reached when the HTTP status is successful but there is no body to read.
                        mAlertResponse.setMessage("Opss... algo se ha perdido, contacta con el adinistrador del sistema.");
                        mAlertResponse.setPositiveButton("Ok", null);
                    }
                    mAlertResponse.show();
                }else{
                    // HTTP errors, like network failures below, are only logged. The user sees the
                    // progress dialog close with no alert.
                    Log.e(Utils.GetTAG(), "Send Message Error: "+response.code()+":"+response.message());
                }
                PgDialog.dismiss();
            }

            @Override
            public void onFailure(Call<ErrorTransactionResult> call, Throwable t) {
                Log.e(Utils.GetTAG(), "Send Message Failed: "+t.getLocalizedMessage());
                PgDialog.dismiss();
            }
        });
    }


    // Control para el botón regresar
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home button enabled in onCreate closes this screen the same way back would.
        switch (item.getItemId()){
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
