/*
 * Gives the whole process one shared wrapper around the private "WEB_RTC_PREFS" preferences file.
 * Each setter writes through one shared editor and commits synchronously. Each getter returns a
 * fixed default when the key is missing.
 */
package com.belnotia.interactive.testwebrtc.WebRCT.WebRTC.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferencesUtils {

    private static final String SHARED_PREFS_NAME = "WEB_RTC_PREFS";

    private static SharedPreferencesUtils mInstance;
    private static Context mContext;

    private SharedPreferences mSharedPreferences;
    private SharedPreferences.Editor mSharedPreferencesEditor;

    /**
     * Only the context from the first call is kept; contexts passed later are ignored.
     */
    public static SharedPreferencesUtils getInstance(Context pContext) {
        if (mInstance == null) {
            mInstance = new SharedPreferencesUtils(pContext);
        }

        return mInstance;
    }

    private SharedPreferencesUtils(Context pContext) {
        mContext = pContext;

        mSharedPreferences = mContext.getSharedPreferences(SHARED_PREFS_NAME, Context.MODE_PRIVATE);
        // A single editor is reused by every setter, and each commit writes whatever that editor
        // holds.
        mSharedPreferencesEditor = mSharedPreferences.edit();
    }

    public void registerOnSharedPreferenceChangeListener(SharedPreferences.OnSharedPreferenceChangeListener listener){

        mSharedPreferences.registerOnSharedPreferenceChangeListener(listener);

    }

    public void setStringValue(String pKey, String pValue) {
        mSharedPreferencesEditor.putString(pKey, pValue);

        mSharedPreferencesEditor.commit();
    }

    public String getStringValue(String pKey) {

        // A missing key yields an empty string, not null.
        return mSharedPreferences.getString(pKey, "");
    }

    public void setIntValue(String pKey, int pValue) {
        mSharedPreferencesEditor.putInt(pKey, pValue);

        mSharedPreferencesEditor.commit();
    }

    public int getIntValue(String pKey) {
        // A missing key yields -1, so a stored -1 cannot be told apart from an absent key.
        return mSharedPreferences.getInt(pKey, -1);
    }

    public void setBooleanValue(String pKey, boolean pValue) {
        mSharedPreferencesEditor.putBoolean(pKey, pValue);

        mSharedPreferencesEditor.commit();
    }

    public boolean getBooleanValue(String pKey) {
        // A missing "ACTION_LISTENING" key reads as true; any other missing key reads as false.
        switch (pKey) {
            case "ACTION_LISTENING":
                return mSharedPreferences.getBoolean(pKey, true);
            default:
                return mSharedPreferences.getBoolean(pKey, false);
        }

    }

    public void removeValue(String pKey) {
        mSharedPreferencesEditor.remove(pKey);

        mSharedPreferencesEditor.commit();
    }


}
