package com.ixlalia.viga;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;

import com.ixlalia.viga.host.HostSetup;
import com.ixlalia.viga.model.LoginResult;
import com.ixlalia.viga.utils.RetrofitApiClient;
import com.ixlalia.viga.utils.RetrofitApiInterface;
import com.ixlalia.viga.utils.Utils;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.function.Function;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;
import static org.junit.Assert.assertTrue;

/** The tests' host: the same set-up as the start, then helpers to wait for what the user would see. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected Application app;
    private HttpServer front;

    @Before
    public void setUpHost() {
        app = HostSetup.prepareDevice();
    }

    @After
    public void takeAwayFront() throws ReflectiveOperationException {
        if (front != null) {
            front.stop(0);
            useServer(HostSetup.backend().getBaseUrl());
        }
    }

    /**
     * The app's requests made from now on go to a server in front of the back-end replacement:
     * answer gets each request's decoded query and gives the JSON to send ("" for a success with
     * no body), or null to hand the request on to the back-end.
     */
    protected void inFront(Function<String, String> answer) throws IOException, ReflectiveOperationException {
        front = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        front.setExecutor(Executors.newCachedThreadPool());
        front.createContext("/", ex -> {
            String query = ex.getRequestURI().getRawQuery(), json = answer.apply(URLDecoder.decode(query, UTF_8));
            byte[] body = json != null ? json.getBytes(UTF_8) : null;
            if (body == null) {
                HttpURLConnection backend = (HttpURLConnection) new URL(HostSetup.backend().getBaseUrl() + "?" + query).openConnection();
                backend.setRequestMethod(ex.getRequestMethod());
                body = backend.getInputStream().readAllBytes();
            }
            ex.getResponseHeaders().set("Content-Type", "application/json");
            ex.sendResponseHeaders(body.length == 0 ? 204 : 200, body.length == 0 ? -1 : body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        front.start();
        useServer("http://127.0.0.1:" + front.getAddress().getPort() + "/");
    }

    private static void useServer(String baseUrl) throws ReflectiveOperationException {
        java.lang.reflect.Field client = RetrofitApiClient.class.getDeclaredField("retrofit");
        client.setAccessible(true);
        client.set(null, null);
        System.setProperty(RetrofitApiClient.BASE_URL_SETTING, baseUrl);
    }

    /** An answer for inFront given only once the test lets it go. */
    protected static String after(CountDownLatch hold, String json) {
        try {
            hold.await(10, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return json;
    }

    protected static void await(Activity activity, String what, java.util.function.BooleanSupplier condition) {
        assertTrue("timed out waiting for " + what, HostSetup.runUntil(activity, condition, 10000));
    }

    protected static AlertDialog awaitDialog(Activity activity) {
        await(activity, "a dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Brings up the next activity the app started and checks it is the expected one. */
    protected static <T extends Activity> T next(Class<T> expected) {
        Intent intent = HostSetup.nextStarted();
        assertNotNull("no activity started", intent);
        org.junit.Assert.assertEquals(expected.getName(), intent.getComponent().getClassName());
        return expected.cast(HostSetup.launch(intent));
    }

    /** Presses the dialog's button and waits for the dialog to close. */
    protected static void answer(Activity activity, AlertDialog dialog, int button) {
        tap(dialog.getButton(button));
        await(activity, "the dialog to close", () -> !dialog.isShowing());
    }

    protected static void tap(View view) {
        assertTrue(view.performClick());
    }

    protected SharedPreferences prefs() {
        return Utils.GetShPreferences(app);
    }

    protected static RetrofitApiInterface api() {
        return RetrofitApiClient.getClient().create(RetrofitApiInterface.class);
    }

    /** MainActy opened on a menu entry, as the app opens it with "ShowOption". */
    protected MainActy main(int option) {
        return (MainActy) HostSetup.launch(new Intent(app, MainActy.class).putExtra("ShowOption", option));
    }

    /** Stores a user answered by the back-end as LoginActy does. */
    protected void store(LoginResult.User user) {
        SharedPreferences p = prefs();
        Utils.SetTokenA(p, user.getTokenA());
        Utils.SetTokenB(p, user.getTokenB());
        Utils.SetSession(p, user.getSession());
        Utils.SetUserName(p, user.getName());
        Utils.SetUserLastName(p, user.getLastname());
        Utils.SetUserCompany(p, user.getCompany());
        Utils.SetUserEmail(p, user.getEmail());
    }

    /** The latest dialog once it is shown with the message (progress dialogs come and go before it). */
    protected static AlertDialog awaitMessage(Activity activity, String message) {
        await(activity, "the dialog \"" + message + "\"", () -> {
            AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
            return d != null && d.isShowing() && message.equals(String.valueOf(shadowOf(d).getMessage()));
        });
        return ShadowAlertDialog.getLatestAlertDialog();
    }
}
