/*
 * Implements SharedPreferences over a delegate, storing every value as Base64 text of
 * PBEWithMD5AndDES ciphertext while keys stay as given. Typed getters read the stored string,
 * decrypt it and parse it into the requested type, returning the default only when the key is
 * absent. Writes go through the inner Editor, which turns each value into its string form,
 * encrypts it and passes it to the delegate's editor, forwarding apply, commit, clear and remove
 * unchanged. Keys come from a fixed password and a salt taken from the device's ANDROID_ID, so
 * stored values can be read back only while that ID stays the same.
 */
package com.ixlalia.viga.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.util.Base64;

import java.util.Map;
import java.util.Set;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.PBEParameterSpec;

public class UtilsPrefs implements SharedPreferences {

    /**
     * Used only to reach the content resolver for the salt lookup in encrypt and decrypt.
     */
    protected Context context;

    protected static final String UTF8 = "utf-8";
    /**
     * The underlying store, which holds ciphertext strings under plain keys.
     */
    protected SharedPreferences sPDelegate;
    private static final char[] SEKRIT = { 'C', 'H', 'A', 'N', 'G', 'E', '_', 'M', 'E' };

    public UtilsPrefs(Context _context, SharedPreferences _sPDelegate) {
        context = _context;
        sPDelegate = _sPDelegate;
    }

    @Override
    public Editor edit() {
        return new Editor();
    }

    @Override
    public Map<String, ?> getAll() {
        throw new UnsupportedOperationException();
    }

    /**
     * Each typed getter reads the raw value as a string because Editor always writes strings; the
     * default is returned only for an absent key, and a failed decryption surfaces as
     * RuntimeException.
     */
    @Override
    public boolean getBoolean(String _Key, boolean _DefVal) {
        String respStr = sPDelegate.getString(_Key, null);
        // Boolean.parseBoolean never throws; any decrypted text other than a case-insensitive true
        // gives false.
        return (respStr != null) ? Boolean.parseBoolean(decrypt(respStr)) : _DefVal;
    }

    @Override
    public float getFloat(String _Key, float _DefVal) {
        String respStr = sPDelegate.getString(_Key, null);
        return (respStr != null) ? Float.parseFloat(decrypt(respStr)) : _DefVal;
    }

    @Override
    public int getInt(String _Key, int _DefVal) {
        String respStr = sPDelegate.getString(_Key, null);
        // Parsing throws NumberFormatException if the key was written with another type, such as
        // putString of "abc" read back through getInt.
        return (respStr != null) ? Integer.parseInt(decrypt(respStr)) : _DefVal;
    }

    @Override
    public long getLong(String _Key, long _DefVal) {
        String respStr = sPDelegate.getString(_Key, null);
        return (respStr != null) ? Long.parseLong(decrypt(respStr)) : _DefVal;
    }

    @Override
    public String getString(String _Key, String _DefVal) {
        String respStr = sPDelegate.getString(_Key, null);
        // A value written as null was encrypted as empty bytes, so it reads back as the empty
        // string, not the default.
        return (respStr != null) ? decrypt(respStr) : _DefVal;
    }

    @Override
    public Set<String> getStringSet(String key, Set<String> defValues) {
        return null;
    }

    /**
     * Checks the raw key in the delegate, which works because keys are stored unencrypted.
     */
    @Override
    public boolean contains(String _Key) {
        return sPDelegate.contains(_Key);

    }

    @Override
    public void registerOnSharedPreferenceChangeListener(OnSharedPreferenceChangeListener _onSharedPreferenceChangeListener) {
        sPDelegate.registerOnSharedPreferenceChangeListener(_onSharedPreferenceChangeListener);
    }

    @Override
    public void unregisterOnSharedPreferenceChangeListener(OnSharedPreferenceChangeListener _onSharedPreferenceChangeListener) {
        sPDelegate.unregisterOnSharedPreferenceChangeListener(_onSharedPreferenceChangeListener);
    }

    /**
     * Non-static so it can reach the outer delegate and encrypt; each Editor opens its own
     * delegate editor, and nothing is stored until apply or commit is called on it.
     */
    public class Editor implements SharedPreferences.Editor {
        protected android.content.SharedPreferences.Editor sPDelegate;

        public Editor () {
            sPDelegate = UtilsPrefs.this.sPDelegate.edit();
        }

        @Override
        public Editor putBoolean(String _Key, boolean _Val){
            // Typed puts store the encrypted text form of the value, which the matching typed
            // getter parses back.
            sPDelegate.putString(_Key, encrypt(Boolean.toString(_Val)));
            return this;
        }

        @Override
        public Editor putFloat(String _Key, float _Val) {
            sPDelegate.putString(_Key, encrypt(Float.toString(_Val)));
            return this;
        }

        @Override
        public Editor putInt(String _Key, int _Val) {
            sPDelegate.putString(_Key, encrypt(Integer.toString(_Val)));
            return this;
        }

        @Override
        public Editor putLong(String _Key, long _Val) {
            sPDelegate.putString(_Key, encrypt(Long.toString(_Val)));
            return this;
        }

        @Override
        public Editor putString(String _Key, String _Val) {
            sPDelegate.putString(_Key, encrypt(_Val));
            return this;
        }

        @Override
        public Editor putStringSet(String key, Set<String> values) {
            return null;
        }

        @Override
        public void apply() {
            sPDelegate.apply();
        }

        @Override
        public Editor clear() {
            sPDelegate.clear();
            return this;
        }

        @Override
        public boolean commit() {
            return sPDelegate.commit();
        }

        @Override
        public Editor remove(String _Key) {
            sPDelegate.remove(_Key);
            return this;
        }

    }

    // The device's ANDROID_ID is used as the PBE salt
    protected String encrypt (String _Val) {
        // Derives the key from the fixed password, salts it with the ANDROID_ID bytes over 20
        // iterations, and returns the ciphertext as single-line Base64; any failure, including a
        // missing ANDROID_ID, is rethrown unchecked.
        try {
            // A null value becomes zero bytes, so encrypting null and encrypting the empty string
            // store the same text.
            byte[] valByes = (_Val != null) ? _Val.getBytes(UTF8) : new byte[0];
            SecretKeyFactory sKeyFactory = SecretKeyFactory.getInstance("PBEWithMD5AndDES");
            SecretKey sKey = sKeyFactory.generateSecret(new PBEKeySpec(SEKRIT));
            Cipher cipher = Cipher.getInstance("PBEWithMD5AndDES");
            cipher.init(Cipher.ENCRYPT_MODE, sKey, new PBEParameterSpec(Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID).getBytes(UTF8), 20));
            return new String(android.util.Base64.encode(cipher.doFinal(valByes), android.util.Base64.NO_WRAP), UTF8);
        }
        catch (Exception Ex) {
            throw new RuntimeException(Ex);
        }
    }

    /**
     * Reverses encrypt with the same password, salt and iteration count; a salt other than the one
     * used when writing, or text that is not valid ciphertext, ends in RuntimeException.
     */
    protected String decrypt (String _Val) {

        try {
            // Base64.DEFAULT decoding accepts the NO_WRAP output that encrypt writes.
            byte[] ValByes = (_Val != null) ? android.util.Base64.decode(_Val,android.util.Base64.DEFAULT) : new byte[0];
            SecretKeyFactory mSKeyFactory = SecretKeyFactory.getInstance("PBEWithMD5AndDES");
            SecretKey mSKey = mSKeyFactory.generateSecret(new PBEKeySpec(SEKRIT));
            Cipher mCipher = Cipher.getInstance("PBEWithMD5AndDES");
            mCipher.init(Cipher.DECRYPT_MODE, mSKey, new PBEParameterSpec(Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID).getBytes(UTF8), 20));
            return new String(mCipher.doFinal(ValByes), UTF8);
        }
        catch(Exception Ex) {
            throw new RuntimeException(Ex);
        }

    }

}
