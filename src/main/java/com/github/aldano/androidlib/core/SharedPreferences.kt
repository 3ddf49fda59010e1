package com.github.aldano.androidlib.core

import android.content.Context
import android.content.SharedPreferences
import android.util.Base64
import androidx.preference.PreferenceManager
import java.io.ByteArrayOutputStream
import java.io.ObjectOutputStream
import java.io.Serializable

/**
 * The preferences the settings screens write to.
 */
@JvmName("defaultSharedPreferencesOf")
fun Context.getDefaultSharedPreferences():SharedPreferences = PreferenceManager.getDefaultSharedPreferences(this)

fun getDefaultSharedPreferences(context:Context):SharedPreferences = context.getDefaultSharedPreferences()

/**
 * Runs [block] on a new editor, then commits it.
 */
fun SharedPreferences.editAndCommit(block:(SharedPreferences.Editor)->Unit):Boolean = edit().also(block).commit()

/**
 * Java-serializes this and encodes the bytes with [Base64.DEFAULT]; read it back with
 * Base64.decode and an ObjectInputStream.
 */
fun Serializable.encodeToString():String
{
    val bytes = ByteArrayOutputStream()
    ObjectOutputStream(bytes).use {it.writeObject(this)}
    return Base64.encodeToString(bytes.toByteArray(),Base64.DEFAULT)
}
