/*
 * Tests the app's first screens and the utilities they rely on. SponsorsActy and SelectCityActy
 * choose between asking for a city and going to MainActy by the saved area, and MainActy's drawer
 * changes the title and toolbar actions by entry. Utils and UtilsPrefs store settings encrypted,
 * give defaults for missing keys, hash with SHA-1 and map error codes. Screens read preferences as
 * they are built, so each test writes its preferences before building the activity that reads
 * them.
 */
package com.ixlalia.viga;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.ixlalia.viga.host.HostSetup;
import com.ixlalia.viga.model.AreasResult;
import com.ixlalia.viga.model.MainMenuItem;
import com.ixlalia.viga.utils.Utils;
import com.ixlalia.viga.utils.UtilsPrefs;
import com.ixlalia.viga.view.activities.LoginActy;
import com.ixlalia.viga.view.activities.SelectCityActy;
import com.ixlalia.viga.view.activities.SponsorsActy;
import com.ixlalia.viga.view.fragments.AboutFrag;
import com.ixlalia.viga.view.fragments.ProfileFrag;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Jobs 2 to 5 and 22: sponsors, city, drawer, about, stored settings; and the rules they rest on. */
public class StartJobsTest extends AppTestBase {

    private static void tapMenuEntry(MainActy main, int entry) {
        // The entry's row is made from the adapter and clicked directly, so it needs no layout;
        // performClick must find a click listener on that row, and entry 0 is the first real menu
        // item.
        ListView menu = main.findViewById(R.id.lsVMainMenu);
        // Position 0 of the list is the drawer's header.
        tap(menu.getAdapter().getView(entry + 1, null, menu));
    }

    @Test
    public void sponsorsShowTheirLogosAndContinueByTheSavedCity() {
        // The four sponsor slots fill on their own, so each gets a wait; the fifth slot stays
        // empty.
        SponsorsActy sponsors = Robolectric.buildActivity(SponsorsActy.class).setup().get();
        int[] slots = {R.id.imgVSponsor1, R.id.imgVSponsor2, R.id.imgVSponsor3, R.id.imgVSponsor4};
        for (int slot : slots) {
            ImageView logo = sponsors.findViewById(slot);
            await(sponsors, "a sponsor logo", () -> logo.getDrawable() != null);
        }
        assertNull(((ImageView) sponsors.findViewById(R.id.imgVSponsor5)).getDrawable());
        // With no saved city, continue opens SelectCityActy; once an area is saved, it opens
        // MainActy.
        tap(sponsors.findViewById(R.id.btnContinue));
        next(SelectCityActy.class);

        Utils.SetAreaId(prefs(), "1");
        Utils.SetAreaName(prefs(), "Villa Roble");
        sponsors = Robolectric.buildActivity(SponsorsActy.class).setup().get();
        tap(sponsors.findViewById(R.id.btnContinue));
        next(MainActy.class);
    }

    @Test
    public void chooseCityListsAreasPreselectsTheSavedOneAndSavesTheChoice() {
        // The saved area id 2 must be the one preselected once the three cities arrive.
        Utils.SetAreaId(prefs(), "2");
        SelectCityActy select = Robolectric.buildActivity(SelectCityActy.class).setup().get();
        Spinner cities = select.findViewById(R.id.spCitys);
        await(select, "the cities", () -> cities.getAdapter().getCount() == 3);
        assertEquals("2", ((AreasResult.City) cities.getSelectedItem()).getAreaId());

        // Back is refused with a toast while no city has been confirmed.
        select.onBackPressed();
        assertEquals("Debes seleccionar una ciudad.", ShadowToast.getTextOfLatestToast());
        assertFalse(select.isFinishing());

        // Choosing index 2 and confirming stores that city's id and name and then opens MainActy.
        cities.setSelection(2);
        AreasResult.City chosen = (AreasResult.City) cities.getSelectedItem();
        tap(select.findViewById(R.id.btnSelectCity));
        assertEquals(chosen.getAreaId(), Utils.GetAreaId(prefs()));
        assertEquals(chosen.getAreaName(), Utils.GetAreaName(prefs()));
        MainActy main = next(MainActy.class);

        // Menu entry 6 leads back to choosing a city.
        tapMenuEntry(main, 6);
        next(SelectCityActy.class);
    }

    @Test
    public void chooseCityWithNoCitiesKeepsAskingForOne() throws Exception {
        // Every request gets an empty area list.
        inFront(query -> "{\"areas\":[]}");
        SelectCityActy select = (SelectCityActy) HostSetup.launch(new Intent(app, SelectCityActy.class));
        // The progress dialog closing marks the areas' answer. With no cities, the button keeps
        // refusing and the stored area id stays at its default.
        await(select, "the areas' answer", () -> !ShadowDialog.getLatestDialog().isShowing());
        tap(select.findViewById(R.id.btnSelectCity));
        assertEquals("Debes seleccionar una ciudad.", ShadowToast.getTextOfLatestToast());
        assertFalse(select.isFinishing());
        assertEquals("", Utils.GetAreaId(prefs()));
    }

    @Test
    public void drawerShowsEachEntryAndBackReturnsToSearch() {
        MainActy main = Robolectric.buildActivity(MainActy.class).setup().get();
        Toolbar toolbar = main.findViewById(R.id.mToolbar);
        assertEquals("Buscar", main.getTitle());
        // The drawer's adapter has eight rows, the header position included.
        assertEquals(8, ((ListView) main.findViewById(R.id.lsVMainMenu)).getAdapter().getCount());

        // Only the offers entry shows the add-offer action; switching to categories hides it
        // again.
        tapMenuEntry(main, 4);
        assertEquals("Ofertas", main.getTitle());
        assertTrue(toolbar.getMenu().findItem(R.id.action_add_offer).isVisible());
        tapMenuEntry(main, 3);
        assertEquals("Categorías", main.getTitle());
        assertFalse(toolbar.getMenu().findItem(R.id.action_add_offer).isVisible());

        DrawerLayout drawer = main.findViewById(R.id.mDrawerLayout);
        // The drawer opens without animation. The first back only closes it, the second returns to
        // search, and the third finishes the activity.
        drawer.openDrawer(GravityCompat.START, false);
        main.onBackPressed();
        await(main, "the drawer to close", () -> !drawer.isDrawerOpen(GravityCompat.START));
        assertEquals("Categorías", main.getTitle());

        main.onBackPressed();
        assertEquals("Buscar", main.getTitle());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());

        // While logged out, entry 0 opens LoginActy.
        tapMenuEntry(main, 0);
        next(LoginActy.class);
    }

    @Test
    public void offersOpenedByItsOptionShowTheAddOfferAction() {
        // Opening on ShowOption 4 gives the same offers state, and back returns to search and
        // hides the action.
        Intent intent = new Intent(app, MainActy.class).putExtra("ShowOption", 4);
        MainActy main = Robolectric.buildActivity(MainActy.class, intent).setup().get();
        assertEquals("Ofertas", main.getTitle());
        Toolbar toolbar = main.findViewById(R.id.mToolbar);
        assertTrue(toolbar.getMenu().findItem(R.id.action_add_offer).isVisible());
        main.onBackPressed();
        assertEquals("Buscar", main.getTitle());
        assertFalse(toolbar.getMenu().findItem(R.id.action_add_offer).isVisible());
    }

    @Test
    public void aboutSaysWhatTheAppIs() {
        MainActy main = Robolectric.buildActivity(MainActy.class).setup().get();
        tapMenuEntry(main, 1);
        // The fragment is replaced by a transaction, so the swap is awaited before any text is
        // read.
        await(main, "the about screen", () -> main.getFragmentManager().findFragmentById(R.id.content_main_acty) instanceof AboutFrag);
        assertEquals("Acerca de", main.getTitle());
        assertTrue(textOf(main.findViewById(R.id.content_main_acty)).contains(main.getString(R.string.app_name)));
    }

    private static String textOf(android.view.View view) {
        // The text of every TextView in the tree is gathered depth-first, one per line, so the
        // assertion can search the whole screen without knowing its layout.
        StringBuilder text = new StringBuilder();
        if (view instanceof TextView)
            text.append(((TextView) view).getText()).append('\n');
        if (view instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++)
                text.append(textOf(((android.view.ViewGroup) view).getChildAt(i)));
        return text.toString();
    }

    @Test
    public void storedSettingsReadBackAndAreStoredEncrypted() {
        // The values go through Utils' encrypting preferences; the raw file holds an entry for
        // user_name that does not contain the plain text.
        Utils.SetUserName(prefs(), "Ana");
        Utils.SetSession(prefs(), HostSetup.DEVICE_ID);
        assertEquals("Ana", Utils.GetUserName(Utils.GetShPreferences(app)));
        assertEquals(HostSetup.DEVICE_ID, Utils.GetSession(prefs()));
        String raw = app.getSharedPreferences("PBEWithMD5AndDES", Context.MODE_PRIVATE).getString("user_name", null);
        assertNotNull(raw);
        assertFalse(raw.contains("Ana"));
        // A key that was never set reads as the default of GetUserEmail.
        assertEquals("", Utils.GetUserEmail(prefs()));
    }

    @Test
    public void typedPreferencesReadBackAndMissingKeysGiveTheirDefaults() {
        // UtilsPrefs wraps a plain preferences file; each type must round-trip, and a missing key
        // must give back the default the caller passed.
        SharedPreferences prefs = new UtilsPrefs(app, app.getSharedPreferences("typed", Context.MODE_PRIVATE));
        // 1L << 40 does not fit in 32 bits, so the long value is tested beyond int range.
        prefs.edit().putInt("i", 42).putLong("l", 1L << 40).putFloat("f", 2.5f).putBoolean("b", true).commit();
        assertEquals(42, prefs.getInt("i", 0));
        assertEquals(1L << 40, prefs.getLong("l", 0));
        assertEquals(2.5f, prefs.getFloat("f", 0), 0);
        assertTrue(prefs.getBoolean("b", false));
        assertEquals(7, prefs.getInt("none", 7));
        assertEquals(-1L, prefs.getLong("none", -1L));
        assertEquals(1.5f, prefs.getFloat("none", 1.5f), 0);
        assertTrue(prefs.getBoolean("none", true));
        assertEquals("x", prefs.getString("none", "x"));
        prefs.edit().remove("i").commit();
        assertFalse(prefs.contains("i"));
    }

    @Test
    public void sha1GivesTheKnownDigest() throws Exception {
        // The results are 40 lowercase hex digits and match the well-known SHA-1 digests of "abc"
        // and of empty input.
        assertEquals("a9993e364706816aba3e25717850c26c9cd0d89d", Utils.SHA1("abc"));
        assertEquals("da39a3ee5e6b4b0d3255bfef95601890afd80709", Utils.SHA1(""));
    }

    @Test
    public void errorMessagesForEachCodeAndNoneForAnUnknownOne() {
        // Each known code maps to its Spanish message, and the unknown code 55 gives no message.
        assertEquals("Correo en Uso", Utils.GetErrorMessage("20"));
        assertEquals("Formato de correo no valido", Utils.GetErrorMessage("10"));
        assertEquals("Error de permisos", Utils.GetErrorMessage("90"));
        assertEquals("Error general", Utils.GetErrorMessage("9"));
        assertEquals("Error de autenticación, verifique usuario y contraseña", Utils.GetErrorMessage("7"));
        assertEquals("", Utils.GetErrorMessage("55"));
    }

    @Test
    public void firstMenuEntryIsLogInUntilSessionAndBothTokensAreStored() {
        // The activity is only built, not set up, and is passed to GetMainMenuItems.
        MainActy main = Robolectric.buildActivity(MainActy.class).get();
        // A session and token A alone still leave the first entry as log in, opening LoginActy.
        Utils.SetSession(prefs(), "s");
        Utils.SetTokenA(prefs(), "a");
        MainMenuItem first = Utils.GetMainMenuItems(main).get(0);
        assertEquals(R.string.nav_login, first.getNameId());
        assertEquals(LoginActy.class.getName(), first.getIntOpen().getComponent().getClassName());

        // With token B stored as well, the list has seven entries and the first is the profile,
        // shown as a ProfileFrag with no intent.
        Utils.SetTokenB(prefs(), "b");
        List<MainMenuItem> items = Utils.GetMainMenuItems(main);
        assertEquals(7, items.size());
        assertEquals(R.string.nav_profile, items.get(0).getNameId());
        assertTrue(items.get(0).getmFragment() instanceof ProfileFrag);
        assertNull(items.get(0).getIntOpen());
    }
}
