/*
 * Checks the floating button that the service adds as an accessibility overlay: when it exists,
 * how touches toggle or move it, where it sits and how it looks. connect() sets the user's switch
 * and the mode before the service connects. views() reads the windows held by the service's
 * WindowManager, gesture() replays touches on the overlay view, and toggles() hands the service
 * its queued starts and returns the toggle sources. Persister writes take effect on the showing
 * button without reconnecting, so tests change settings mid-test and then read either the same
 * view or a new one.
 */
package com.github.aldano.multiwindow.app.android.service

import android.accessibilityservice.AccessibilityService.GLOBAL_ACTION_TOGGLE_SPLIT_SCREEN
import android.graphics.Color
import android.graphics.Point
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.drawable.GradientDrawable
import android.os.SystemClock
import android.view.MotionEvent
import android.view.MotionEvent.ACTION_DOWN
import android.view.MotionEvent.ACTION_MOVE
import android.view.MotionEvent.ACTION_UP
import android.view.Surface
import android.view.View
import android.view.ViewConfiguration
import android.view.WindowManager
import android.view.WindowManager.LayoutParams.TYPE_ACCESSIBILITY_OVERLAY
import android.widget.ImageView
import com.github.aldano.androidlib.core.getDefaultSharedPreferences
import com.github.aldano.lib.xy.Xy
import com.github.aldano.multiwindow.app.android.R
import com.github.aldano.multiwindow.app.android.SystemHost
import com.github.aldano.multiwindow.app.android.activity.UserPreferences
import com.github.aldano.multiwindow.app.android.persister.FloatingButtonBackgroundColorPersister
import com.github.aldano.multiwindow.app.android.persister.FloatingButtonForegroundColorPersister
import com.github.aldano.multiwindow.app.android.persister.FloatingButtonPersister
import com.github.aldano.multiwindow.app.android.persister.FloatingButtonPersister.Value.LONG_PRESS_TO_TOGGLE
import com.github.aldano.multiwindow.app.android.persister.FloatingButtonPersister.Value.OFF
import com.github.aldano.multiwindow.app.android.persister.FloatingButtonPersister.Value.TAP_TO_TOGGLE
import com.github.aldano.multiwindow.app.android.persister.FloatingButtonPositionPersister
import com.github.aldano.multiwindow.app.android.persister.FloatingButtonSizePersister
import com.github.aldano.multiwindow.app.android.service.AppService.Params.ToggleSplitScreenMode
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowWindowManagerImpl
import java.util.concurrent.TimeUnit

/**
 * The floating button shortcut: the service connected as the system does, the mode set as the
 * settings screen sets it, touch events sent to the button's overlay view in screen coordinates.
 */
@RunWith(RobolectricTestRunner::class)
class FloatingButtonTest
{
    private val app get() = RuntimeEnvironment.getApplication()
    // Writes go to the default shared preferences, the file whose changes the service follows.
    private val user by lazy {UserPreferences.Mutable(app,app.getDefaultSharedPreferences())}
    // Set by connect(), which each test calls first.
    private lateinit var service:AppService

    private fun connect(mode:FloatingButtonPersister.Value)
    {
        // Switch and mode are set before connecting, so the button is there once the starts from
        // connecting are delivered.
        user.preference__is_service_enabled_by_user = true
        FloatingButtonPersister.set(app,mode)
        service = SystemHost.connectService()
        SystemHost.deliverStarts(service)
    }

    // Every view added through the service's WindowManager, read from Robolectric's shadow.
    private fun views() = Shadow.extract<ShadowWindowManagerImpl>(service.getSystemService(WindowManager::class.java)).views
    // single() throws unless exactly one overlay exists, so each call also checks that.
    private fun button() = views().single()
    private val View.params get() = layoutParams as WindowManager.LayoutParams
    // The button's place is its window's x and y offset, in pixels.
    private val View.place get() = Point(params.x,params.y)

    /** a gesture on [view]: DOWN at the first point, optionally held for a long press, MOVEs to the others, UP at the last. */
    private fun gesture(view:View,vararg points:Pair<Float,Float>,longPress:Boolean = false)
    {
        ShadowLooper.idleMainLooper() // the button is drawn before it can be touched
        // All events share one down time, as the events of one gesture do.
        val downTime = SystemClock.uptimeMillis()
        fun send(action:Int,p:Pair<Float,Float>) =
            view.dispatchTouchEvent(MotionEvent.obtain(downTime,SystemClock.uptimeMillis(),action,p.first,p.second,0))
        send(ACTION_DOWN,points.first())
        // Holding on the looper past the long-press timeout (plus 10 ms) lets the long press fire
        // before any MOVE.
        if (longPress) ShadowLooper.idleMainLooper(ViewConfiguration.getLongPressTimeout()+10L,TimeUnit.MILLISECONDS)
        points.drop(1).forEach {send(ACTION_MOVE,it)}
        // With a single point, DOWN and UP fall on the same spot: a tap.
        send(ACTION_UP,points.last())
    }

    /** the toggles the button sent, delivered to the service: their sources, and the split-screen actions performed. */
    private fun toggles():List<String>
    {
        // Only the actions added by this delivery are compared, and there must be exactly one
        // split-screen toggle per delivered toggle, in order.
        val actions = shadowOf(service).globalActionsPerformed
        val before = actions.size
        val sources = SystemHost.deliverStarts(service).filterIsInstance<ToggleSplitScreenMode>().map {it.source.toString()}
        assertEquals(sources.map {GLOBAL_ACTION_TOGGLE_SPLIT_SCREEN},actions.drop(before))
        return sources
    }

    @Test
    fun appearsWhileModeAndServiceAreOn()
    {
        connect(TAP_TO_TOGGLE)
        val first = button()
        assertEquals(TYPE_ACCESSIBILITY_OVERLAY,first.params.type)
        FloatingButtonPersister.set(app,LONG_PRESS_TO_TOGGLE)
        // A mode change replaces the view with a new one rather than changing it in place.
        assertNotSame(first,button())
        FloatingButtonPersister.set(app,OFF)
        // OFF removes the button. With the mode back on, the user's switch alone removes and
        // restores it, and unbinding removes it too.
        assertEquals(0,views().size)
        FloatingButtonPersister.set(app,TAP_TO_TOGGLE)
        user.preference__is_service_enabled_by_user = false
        assertEquals(0,views().size)
        user.preference__is_service_enabled_by_user = true
        assertEquals(1,views().size)
        service.onUnbind(null)
        assertEquals(0,views().size)
    }

    @Test
    fun tapOrLongPressTogglesAndDragAfterLongPressMoves()
    {
        connect(TAP_TO_TOGGLE)
        gesture(button(),100f to 100f)
        assertEquals(listOf("FloatingButton"),toggles())
        val place = button().place
        // A drag without a long press neither moves the button nor toggles; the empty toggles()
        // below covers both gestures.
        gesture(button(),100f to 100f,300f to 400f)
        assertEquals(place,button().place)
        // After a long press the drag moves the button by the finger's travel: (150 - 100, 130 -
        // 100) = (50, 30).
        gesture(button(),100f to 100f,150f to 130f,longPress = true)
        assertEquals(Point(place.x+50,place.y+30),button().place)
        assertEquals(listOf<String>(),toggles())

        FloatingButtonPersister.set(app,LONG_PRESS_TO_TOGGLE)
        // In long-press mode a tap does nothing and only a long press toggles.
        gesture(button(),100f to 100f)
        assertEquals(listOf<String>(),toggles())
        gesture(button(),100f to 100f,longPress = true)
        assertEquals(listOf("FloatingButton"),toggles())
    }

    @Test
    fun movedButtonKeepsItsPlaceInsideTheScreenAndFollowsRotation()
    {
        connect(TAP_TO_TOGGLE)
        // the screen is 320x470 px, the button 60x60: it has 260x410 px of room, and starts in its middle
        assertEquals(Point(130,205),button().place)
        // The drag is (-5100, +41). y becomes 205 + 41 = 246, while x would go far past the left
        // edge and is held at 0.
        gesture(button(),100f to 100f,-5000f to 141f,longPress = true)
        assertEquals(Point(0,246),button().place)
        // Stored as fractions of the room: 0 / 260 = 0 and 246 / 410 = 0.6.
        assertEquals(Xy(0f,0.6f),FloatingButtonPositionPersister.get(app))
        FloatingButtonPersister.set(app,LONG_PRESS_TO_TOGGLE)
        // The recreated button comes back at the stored place.
        assertEquals(Point(0,246),button().place)

        // turned a quarter left, the natural left edge is at the bottom, the natural top at the left
        shadowOf(service.getSystemService(WindowManager::class.java).defaultDisplay).setRotation(Surface.ROTATION_90)
        RuntimeEnvironment.setQualifiers("+land")
        app.onConfigurationChanged(app.resources.configuration)
        // In landscape the room is 410x260. Natural x 0 sits at the bottom, so y = 260, and the
        // natural fraction 0.6 becomes x = 0.6 * 410 = 246. The stored fractions are unchanged.
        assertEquals(Point(246,260),button().place)
        assertEquals(Xy(0f,0.6f),FloatingButtonPositionPersister.get(app))
    }

    @Test
    fun sizeAndColoursFollowTheirSettings()
    {
        connect(TAP_TO_TOGGLE)
        val view = button() as ImageView
        val background = view.background as GradientDrawable
        // Defaults: a 60 px square on the accent colour, with the icon tinted white by
        // multiplying.
        assertEquals(listOf(60,60,app.getColor(R.color.accent)),listOf(view.params.width,view.params.height,background.color!!.defaultColor))
        assertEquals(PorterDuffColorFilter(Color.WHITE,PorterDuff.Mode.MULTIPLY),view.drawable.colorFilter)
        // Each change updates the same view and drawable in place, with no reconnect.
        FloatingButtonSizePersister.set(app,100)
        FloatingButtonBackgroundColorPersister.set(app,Color.RED)
        FloatingButtonForegroundColorPersister.set(app,Color.BLUE)
        assertEquals(listOf(100,100,Color.RED),listOf(view.params.width,view.params.height,background.color!!.defaultColor))
        assertEquals(PorterDuffColorFilter(Color.BLUE,PorterDuff.Mode.MULTIPLY),view.drawable.colorFilter)
    }
}
