/*
 * Checks that TwoLineListPreference reads its entries, descriptions and values from XML attributes
 * into ListItems, shows the chosen entry as its summary and writes the value to the shared
 * preferences under its key. A second instance built on the same attributes then reads the saved
 * value back once it is attached.
 */
package com.github.aldano.androidlib.twolinelistpreference

import androidx.preference.PreferenceManager
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class TwoLineListPreferenceTest
{
    @Test
    fun readsItsArraysThenShowsAndPersistsTheChosenHeader()
    {
        val app = RuntimeEnvironment.getApplication()
        // the app's res has no array of descriptions: the headers serve as descriptions too
        val attrs = Robolectric.buildAttributeSet()
            .addAttribute(R.attr.entries,"@array/preference__emulate_home_press__entries")
            .addAttribute(R.attr.entryDescriptions,"@array/preference__emulate_home_press__entries")
            .addAttribute(R.attr.entryValues,"@array/preference__emulate_home_press__entry_values")
            .addAttribute(android.R.attr.key,"emulate_home_press")
            .build()
        // Built straight from the attribute set, as inflation would build it, but before it
        // belongs to any screen.
        val preference = TwoLineListPreference(app,attrs)
        val headers = app.resources.getStringArray(R.array.preference__emulate_home_press__entries).toList()
        val values = listOf("OFF","UPON_TOGGLE_ON","UPON_TOGGLE_ON_DETECTED")
        // zip pairs header and value by index, so the first entry goes with "OFF"; the same header
        // also fills the description slot.
        assertEquals(headers.zip(values) {header,value -> TwoLineListPreference.ListItem(header,header,value)},preference.listItems)
        val manager = PreferenceManager(app)
        // Attaching to a screen of this manager is what lets setting the value persist it to the
        // manager's shared preferences.
        manager.createPreferenceScreen(app).addPreference(preference)
        preference.value = values[1]
        // Index 1 gives the second header as summary and "UPON_TOGGLE_ON" as the stored string.
        assertEquals(headers[1],preference.summary)
        assertEquals(values[1],manager.sharedPreferences.getString("emulate_home_press",null))
        // shown again once a value is saved: the framework hands it no default, and it reads the saved one
        val shownAgain = TwoLineListPreference(app,attrs).also {manager.createPreferenceScreen(app).addPreference(it)}
        assertEquals(values[1],shownAgain.value)
    }
}
