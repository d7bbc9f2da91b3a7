/*
 * Drives the account screens in Robolectric against the back-end that the Retrofit API reaches,
 * both through the activities and through direct API calls. Most tests first create a fresh user
 * with a unique address through registerAndStore, which writes it into the preferences the app
 * reads. Each test then opens a screen and checks the outcome on screen, in the preferences, or by
 * asking the API again. Replies and dialogs arrive after the triggering tap, so steps wait with
 * await, awaitDialog or awaitMessage before asserting. The later tests use inFront to script
 * replies that the back-end itself would not give.
 */
package com.ixlalia.viga;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ixlalia.viga.host.HostSetup;
import com.ixlalia.viga.host.PickedImages;
import com.ixlalia.viga.model.LoginResult;
import com.ixlalia.viga.utils.Utils;
import com.ixlalia.viga.view.activities.AddOfferActy;
import com.ixlalia.viga.view.activities.CompanyInfoActy;
import com.ixlalia.viga.view.activities.LoginActy;
import com.ixlalia.viga.view.activities.RegisterActy;
import com.ixlalia.viga.view.activities.SelectCityActy;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 16 to 21: favourites, log in, recover password, register, profile, add offer. */
public class AccountJobsTest extends AppTestBase {

    /**
     * Two favourites are added straight through the API before the screen opens, so the starting
     * rows are known. Removing the second row must ask first, and an API count then confirms the
     * server dropped it.
     */
    @Test
    public void favouritesListAsksBeforeRemovingAndOpenTheCompanyPage() throws Exception {
        registerAndStore("fav");
        for (int id : new int[] {1, 2})
            api().callCompFavorite(id, null, HostSetup.DEVICE_ID, tokenA(), tokenB()).execute();
        // The main screen opened with 5 is expected to show lsVFavorites, looked up just below.
        MainActy main = main(5);
        ListView list = main.findViewById(R.id.lsVFavorites);
        // The rows fill from a network reply after the screen opens, so this polls until names and
        // order match.
        await(main, "two favourites", () -> rowNames(list).equals(Arrays.asList("El Tornillo Centro", "Arcoíris Norte")));

        // row(list, 1) is the second data row, "Arcoíris Norte", and its favourite button starts
        // the removal.
        tap(row(list, 1).findViewById(R.id.imgBtnFavorite));
        AlertDialog ask = awaitDialog(main);
        assertEquals("Un momento", shadowOf(ask).getTitle().toString());
        // Confirming with the positive button is what sends the removal. The message and the
        // shorter list follow from it.
        answer(main, ask, DialogInterface.BUTTON_POSITIVE);
        awaitMessage(main, "Se elimino la empresa de favoritos.");
        await(main, "one favourite", () -> rowNames(list).equals(Collections.singletonList("El Tornillo Centro")));
        // Checks the server as well as the screen: exactly one favourite remains for this user's
        // tokens.
        assertEquals(1, api().callFavorites(HostSetup.DEVICE_ID, tokenA(), tokenB()).execute().body().getResults().size());

        // Tapping the remaining row opens that company's page, whose name label is compared after
        // trimming.
        tap(row(list, 0));
        CompanyInfoActy info = next(CompanyInfoActy.class);
        TextView name = info.findViewById(R.id.lblCompName);
        await(info, "the branch name", () -> name.getText().toString().trim().equals("El Tornillo Centro"));
    }

    /**
     * Field checks run before any request. A bad address is flagged first, then the three-letter
     * password "abc". Only after both pass does the server refuse the wrong password.
     */
    @Test
    public void logInChecksTheFieldsRefusesAWrongPasswordAndStoresTheUser() {
        LoginActy login = launchLogin();
        EditText email = login.findViewById(R.id.txtUserEmail), password = login.findViewById(R.id.txtUserPassword);
        View button = login.findViewById(R.id.btnLogin);
        fill(email, "ana@example", password, "secreto1");
        tap(button);
        // String.valueOf turns the CharSequence error into text, and a missing error into "null",
        // so a failure shows a readable value.
        assertEquals("Debe escribir una dirección de correo valida.", String.valueOf(email.getError()));
        fill(email, "ana@example.com", password, "abc");
        tap(button);
        assertEquals("Debe escribir la contraseña", String.valueOf(password.getError()));
        fill(password, "secreto2");
        tap(button);
        // A refused log-in shows a dialog and leaves the screen open for another try.
        answer(login, awaitMessage(login, "Error iniciando sesión: Error de autenticación, verifique usuario y contraseña"),
                DialogInterface.BUTTON_POSITIVE);
        assertFalse(login.isFinishing());

        // With no area stored yet, a successful log-in closes this screen and leads to
        // SelectCityActy.
        fill(password, "secreto1");
        tap(button);
        await(login, "the log-in", login::isFinishing);
        next(SelectCityActy.class);
        // The stored session equals the device id. For a user who sent no photo, the picture
        // address ends with the default avatar path.
        assertEquals(Arrays.asList("Ana", "Ruiz", "Construcciones Ruiz", "ana@example.com", HostSetup.DEVICE_ID),
                Arrays.asList(Utils.GetUserName(prefs()), Utils.GetUserLastName(prefs()), Utils.GetUserCompany(prefs()),
                        Utils.GetUserEmail(prefs()), Utils.GetSession(prefs())));
        assertTrue(Utils.GetUserImage(prefs()).endsWith("/img/avatar.png"));

        // With an area already stored, the log-in leads to the main screen instead, whose first
        // drawer entry reads "Mi cuenta".
        Utils.SetAreaId(prefs(), "1");
        Utils.SetAreaName(prefs(), "Villa Roble");
        login = launchLogin();
        fill(login.findViewById(R.id.txtUserEmail), "ana@example.com", login.findViewById(R.id.txtUserPassword), "secreto1");
        tap(login.findViewById(R.id.btnLogin));
        await(login, "the log-in", login::isFinishing);
        assertEquals("Mi cuenta", drawerEntry(next(MainActy.class), 0));

        // Backing out of the login screen closes it and still opens the main screen.
        login = launchLogin();
        login.onBackPressed();
        assertTrue(login.isFinishing());
        next(MainActy.class);
    }

    /**
     * An empty address is flagged on the field and no dialog opens. A valid address gets the
     * server's answer in a dialog titled "Recuperar contraseña".
     */
    @Test
    public void recoverPasswordAsksForTheEmailThenShowsTheAnswer() {
        LoginActy login = launchLogin();
        EditText email = login.findViewById(R.id.txtUserEmail);
        tap(login.findViewById(R.id.btnRecoverPassword));
        assertEquals("Debe escribir una dirección de correo valida.", String.valueOf(email.getError()));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        fill(email, "ana@example.com");
        tap(login.findViewById(R.id.btnRecoverPassword));
        assertEquals("Recuperar contraseña", shadowOf(awaitMessage(login,
                "Se ha enviado un correo electronico para recuperar contraseña.")).getTitle().toString());
    }

    @Test
    public void registerChecksEachFieldInOrderWithOrWithoutPhotoAndRefusesAnEmailInUse() throws Exception {
        LoginActy login = launchLogin();
        tap(login.findViewById(R.id.btnRegister));
        RegisterActy reg = next(RegisterActy.class);
        // nanoTime gives each run its own address, so the first registration is not refused as an
        // address in use.
        String email = "nuevo" + System.nanoTime() + "@example.com";
        // Each step names a field id, the error expected when register is tapped while that field
        // is still empty or wrong, and the text to type next. Bad values ("eva@example", "abc")
        // must draw the same error again before a good one is typed, and the rows follow the order
        // in which the screen checks its fields.
        String[][] steps = {
                {"txtUserName", "Debe escribir su nombre.", "Eva"},
                {"txtUserLastName", "Debe escribir sus apellidos.", "Mora"},
                {"txtUserEmail", "Debe escribir una dirección de correo electrónico valida.", "eva@example"},
                {"txtUserEmail", "Debe escribir una dirección de correo electrónico valida.", email},
                {"txtUserPassword", "Debe escribir una contraseña para la cuenta, mínimo 4 caracteres.", "abc"},
                {"txtUserPassword", "Debe escribir una contraseña para la cuenta, mínimo 4 caracteres.", "clave1"},
                {"txtUserCompany", "Debe escribir el nombre de su empresa.", "Obras Mora"}};
        for (String[] step : steps) {
            // The step holds only the field's name, so its id is looked up through the resources.
            EditText field = reg.findViewById(reg.getResources().getIdentifier(step[0], "id", reg.getPackageName()));
            tap(reg.findViewById(R.id.btnCheckIn));
            // step[0] is the assertion message, so a failure names the field.
            assertEquals(step[0], step[1], String.valueOf(field.getError()));
            // Clearing the error makes the next step's check see only an error set by that step's
            // tap.
            field.setError(null);
            fill(field, step[2]);
        }
        // With every field valid and no photo picked, registration succeeds and the stored picture
        // is the default avatar.
        tap(reg.findViewById(R.id.btnCheckIn));
        await(reg, "the registration", reg::isFinishing);
        assertEquals("Mi cuenta", drawerEntry(next(MainActy.class), 0));
        assertEquals(email, Utils.GetUserEmail(prefs()));
        assertTrue(Utils.GetUserImage(prefs()).endsWith("/img/avatar.png"));

        // A second registration reuses the same address, this time with a photo. The server
        // answers "Correo en Uso" and the screen stays open, so only the email is changed before
        // retrying.
        reg = (RegisterActy) HostSetup.launch(new Intent(app, RegisterActy.class));
        fill(reg.findViewById(R.id.txtUserName), "Luz", reg.findViewById(R.id.txtUserLastName), "Paz");
        fill(reg.findViewById(R.id.txtUserEmail), email, reg.findViewById(R.id.txtUserPassword), "clave2");
        fill(reg.findViewById(R.id.txtUserCompany), "Paz Hermanos");
        File png = pngFile();
        pickImage(reg, reg.findViewById(R.id.imgVUserImage), png);
        tap(reg.findViewById(R.id.btnCheckIn));
        answer(reg, awaitMessage(reg, "Error registrando nuevo usuario: Correo en Uso"), DialogInterface.BUTTON_POSITIVE);
        String other = "luz" + System.nanoTime() + "@example.com";
        fill(reg.findViewById(R.id.txtUserEmail), other);
        tap(reg.findViewById(R.id.btnCheckIn));
        await(reg, "the registration", reg::isFinishing);
        assertEquals("Mi cuenta", drawerEntry(next(MainActy.class), 0));
        assertEquals(Arrays.asList(other, "Luz", "Paz"),
                Arrays.asList(Utils.GetUserEmail(prefs()), Utils.GetUserName(prefs()), Utils.GetUserLastName(prefs())));
        // The uploaded photo must come back byte for byte from the address the app stored.
        assertArrayEquals(Files.readAllBytes(png.toPath()), fetch(Utils.GetUserImage(prefs())));
    }

    @Test
    public void profileShowsSavesAndClosesTheSession() throws Exception {
        String email = registerAndStore("perfil");
        // main(0) shows the profile form, filled from the stored user.
        MainActy main = main(0);
        EditText name = main.findViewById(R.id.txtUserName), lastName = main.findViewById(R.id.txtUserLastName);
        EditText company = main.findViewById(R.id.txtUserCompany), mail = main.findViewById(R.id.txtUserEmail);
        assertEquals(Arrays.asList("Eva", "Mora", "Obras Mora", email), Arrays.asList(name.getText().toString(),
                lastName.getText().toString(), company.getText().toString(), mail.getText().toString()));
        // The email field is disabled, so the address cannot be changed here.
        assertFalse(mail.isEnabled());

        fill(name, "Eve", lastName, "Mora Gil");
        fill(company, "Gil Obras", main.findViewById(R.id.txtUserPassword), "nueva12");
        File png = pngFile();
        pickImage(main, main.findViewById(R.id.imgVUserImage), png);
        // One save sends the new names, company, password and photo together.
        tap(main.findViewById(R.id.btnCheckIn));
        answer(main, awaitMessage(main, "Se guardaron los cambios correctamente"), DialogInterface.BUTTON_POSITIVE);
        assertEquals(Arrays.asList("Eve", "Mora Gil", "Gil Obras"), Arrays.asList(Utils.GetUserName(prefs()),
                Utils.GetUserLastName(prefs()), Utils.GetUserCompany(prefs())));

        // Closing the session finishes the main screen, opens login and clears the stored session.
        // Afterwards the drawer's first entry reads "Iniciar sesión".
        tap(main.findViewById(R.id.btnCloseSession));
        assertTrue(main.isFinishing());
        next(LoginActy.class);
        assertEquals("", Utils.GetSession(prefs()));
        assertEquals("Iniciar sesión", drawerEntry(main(2), 0));

        // Logging in through the API with Utils.SHA1 of the new password shows that the password
        // change reached the server.
        LoginResult.User user = api().callLogin(email, Utils.SHA1("nueva12"), HostSetup.DEVICE_ID).execute().body().getUser();
        assertEquals("Eve Mora Gil Gil Obras", user.getName() + " " + user.getLastname() + " " + user.getCompany());
        // prefix followed by t03 gives the picture address, whose bytes must equal the uploaded
        // file.
        assertArrayEquals(Files.readAllBytes(png.toPath()), fetch(user.getDisplay().getPrefix() + user.getDisplay().getT03()));
    }

    /**
     * Each failing tap reports only the first item still missing: the image, then the start date,
     * then the end date, and last a description of at least 20 characters.
     */
    @Test
    public void addOfferAsksImageThenDatesChecksTheTextAndSendsIt() throws Exception {
        registerAndStore("oferta");
        MainActy main = main(4);
        // The add-offer screen opens from the options menu of the main screen opened with 4.
        shadowOf(main).clickMenuItem(R.id.action_add_offer);
        AddOfferActy add = next(AddOfferActy.class);
        View send = add.findViewById(R.id.btnAddOffer);

        tap(send);
        answer(add, awaitMessage(add, "Debe seleccionar una imagen para la oferta."), DialogInterface.BUTTON_POSITIVE);
        // Answering yes to the image message is what starts the gallery, so pickImage gets no
        // opener.
        pickImage(add, null, pngFile());
        Calendar start = Calendar.getInstance(), end = Calendar.getInstance();
        start.add(Calendar.DAY_OF_MONTH, 3);
        end.add(Calendar.DAY_OF_MONTH, 10);
        tap(send);
        answer(add, awaitMessage(add, "Debe seleccionar la fecha de inicio."), DialogInterface.BUTTON_POSITIVE);
        pickDate(add, start);
        tap(send);
        answer(add, awaitMessage(add, "Debe seleccionar la fecha de terminación."), DialogInterface.BUTTON_POSITIVE);
        pickDate(add, end);
        // Dates are compared in the device's short date format, the one the labels are expected to
        // use.
        DateFormat shown = android.text.format.DateFormat.getDateFormat(add);
        assertEquals(shown.format(start.getTime()), ((TextView) add.findViewById(R.id.lblInitialDate)).getText().toString());
        assertEquals(shown.format(end.getTime()), ((TextView) add.findViewById(R.id.lblEndDate)).getText().toString());

        EditText text = add.findViewById(R.id.txtOfferDescription);
        fill(text, "Tornillos baratos");
        tap(send);
        // "Tornillos baratos" has 17 characters (9 + 1 + 7), below the 20 the message asks for.
        assertEquals("Debe ser una descripción de al menos 20 caracteres.", String.valueOf(text.getError()));
        fill(text, "Tornillos de acero al 2x1 toda la semana");
        tap(send);
        // After the success dialog the screen closes and the main screen shows "Ofertas" as its
        // title.
        answer(add, awaitMessage(add, "Oferta enviada, espera a que la oferta sea aceptada por el administrador."),
                DialogInterface.BUTTON_POSITIVE);
        assertTrue(add.isFinishing());
        assertEquals("Ofertas", next(MainActy.class).getTitle().toString());
    }

    /* The rules these jobs rest on. */

    @Test
    public void logInAndRegisterAnswersMissingAFieldAreRefused() throws Exception {
        // The back-end replacement always answers whole users; this one leaves out the company.
        inFront(query -> "{\"err\":\"\",\"_user\":{\"_token_a\":\"a1\",\"_token_b\":\"b1\",\"_session\":\""
                + HostSetup.DEVICE_ID + "\",\"name\":\"Ana\",\"lastname\":\"Ruiz\",\"email\":\"ana@example.com\","
                + "\"display\":{\"prefix\":\"\",\"t03\":\"\"}}}");
        // Both screens get the same reply without "company". Each must show the authentication
        // error and stay open.
        LoginActy login = launchLogin();
        RegisterActy reg = (RegisterActy) HostSetup.launch(new Intent(app, RegisterActy.class));
        fill(login.findViewById(R.id.txtUserEmail), "ana@example.com", login.findViewById(R.id.txtUserPassword), "secreto1");
        tap(login.findViewById(R.id.btnLogin));
        awaitMessage(login, "Error iniciando sesión: Error Autenticando usuario");
        fill(reg.findViewById(R.id.txtUserName), "Ana", reg.findViewById(R.id.txtUserLastName), "Ruiz");
        fill(reg.findViewById(R.id.txtUserEmail), "ana@example.com", reg.findViewById(R.id.txtUserPassword), "secreto1");
        fill(reg.findViewById(R.id.txtUserCompany), "Construcciones Ruiz");
        tap(reg.findViewById(R.id.btnCheckIn));
        awaitMessage(reg, "Error registrando nuevo usuario: Error Autenticando usuario");
        assertFalse(login.isFinishing() || reg.isFinishing());
        // Joining both values checks in one assertion that neither token A nor the session was
        // stored.
        assertEquals("", Utils.GetTokenA(prefs()) + Utils.GetSession(prefs()));
    }

    @Test
    public void profileSaveAnsweredWithNoBodyOrNoErrorFieldSaysHowItWent() throws Exception {
        registerAndStore("vacio");
        // Only the save query carrying tp=10102 gets a scripted body: an empty one when the name
        // is "Otra", and one with a null err otherwise.
        inFront(query -> !query.contains("tp=10102") ? null : query.contains("name=Otra") ? "" : "{\"err\":null,\"transaction\":\"OK\"}");
        MainActy main = main(0);
        EditText name = main.findViewById(R.id.txtUserName);
        fill(name, "Otra");
        tap(main.findViewById(R.id.btnCheckIn));
        // An empty body counts as a failure: the loading cover is hidden again and the stored name
        // stays "Eva".
        answer(main, awaitMessage(main, "Opss... no se pudieron guardar los cambios, intentalo nuevamente."), DialogInterface.BUTTON_POSITIVE);
        assertEquals(View.GONE, main.findViewById(R.id.lyBgLoading).getVisibility());
        assertEquals("Eva", Utils.GetUserName(prefs()));
        fill(name, "Otro");
        tap(main.findViewById(R.id.btnCheckIn));
        // A null err with a transaction is taken as success, so the new name is stored.
        awaitMessage(main, "Se guardaron los cambios correctamente");
        assertEquals("Otro", Utils.GetUserName(prefs()));
    }

    @Test
    public void backEndRefusesUnknownTokens() {
        registerAndStore("permisos");
        // A token B the back-end does not know makes both the favourites load and the profile save
        // fail with "Error de permisos".
        Utils.SetTokenB(prefs(), "0000");
        MainActy main = main(5);
        await(main, "the refusal", () -> "Error de permisos".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(rowNames(main.findViewById(R.id.lsVFavorites)).isEmpty());

        main = main(0);
        EditText name = main.findViewById(R.id.txtUserName);
        fill(name, "Otro");
        tap(main.findViewById(R.id.btnCheckIn));
        awaitMessage(main, "Error actualizando información: Error de permisos");
        // The refused save leaves the stored name unchanged.
        assertEquals("Eva", Utils.GetUserName(prefs()));
    }

    @Test
    public void addOfferChecksImageFirstThenStartDateWhateverElseIsSet() throws Exception {
        registerAndStore("orden");
        // The description and the end date are set first, yet the checks still ask for the image,
        // then the start date. The short description is flagged only after both are set.
        AddOfferActy add = (AddOfferActy) HostSetup.launch(new Intent(app, AddOfferActy.class));
        View send = add.findViewById(R.id.btnAddOffer), loading = add.findViewById(R.id.lyBgLoading);
        EditText text = add.findViewById(R.id.txtOfferDescription);
        fill(text, "corta");
        // Tapping the end-date row opens its picker before any start date is chosen.
        tap(add.findViewById(R.id.lyEndDate));
        Calendar end = Calendar.getInstance();
        end.add(Calendar.DAY_OF_MONTH, 5);
        pickDate(add, end);

        tap(send);
        // Declining the image message leaves the loading cover hidden and the description
        // unmarked.
        answer(add, awaitMessage(add, "Debe seleccionar una imagen para la oferta."), DialogInterface.BUTTON_NEGATIVE);
        assertEquals(View.GONE, loading.getVisibility());
        assertNull(text.getError());
        // Here the gallery opens from a tap on the image itself, so pickImage only answers it.
        tap(add.findViewById(R.id.imgVOfferImage));
        pickImage(add, null, pngFile());
        tap(send);
        answer(add, awaitMessage(add, "Debe seleccionar la fecha de inicio."), DialogInterface.BUTTON_POSITIVE);
        // Today's date is accepted as a start date.
        pickDate(add, Calendar.getInstance());
        assertEquals(View.GONE, loading.getVisibility());
        assertNull(text.getError());
        tap(send);
        // Only now, with the image and both dates set, is the five-letter "corta" flagged.
        assertEquals("Debe ser una descripción de al menos 20 caracteres.", String.valueOf(text.getError()));
        assertEquals(View.GONE, loading.getVisibility());
    }

    /* Helpers */

    private String tokenA() {
        return Utils.GetTokenA(prefs());
    }

    private String tokenB() {
        return Utils.GetTokenB(prefs());
    }

    /** A new user "Eva Mora" of "Obras Mora", logged in on this device as the app stores it. */
    private String registerAndStore(String prefix) {
        // The user comes from a direct register call and is saved by store. Area "1", "Villa
        // Roble", is then set, which the log-in test shows sends the app to the main screen rather
        // than city selection.
        String email = prefix + System.nanoTime() + "@example.com";
        try {
            store(api().callRegisterResult(email, "Eva", "Mora", "clave1", "Obras Mora", HostSetup.DEVICE_ID)
                    .execute().body().getUser());
            SharedPreferences p = prefs();
            Utils.SetAreaId(p, "1");
            Utils.SetAreaName(p, "Villa Roble");
        } catch (java.io.IOException e) {
            // Wrapping the IOException lets callers skip a throws clause while the test still
            // fails with the cause.
            throw new AssertionError(e);
        }
        return email;
    }

    private LoginActy launchLogin() {
        return (LoginActy) HostSetup.launch(new Intent(app, LoginActy.class));
    }

    private static void fill(Object... fieldsAndTexts) {
        // Arguments alternate field then text. An odd count fails at i + 1, and a wrong type fails
        // at the casts.
        for (int i = 0; i < fieldsAndTexts.length; i += 2)
            ((EditText) fieldsAndTexts[i]).setText((String) fieldsAndTexts[i + 1]);
    }

    /** What the drawer's menu entry shows. */
    private static String drawerEntry(MainActy main, int entry) {
        ListView menu = main.findViewById(R.id.lsVMainMenu);
        // Adapter positions include header views, so entry 0 with one header is asked for at
        // position 1.
        View view = menu.getAdapter().getView(entry + menu.getHeaderViewsCount(), null, menu);
        return ((TextView) view.findViewById(R.id.lblItemName)).getText().toString();
    }

    private static View row(ListView list, int pos) {
        // Children exist only for visible rows, counted from the first visible position. For
        // example, pos 1 with one header and first visible 0 is child 2.
        return list.getChildAt(pos + list.getHeaderViewsCount() - list.getFirstVisiblePosition());
    }

    private static List<String> rowNames(ListView list) {
        List<String> names = new ArrayList<>();
        // Reads the names of visible data rows only, skipping header children, so rows scrolled
        // out of view are left out.
        for (int i = list.getHeaderViewsCount(); i < list.getChildCount(); i++)
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.lblFavName)).getText().toString());
        return names;
    }

    /** Taps what starts the gallery (null when it is already started) and answers it with the file. */
    private static void pickImage(Activity activity, View opener, File file) {
        if (opener != null)
            tap(opener);
        // The gallery request must be a pick from external images with request code 3456. Its
        // answer carries the uri PickedImages gives for the file.
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertNotNull("the gallery was not started", pick);
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.intent.getData());
        assertEquals(3456, pick.requestCode);
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(PickedImages.uriOf(file)));
        HostSetup.settle(activity);
    }

    /** Picks the day in the date picker the screen shows. */
    private static void pickDate(Activity activity, Calendar day) {
        // The picker may open after a tap or after answering a message, so this waits until it is
        // the latest dialog and showing.
        await(activity, "the date picker", () -> ShadowDialog.getLatestDialog() instanceof android.app.DatePickerDialog
                && ShadowDialog.getLatestDialog().isShowing());
        android.app.DatePickerDialog picker = (android.app.DatePickerDialog) ShadowDialog.getLatestDialog();
        // Calendar.MONTH is zero-based, as updateDate expects, so it is passed as is.
        picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        tap(picker.getButton(DialogInterface.BUTTON_POSITIVE));
        await(activity, "the picker to close", () -> !picker.isShowing());
    }

    private static File pngFile() throws java.io.IOException {
        // The copy is a temporary file deleted when the JVM exits. The PNG resource must be on the
        // test classpath, or Files.copy gets a null stream.
        File file = File.createTempFile("foto", ".png");
        file.deleteOnExit();
        try (InputStream in = AccountJobsTest.class.getResourceAsStream("/backend/img/branch1.png")) {
            Files.copy(in, file.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        }
        return file;
    }

    private static byte[] fetch(String url) throws java.io.IOException {
        // Reads the whole body at the address, through InputStream.readAllBytes, which needs Java
        // 9 or later.
        try (InputStream in = new URL(url).openStream()) {
            return in.readAllBytes();
        }
    }
}
