package com.velrevio.babykicks.util

import android.content.Context
import android.content.SharedPreferences

class PreferenceStore(private var context: Context) {
    private var preferences: SharedPreferences = context.getSharedPreferences("babykicks", Context.MODE_PRIVATE)
    /**
     * One editor is reused for every put.
     */
    private var editor: SharedPreferences.Editor = preferences.edit()

    /**
     * The type of default picks the getter; any other type returns default without reading.
     */
    fun <T> getPreference(string: String, default: T): T = (when (default){
        is Long -> preferences.getLong(string, default)
        is String -> preferences.getString(string, default)!!
        is Boolean -> preferences.getBoolean(string, default)
        is Int -> preferences.getInt(string, default)
        else -> default
    } as T)

    fun <T> putPreference(string: String, value: T){
        // Values of other types are not stored, but apply still runs.
        when(value) {
            is Long -> editor.putLong(string, value)
            is String -> editor.putString(string, value)
            is Boolean -> editor.putBoolean(string, value)
            is Int -> editor.putInt(string,value)
        }
        editor.apply()
    }
}
