/*
 * Stores and reads a "rated" flag for each name in the app's default shared preferences, under a
 * key made of the name with "is_rated" appended. A null name reads as false and writes nothing.
 */
package com.norroren;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class ProfileManager
{
    private static final String IS_RATED = "is_rated";

//--------------------------------------------------------------------------------//
    static boolean getIsRated(String name, Context context)
    {
        if(name == null) return false;
        return getSharedPreferences(context).getBoolean(getParamName(name, IS_RATED), false);
    }

//--------------------------------------------------------------------------------//
    static void setIsRated(String name, Context context, boolean isRated)
    {
        if(name == null) return;
        SharedPreferences.Editor editor = getSharedPreferences(context).edit();
        editor.putBoolean(getParamName(name, IS_RATED), isRated);
        // commit writes to storage synchronously before returning.
        editor.commit();
    }

//--------------------------------------------------------------------------------//
    private static SharedPreferences getSharedPreferences(Context context)
    {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

//--------------------------------------------------------------------------------//
    private static String getParamName(String name, String param)
    {
        // No separator is inserted, so the name "game" gives the key "gameis_rated".
        return name + param;
    }
}
