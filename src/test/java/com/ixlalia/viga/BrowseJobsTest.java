/*
 * Drives the browsing screens through Robolectric against the back-end replacement that
 * AppTestBase sets up. Each test opens MainActy on a menu option, or walks from a category to its
 * companies and then to a company page through the category and company helpers. It then taps
 * views and waits for lists, dialogs and started activities. The row, items and heart helpers find
 * views inside adapter-backed lists, and row scrolls a position into view before returning it.
 * Several tests use inFront to refuse, delay or replace chosen answers, and release held answers
 * with a CountDownLatch after the screen is gone.
 */
package com.ixlalia.viga;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.ixlalia.viga.host.HostSetup;
import com.ixlalia.viga.utils.Utils;
import com.ixlalia.viga.view.activities.CatCompaniesActy;
import com.ixlalia.viga.view.activities.CompGalleryActy;
import com.ixlalia.viga.view.activities.CompanyInfoActy;
import com.ixlalia.viga.view.activities.CompanyMapActy;
import com.ixlalia.viga.view.activities.CompanyVideoActy;
import com.ixlalia.viga.view.activities.LoginActy;
import com.ixlalia.viga.view.activities.SendMessageActy;
import com.ixlalia.viga.view.activities.ViewPDFActy;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.concurrent.CountDownLatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 6 to 15: search, offers, categories, a category's companies, the company page and its actions. */
public class BrowseJobsTest extends AppTestBase {

    /**
     * These branch names end each Normal-view row as "company - branch" and appear alone in the
     * detailed and grid cells, so both matching styles use them.
     */
    private static final String TORNILLO = "El Tornillo Centro", CHISPA = "La Chispa Sur";

    @Test
    public void searchListsNarrowsAndLaysOfferDetailsOverTheList() {
        // Option 2 opens the search screen, whose list fills with six offers before any word is
        // typed.
        MainActy main = main(2);
        AbsListView list = main.findViewById(R.id.lsVSearch);
        await(main, "the offers", () -> items(list) == 6);

        ViewGroup container = main.findViewById(R.id.rLySearchContainer);
        int children = container.getChildCount();
        // Positions count the list's header views, so 1 + 3 skips the header at position 0 and
        // lands on the fourth offer.
        tap(row(main, list, 1 + 3));
        // Tapping an offer does not start an activity: it adds the detail view as the container's
        // last child, at index children, and closing removes that child again.
        assertEquals(children + 1, container.getChildCount());
        View info = container.getChildAt(children);
        assertEquals("Materiales Roca Firme", text(info, R.id.lblItemTitle));
        assertTrue(text(info, R.id.lblItemDescription).startsWith("Bulto de cemento"));
        tap(info.findViewById(R.id.imgBtnClose));
        assertEquals(children, container.getChildCount());

        // search types the word and presses Enter; the answer replaces the list's contents, so a
        // single match leaves one item after the header.
        search(main, "cemento");
        await(main, "one offer", () -> items(list) == 1);
        assertEquals("Materiales Roca Firme", text(row(main, list, 1), R.id.lblItemTitle));

        search(main, "xyzzy");
        // A word with no match shows this message and leaves the list empty once it is confirmed.
        answer(main, awaitMessage(main, "No se han encontrado ofertas."), DialogInterface.BUTTON_POSITIVE);
        assertEquals(0, items(list));
    }

    @Test
    public void offersListTheOffersWithTheSameDetails() {
        // Option 4 reuses the same list view for the offers; here position 0 already holds an
        // offer, as the title check shows.
        MainActy main = main(4);
        AbsListView list = main.findViewById(R.id.lsVSearch);
        await(main, "the offers", () -> items(list) == 6);
        assertEquals("Ferretería El Tornillo", text(row(main, list, 0), R.id.lblItemTitle));

        ViewGroup container = main.findViewById(R.id.rLySearchContainer);
        int children = container.getChildCount();
        // The detail view lands at the container's former child count, just as it does on the
        // search screen.
        tap(row(main, list, 1));
        View info = container.getChildAt(children);
        assertEquals("Pinturas Arcoíris", text(info, R.id.lblItemTitle));
        tap(info.findViewById(R.id.imgBtnClose));
        assertEquals(children, container.getChildCount());
    }

    @Test
    public void categoriesOfTheSavedCityOpenTheirCompanies() {
        // The categories listed depend on the saved area, so the city is stored before MainActy
        // reads it; with area 2 four categories come back.
        saveCity("2", "Puerto Arena");
        MainActy main = main(3);
        AbsListView list = main.findViewById(R.id.lsVCategories);
        await(main, "the categories", () -> items(list) == 4);
        assertEquals("Pinturas", text(row(main, list, 1), R.id.lblCategoryName));
        assertEquals("Plomería", text(row(main, list, 2), R.id.lblCategoryName));

        tap(row(main, list, 2));
        // Tapping a category starts CatCompaniesActy. Its title turns into the category name when
        // loading is done, and the wait uses that as the signal.
        CatCompaniesActy companies = next(CatCompaniesActy.class);
        await(companies, "the category's companies", () -> "Plomería".contentEquals(companies.getTitle()));
        AbsListView branches = companies.findViewById(R.id.lsVCategories);
        assertEquals(1, items(branches));
        assertEquals("Plomería Agua Clara - Agua Clara Puerto", text(row(companies, branches, 0), R.id.lblCategoryName));
    }

    @Test
    public void categoryCompaniesShowInEveryViewAndTheHeartKeepsFavourites() {
        // Branch 3 is set to not-favourite at the back-end first, so the heart taps below start
        // from a gray heart whatever an earlier test left.
        apiFavourite(3, false);
        CatCompaniesActy companies = category("Herramientas");
        AbsListView normal = companies.findViewById(R.id.lsVCategories);
        assertEquals(2, items(normal));
        assertEquals("Ferretería El Tornillo - " + TORNILLO, text(row(companies, normal, 0), R.id.lblCategoryName));
        assertEquals("Eléctricos La Chispa - " + CHISPA, text(row(companies, normal, 1), R.id.lblCategoryName));

        // Switching the view replaces the list view itself, so the wait compares against the old
        // instance and the list is looked up again afterwards.
        tap(companies.findViewById(R.id.imgBtnDetailedView));
        await(companies, "the detailed view", () -> companies.findViewById(R.id.lsVCategories) != normal);
        AbsListView detailed = companies.findViewById(R.id.lsVCategories);
        assertEquals(2, items(detailed));
        assertEquals(CHISPA, text(row(companies, detailed, 1), R.id.lblCCName));
        assertEquals("Villa Roble", text(row(companies, detailed, 1), R.id.lblCCCity));

        // The grid has its own id, gVCatCompanies, so its presence marks the switch.
        tap(companies.findViewById(R.id.imgBtnGridView));
        await(companies, "the grid", () -> companies.findViewById(R.id.gVCatCompanies) != null);
        AbsListView grid = companies.findViewById(R.id.gVCatCompanies);
        assertEquals(2, items(grid));
        assertEquals(CHISPA, text(row(companies, grid, 1), R.id.lblCCName));
        // With no user stored, the heart's tap ends in the permission-error message instead of a
        // change.
        tap(heart(row(companies, grid, 1)));
        answer(companies, awaitMessage(companies, "Error de permisos"), DialogInterface.BUTTON_POSITIVE);

        // After login the same heart toggles: the first tap adds and the second removes, and the
        // drawable follows each answer.
        login();
        tap(heart(row(companies, grid, 1)));
        answer(companies, awaitMessage(companies, "Se agrego la empresa a favoritos."), DialogInterface.BUTTON_POSITIVE);
        // row and heart are evaluated again inside the condition, so a cell bound anew after the
        // answer is still the one checked.
        await(companies, "a yellow heart", () -> isHeart(heart(row(companies, grid, 1)), R.drawable.ic_heart_yellow));
        tap(heart(row(companies, grid, 1)));
        answer(companies, awaitMessage(companies, "Se elimino la empresa de favoritos."), DialogInterface.BUTTON_POSITIVE);
        await(companies, "a gray heart", () -> isHeart(heart(row(companies, grid, 1)), R.drawable.ic_heart_gray));

        // Tapping the cell itself, not its heart, opens the branch's company page.
        tap(row(companies, grid, 1));
        CompanyInfoActy page = next(CompanyInfoActy.class);
        await(page, "the company page", () -> CHISPA.equals(text(page, R.id.lblCompName).trim()));
    }

    @Test
    public void companyPageShowsTheBranchAndAsksToLogInForAMessage() {
        // company walks Villa Roble, then Herramientas, then the El Tornillo Centro row, and
        // returns only once the page's loading overlay is gone.
        CompanyInfoActy page = company("Herramientas", TORNILLO);
        assertEquals("Villa Roble", text(page, R.id.lblCompCity).trim());
        assertEquals("Calle 10 # 4-21", text(page, R.id.lblCompAddress).trim());
        assertEquals("601 555 0101", text(page, R.id.lblCompPhone).trim());
        assertEquals("ventas@eltornillo.example", text(page, R.id.lblCompEmail).trim());
        assertTrue(text(page, R.id.lblCompDescription).startsWith("Herramientas manuales"));
        // The image arrives after the text fields, so it gets its own wait.
        await(page, "the branch's image", () -> ((ImageView) page.findViewById(R.id.imgVCompImage)).getDrawable() != null);
        // This branch has data for every action, so all five action rows show.
        for (int id : new int[]{R.id.lyGallery, R.id.lyMap, R.id.lyPromoVideo, R.id.lyViewPDF, R.id.lySendMessage})
            assertEquals(View.VISIBLE, page.findViewById(id).getVisibility());

        // Without a stored user, the message button asks the user to log in instead of opening the
        // form, and confirming starts LoginActy.
        tap(page.findViewById(R.id.imgBtnMessage));
        AlertDialog ask = awaitDialog(page);
        assertEquals("Debes iniciar sesión para poder enviar un mensaje.", shadowOf(ask).getMessage().toString());
        answer(page, ask, DialogInterface.BUTTON_POSITIVE);
        next(LoginActy.class);
    }

    @Test
    public void galleryShowsThumbnailsAndTheTappedPhotoBig() {
        CompanyInfoActy page = company("Herramientas", TORNILLO);
        tap(page.findViewById(R.id.imgBtnGallery));
        CompGalleryActy gallery = next(CompGalleryActy.class);
        ViewGroup thumbs = gallery.findViewById(R.id.lyThumbnails);
        ImageView big = gallery.findViewById(R.id.imgVFullImage);
        // This branch has two photos; each thumbnail loads on its own, so each gets a wait.
        assertEquals(2, thumbs.getChildCount());
        for (int i = 0; i < 2; i++) {
            ImageView thumb = (ImageView) thumbs.getChildAt(i);
            await(gallery, "thumbnail " + i, () -> thumb.getDrawable() != null);
        }
        await(gallery, "the first photo", () -> bitmap(big) != null);
        // The Bitmap is kept so it can be compared by identity: bitmap returns the bitmap that the
        // Glide drawable wraps, and showing thumbnail 0 again must give that same instance.
        Bitmap first = bitmap(big);
        tap(thumbs.getChildAt(1));
        await(gallery, "the second photo", () -> bitmap(big) != null && bitmap(big) != first);
        tap(thumbs.getChildAt(0));
        await(gallery, "the first photo again", () -> bitmap(big) == first);

        // A rotation recreates the screen, which still has the photos.
        ActivityController<? extends Activity> rotated = HostSetup.build(gallery.getIntent()).setup().recreate();
        // recreate runs the destroy-and-create cycle of a configuration change; the new instance
        // must not finish and must build both thumbnails again.
        assertFalse(rotated.get().isFinishing());
        assertEquals(2, ((ViewGroup) rotated.get().findViewById(R.id.lyThumbnails)).getChildCount());
    }

    @Test
    public void mapMarksTheBranchAtItsZoom() {
        CompanyInfoActy page = company("Herramientas", TORNILLO);
        tap(page.findViewById(R.id.imgBtnMap));
        CompanyMapActy map = next(CompanyMapActy.class);
        // The map fragment's view is read as a TextView that lists the marker and the camera, and
        // the assertions match on that text.
        TextView shown = (TextView) map.getSupportFragmentManager().findFragmentById(R.id.map).getView();
        await(map, "the marker", () -> shown.getText().toString().contains("Marcador:"));
        String text = shown.getText().toString();
        // The marker carries the branch name and its coordinates, and the camera centres on the
        // same point at zoom 16.0.
        assertTrue(text, text.contains("Marcador: " + TORNILLO + " (4.6097, -74.0817)"));
        assertTrue(text, text.contains("Cámara: (4.6097, -74.0817) zoom 16.0"));
    }

    @Test
    public void videoCuesTheBranchVideoAndPlaysIt() {
        CompanyInfoActy page = company("Herramientas", TORNILLO);
        tap(page.findViewById(R.id.imgBtnVideo));
        CompanyVideoActy video = next(CompanyVideoActy.class);
        // The video fragment's view is read as text too; the wait needs both the branch's video id
        // and the playing state.
        TextView shown = (TextView) video.getSupportFragmentManager().findFragmentById(R.id.mYTbPlayerFrag).getView();
        await(video, "the video playing", () -> shown.getText().toString().equals("Video: aBcD3fGh1jK — reproduciendo"));
    }

    @Test
    public void pdfGoesToTheDevicePdfViewer() {
        CompanyInfoActy page = company("Herramientas", TORNILLO);
        tap(page.findViewById(R.id.imgBtnViewPDF));
        ViewPDFActy pdf = next(ViewPDFActy.class);
        // next has already taken ViewPDFActy's own intent, so the application's next started
        // activity is the one ViewPDFActy sent: an ACTION_VIEW for the PDF URL under the back-end
        // base.
        Intent view = shadowOf(app).getNextStartedActivity();
        assertNotNull(view);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/pdf", view.getType());
        assertEquals(HostSetup.backend().getBaseUrl() + "files/catalogo.pdf", view.getDataString());
        assertTrue(pdf.isFinishing());
    }

    @Test
    public void messageIsCheckedThenSent() {
        // Logging in first makes the message button open the form instead of the log-in prompt.
        login();
        CompanyInfoActy page = company("Herramientas", TORNILLO);
        tap(page.findViewById(R.id.imgBtnMessage));
        SendMessageActy form = next(SendMessageActy.class);
        EditText name = form.findViewById(R.id.txtContactUserName);
        EditText email = form.findViewById(R.id.txtContactUserEmail);
        EditText comment = form.findViewById(R.id.txtComment);
        View send = form.findViewById(R.id.btnSendMessage);

        // Each press of send stops at the first invalid field, in the order name, email, comment,
        // so the three errors show one after another as the fields are filled; "ana@" fails the
        // email check.
        tap(send);
        assertNotNull(name.getError());
        name.setText("Ana Ruiz");
        email.setText("ana@");
        tap(send);
        assertNotNull(email.getError());
        email.setText("ana@example.com");
        tap(send);
        assertNotNull(comment.getError());
        comment.setText("¿Tienen taladros en existencia?");
        tap(send);
        // Once all three fields pass, the confirmation shows, and confirming it finishes the form.
        AlertDialog done = awaitMessage(form, "Su mensaje ha sido enviado y sera atendido lo mas pronto posible.");
        answer(form, done, DialogInterface.BUTTON_POSITIVE);
        assertTrue(form.isFinishing());
    }

    @Test
    public void companyPageShowsOnlyTheActionsItsBranchHasData() {
        // La Chispa Sur has no gallery, map, video or PDF, so those rows are gone while sending a
        // message stays; its email label shows the web address the back-end has in that field.
        CompanyInfoActy none = company("Herramientas", CHISPA);
        for (int id : new int[]{R.id.lyGallery, R.id.lyMap, R.id.lyPromoVideo, R.id.lyViewPDF})
            assertEquals(View.GONE, none.findViewById(id).getVisibility());
        assertEquals(View.VISIBLE, none.findViewById(R.id.lySendMessage).getVisibility());
        assertEquals("www.lachispa.example", text(none, R.id.lblCompEmail).trim());

        // Arcoíris Norte has only a location, so the map row alone shows.
        CompanyInfoActy mapOnly = company("Pinturas", "Arcoíris Norte");
        assertEquals(View.VISIBLE, mapOnly.findViewById(R.id.lyMap).getVisibility());
        for (int id : new int[]{R.id.lyGallery, R.id.lyPromoVideo, R.id.lyViewPDF})
            assertEquals(View.GONE, mapOnly.findViewById(id).getVisibility());
    }

    @Test
    public void companyPageHeartAddsThenRemovesTheStoredFavourite() {
        // Branch 2 starts as not-favourite at the back-end, and it is reset again at the end so
        // later tests find it that way.
        apiFavourite(2, false);
        login();
        CompanyInfoActy page = company("Pinturas", "Arcoíris Norte");
        ImageButton heart = page.findViewById(R.id.imgBtnCompFavorite);
        assertTrue(isHeart(heart, R.drawable.ic_heart_gray));
        tap(heart);
        answer(page, awaitMessage(page, "Se agrego la empresa a favoritos."), DialogInterface.BUTTON_POSITIVE);
        assertTrue(isHeart(heart, R.drawable.ic_heart_yellow));

        // A fresh page reads the state from the back-end, so the yellow heart proves the add was
        // stored there.
        CompanyInfoActy again = company("Pinturas", "Arcoíris Norte");
        ImageButton stored = again.findViewById(R.id.imgBtnCompFavorite);
        assertTrue(isHeart(stored, R.drawable.ic_heart_yellow));
        tap(stored);
        answer(again, awaitMessage(again, "Se elimino la empresa de favoritos."), DialogInterface.BUTTON_POSITIVE);
        assertTrue(isHeart(stored, R.drawable.ic_heart_gray));
        tap(stored);
        answer(again, awaitMessage(again, "Se agrego la empresa a favoritos."), DialogInterface.BUTTON_POSITIVE);
        // The last tap left branch 2 a favourite, so it is cleared again.
        apiFavourite(2, false);
    }

    @Test
    public void companyPageHeartKeepsItsStateWhenTheChangeIsRefused() throws Exception {
        apiFavourite(2, false);
        login();
        // Requests whose query contains tp=3005 get transaction NO from the front server; every
        // other request goes on to the back-end.
        inFront(query -> query.contains("tp=3005") ? "{\"err\":\"\",\"transaction\":\"NO\"}" : null);
        CompanyInfoActy page = company("Pinturas", "Arcoíris Norte");
        ImageButton heart = page.findViewById(R.id.imgBtnCompFavorite);
        // Repeating the tap shows that each refusal leaves the heart gray, not just the first one.
        for (int i = 0; i < 2; i++) {
            tap(heart);
            answer(page, awaitMessage(page, "No se pudo agregar la empresa a favoritos, intentelo nuevamente."), DialogInterface.BUTTON_POSITIVE);
            assertTrue(isHeart(heart, R.drawable.ic_heart_gray));
        }
    }

    @Test
    public void companyPageLeftBeforeItsAnswerShowsNothing() throws Exception {
        CountDownLatch hold = new CountDownLatch(1);
        // after blocks the server thread until the latch is released, up to ten seconds, so the
        // matching request answers only after the page has been left and destroyed.
        inFront(query -> query.contains("argFerr[isList]=0") ? after(hold, "{\"err\":\"9\"}") : null);
        ActivityController<? extends Activity> page = HostSetup.build(new Intent(app, CompanyInfoActy.class)
                .putExtra("company_name", "Ferretería El Tornillo").putExtra("company_slug", "el-tornillo-centro")).setup();
        page.get().onBackPressed();
        page.pause().stop().destroy();
        hold.countDown();
        // Polling for 1500 ms with no activity must find no dialog, which shows the late error
        // answer was dropped.
        assertFalse(HostSetup.runUntil(null, () -> ShadowAlertDialog.getLatestAlertDialog() != null, 1500));
    }

    @Test
    public void searchAnsweredAfterTheScreenWasLeftShowsNothing() throws Exception {
        CountDownLatch hold = new CountDownLatch(1);
        // After the hold, null passes the search on to the back-end. The real no-match answer then
        // arrives only after the screen is destroyed.
        inFront(query -> query.contains("search=xyzzy") ? after(hold, null) : null);
        // MainActy with no ShowOption opens on search.
        ActivityController<? extends Activity> screen = HostSetup.build(new Intent(app, MainActy.class)).setup();
        AbsListView list = screen.get().findViewById(R.id.lsVSearch);
        await(screen.get(), "the offers", () -> items(list) == 6);
        search(screen.get(), "xyzzy");
        screen.pause().stop().destroy();
        hold.countDown();
        assertFalse(HostSetup.runUntil(null, () -> ShadowAlertDialog.getLatestAlertDialog() != null, 1500));
    }

    @Test
    public void searchRowReusedForAnOfferWithNoImageShowsNone() throws Exception {
        // The front server answers this search with one offer that has no image field.
        inFront(query -> query.contains("search=sin") ? "{\"err\":\"\",\"results\":[{\"id\":9,\"company\":{\"name\":\"Sin foto\"}}]}" : null);
        MainActy main = main(2);
        AbsListView list = main.findViewById(R.id.lsVSearch);
        await(main, "the offers", () -> items(list) == 6);
        ImageView image = row(main, list, 1).findViewById(R.id.imgVItemImage);
        // Waiting for a shown image first means that the row the single result is bound into had
        // an image; it must be cleared, not left over.
        await(main, "the first offer's image", () -> image.getDrawable() != null);
        search(main, "sin");
        await(main, "the offer with no image", () -> items(list) == 1);
        assertEquals("Sin foto", text(row(main, list, 1), R.id.lblItemTitle));
        assertNull(((ImageView) row(main, list, 1).findViewById(R.id.imgVItemImage)).getDrawable());
    }

    @Test
    public void categoryCompaniesArrivingAfterTheScreenSavedItsStateShowOnReturn() throws Exception {
        saveCity("1", "Villa Roble");
        CountDownLatch hold = new CountDownLatch(1);
        // The companies request is held while the screen pauses, saves its state and stops, so the
        // answer arrives after onSaveInstanceState.
        inFront(query -> query.contains("tablas[0]=ferreterias") ? after(hold, null) : null);
        ActivityController<? extends Activity> screen = HostSetup.build(new Intent(app, CatCompaniesActy.class)
                .putExtra("categorySlug", "herramientas").putExtra("categoryName", "Herramientas").putExtra("viewType", "Normal")).setup();
        screen.pause().saveInstanceState(new Bundle()).stop();
        hold.countDown();
        // The title still changes while the screen is stopped, and after restart and resume the
        // list must show the two companies.
        await(screen.get(), "the companies", () -> "Herramientas".contentEquals(screen.get().getTitle()));
        screen.restart().resume();
        assertEquals(2, items(screen.get().findViewById(R.id.lsVCategories)));
    }

    @Test
    public void companyPageClosesToWhereItWasOpenedFrom() {
        CompanyInfoActy page = company("Pinturas", "Arcoíris Norte");
        // The toolbar's home item finishes the page and starts CatCompaniesActy again with the
        // category's slug, its name and the Normal view.
        shadowOf(page).clickMenuItem(android.R.id.home);
        Intent back = HostSetup.nextStarted();
        assertEquals(CatCompaniesActy.class.getName(), back.getComponent().getClassName());
        assertEquals("pinturas", back.getStringExtra("categorySlug"));
        assertEquals("Pinturas", back.getStringExtra("categoryName"));
        assertEquals("Normal", back.getStringExtra("viewType"));
        assertTrue(page.isFinishing());

        CompanyInfoActy again = company("Pinturas", "Arcoíris Norte");
        // The back key does the same, and the category list loads again.
        again.onBackPressed();
        CatCompaniesActy list = next(CatCompaniesActy.class);
        await(list, "the category's list", () -> "Pinturas".contentEquals(list.getTitle()));

        // Opened from the favourites list (menu entry 5): back to that entry.
        apiFavourite(2, true);
        // Branch 2 is made a favourite so it shows in the favourites list; login runs again
        // because apiFavourite clears every stored preference.
        login();
        MainActy favourites = main(5);
        AbsListView favs = favourites.findViewById(R.id.lsVFavorites);
        await(favourites, "the favourites", () -> items(favs) > 0);
        // The loop starts at position 1, past the favourites list's header, and goes up to items,
        // which counts the entries without headers.
        for (int i = 1; i <= items(favs); i++)
            if (text(row(favourites, favs, i), R.id.lblFavName).contains("Arcoíris Norte")) {
                tap(row(favourites, favs, i));
                break;
            }
        CompanyInfoActy other = next(CompanyInfoActy.class);
        // The back-end is reset before the back press, so the favourite does not carry into other
        // tests.
        apiFavourite(2, false);
        other.onBackPressed();
        // Opened from the favourites list, back starts MainActy again with ShowOption 5.
        Intent main = HostSetup.nextStarted();
        assertEquals(MainActy.class.getName(), main.getComponent().getClassName());
        assertEquals(5, main.getIntExtra("ShowOption", -1));
    }

    /* Helpers */

    private void saveCity(String id, String name) {
        // This writes the same area id and name keys that SelectCityActy stores on a choice.
        SharedPreferences prefs = prefs();
        Utils.SetAreaId(prefs, id);
        Utils.SetAreaName(prefs, name);
    }

    /** The saved city is Villa Roble; opens the named category from the categories entry. */
    private CatCompaniesActy category(String name) {
        saveCity("1", "Villa Roble");
        MainActy main = main(3);
        AbsListView list = main.findViewById(R.id.lsVCategories);
        // The check is items > 0 rather than a fixed count, so any category set will do; the loop
        // starts at 0 because this list's rows begin at position 0.
        await(main, "the categories", () -> items(list) > 0);
        for (int i = 0; i < items(list); i++)
            if (name.equals(text(row(main, list, i), R.id.lblCategoryName))) {
                tap(row(main, list, i));
                break;
            }
        CatCompaniesActy companies = next(CatCompaniesActy.class);
        // The title is the sign that the companies loaded.
        await(companies, "the companies", () -> name.contentEquals(companies.getTitle()));
        return companies;
    }

    /** Opens a branch's page from its category's list (Normal view). */
    private CompanyInfoActy company(String categoryName, String branch) {
        CatCompaniesActy companies = category(categoryName);
        AbsListView list = companies.findViewById(R.id.lsVCategories);
        for (int i = 0; i < items(list); i++)
            if (text(row(companies, list, i), R.id.lblCategoryName).endsWith(" - " + branch)) {
                tap(row(companies, list, i));
                break;
            }
        CompanyInfoActy page = next(CompanyInfoActy.class);
        // lyBgLoading becomes GONE once the page has shown its data, so the fields read after this
        // are filled.
        await(page, "the company page", () -> page.findViewById(R.id.lyBgLoading).getVisibility() == View.GONE);
        assertEquals(branch, text(page, R.id.lblCompName).trim());
        return page;
    }

    /** Logs in as the app does (SHA-1 of the password, this device's session) and stores the user. */
    private void login() {
        try {
            // execute runs the call on the test thread; the user in the answer is stored through
            // store, and the session must read back as DEVICE_ID.
            store(api().callLogin("ana@example.com", Utils.SHA1("secreto1"), HostSetup.DEVICE_ID).execute().body().getUser());
            assertEquals(HostSetup.DEVICE_ID, Utils.GetSession(prefs()));
        } catch (Exception e) {
            // Any failure, including a null body, fails the test with the cause attached.
            throw new AssertionError(e);
        }
    }

    /** Sets a branch's favourite state for the test user straight at the back-end, leaving the app logged out. */
    private void apiFavourite(int branch, boolean add) {
        // The login here only provides the tokens for the call.
        login();
        SharedPreferences prefs = prefs();
        try {
            // Adding passes null and removing passes true as the second argument; the call's
            // answer is not checked.
            api().callCompFavorite(branch, add ? null : true, HostSetup.DEVICE_ID, Utils.GetTokenA(prefs), Utils.GetTokenB(prefs)).execute();
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
        // clear drops every key, not just the user's: the saved city goes too, which is why
        // category saves it on each call.
        prefs.edit().clear().apply();
    }

    private static void search(Activity activity, String word) {
        EditText box = activity.findViewById(R.id.txtSearch);
        box.setText(word);
        // Enter goes to the box as a key-down event, and the assertion needs it to be consumed,
        // since that is what starts the search.
        assertTrue(box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER)));
    }

    private static int items(AbsListView list) {
        // ListView header views are subtracted from the adapter's count: an adapter of 7 rows with
        // one header gives 6. A GridView has no headers and keeps the full count.
        return list.getAdapter() == null ? 0 : list.getAdapter().getCount()
                - (list instanceof android.widget.ListView ? ((android.widget.ListView) list).getHeaderViewsCount() : 0);
    }

    /** The on-screen view of the item at a list position (headers included), once laid out. */
    private static View row(Activity activity, AbsListView list, int pos) {
        // Only laid-out positions have child views. Each poll checks whether pos is among them,
        // and if it is not, setSelection scrolls there so a later poll finds it.
        await(activity, "row " + pos, () -> {
            boolean shown = pos >= list.getFirstVisiblePosition() && pos - list.getFirstVisiblePosition() < list.getChildCount();
            if (!shown)
                list.setSelection(pos);
            return shown;
        });
        // The child index is pos minus the first visible position: pos 5 with position 3 first
        // visible is child 2.
        return list.getChildAt(pos - list.getFirstVisiblePosition());
    }

    /** The cell's heart (its id is replaced by a generated one). */
    private static ImageButton heart(View cell) {
        // The search is depth-first and returns the first ImageButton found. heartOrNull turns a
        // subtree's miss into null so the search goes on with the next child, and only a cell with
        // none throws.
        if (cell instanceof ImageButton)
            return (ImageButton) cell;
        for (int i = 0; cell instanceof ViewGroup && i < ((ViewGroup) cell).getChildCount(); i++) {
            ImageButton found = heartOrNull(((ViewGroup) cell).getChildAt(i));
            if (found != null)
                return found;
        }
        throw new AssertionError("no heart");
    }

    private static ImageButton heartOrNull(View view) {
        try {
            return heart(view);
        } catch (AssertionError e) {
            return null;
        }
    }

    private static boolean isHeart(ImageButton heart, int drawable) {
        // The check compares the resource id the drawable was created from, read through
        // Robolectric's shadow.
        return shadowOf(heart.getDrawable()).getCreatedFromResId() == drawable;
    }

    /** The decoded image an image view shows (Glide's drawables wrap the bitmap of their cache entry). */
    private static Bitmap bitmap(ImageView view) {
        Drawable drawable = view.getDrawable();
        if (drawable instanceof LayerDrawable) // a cross-fade: the image it fades in
            drawable = ((LayerDrawable) drawable).getDrawable(((LayerDrawable) drawable).getNumberOfLayers() - 1);
        // getCurrent unwraps a drawable to the one it shows. Anything that is not a
        // GlideBitmapDrawable, null included, gives null, which the gallery waits treat as not
        // loaded yet.
        drawable = drawable == null ? null : drawable.getCurrent();
        return drawable instanceof GlideBitmapDrawable ? ((GlideBitmapDrawable) drawable).getBitmap() : null;
    }

    private static String text(Activity activity, int id) {
        // Both text overloads cast to TextView, so an id that names another kind of view fails
        // with ClassCastException.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }


}
