/*
 * Opens the custom-button screens through the same taps a user makes, connects AppService through
 * SystemHost, and sends it long-click accessibility events carrying view ids. The add screen lists
 * the ids those events report, and its OK button writes them into AllCustomButtonViewIdsPersister
 * and the checked ones into ListeningCustomButtonViewIdsPersister; the list screen shows the
 * recorded ids and toggles which are listened to. Each next() takes the intent the previous tap
 * started, so the calls must follow the taps in order.
 */
package com.github.aldano.multiwindow.app.android.activity

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.accessibility.AccessibilityEvent
import android.view.accessibility.AccessibilityNodeInfo
import android.widget.CheckBox
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.preference.PreferenceFragmentCompat
import androidx.preference.PreferenceGroup
import androidx.recyclerview.widget.RecyclerView
import com.github.aldano.multiwindow.app.android.AllCustomButtonViewIdsPersister
import com.github.aldano.multiwindow.app.android.ListeningCustomButtonViewIdsPersister
import com.github.aldano.multiwindow.app.android.R
import com.github.aldano.multiwindow.app.android.SystemHost
import com.github.aldano.multiwindow.app.android.service.AppService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowAccessibilityRecord

/**
 * The custom buttons' screens, opened from the long-press keys screen: the list of recorded view ids, and the screen
 * that records the ids that accessibility events bring.
 */
@RunWith(RobolectricTestRunner::class)
class CustomButtonsTest
{
    private val app = SystemHost.app
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()
    private fun next() = shadowOf(app).nextStartedActivity

    // The row is found by key through the adapter's PreferencePositionCallback; it must already be
    // bound, since there is no scrolling here and the !! throws for an unbound row.
    private fun PreferenceFragmentCompat.click(key:Int)
    {
        val position = (listView.adapter as PreferenceGroup.PreferencePositionCallback).getPreferenceAdapterPosition(app.getString(key))
        listView.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
    }

    // idle() after setup lets posted work lay out the preference list before rows are looked up.
    private fun settings(intent:Intent) = Robolectric.buildActivity(SettingsActivity::class.java,intent).setup().get().also {idle()}
        .supportFragmentManager.fragments.filterIsInstance<PreferenceFragmentCompat>().single()

    /** The list screen, opened as a user does: launcher, main screen, long-press keys screen, custom buttons item. */
    private fun list():Activity
    {
        // Setting up the launcher starts SettingsActivity, and next() takes that intent for the
        // main screen.
        val main = settings(Robolectric.buildActivity(AppDrawerLauncherActivity::class.java).setup().let {next()})
        main.click(R.string.preference__long_press_on_keys__key)
        settings(next()).click(R.string.preference__custom_trigger_button__key)
        return Robolectric.buildActivity(CustomButtonListActivity::class.java,next()).setup().get()
    }

    /** The add screen its button opens. */
    private fun add(list:Activity):Activity
    {
        // The fab starts the add screen, built from the intent it sent.
        list.findViewById<View>(R.id.fab).performClick()
        return Robolectric.buildActivity(CustomButtonAddActivity::class.java,next()).setup().get()
    }

    private fun Activity.rowViews():List<View>
    {
        // idle() first so adapter changes posted after a persister write or an event are laid out;
        // only laid-out rows are children.
        idle()
        val recycler = findViewById<RecyclerView>(R.id.recycler_view__custom_buttons)
        return (0 until recycler.childCount).map {recycler.getChildAt(it)}
    }

    /** Each row's text, a checked row's marked with +, the placeholder's as it is. */
    private fun Activity.rows() = rowViews().mapNotNull {
        // A row is either a CheckBox itself or holds a SwitchCompat toggle; its text comes from
        // the row, R.id.text or text1, and rows with no text are dropped.
        val check = it as? CheckBox ?: it.findViewById<SwitchCompat?>(R.id.toggle)
        val text = (it as? TextView ?: it.findViewById(R.id.text) ?: it.findViewById<TextView?>(android.R.id.text1))?.text
        // A checked "a:id/new" becomes "a:id/new+"; the placeholder has no check, so it stays as
        // it is.
        text?.let {"$text${if (check?.isChecked == true) "+" else ""}"}
    }

    private fun Activity.clickRow(index:Int) = rowViews()[index].performClick()

    /** A long click on a view with that id, as the system tells it to the connected service. */
    private fun AppService.longClick(viewId:String) = onAccessibilityEvent(AccessibilityEvent(AccessibilityEvent.TYPE_VIEW_LONG_CLICKED).also {
        // The event's source node is set through Robolectric's shadow, since a real event takes it
        // from a live view.
        Shadow.extract<ShadowAccessibilityRecord>(it).setSourceNode(AccessibilityNodeInfo().apply {viewIdResourceName = viewId})})

    @Test
    fun listSwitchesTheListenedIdsAndAddRecordsTheCheckedOnes()
    {
        // Recorded but not listened to, so it shows unchecked in the list.
        AllCustomButtonViewIdsPersister.set(app,setOf("a:id/old"))
        val list = list()
        assertEquals(listOf("a:id/old"),list.rows())
        val service = SystemHost.connectService()
        val add = add(list)
        service.longClick("a:id/old")
        service.longClick("a:id/new")
        service.longClick("a:id/other")
        // Every reported id arrives checked in the add screen, even "a:id/old", which is already
        // recorded.
        assertEquals(listOf("a:id/old+","a:id/new+","a:id/other+"),add.rows())
        // Unchecking "a:id/other" keeps it out of what OK records.
        add.clickRow(2)
        add.findViewById<View>(R.id.button__ok).performClick()
        assertTrue(add.isFinishing)
        // All ids keep "a:id/old" and add the checked "a:id/new"; only the newly added id becomes
        // listened, so "a:id/old" stays off.
        assertEquals(setOf("a:id/old","a:id/new"),AllCustomButtonViewIdsPersister[app])
        assertEquals(setOf("a:id/new"),ListeningCustomButtonViewIdsPersister[app])
        assertEquals(listOf("a:id/old","a:id/new+"),list.rows())

        // Tapping a row toggles that id in the listened set: row 0 turns "a:id/old" on, row 1
        // turns "a:id/new" off.
        list.clickRow(0)
        assertEquals(setOf("a:id/old","a:id/new"),ListeningCustomButtonViewIdsPersister[app])
        list.clickRow(1)
        assertEquals(setOf("a:id/old"),ListeningCustomButtonViewIdsPersister[app])
        assertEquals(listOf("a:id/old+","a:id/new"),list.rows())
    }

    @Test
    fun emptyListsShowTheirPlaceholderAndOnlyOkWithCheckedIdsRecords()
    {
        val list = list()
        assertEquals(listOf(app.getString(R.string.activity__custom_button_list__empty_placeholder)),list.rows())
        val service = SystemHost.connectService()
        val add = add(list)
        assertEquals(listOf(app.getString(R.string.activity__custom_button_add__empty_placeholder)),add.rows())

        // an id seen twice is one row, checked again
        service.longClick("a:id/x")
        // Unchecking it leaves one unchecked row; a second event for the same id checks it again
        // without adding a row.
        add.clickRow(0)
        assertEquals(listOf("a:id/x"),add.rows())
        service.longClick("a:id/x")
        assertEquals(listOf("a:id/x+"),add.rows())

        // Cancel records nothing, even with a checked id.
        add.findViewById<View>(R.id.button__cancel).performClick()
        assertEquals(setOf<String>(),AllCustomButtonViewIdsPersister[app])

        val again = add(list)
        service.longClick("a:id/x")
        // The id arrives checked and is unchecked here, so OK with no checked ids records nothing.
        again.clickRow(0)
        again.findViewById<View>(R.id.button__ok).performClick()
        assertEquals(setOf<String>(),AllCustomButtonViewIdsPersister[app])
        assertEquals(setOf<String>(),ListeningCustomButtonViewIdsPersister[app])
    }
}
