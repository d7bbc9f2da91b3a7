/*
 * Shows the signed-in user's profile from shared preferences, lets the user pick a new photo from
 * the gallery, validates the required fields and sends the changes to the server through Retrofit,
 * and can end the session. onCreateView prepares the preferences, device ID, API service and
 * validator before the view exists, and onViewCreated fills the fields and wires the click
 * handlers. The save button shows the loading overlay and starts validation, which ends in
 * onValidationFailed or onValidationSucceeded. The second builds a multipart or plain call
 * depending on whether onActivityResult stored a picked image in imageURI, and writes the new
 * values back into preferences only when the server confirms the save.
 */
package com.ixlalia.viga.view.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.mobsandgeeks.saripaar.ValidationError;
import com.mobsandgeeks.saripaar.Validator;
import com.mobsandgeeks.saripaar.annotation.NotEmpty;
import com.mobsandgeeks.saripaar.annotation.Order;
import com.ixlalia.viga.R;
import com.ixlalia.viga.model.RecoverPassResult;
import com.ixlalia.viga.utils.RetrofitApiClient;
import com.ixlalia.viga.utils.RetrofitApiInterface;
import com.ixlalia.viga.utils.Utils;
import com.ixlalia.viga.view.activities.LoginActy;

import java.io.File;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Acts as its own Saripaar listener, so the annotated EditText fields below are what the validator
 * checks.
 */
public class ProfileFrag extends Fragment implements Validator.ValidationListener
{
    /* Class variables */
    private Activity Acty;
    /**
     * Source of the cached profile values and the session tokens, read when the view is built and
     * rewritten after a confirmed save or on logout.
     */
    private SharedPreferences ShPrefs;
    private RetrofitApiInterface mRApiService;
    /**
     * Device identifier sent with every save call alongside the two stored tokens.
     */
    private String AndroidID;
    /**
     * Set only by onActivityResult; while non-null, the save goes out as a multipart upload and
     * the URI is persisted on success.
     */
    private Uri imageURI;

    /* Layout Views */
    private ImageView imgVUserImage;
    private Button btnSaveChanges, btnCloseSession;
    private LinearLayout lyBgLoading;

    @NotEmpty(message = "Debe escribir su nombre.")
    @Order(1)
    private EditText txtUserName;

    @NotEmpty(message = "Debe escribir sus apellidos.")
    @Order(2)
    private EditText txtUserLastName;

    /**
     * Filled from preferences and disabled in onViewCreated; it is never passed to the save call,
     * so the email cannot change here.
     */
    private EditText txtUserEmail;

    /**
     * Carries no validation annotation, so it may stay empty; an empty box means the password is
     * not changed.
     */
    private EditText txtUserPassword;

    @NotEmpty(message = "Debe escribir el nombre de su empresa.")
    @Order(3)
    private EditText txtUserCompany;

    /* Validator */
    private Validator mValidator;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        this.Acty = getActivity();
        this.ShPrefs = Utils.GetShPreferences(this.Acty);
        // Read once per view creation and reused for every save request.
        this.AndroidID = Settings.Secure.getString(this.Acty.getContentResolver(), Settings.Secure.ANDROID_ID);
        this.mRApiService = RetrofitApiClient.getClient().create(RetrofitApiInterface.class);

        this.mValidator = new Validator(this);
        // IMMEDIATE mode stops at the first failing field in @Order sequence, which is why the
        // three validated fields carry @Order numbers.
        this.mValidator.setValidationMode(Validator.Mode.IMMEDIATE);
        this.mValidator.setValidationListener(this);

        // The register screen's layout is reused; onViewCreated relabels its main button and
        // reveals the close-session button to turn it into a profile screen.
        return inflater.inflate(R.layout.activity_register_acty, container, false);
    }

    @Override
    public void onViewCreated(View cView, Bundle savedInstanceState)
    {
        super.onViewCreated(cView, savedInstanceState);

        this.lyBgLoading = cView.findViewById(R.id.lyBgLoading);

        /* Get Profile Info */
        String imagePhoto = Utils.GetUserImage(this.ShPrefs);
        String userName =  Utils.GetUserName(this.ShPrefs);
        String userLastname =  Utils.GetUserLastName(this.ShPrefs);
        String userCompany =  Utils.GetUserCompany(this.ShPrefs);

        /* Profile Image */
        this.imgVUserImage = cView.findViewById(R.id.imgVUserImage);

        // Prefer the stored image, fall back to the locally stored image URI
        if(!imagePhoto.equals(""))
        {
            // thumbnail(1.0f) uses the full image as its own thumbnail, and CircleTransform crops
            // it to a circle, the same chain used for a freshly picked image.
            Glide.with(this.Acty).load(imagePhoto).
                    thumbnail(1.0f).
                    diskCacheStrategy(DiskCacheStrategy.ALL).
                    transform(new Utils.CircleTransform(this.Acty)).
                    into(this.imgVUserImage);
        }
        else
        {
            // When neither the remote image nor the stored URI is set, the layout's default image
            // stays in place.
            if(!Utils.GetUserImageUri(this.ShPrefs).equals(""))
            {
                Glide.with(this.Acty).load(Uri.parse(Utils.GetUserImageUri(this.ShPrefs))).
                        thumbnail(1.0f).
                        diskCacheStrategy(DiskCacheStrategy.ALL).
                        transform(new Utils.CircleTransform(this.Acty)).
                        into(this.imgVUserImage);
            }
        }

        /* Edit Texts */
        this.txtUserName = cView.findViewById(R.id.txtUserName);
        this.txtUserName.setText(userName);

        this.txtUserLastName = cView.findViewById(R.id.txtUserLastName);
        this.txtUserLastName.setText(userLastname);

        this.txtUserEmail = cView.findViewById(R.id.txtUserEmail);
        this.txtUserEmail.setText(Utils.GetUserEmail(this.ShPrefs));
        // Disabled after setText so the stored email is shown but cannot be edited.
        this.txtUserEmail.setEnabled(false);

        this.txtUserPassword = cView.findViewById(R.id.txtUserPassword);

        this.txtUserCompany = cView.findViewById(R.id.txtUserCompany);
        this.txtUserCompany.setText(userCompany);

        /* Save Profile Changes Button */
        this.btnSaveChanges = cView.findViewById(R.id.btnCheckIn);
        this.btnSaveChanges.setText("Guardar Cambios");

        /* Close Session Button */
        this.btnCloseSession = cView.findViewById(R.id.btnCloseSession);
        this.btnCloseSession.setVisibility(View.VISIBLE);

        /* Events */
        this.imgVUserImage.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Opens the gallery picker; the request code must match the check in
                // onActivityResult or the chosen image is ignored.
                Intent intChoosePhoto = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(intChoosePhoto, 3456);
            }
        });

        this.btnSaveChanges.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // The overlay is shown before validation, so onValidationFailed and both network
                // callbacks must hide it again.
                lyBgLoading.setVisibility(View.VISIBLE);
                mValidator.validate();
            }
        });

        this.btnCloseSession.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                lyBgLoading.setVisibility(View.VISIBLE);

                // Clears the session and both tokens before switching screens, so a restart does
                // not find a live session.
                Utils.SetSession(ShPrefs, "");
                Utils.SetTokenA(ShPrefs, "");
                Utils.SetTokenB(ShPrefs, "");

                Intent intLogin = new Intent(Acty, LoginActy.class);
                Acty.startActivity(intLogin);
                // Finishing the host activity removes it from the back stack, so Back from the
                // login screen does not return to this profile.
                Acty.finish();
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // Any other request code, a cancelled pick, or a null Intent leaves the previous selection
        // untouched.
        if(requestCode == 3456)
        {
            if(resultCode == Activity.RESULT_OK)
            {
                if(data != null)
                {
                    // Assigned before the null check, so a RESULT_OK result without a URI clears
                    // an earlier pick and the next save goes out without an image.
                    this.imageURI = data.getData();

                    if(this.imageURI != null)
                    {
                        Glide.with(this.Acty).load(this.imageURI).
                                thumbnail(1.0f).
                                diskCacheStrategy(DiskCacheStrategy.ALL).
                                transform(new Utils.CircleTransform(this.Acty)).
                                into(this.imgVUserImage);
                    }
                }
            }
        }
    }

    /* VALIDATOR LISTENER */
    @Override
    public void onValidationFailed(List<ValidationError> errors)
    {
        // In IMMEDIATE mode this list normally holds only the first failing field; only EditText
        // views get an inline error.
        for (ValidationError error : errors)
        {
            View view = error.getView();
            String message = error.getCollatedErrorMessage(this.Acty);

            if (view instanceof EditText)
            {
                ((EditText) view).setError(message);
            }
        }

        // Hides the overlay the save button showed, since no request is sent when validation
        // fails.
        lyBgLoading.setVisibility(View.GONE);
    }

    @Override
    public void onValidationSucceeded()
    {
        String userPass = null;

        // An empty password box leaves userPass null instead of an empty string, so both save
        // calls receive null for the password.
        if(!this.txtUserPassword.getText().toString().equals(""))
        {
            userPass = this.txtUserPassword.getText().toString();
        }

        Call<RecoverPassResult> callSaveProfileChanges;
        if(this.imageURI != null) // Validate if Image was selected
        {
            // The picked content URI is turned into a file path so OkHttp can stream the file as
            // the request body.
            File mImageFile = new File(Utils.GetRealPathFromURI(this.Acty, this.imageURI));
            RequestBody mReqBody = RequestBody.create(MediaType.parse("multipart/form-data"), mImageFile);
            // The image goes in a form part named "profile", using the file's own name as its
            // filename.
            MultipartBody.Part mMBodyPart = MultipartBody.Part.createFormData("profile", mImageFile.getName(), mReqBody);

            callSaveProfileChanges = this.mRApiService.callSaveProfileChanges(mMBodyPart, this.txtUserName.getText().toString(),
                                                                              this.txtUserLastName.getText().toString(), userPass, this.txtUserCompany.getText().toString(),
                                                                              this.AndroidID, Utils.GetTokenA(this.ShPrefs), Utils.GetTokenB(this.ShPrefs));
        }
        else
        {
            // Same call without the image part; all other arguments match the multipart branch.
            callSaveProfileChanges = this.mRApiService.callSaveProfileChanges(this.txtUserName.getText().toString(),
                                                                             this.txtUserLastName.getText().toString(), userPass, this.txtUserCompany.getText().toString(),
                                                                             this.AndroidID, Utils.GetTokenA(this.ShPrefs), Utils.GetTokenB(this.ShPrefs));
        }

        callSaveProfileChanges.enqueue(new Callback<RecoverPassResult>()
        {
            @Override
            public void onResponse(Call<RecoverPassResult> call, Response<RecoverPassResult> response)
            {
                // A non-2xx response is only logged, with no dialog; the overlay is still hidden
                // below.
                if(response.isSuccessful())
                {
                    RecoverPassResult mSaveResult = response.body();
                    final String errorMsg;

                    // Success requires both an empty or absent error field and a transaction value
                    // of "OK". An empty body counts as a failed save.
                    if (mSaveResult != null && (mSaveResult.getError() == null || mSaveResult.getError().equals("")))
                    {
                        if("OK".equals(mSaveResult.getTransaction()))
                        {
                            // After a confirmed save with a new image, the local URI is stored and
                            // the remote image string is cleared, so the next onViewCreated takes
                            // the URI branch (imagePhoto is "", GetUserImageUri is not).
                            if(imageURI != null)
                            {
                                Utils.SetUserImageUri(ShPrefs, imageURI);
                                Utils.SetUserImage(ShPrefs, "");
                            }

                            // Preferences are updated only on confirmed success, so a rejected
                            // save keeps the old cached profile.
                            Utils.SetUserName(ShPrefs, txtUserName.getText().toString());
                            Utils.SetUserLastName(ShPrefs, txtUserLastName.getText().toString());
                            Utils.SetUserCompany(ShPrefs, txtUserCompany.getText().toString());

                            errorMsg = "Se guardaron los cambios correctamente";
                        }
                        else
                        {
                            errorMsg = "Opss... no se pudieron guardar los cambios, intentalo nuevamente.";
                        }
                    }
                    else if (mSaveResult == null)
                    {
                        errorMsg = "Opss... no se pudieron guardar los cambios, intentalo nuevamente.";
                    }
                    else
                    {
                        errorMsg = "Error actualizando información: " + Utils.GetErrorMessage(mSaveResult.getError());
                    }

                    // Every branch above assigns a non-empty message, so each successful HTTP
                    // response ends in this dialog.
                    if(!errorMsg.equals(""))
                    {
                        AlertDialog.Builder mAlertError = new AlertDialog.Builder(Acty);
                        // Not cancelable, so the user must press the button to dismiss the result.
                        mAlertError.setCancelable(false);
                        mAlertError.setTitle("Mi cuenta");
                        mAlertError.setMessage(errorMsg);
                        mAlertError.setPositiveButton("Aceptar", new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int which)
                            {
                                dialogInterface.dismiss();
                            }
                        });

                        mAlertError.show();
                    }
                }
                else
                {
                    Log.e(Utils.GetTAG(), "Save Profile Changes Error: " + response.code() + ":" + response.message());
                }

                lyBgLoading.setVisibility(View.GONE);
            }

            @Override
            public void onFailure(Call<RecoverPassResult> call, Throwable t)
            {
                Log.e(Utils.GetTAG(), "Save Profile Changes Failed: " + t.getLocalizedMessage());
                // A transport failure only logs and hides the overlay, with no message to the
                // user.
                lyBgLoading.setVisibility(View.GONE);
            }
        });
    }
}
