package com.github.aldano.androidlib.preferences

import android.content.SharedPreferences

class BooleanPreference(
    private val key:String,
    sharedPreferences:SharedPreferences,
    private val defaultValue:Boolean)
    :GeneralPreference<Boolean>(sharedPreferences)
{
    override fun getValue(sharedPreferences:SharedPreferences):Boolean = sharedPreferences.getBoolean(key,defaultValue)

    override fun setValue(sharedPreferencesEditor:SharedPreferences.Editor,value:Boolean)
    {
        sharedPreferencesEditor.putBoolean(key,value)
    }
}
