/*
 * Gathers static helpers used across the app: typed getters and setters for user, session and area
 * values kept in an encrypting preferences wrapper, SHA-1 hex hashing, media path lookup, mapping
 * of error codes to Spanish messages, building the navigation menu, an offer detail overlay, and a
 * circular-crop transformation for Glide. Every preference accessor goes through GetShPreferences,
 * so values are encrypted on write and decrypted on read by UtilsPrefs. The menu builder reads the
 * stored tokens and session to decide whether the first entry leads to login or to the profile.
 * Setters use apply, so writes are queued instead of blocking the caller.
 */
package com.ixlalia.viga.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.ixlalia.viga.R;
import com.ixlalia.viga.controller.SearchAdapter;
import com.ixlalia.viga.model.MainMenuItem;
import com.ixlalia.viga.model.SearchResult;
import com.ixlalia.viga.view.activities.LoginActy;
import com.ixlalia.viga.view.activities.SelectCityActy;
import com.ixlalia.viga.view.fragments.AboutFrag;
import com.ixlalia.viga.view.fragments.CategoriesFrag;
import com.ixlalia.viga.view.fragments.FavoritesFrag;
import com.ixlalia.viga.view.fragments.OffersFrag;
import com.ixlalia.viga.view.fragments.ProfileFrag;
import com.ixlalia.viga.view.fragments.SearchFrag;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

public class Utils {

    public static String GetTAG() { return "Viga";}

    /**
     * Builds a new UtilsPrefs wrapper on each call around the private preferences file of that
     * name; all wrappers share that one underlying file, so a value written through one wrapper is
     * read through any other.
     */
    public static SharedPreferences GetShPreferences(Context mContext) {
        return new UtilsPrefs(mContext, mContext.getSharedPreferences("PBEWithMD5AndDES", Context.MODE_PRIVATE));
    }

    /**
     * Each getter returns the empty string when the key was never written, which callers such as
     * GetMainMenuItems treat as not set.
     */
    public static String GetAreaId(SharedPreferences ShPrefs){
        return ShPrefs.getString("area_id", "");
    }
    /**
     * Setters encrypt through the wrapper's editor and call apply, so later reads in this process
     * see the value at once while the disk write finishes in the background.
     */
    public static void SetAreaId(SharedPreferences ShPrefs, String areaId){
        ShPrefs.edit().putString("area_id", areaId).apply();
    }

    public static String GetAreaName (SharedPreferences ShPrefs){
        return ShPrefs.getString("area_name", "");
    }
    public static void SetAreaName (SharedPreferences ShPrefs, String areaName){
        ShPrefs.edit().putString("area_name", areaName).apply();
    }

    public static String GetTokenA(SharedPreferences ShPrefs){
        return ShPrefs.getString("token_a", "");
    }
    public static void SetTokenA(SharedPreferences ShPrefs, String token_a){
        ShPrefs.edit().putString("token_a", token_a).apply();
    }

    public static String GetTokenB(SharedPreferences ShPrefs){
        return ShPrefs.getString("token_b","");
    }
    public static void SetTokenB(SharedPreferences ShPrefs, String token_b){
        ShPrefs.edit().putString("token_b", token_b).apply();
    }

    public static String GetSession (SharedPreferences ShPrefs){
        return ShPrefs.getString("session","");
    }
    public static void SetSession(SharedPreferences ShPrefs, String session){
        ShPrefs.edit().putString("session", session).apply();
    }

    public static String GetUserName(SharedPreferences ShPrefs){
        return ShPrefs.getString("user_name", "");
    }
    public static void SetUserName(SharedPreferences ShPrefs, String _userName){
        ShPrefs.edit().putString("user_name", _userName).apply();
    }

    public static String GetUserLastName(SharedPreferences ShPrefs){
        return ShPrefs.getString("user_lastname", "");
    }
    public static void SetUserLastName(SharedPreferences ShPrefs, String _userLastName){
        ShPrefs.edit().putString("user_lastname", _userLastName).apply();
    }

    public static String GetUserCompany(SharedPreferences ShPrefs){
        return ShPrefs.getString("user_company", "");
    }
    public static void SetUserCompany(SharedPreferences ShPrefs, String _userCompany){
        ShPrefs.edit().putString("user_company", _userCompany).apply();
    }

    public static String GetUserEmail(SharedPreferences ShPrefs){
        return ShPrefs.getString("user_email","");
    }
    public static void SetUserEmail(SharedPreferences ShPrefs, String _userEmail){
        ShPrefs.edit().putString("user_email", _userEmail).apply();
    }

    public static String GetUserImage(SharedPreferences ShPrefs){
        return ShPrefs.getString("user_image","");
    }
    public static void SetUserImage(SharedPreferences ShPrefs, String _userImage){
        ShPrefs.edit().putString("user_image", _userImage).apply();
    }

    public static String GetUserImageUri(SharedPreferences ShPrefs){
        return ShPrefs.getString("user_image_uri","");
    }
    /**
     * Stores the URI in its string form; a null URI throws NullPointerException from toString, so
     * callers must pass a real URI.
     */
    public static void SetUserImageUri(SharedPreferences ShPrefs, Uri _userImageUri){
        ShPrefs.edit().putString("user_image_uri", _userImageUri.toString()).apply();
    }

    /**
     * Hashes the UTF-8 bytes of the input with SHA-1 and returns the 20-byte digest as 40
     * lowercase hex characters; the checked exceptions come from the algorithm and charset
     * lookups.
     */
    public static String SHA1(String input) throws NoSuchAlgorithmException, UnsupportedEncodingException {
        MessageDigest sha1 = MessageDigest.getInstance("SHA1");
        byte[] inputBytes = input.getBytes("UTF-8");
        byte[] outputBytes = sha1.digest(inputBytes);
        return byteArray2Hex(outputBytes);
    }

    /**
     * Lowercase hex digits indexed by nibble value 0 to 15.
     */
    final static private char[] hex = {
            '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'
    };

    /**
     * Writes two hex characters per byte, high nibble first, so the output is exactly twice as
     * long as the input.
     */
    private static String byteArray2Hex(final byte[] hash) {
        StringBuilder formatter = new StringBuilder(hash.length * 2);
        for (byte b : hash) {
            // Masking with 0xf0 before the shift drops the sign bits Java adds when a negative
            // byte widens to int; for byte 0xAB (-85) the masked value is 0xA0, shifted to 10,
            // giving 'a', and the low nibble 0x0B then gives 'b'.
            formatter.append(hex[(b & 0xf0) >> 4]);
            formatter.append(hex[b & 0x0f]);
        }
        return formatter.toString();
    }

    /**
     * Resolves a content URI to the file path held in the media DATA column by querying only that
     * column and reading it from the first row; the finally block closes the cursor whether the
     * read returns or throws.
     */
    public static String GetRealPathFromURI(Context context, Uri contentUri) {
        Cursor cursor = null;
        try {
            String[] proj = { MediaStore.Images.Media.DATA };
            cursor = context.getContentResolver().query(contentUri,  proj, null, null, null);
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            // Precondition: the query must return a non-null cursor with at least one row, because
            // the first row is read directly.
            cursor.moveToFirst();
            return cursor.getString(column_index);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Maps an error code string to a Spanish message for the user; an unrecognised code yields the
     * empty string, and a null code throws NullPointerException because a String switch
     * dereferences its argument.
     */
    public static String GetErrorMessage(String _error) {


        String errorMsg = "";

        switch (_error) {
            case "20":
                errorMsg = "Correo en Uso";
                break;
            case "10":
                errorMsg = "Formato de correo no valido";
                break;
            case "90":
                errorMsg = "Error de permisos";
                break;
            case "9":
                errorMsg = "Error general";
                break;
            case "7":
                errorMsg = "Error de autenticación, verifique usuario y contraseña";
                break;
        }
        return errorMsg;
    }

    /**
     * Builds the seven drawer entries with ids 0 to 6 in display order; each gets a normal and a
     * selected icon, a title string, and either a fragment to show or an Intent to start.
     */
    public static List<MainMenuItem> GetMainMenuItems(Activity Acty) {

        List<MainMenuItem> LsMnMenuItems = new ArrayList<MainMenuItem>();
        SharedPreferences ShPrefs = Utils.GetShPreferences(Acty);

        // The inclusive bound gives seven passes, one per case below; adding an entry means
        // raising the bound and adding a case, otherwise the new item would be added with no icon,
        // name or target.
        for(int i = 0; i <= 6; i++) {
            MainMenuItem mMnItem = new MainMenuItem();
            mMnItem.setId(i);
            switch(i) {
                case 0:
                    mMnItem.setImageId(R.drawable.ic_user_yellow);
                    mMnItem.setImagedSelectedId(R.drawable.ic_user_white);
                    // Logged in only when both tokens and the session are stored
                    if (GetTokenA(ShPrefs).equals("") || GetTokenB(ShPrefs).equals("") || GetSession(ShPrefs).equals("")) {
                        // Without a complete login the entry starts the login Activity instead of
                        // showing a fragment.
                        mMnItem.setNameId(R.string.nav_login);
                        mMnItem.setIntOpen(new Intent(Acty, LoginActy.class));
                    }
                    else {
                        mMnItem.setNameId(R.string.nav_profile);
                        mMnItem.setmFragment(new ProfileFrag());
                    }
                    break;
                case 1:
                    mMnItem.setImageId(R.drawable.ic_viga_yellow);
                    mMnItem.setImagedSelectedId(R.drawable.ic_viga_white);
                    mMnItem.setNameId(R.string.nav_about);
                    mMnItem.setmFragment(new AboutFrag());
                    break;
                case 2:
                    mMnItem.setImageId(R.drawable.ic_search_yellow);
                    mMnItem.setImagedSelectedId(R.drawable.ic_search_white);
                    mMnItem.setNameId(R.string.nav_search);
                    mMnItem.setmFragment(new SearchFrag());
                    break;
                case 3:
                    mMnItem.setImageId(R.drawable.ic_category_yellow);
                    mMnItem.setImagedSelectedId(R.drawable.ic_category_white);
                    mMnItem.setNameId(R.string.nav_categories);
                    mMnItem.setmFragment(new CategoriesFrag());
                    break;
                case 4:
                    mMnItem.setImageId(R.drawable.ic_offer_yellow);
                    mMnItem.setImagedSelectedId(R.drawable.ic_offer_white);
                    mMnItem.setNameId(R.string.nav_offers);
                    mMnItem.setmFragment(new OffersFrag());
                    break;
                case 5:
                    mMnItem.setImageId(R.drawable.ic_heart_yellow);
                    mMnItem.setImagedSelectedId(R.drawable.ic_heart_white);
                    mMnItem.setNameId(R.string.nav_favorites);
                    mMnItem.setmFragment(new FavoritesFrag());
                    break;
                case 6:
                    mMnItem.setImageId(R.drawable.ic_city_yellow);
                    mMnItem.setImagedSelectedId(R.drawable.ic_city_white);
                    mMnItem.setNameId(R.string.nav_change_city);
                    // Changing city starts a separate Activity rather than swapping a fragment, as
                    // the login entry does.
                    mMnItem.setIntOpen(new Intent(Acty, SelectCityActy.class));
                    break;
            }
            LsMnMenuItems.add(mMnItem);
        }

        return LsMnMenuItems;

    }

    /**
     * Shows the detail view of one search result as an overlay filling the search container, and
     * wires its close button to remove the overlay and tell the adapter that position pos is
     * hidden.
     */
    public static void ShowOfferInfo(Activity Acty, final SearchResult.SearchItem mSItem, final int pos, final SearchAdapter mSAdapter) {
        final RelativeLayout rLySearchContainer = Acty.findViewById(R.id.rLySearchContainer);
        // Inflating with a null parent drops the root layout parameters from the XML, which is why
        // full-size MATCH_PARENT parameters are supplied when the view is added below.
        final View cVOfferInfo = LayoutInflater.from(Acty).inflate(R.layout.ly_search_item_info, null, false);
        final ImageButton imgBtnClose = cVOfferInfo.findViewById(R.id.imgBtnClose);
        final ImageView imgVCompanyImage = cVOfferInfo.findViewById(R.id.imgVCompanyImage);
        final TextView lblItemTitle = cVOfferInfo.findViewById(R.id.lblItemTitle);
        final TextView lblItemDescription = cVOfferInfo.findViewById(R.id.lblItemDescription);
        final ImageView imgVItemImage = cVOfferInfo.findViewById(R.id.imgVItemImage);

        lblItemTitle.setText(mSItem.getCompany().getName());
        lblItemDescription.setText(mSItem.getOffer());
        // The image URL is the image prefix concatenated with the T02 value, and
        // DiskCacheStrategy.ALL keeps both the source and the transformed result on disk.
        Glide.with(Acty)
                .load(mSItem.getImg().getPrefix() + mSItem.getImg().getT02())
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .fitCenter()
                .into(imgVItemImage);

        // The listener captures this exact overlay instance, so each open overlay removes only
        // itself even if several were added.
        imgBtnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rLySearchContainer.removeView(cVOfferInfo);
                mSAdapter.setItemVisiblity(pos, false);
            }
        });

        RelativeLayout.LayoutParams mRLyParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT
        );

        // Added as the last child, so it is drawn above the container's existing children.
        rLySearchContainer.addView(cVOfferInfo, mRLyParams);

    }

    /**
     * Glide transformation that crops a bitmap to its centred square and draws only the circle
     * inscribed in that square.
     */
    public static class CircleTransform extends BitmapTransformation {
        public CircleTransform(Context context) {
            super(context);
        }

        /**
         * Ignores the requested output size; the result's side is the shorter side of the source.
         */
        @Override protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
            return circleCrop(pool, toTransform);
        }

        private static Bitmap circleCrop(BitmapPool pool, Bitmap source) {
            // A null source gives a null result rather than an exception.
            if (source == null) return null;

            // Centre-crop offsets: for a 200x100 source, size is 100, x is (200-100)/2 = 50 and y
            // is 0, so columns 50 to 149 are kept.
            int size = Math.min(source.getWidth(), source.getHeight());
            int x = (source.getWidth() - size) / 2;
            int y = (source.getHeight() - size) / 2;

            Bitmap squared = Bitmap.createBitmap(source, x, y, size, size);

            // Reuses a bitmap of matching size and config from Glide's pool when one is available,
            // otherwise allocates a new one.
            Bitmap result = pool.get(size, size, Bitmap.Config.ARGB_8888);
            if (result == null) {
                result = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
            }

            Canvas canvas = new Canvas(result);
            Paint paint = new Paint();
            paint.setShader(new BitmapShader(squared, BitmapShader.TileMode.CLAMP, BitmapShader.TileMode.CLAMP));
            paint.setAntiAlias(true);
            // The circle centred at (r, r) with radius r touches all four edges of the square; for
            // size 100 it is drawn at (50, 50) with radius 50, painted with the squared pixels
            // through the shader.
            float r = size / 2f;
            canvas.drawCircle(r, r, r, paint);
            return result;
        }

        /**
         * Glide uses this id in its cache key, so every CircleTransform instance shares the same
         * cached results.
         */
        @Override public String getId() {
            return getClass().getName();
        }
    }

}
