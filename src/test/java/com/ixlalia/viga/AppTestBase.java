package com.ixlalia.viga;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.view.View;

import com.ixlalia.viga.host.HostSetup;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** The tests' host: the same set-up as the start, then helpers to wait for what the user would see. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected Application app;

    @Before
    public void setUpHost() {
        app = HostSetup.prepareDevice();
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

    protected static void tap(View view) {
        assertTrue(view.performClick());
    }
}
