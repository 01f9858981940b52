/*
 * Typed wrapper over one private SharedPreferences file, in which the runtime type of the default
 * or value selects the getter or putter.
 */
package com.velrevio.babykicks.util

import android.content.Context
import android.content.SharedPreferences

class PreferenceStore(private var context: Context) {
    private var preferences: SharedPreferences = context.getSharedPreferences("babykicks", Context.MODE_PRIVATE)
    private var editor: SharedPreferences.Editor = preferences.edit()

    /**
     * Types other than Long, String, Boolean and Int return the default without reading anything.
     */
    fun <T> getPreference(key: String, default: T): T = (when (default){
        is Long -> preferences.getLong(key, default)
        is String -> preferences.getString(key, default)!!
        is Boolean -> preferences.getBoolean(key, default)
        is Int -> preferences.getInt(key, default)
        else -> default
    } as T)

    /**
     * Unsupported types write nothing, yet apply() still runs on the one editor that every call
     * shares.
     */
    fun <T> putPreference(key: String, value: T){
        when(value) {
            is Long -> editor.putLong(key, value)
            is String -> editor.putString(key, value)
            is Boolean -> editor.putBoolean(key, value)
            is Int -> editor.putInt(key,value)
        }
        editor.apply()
    }
}
